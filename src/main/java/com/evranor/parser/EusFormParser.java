/*
 * Submits a filled EusFormData as a CreateEusForm request for the currently selected coverage and
 * the logged-in account. It then keeps the customer id and coverages values the service returns.
 * The caller must assign data before the parameters are built. Every form field is escaped, and
 * both ids are read from AppState at that moment.
 */
package com.evranor.parser;

import android.content.Context;
import android.text.TextUtils;

import com.evranor.common.AppState;
import com.evranor.data.EusFormData;
import com.evranor.requests.SimpleWebServiceMethod;

import org.xml.sax.Attributes;

public class EusFormParser extends SimpleWebServiceMethod {

	private static final String METHOD_NAME = "CreateEusForm";
	/**
	 * These stay null until the response contains the matching elements.
	 */
	public String customerId;
	public String requestId;
	public EusFormData data = null;

	public EusFormParser(Context context) {
		super(context, "http://mobileapp.example/Service.asmx", METHOD_NAME);
	}

	@Override
	public String getMethodParameters() {
		String param = "<multicoverageid>" + AppState.getInstance().selectedMultiMapId + "</multicoverageid>";
		param += "<Account>" + AppState.getInstance().loginData.accountId + "</Account>";
		// A null data throws NullPointerException here. Any null field is sent as the text null.
		param += "<Firstname>" + xmlText(data.firstName) + "</Firstname>";
		param += "<lastname>" + xmlText(data.lastName) + "</lastname>";
		param += "<Address>" + xmlText(data.address) + "</Address>";
		param += "<city>" + xmlText(data.city) + "</city>";
		param += "<Country>" + xmlText(data.country) + "</Country>";
		param += "<State>" + xmlText(data.state) + "</State>";
		param += "<zipcode>" + xmlText(data.zip) + "</zipcode>";
		param += "<phonenumber>" + xmlText(data.phone) + "</phonenumber>";
		param += "<emailaddress>" + xmlText(data.email) + "</emailaddress>";
		param += "<howdidyouhere>" + xmlText(data.howDidYouHear) + "</howdidyouhere>";
		param += "<preferredmethod>" + xmlText(data.preferredMethod) + "</preferredmethod>";
		param += "<bsesttimetocontact>" + xmlText(data.timeToContact) + "</bsesttimetocontact>";
		param += "<comments>" + xmlText(data.comments) + "</comments>";
		param += "<clientid>" + xmlText(data.androidId) + "</clientid>";
		param += "<Latitude>" + xmlText(data.latitude) + "</Latitude>";
		param += "<Longitude>" + xmlText(data.longitude) + "</Longitude>";
		param += "<key>YOUR_API_KEY</key>";

		return param;
	}

	private static String xmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	@Override
	public void onStartElement(String localName, Attributes attributes) {

	}

	@Override
	public void onEndElement(String localName, String value) {
		// Matching ignores case. The value of the coverages element becomes requestId.
		if (localName.equalsIgnoreCase("customerid")) {
			customerId = value;
		} else if (localName.equalsIgnoreCase("coverages")) {
			requestId = value;
		}
	}
}
