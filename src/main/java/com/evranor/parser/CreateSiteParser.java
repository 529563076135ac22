/*
 * Sends a create-site request carrying the account, site name, coordinates and height. Nothing is
 * read back from the response, since both parse callbacks are empty.
 */
package com.evranor.parser;

import android.content.Context;
import android.text.TextUtils;

import com.evranor.requests.SimpleWebServiceMethod;

import org.xml.sax.Attributes;

public class CreateSiteParser extends SimpleWebServiceMethod {

	private static final String METHOD_NAME = "CreateSite";

	public long accountId = 0;
	public String siteName = "";
	public String height = "";
	public String latitude = "0";
	public String longitude = "0";

	public CreateSiteParser(Context context) {
		super(context, "http://mobileapp.example/Service.asmx", METHOD_NAME);
	}

	@Override
	public String getMethodParameters() {
		String param = "<accountid>" + accountId + "</accountid>";
		param += "<sitename>" + xmlText(siteName) + "</sitename>";
		param += "<Latitude>" + xmlText(latitude) + "</Latitude>";
		param += "<Longitude>" + xmlText(longitude) + "</Longitude>";
		param += "<height>" + xmlText(height) + "</height>";
		param += "<key>YOUR_API_KEY</key>";

		return param;
	}

	/**
	 * Escapes markup characters such as <, & and quotes, so a field value cannot alter the
	 * request's XML structure. String.valueOf turns null into the text null.
	 */
	private static String xmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	@Override
	public void onStartElement(String localName, Attributes attributes) {

	}

	@Override
	public void onEndElement(String localName, String value) {

	}

}
