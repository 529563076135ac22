/*
 * Sends a login request with the entered user name and password and reads the service's reply into
 * a LoginData object. getMethodParameters escapes both credentials before placing them in the
 * body. The element callbacks then fill the account id, user id, name, email and premium flag from
 * the response.
 */
package com.evranor.parser;

import android.content.Context;
import android.text.TextUtils;

import com.evranor.data.LoginData;
import com.evranor.requests.SimpleWebServiceMethod;
import com.evranor.utils.MathUtil;

import org.xml.sax.Attributes;

public class LoginParser extends SimpleWebServiceMethod {

	private static final String TAG_ROOT = "LoginResponse";

	private static final String TAG_USER_ID = "Userid";
	private static final String TAG_ACCOUNT_ID = "Accountid";
	private static final String TAG_FULL_NAME = "Fullname";
	private static final String TAG_EMAIL_ADDRESS = "Emailaddress";
	private static final String TAG_PREMIUM_MEMBER = "Premium";

	private static final String SERVICE_METHOD_NAME = "Login";

	private String errorCode = "";
	private String errorMessage;

	public String userName = "";
	public String password = "";
	/**
	 * Initialised here and again when the response root starts, so it is never null and each parse
	 * starts from a fresh object.
	 */
	public LoginData loginData = new LoginData();

	public LoginParser(Context context) {
		super(context, "https://mobileapp.sample-host.example/Service.asmx", SERVICE_METHOD_NAME);
	}

	/**
	 * SAXParser functions
	 */
	@Override
	public void onStartElement(String localName, Attributes attr) {
		if (localName.equalsIgnoreCase(TAG_ROOT)) {
			loginData = new LoginData();
		}
	}

	@Override
	public void onEndElement(String localName, String value) {
		if (localName.equalsIgnoreCase(TAG_ACCOUNT_ID)) {
			loginData.accountId = MathUtil.parseInt(value);
		} else if (localName.equalsIgnoreCase(TAG_EMAIL_ADDRESS)) {
			loginData.emailAddress = value;
		} else if (localName.equalsIgnoreCase(TAG_FULL_NAME)) {
			loginData.fullName = value;
		} else if (localName.equalsIgnoreCase(TAG_USER_ID)) {
			loginData.userId = MathUtil.parseInt(value);
		} else if (localName.equalsIgnoreCase(TAG_PREMIUM_MEMBER)) {
			// Only the exact texts "0" and "1" change the flag; any other value leaves
			// isPremiumMember as it was.
			if (value.equalsIgnoreCase("0")) {
				loginData.isPremiumMember = false;
			} else if (value.equalsIgnoreCase("1")) {
				loginData.isPremiumMember = true;
			}
		}
	}

	/*
	 * Builds the request parameters sent to the web service
	 */
	@Override
	public String getMethodParameters() {
		StringBuilder parameterBuilder = new StringBuilder();
		// Escaping turns a password such as a<b into a&lt;b, so the text stays element content. A
		// null credential would be concatenated as the literal text null.
		parameterBuilder.append("<username>" + escapeXml(userName) + "</username>");
		parameterBuilder.append("<password>" + escapeXml(password) + "</password>");
		parameterBuilder.append("<key>YOUR_API_KEY</key>");
		return parameterBuilder.toString();
	}

	// Escapes markup characters so user input cannot alter the request body
	private static String escapeXml(String text) {
		// TextUtils.htmlEncode replaces <, >, &, and double and single quotes with entity
		// references, and leaves other characters as they are.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
