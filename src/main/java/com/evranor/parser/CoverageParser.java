/*
 * Fetches the coverage list for accountId and, once the whole result has been read, rewrites the
 * locally stored coverages from it. Each Coverage element opens a new MultiMapData, its Name and
 * ID children fill it, and its closing tag appends it to multiMapList. The closing root tag then
 * writes that list to the database.
 */
package com.evranor.parser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.DataAccess.CoverageAccess;
import com.evranor.data.MultiMapData;
import com.evranor.manager.DatabaseManager;
import com.evranor.requests.SimpleWebServiceMethod;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class CoverageParser extends SimpleWebServiceMethod {

	private static final String SERVICE_METHOD_NAME = "GetCoverageList";
	private static final String TAG_ROOT = "GetCoverageListResult";
	private static final String TAG_COVERAGES = "Coverage";
	private static final String TAG_ID = "ID";
	private static final String TAG_NAME = "Name";

	private Context context;
	private SQLiteDatabase db;
	public long accountId = 0;
	public MultiMapData multiMapData = null;
	/**
	 * Nothing clears this list, so running the same instance twice keeps the first run's entries.
	 */
	public ArrayList<MultiMapData> multiMapList = new ArrayList<MultiMapData>();

	public CoverageParser(Context context) {
		super(context, "http://mobileapp.example/Service.asmx", SERVICE_METHOD_NAME);
		this.context = context;
	}

	@Override
	public String getMethodParameters() {
		String param = "<accountid>" + accountId + "</accountid>";
		param += "<key>YOUR_API_KEY</key>";

		return param;
	}

	@Override
	public void onStartElement(String localName, Attributes attributes) {
		if (localName.equalsIgnoreCase(TAG_COVERAGES)) {
			multiMapData = new MultiMapData();
		}

	}

	@Override
	public void onEndElement(String localName, String value) {
		if (localName.equalsIgnoreCase(TAG_ROOT)) {
			db = DatabaseManager.getInstance(context).openDatabase();
			// Existing coverage rows are deleted first, then each parsed entry is inserted in list
			// order between opening and closing the database.
			CoverageAccess.delete(db);
			for (MultiMapData multiData : multiMapList) {
				CoverageAccess.insert(db, multiData);
			}
			DatabaseManager.getInstance(context).closeDatabase();
		} else if (localName.equalsIgnoreCase(TAG_NAME)) {
			multiMapData.multiMapName = value;
		} else if (localName.equalsIgnoreCase(TAG_ID)) {
			// ID text that is not numeric makes Long.parseLong throw NumberFormatException.
			multiMapData.multiMapId = Long.parseLong(value);
		} else if (localName.equalsIgnoreCase(TAG_COVERAGES)) {
			multiMapList.add(multiMapData);
		}
	}
}
