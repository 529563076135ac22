/*
 * Requests the details of one link from the web service and copies each returned element's text
 * into a single LinkDetailsData object. getMethodParameters builds the request body from accountId
 * and itemId, which callers must set before the request is made. onEndElement then maps each
 * recognised element name onto one field, comparing names without regard to case. No value is
 * converted, so numbers and coordinates stay as the strings the service sent, and element names
 * not in the list are ignored.
 */
package com.evranor.parser;

import android.content.Context;

import com.evranor.data.LinkDetailsData;
import com.evranor.requests.SimpleWebServiceMethod;

import org.xml.sax.Attributes;

public class LinkDetailsParser extends SimpleWebServiceMethod {
	/**
	 * Element names of the response; each one maps to exactly one LinkDetailsData field in
	 * onEndElement.
	 */
	private static final String TAG_IMAGE = "Image";
	private static final String TAG_Distance = "Distance";
	private static final String TAG_FromAzimuth = "FromAzimuth";
	private static final String TAG_FromHeight = "FromHeight";
	private static final String TAG_Fromsite = "Fromsite";
	private static final String TAG_FromTilt = "FromTilt";
	private static final String TAG_ReceivedSignal = "ReceivedSignal";
	private static final String TAG_ToAzimuth = "ToAzimuth";
	private static final String TAG_ToHeight = "ToHeight";
	private static final String TAG_Tosite = "Tosite";
	private static final String TAG_ToTilt = "ToTilt";
	private static final String TAG_FadeMargin = "FadeMargin";
	private static final String TAG_Forestloss = "Forestloss";
	private static final String TAG_Freespaceloss = "Freespaceloss";
	private static final String TAG_Frequency = "Frequency";
	private static final String TAG_FromGroundelevation = "FromGroundelevation";
	private static final String TAG_FromLatitude = "FromLatitude";
	private static final String TAG_FromLongitude = "FromLongitude";
	private static final String TAG_Obstuctionloss = "Obstuctionloss";
	private static final String TAG_Precision = "Precision";
	private static final String TAG_RadiatedPower = "RadiatedPower";
	private static final String TAG_Requiredreliability = "Requiredreliability";
	private static final String TAG_RXantennagain = "RXantennagain";
	private static final String TAG_RXlineloss = "RXlineloss";
	private static final String TAG_RXsensitivity = "RXsensitivity";
	private static final String TAG_Statisticalloss = "Statisticalloss";
	private static final String TAG_Systemgain = "Systemgain";
	private static final String TAG_ToGroundelevation = "ToGroundelevation";
	private static final String TAG_ToLatitude = "ToLatitude";
	private static final String TAG_ToLongitude = "ToLongitude";
	private static final String TAG_Totalpathloss = "Totalpathloss";
	private static final String TAG_TXantennagain = "TXantennagain";
	private static final String TAG_TXlineloss = "TXlineloss";
	private static final String TAG_TXpower = "TXpower";
	private static final String TAG_Urbanloss = "Urbanloss";

	/**
	 * Web service operation name handed to the base class together with the service endpoint.
	 */
	private static final String METHOD_NAME = "GetLinksdetails";

	/**
	 * Holds the parsed result. It is created once in the constructor and never replaced, so
	 * parsing a second response on the same instance overwrites only the fields whose elements
	 * appear again and keeps the rest.
	 */
	public LinkDetailsData linkDetails = null;
	/**
	 * Both identifiers are written into the request body by getMethodParameters; left at the
	 * default 0, the body carries 0 for both.
	 */
	public long itemId = 0;
	public long accountId = 0;

	public LinkDetailsParser(Context context) {
		super(context, "https://mobileapp.sample-host.example/Service.asmx", METHOD_NAME);
		// Creating the object here lets onEndElement assign fields without a null check, since no
		// start element resets it.
		linkDetails = new LinkDetailsData();
	}

	/**
	 * SAXParser functions
	 */
	@Override
	public void onStartElement(String localName, Attributes attr) {

	}

