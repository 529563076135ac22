package com.evranor.data;

/**
 * One link of a link path or EUS path answer, as the text the service returns.
 */
public class LinkPathData {
	/**
	 * Kept as text as received; AppState.linkPathList holds the links of the last answer.
	 */
	public String linkName = "";
	public String linkImage = "";
	public String distance = "";
	public String receivedSignal = "";
	public String fromName = "";
	public String fromLatitude = "";
	public String fromLongitude = "";
	public String fromGroundElevation = "";
	public String fromAntennaHeight = "";
	public String fromAzimuth = "";
	public String fromTilt = "";
	public String toName = "";
	public String toLatitude = "";
	public String toLongitude = "";
	public String toGroundElevation = "";
	public String toAntennaHeight = "";
	public String toAzimuth = "";
	public String toTilt = "";
}
