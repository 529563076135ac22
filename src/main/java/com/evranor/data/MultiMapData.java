package com.evranor.data;

import java.util.List;

/**
 * A multi coverage map (or a coverage): its name, overlay bounds and EUS flag.
 */
public class MultiMapData {
	public long multiMapId = 0;
	public String multiMapName = "";
	public double southLatitude = 0;
	public double westLongitude = 0;
	public double northLatitude = 0;
	public double eastLongitude = 0;
	/** 1 when the map is enabled for the EUS form. */
	public int isEnabledForEus = 0;
	/**
	 * Has no default, so it stays null until assigned, unlike the other fields.
	 */
	public List<Long> coverageIdList;
}
