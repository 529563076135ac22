/*
 * Fetches the account's sites with their names and coordinates and stores them in the local
 * database. The root start creates siteList, and each Sites start creates a SiteData that the ID,
 * NAME, Latitude and Longitude elements fill. Each Sites end appends that object, and the root end
 * swaps the stored sites for the new list.
 */
package com.evranor.parser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.DataAccess.SiteAccess;
import com.evranor.data.SiteData;
import com.evranor.manager.DatabaseManager;
import com.evranor.requests.SimpleWebServiceMethod;
import com.evranor.utils.MathUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SiteParser extends SimpleWebServiceMethod {

	private static final String TAG_ROOT = "CurrentSites";
	private static final String TAG_SITES = "Sites";

	private static final String TAG_ID = "ID";
	private static final String TAG_NAME = "NAME";
	private static final String TAG_LATITUDE = "Latitude";
	private static final String TAG_LONGITUDE = "Longitude";

	private static final String SERVICE_METHOD_NAME = "GetSitesList";

	public ArrayList<SiteData> siteList = null;
	/**
	 * The site currently being filled. It is replaced at each Sites start, so child elements must
	 * appear inside a Sites element.
	 */
	private SiteData data = null;

	private Context context = null;
	public long accountId = 0;

	public SiteParser(Context context) {
		super(context, "https://mobileapp.sample-host.example/Service.asmx", SERVICE_METHOD_NAME);
		this.context = context;
	}

	/**
	 * SAXParser functions
	 */
	@Override
	public void onStartElement(String localName, Attributes attr) {
		if (localName.equalsIgnoreCase(TAG_ROOT)) {
			siteList = new ArrayList<SiteData>();
		} else if (localName.equalsIgnoreCase(TAG_SITES)) {
			data = new SiteData();
		}
	}

	@Override
	public void onEndElement(String localName, String value) {
		if (localName.equalsIgnoreCase(TAG_ID)) {
			// IDs go through Long.parseLong, which throws on non-numeric text, while coordinates
			// use MathUtil.parseDouble.
			data.siteId = Long.parseLong(value);
		} else if (localName.equalsIgnoreCase(TAG_NAME)) {
			data.siteName = value;
		} else if (localName.equalsIgnoreCase(TAG_LATITUDE)) {
			data.siteLatitude = MathUtil.parseDouble(value);
		} else if (localName.equalsIgnoreCase(TAG_LONGITUDE)) {
			data.siteLongitude = MathUtil.parseDouble(value);
		} else if (localName.equalsIgnoreCase(TAG_SITES)) {
			siteList.add(data);
		} else if (localName.equalsIgnoreCase(TAG_ROOT)) {
			// An empty or missing list keeps the sites already stored. Otherwise all rows are
			// deleted and the new ones inserted between one open and its matching close.
			if (siteList != null && siteList.size() > 0) {
				SQLiteDatabase database = DatabaseManager.getInstance(context)
						.openDatabase();
				SiteAccess.delete(database);
				for (SiteData item : siteList) {
					SiteAccess.insert(database, item);
				}
				DatabaseManager.getInstance(context).closeDatabase();
			}
		}
	}

	/*
	 * Builds the request parameters sent to the web service
	 */
	@Override
	public String getMethodParameters() {
		StringBuilder parameterBuilder = new StringBuilder();
		parameterBuilder.append("<accountid>" + accountId + "</accountid>");
		parameterBuilder.append("<key>YOUR_API_KEY</key>");

		return parameterBuilder.toString();
	}
}
