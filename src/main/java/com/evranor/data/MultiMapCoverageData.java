package com.evranor.data;

/**
 * A site (tower) of a multi coverage map.
 */
public class MultiMapCoverageData {
	/**
	 * The multi coverage map that this site belongs to.
	 */
	public long multiMapId = 0;
	public String coverageName = "";
	public double coverageLatitude = 0;
	public double coverageLongitude = 0;
	/** Metres from the last GPS fix, set by the multi link analysis. */
	public double distanceFromCurrentLocation = 0;
	public boolean isInMultiLink = false;
}
