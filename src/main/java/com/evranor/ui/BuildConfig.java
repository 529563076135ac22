package com.evranor.ui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
