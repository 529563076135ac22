/*
 * Fetches the account's list of links and, once the whole list has been read, replaces the stored
 * links in the local database with it. The root start creates the list, and each Links start
 * creates a LinkData that the ID and NAME elements fill. Each Links end appends that object, and
 * the root end writes the whole batch.
 */
package com.evranor.parser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.DataAccess.LinkAccess;
import com.evranor.data.LinkData;
import com.evranor.manager.DatabaseManager;
import com.evranor.requests.SimpleWebServiceMethod;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class LinksParser extends SimpleWebServiceMethod {

	private static final String TAG_ROOT = "CurrentLinks";
	private static final String TAG_LINKS = "Links";

	private static final String TAG_ID = "ID";
	private static final String TAG_NAME = "NAME";

	private static final String SERVICE_METHOD_NAME = "GetLinksList";

	public ArrayList<LinkData> linkList = null;
	private LinkData data = null;

	private Context context = null;
	public long accountId = 0;

	public LinksParser(Context context) {
		super(context, "https://mobileapp.sample-host.example/Service.asmx", SERVICE_METHOD_NAME);
		this.context = context;
	}

	/**
	 * SAXParser functions
	 */
	@Override
	public void onStartElement(String localName, Attributes attr) {
		if (localName.equalsIgnoreCase(TAG_ROOT)) {
			linkList = new ArrayList<LinkData>();
		} else if (localName.equalsIgnoreCase(TAG_LINKS)) {
			data = new LinkData();
		}
	}

	@Override
	public void onEndElement(String localName, String value) {
		if (localName.equalsIgnoreCase(TAG_ID)) {
			// Long.parseLong throws NumberFormatException on a non-numeric or empty ID, and this
			// assignment needs a Links element to have opened first so that data is not null.
			data.linkId = Long.parseLong(value);
		} else if (localName.equalsIgnoreCase(TAG_NAME)) {
			data.linkName = value;
		} else if (localName.equalsIgnoreCase(TAG_LINKS)) {
			linkList.add(data);
		} else if (localName.equalsIgnoreCase(TAG_ROOT)) {
			// An empty or missing list leaves the stored links untouched instead of clearing them.
			// Otherwise all rows are deleted before the new ones are inserted, between one open
			// and the matching close.
			if (linkList != null && linkList.size() > 0) {
				SQLiteDatabase database = DatabaseManager.getInstance(context)
						.openDatabase();
				LinkAccess.delete(database);
				for (LinkData item : linkList) {
					LinkAccess.insert(database, item);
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