	/**
	 * Every link attribute arrives as a flat element with text only, so the start callback does
	 * nothing and all the work happens here when an element closes.
	 */
	@Override
	public void onEndElement(String localName, String value) {
		// The chain stops at the first match, and because equalsIgnoreCase is used, an element
		// named "image" or "IMAGE" fills imageUrl just as "Image" does.
		if (localName.equalsIgnoreCase(TAG_IMAGE)) {
			linkDetails.imageUrl = value;
		} else if (localName.equalsIgnoreCase(TAG_Distance)) {
			linkDetails.distance = value;
		} else if (localName.equalsIgnoreCase(TAG_FromAzimuth)) {
			linkDetails.fromAzimuth = value;
		} else if (localName.equalsIgnoreCase(TAG_FromHeight)) {
			linkDetails.fromHeight = value;
		} else if (localName.equalsIgnoreCase(TAG_Fromsite)) {
			linkDetails.fromSite = value;
		} else if (localName.equalsIgnoreCase(TAG_FromTilt)) {
			linkDetails.fromTilt = value;
		} else if (localName.equalsIgnoreCase(TAG_ReceivedSignal)) {
			linkDetails.receivedSignal = value;
		} else if (localName.equalsIgnoreCase(TAG_ToAzimuth)) {
			linkDetails.toAzimuth = value;
		} else if (localName.equalsIgnoreCase(TAG_ToHeight)) {
			linkDetails.toHeight = value;
		} else if (localName.equalsIgnoreCase(TAG_Tosite)) {
			linkDetails.toSite = value;
		} else if (localName.equalsIgnoreCase(TAG_ToTilt)) {
			linkDetails.toTilt = value;
		} else if (localName.equalsIgnoreCase(TAG_FadeMargin)) {
			linkDetails.fadeMargin = value;
		} else if (localName.equalsIgnoreCase(TAG_Forestloss)) {
			linkDetails.forestLoss = value;
		} else if (localName.equalsIgnoreCase(TAG_Freespaceloss)) {
			linkDetails.freeSpaceLoss = value;
		} else if (localName.equalsIgnoreCase(TAG_Frequency)) {
			linkDetails.frequency = value;
		} else if (localName.equalsIgnoreCase(TAG_FromGroundelevation)) {
			linkDetails.fromGroundElevation = value;
		} else if (localName.equalsIgnoreCase(TAG_FromLatitude)) {
			linkDetails.fromLatitude = value;
		} else if (localName.equalsIgnoreCase(TAG_FromLongitude)) {
			linkDetails.fromLongitude = value;
		} else if (localName.equalsIgnoreCase(TAG_Obstuctionloss)) {
			linkDetails.obstructionLoss = value;
		} else if (localName.equalsIgnoreCase(TAG_Precision)) {
			linkDetails.precision = value;
		} else if (localName.equalsIgnoreCase(TAG_RadiatedPower)) {
			linkDetails.radiatedPower = value;
		} else if (localName.equalsIgnoreCase(TAG_Requiredreliability)) {
			linkDetails.requiredReliability = value;
		} else if (localName.equalsIgnoreCase(TAG_RXantennagain)) {
			linkDetails.rxAntennaGain = value;
		} else if (localName.equalsIgnoreCase(TAG_RXlineloss)) {
			linkDetails.rxLineLoss = value;
		} else if (localName.equalsIgnoreCase(TAG_RXsensitivity)) {
			linkDetails.rxSensitivity = value;
		} else if (localName.equalsIgnoreCase(TAG_Statisticalloss)) {
			linkDetails.statisticalLoss = value;
		} else if (localName.equalsIgnoreCase(TAG_Systemgain)) {
			linkDetails.systemGain = value;
		} else if (localName.equalsIgnoreCase(TAG_ToGroundelevation)) {
			linkDetails.toGroundElevation = value;
		} else if (localName.equalsIgnoreCase(TAG_ToLatitude)) {
			linkDetails.toLatitude = value;
		} else if (localName.equalsIgnoreCase(TAG_ToLongitude)) {
			linkDetails.toLongitude = value;
		} else if (localName.equalsIgnoreCase(TAG_Totalpathloss)) {
			linkDetails.totalPathLoss = value;
		} else if (localName.equalsIgnoreCase(TAG_TXantennagain)) {
			linkDetails.txAntennaGain = value;
		} else if (localName.equalsIgnoreCase(TAG_TXlineloss)) {
			linkDetails.txLineLoss = value;
		} else if (localName.equalsIgnoreCase(TAG_TXpower)) {
			linkDetails.txPower = value;
		} else if (localName.equalsIgnoreCase(TAG_Urbanloss)) {
			linkDetails.urbanLoss = value;
		}
	}

	/*
	 * Builds the request parameters sent to the web service
	 */
	@Override
	public String getMethodParameters() {
		// The fragment holds three child elements in the order account, item, key. The ids are
		// longs and need no escaping, so for accountId 7 and itemId 42 it starts
		// "<accountid>7</accountid><itemid>42</itemid>".
		StringBuilder paramsBuilder = new StringBuilder();
		paramsBuilder.append("<accountid>" + accountId + "</accountid>");
		paramsBuilder.append("<itemid>" + itemId + "</itemid>");
		paramsBuilder.append("<key>YOUR_API_KEY</key>");
		return paramsBuilder.toString();
	}
}
