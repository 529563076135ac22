/*
 * A site's id, name and coordinates; SiteListAdapter shows the name.
 */
package com.evranor.data;

public class SiteData {
	public long siteId = 0;
	public String siteName = "";
	public double siteLatitude = 0;
	public double siteLongitude = 0;
}
