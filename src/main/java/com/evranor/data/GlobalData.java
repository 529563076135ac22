package com.evranor.data;

/**
 * Static fields here are shared by all screens for the life of the process.
 */
public class GlobalData {
	/** Degrees the compass view turns its needle by; set by MultiMapViewActivity.getScreenRotatedAngle. */
	public static int screenRotatedAngle = 0;
}
