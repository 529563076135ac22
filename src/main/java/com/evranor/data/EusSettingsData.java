package com.evranor.data;

/**
 * One choice of an EUS form list; typeId names the list (5 hear about, 6 contact method,
 * 7 contact time).
 */
public class EusSettingsData {
	public int settingsId = 0;
	public String settingsName = "";
	/**
	 * The choices of all three lists share this type; typeId tells them apart.
	 */
	public int typeId = 0;
}
