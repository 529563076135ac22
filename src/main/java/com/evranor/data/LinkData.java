/*
 * One link's id and display name, as listed by LinkListAdapter.
 */
package com.evranor.data;

public class LinkData {
	public long linkId = 0;
	public String linkName = "";
}
