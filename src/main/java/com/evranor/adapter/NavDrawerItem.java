package com.evranor.adapter;

/**
 * One entry of the map screen's navigation drawer.
 */
public class NavDrawerItem {

	/**
	 * Fixed at construction; the drawer row's text comes only from here.
	 */
	private final String title;

	public NavDrawerItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
