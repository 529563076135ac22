/*
 * Requests coverage details for one account and item, then reads the reply's south, west, north
 * and east values into locationData and the Overlay text into overlayUrl. Callers set accountId
 * and multimapId before getMethodParameters builds the request. The parsed values exist only after
 * the response has gone through onEndElement.
 */
package com.evranor.parser;

import android.content.Context;

import com.evranor.data.MultiMapData;
import com.evranor.requests.SimpleWebServiceMethod;
import com.evranor.utils.MathUtil;

import org.xml.sax.Attributes;

public class CoverageDetailsParser extends SimpleWebServiceMethod {

	private static final String SERVICE_METHOD_NAME = "GetCoveragedetails";
	private static final String TAG_TOWER_ROOT = "GetCoveragedetailsResult";
	private static final String TAG_NORTH_LATITUDE = "north";
	private static final String TAG_EAST_LONGITUDE = "east";
	private static final String TAG_SOUTH_LATITUDE = "south";
	private static final String TAG_WEST_LONGITUDE = "west";
	private static final String TAG_IMAGE_URL = "Overlay";

	private Context context;
	public long accountId = 0;
	public long multimapId = 0;
	public double latitude = 0;
	public double longitude = 0;
	public String overlayUrl = "";
	public MultiMapData locationData = new MultiMapData();

	public CoverageDetailsParser(Context context) {
		super(context, "http://mobileapp.example/Service.asmx", SERVICE_METHOD_NAME);
		this.context = context;
	}

	@Override
	public String getMethodParameters() {
		String param = "<accountid>" + accountId + "</accountid>";
		param += "<itemid>" + multimapId + "</itemid>";
		param += "<key>YOUR_API_KEY</key>";

		return param;
	}

	@Override
	public void onStartElement(String localName, Attributes attributes) {

	}

	@Override
	public void onEndElement(String localName, String value) {
		// Tag names compare without regard to case. Latitude tags take the first comma-separated
		// part of their value, and longitude tags take the second.
		if (localName.equalsIgnoreCase(TAG_SOUTH_LATITUDE)) {
			locationData.southLatitude = getTrimmedValue(value, true);
		} else if (localName.equalsIgnoreCase(TAG_WEST_LONGITUDE)) {
			locationData.westLongitude = getTrimmedValue(value, false);
		} else if (localName.equalsIgnoreCase(TAG_NORTH_LATITUDE)) {
			locationData.northLatitude = getTrimmedValue(value, true);
		} else if (localName.equalsIgnoreCase(TAG_EAST_LONGITUDE)) {
			locationData.eastLongitude = getTrimmedValue(value, false);
		} else if (localName.equalsIgnoreCase(TAG_IMAGE_URL)) {
			overlayUrl = value;
		}
	}

	/**
	 * For "12.5, 77.3", a latitude call parses "12.5". A longitude call takes " 77.3" and drops
	 * its single leading whitespace character before parsing. A value without a comma is parsed
	 * whole, with no trimming.
	 */
	private double getTrimmedValue(String value, boolean isLatitude) {

		double parsedValue = 0;
		if ((value.contains(","))) {
			String[] parts = value.split(",");
			String latOrLonValue = parts[0];
			if (isLatitude) {
				if (Character.isWhitespace(latOrLonValue.charAt(0))) {
					latOrLonValue = latOrLonValue.substring(1);
				}
			} else {
				latOrLonValue = parts[1];
				if (Character.isWhitespace(latOrLonValue.charAt(0))) {
					latOrLonValue = latOrLonValue.substring(1);
				}
			}

			parsedValue = MathUtil.parseDouble(latOrLonValue);
		} else {
			parsedValue = MathUtil.parseDouble(value);
		}
		return parsedValue;
	}
}
