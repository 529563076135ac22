package com.evranor.common;

import com.evranor.data.EusFormData;
import com.evranor.data.LinkPathData;
import com.evranor.data.LoginData;

import java.util.ArrayList;

/**
 * What the screens share while the app runs: the signed-in account, the chosen map and the last
 * path analysis answer.
 */
public class AppState {

	private static AppState instance;

	public LoginData loginData;
	/**
	 * Stays 0 until a screen stores a chosen map id.
	 */
	public long selectedMultiMapId = 0;
	public ArrayList<LinkPathData> linkPathList;
	public EusFormData eusFormData;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}
}
