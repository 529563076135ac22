/*
 * Requests path details for link ids and customer ids under the logged-in account. Each
 * euspathdetails element of the reply becomes a LinkPathData in linkPathList. onStartElement opens
 * a record, onEndElement copies each known child's text into it as an unparsed string, and the
 * record's own closing tag appends it. Callers set linkIds and customerIds before the parameters
 * are built and read linkPathList after parsing.
 */
package com.evranor.parser;

import android.content.Context;
import android.text.TextUtils;

import com.evranor.common.AppState;
import com.evranor.data.LinkPathData;
import com.evranor.requests.SimpleWebServiceMethod;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class GetEusPathParser extends SimpleWebServiceMethod {

	private static final String METHOD_NAME = "GetEusPath";
	private static final String TAG_ROOT = "euspathdetails";
	private static final String TAG_Distance = "Distance";
	private static final String TAG_FromAntennaheight = "FromAntennaheight";
	private static final String TAG_FromAzimuth = "FromAzimuth";
	private static final String TAG_FromGroundelevation = "FromGroundelevation";
	private static final String TAG_FromLatitude = "FromLatitude";
	private static final String TAG_FromLongitude = "FromLongitude";
	private static final String TAG_FromTilt = "FromTilt";
	private static final String TAG_Fromname = "Fromname";
	private static final String TAG_LinkImage = "LinkImage";
	private static final String TAG_LinkName = "LinkName";
	private static final String TAG_ReceivedSignal = "ReceivedSignal";
	private static final String TAG_ToAntennaheight = "ToAntennaheight";
	private static final String TAG_ToAzimuth = "ToAzimuth";
	private static final String TAG_ToGroundelevation = "ToGroundelevation";
	private static final String TAG_ToLatitude = "ToLatitude";
	private static final String TAG_ToLongitude = "ToLongitude";
	private static final String TAG_ToTilt = "ToTilt";
	private static final String TAG_Toname = "Toname";

	/**
	 * Sent as one escaped text value; this class neither splits nor checks it.
	 */
	public String linkIds = "";
 	public String customerIds = "";
	/**
	 * Grows across parses of the same instance, since nothing clears it.
	 */
	public ArrayList<LinkPathData> linkPathList = new ArrayList<LinkPathData>();
	private LinkPathData linkPathData = null;

	public GetEusPathParser(Context context) {
		super(context, "http://mobileapp.example/Service.asmx", METHOD_NAME);
	}

	@Override
	public String getMethodParameters() {
		// Only the two id strings are escaped. The account id is a number taken from AppState,
		// which must already hold login data.
		String param = "<linkids>" + xmlText(linkIds) + "</linkids>";
		param += "<Accountid>" + AppState.getInstance().loginData.accountId + "</Accountid>";
		param += "<key>YOUR_API_KEY</key>";
		param += "<customerid>" + xmlText(customerIds) + "</customerid>";
		
		return param;
	}

	private static String xmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	@Override
	public void onStartElement(String localName, Attributes attributes) {
		// A record starts only at euspathdetails. Child elements outside a record therefore write
		// into the previous one, or throw NullPointerException before the first record exists.
		if (localName.equalsIgnoreCase(TAG_ROOT)) {
			linkPathData = new LinkPathData();
		}
	}

	@Override
	public void onEndElement(String localName, String value) {
		// The null check skips appending when a closing root tag arrives before any record was
		// started. Every other tag is matched without regard to case, and at most one branch runs.
		if (localName.equalsIgnoreCase(TAG_ROOT) && linkPathData != null) {
			linkPathList.add(linkPathData);
		} else if (localName.equalsIgnoreCase(TAG_Distance)) {
			linkPathData.distance = value;
		} else if (localName.equalsIgnoreCase(TAG_FromAntennaheight)) {
			linkPathData.fromAntennaHeight = value;
		} else if (localName.equalsIgnoreCase(TAG_FromAzimuth)) {
			linkPathData.fromAzimuth = value;
		} else if (localName.equalsIgnoreCase(TAG_FromGroundelevation)) {
			linkPathData.fromGroundElevation = value;
		} else if (localName.equalsIgnoreCase(TAG_FromLatitude)) {
			linkPathData.fromLatitude = value;
		} else if (localName.equalsIgnoreCase(TAG_FromLongitude)) {
			linkPathData.fromLongitude = value;
		} else if (localName.equalsIgnoreCase(TAG_Fromname)) {
			linkPathData.fromName = value;
		} else if (localName.equalsIgnoreCase(TAG_FromTilt)) {
			linkPathData.fromTilt = value;
		} else if (localName.equalsIgnoreCase(TAG_LinkImage)) {
			linkPathData.linkImage = value;
		} else if (localName.equalsIgnoreCase(TAG_ReceivedSignal)) {
			linkPathData.receivedSignal = value;
		} else if (localName.equalsIgnoreCase(TAG_ToAntennaheight)) {
			linkPathData.toAntennaHeight = value;
		} else if (localName.equalsIgnoreCase(TAG_ToAzimuth)) {
			linkPathData.toAzimuth = value;
		} else if (localName.equalsIgnoreCase(TAG_ToGroundelevation)) {
			linkPathData.toGroundElevation = value;
		} else if (localName.equalsIgnoreCase(TAG_ToLatitude)) {
			linkPathData.toLatitude = value;
		} else if (localName.equalsIgnoreCase(TAG_ToLongitude)) {
			linkPathData.toLongitude = value;
		} else if (localName.equalsIgnoreCase(TAG_Toname)) {
			linkPathData.toName = value;
		} else if (localName.equalsIgnoreCase(TAG_ToTilt)) {
			linkPathData.toTilt = value;
		} else if (localName.equalsIgnoreCase(TAG_LinkName)) {
			// Elements not listed in this chain fall through every branch and are ignored.
			linkPathData.linkName = value;
		}
	}
}
