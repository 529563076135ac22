/*
 * Holds the end-user survey fields. Every text field starts as an empty string and the coordinates
 * start at 0, so an unfilled form has no null values.
 */
package com.evranor.data;

/**
 * The end-user survey form as sent to the web service.
 */
public class EusFormData {
	public String firstName = "";
	public String lastName = "";
	public String address = "";
	public String city = "";
	public String country = "";
	public String state = "";
	public String zip = "";
	public String phone = "";
	public String email = "";
	public String howDidYouHear = "";
	public String preferredMethod = "";
	public String timeToContact = "";
	public String comments = "";
	public String androidId = "";
	public double latitude = 0;
	public double longitude = 0;
}
