/*
 * Asks the service to create a link path from a coverage id and coordinates for the logged-in
 * account. The text of the CreateLinkPathResult element is kept as requestId.
 */
package com.evranor.parser;

import android.content.Context;

import com.evranor.common.AppState;
import com.evranor.requests.SimpleWebServiceMethod;

import org.xml.sax.Attributes;

public class CreateLinkPathParser extends SimpleWebServiceMethod {

	private static final String METHOD_NAME = "CreateLinkPath";
	public long multiCoverageId = 0;
	public double latitude = 0;
	public double longitude = 0;
	public String requestId = "";

	public CreateLinkPathParser(Context context) {
		super(context, "http://mobileapp.example/Service.asmx", METHOD_NAME);
	}

	@Override
	public String getMethodParameters() {
		String param = "<multicoverageid>" + multiCoverageId + "</multicoverageid>";
		// AppState must already hold login data. The latitude and longitude doubles are written in
		// Java's default decimal form without escaping.
		param += "<Account>" + AppState.getInstance().loginData.accountId + "</Account>";
		param += "<Latitude>" + latitude + "</Latitude>";
		param += "<Longitude>" + longitude + "</Longitude>";
		param += "<key>YOUR_API_KEY</key>";

		return param;
	}

	@Override
	public void onStartElement(String localName, Attributes attributes) {

	}

	@Override
	public void onEndElement(String localName, String value) {
		if (localName.equalsIgnoreCase("CreateLinkPathResult")) {
			requestId = value;
		}
	}

}
