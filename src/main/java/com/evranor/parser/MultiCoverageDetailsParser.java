/*
 * Downloads the details of one multi-coverage map: the corner bounds and overlay image of the map,
 * and the sites that belong to it. Bounds go into locationData and overlayUrl, while each
 * CoverageSite element becomes a MultiMapCoverageData collected in towerList. When the
 * MulticoverageSites element closes, the collected sites replace that map's stored sites in the
 * local database. multimapId must be set before parsing, because it is both the requested item and
 * the key stamped on every site row.
 */
package com.evranor.parser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.DataAccess.MultiMapCoverageAccess;
import com.evranor.data.MultiMapCoverageData;
import com.evranor.data.MultiMapData;
import com.evranor.manager.DatabaseManager;
import com.evranor.requests.SimpleWebServiceMethod;
import com.evranor.utils.MathUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MultiCoverageDetailsParser extends SimpleWebServiceMethod {
	private static final String TAG_TOWER_ROOT = "MulticoverageSites";
	private static final String TAG_TOWER_SUB_ROOT = "CoverageSite";
	private static final String TAG_TOWER_NAME = "SiteName";
	private static final String TAG_TOWER_LATITUDE = "SiteLatitude";
	private static final String TAG_TOWER_LONGITUDE = "SiteLongitude";
	private static final String TAG_IMAGE_URL = "Overlay";
	private static final String TAG_NORTH_LATITUDE = "north";
	private static final String TAG_SOUTH_LATITUDE = "south";
	private static final String TAG_EAST_LONGITUDE = "east";
	private static final String TAG_WEST_LONGITUDE = "west";
	private static final String SERVICE_METHOD_NAME = "Multicoveragedetails";

	public long accountId = 0;
	public long multimapId = 0;
	public double latitude = 0;
	public double longitude = 0;
	/**
	 * Set from the Overlay element; the bounds that belong to it are kept in locationData.
	 */
	public String overlayUrl = "";

	public MultiMapData locationData = new MultiMapData();
	/**
	 * Null until a MulticoverageSites element starts; insertTowerData relies on that to skip the
	 * database when the response has no site list.
	 */
	List<MultiMapCoverageData> towerList;
	MultiMapCoverageData towerData = null;

	private Context context;

	public MultiCoverageDetailsParser(Context context) {
		super(context, "https://mobileapp.sample-host.example/Service.asmx", SERVICE_METHOD_NAME);
		this.context = context;
	}

	/**
	 * SAXParser functions
	 */
	@Override
	public void onStartElement(String localName, Attributes attr) {
		if (localName.equalsIgnoreCase(TAG_TOWER_ROOT)) {
			towerList = new ArrayList<MultiMapCoverageData>();
		} else if (localName.equalsIgnoreCase(TAG_TOWER_SUB_ROOT)) {
			towerData = new MultiMapCoverageData();
			// Stamping the id at creation ties every parsed site to the requested map, so the
			// delete-then-insert in insertTowerData stays within that map.
			towerData.multiMapId = multimapId;
		}
	}

	@Override
	public void onEndElement(String localName, String value) {
		if (localName.equalsIgnoreCase(TAG_SOUTH_LATITUDE)) {
			// Latitude tags take the first number of a pair and longitude tags the second; see
			// getTrimmedValue.
			locationData.southLatitude = getTrimmedValue(value, true);
		} else if (localName.equalsIgnoreCase(TAG_WEST_LONGITUDE)) {
			locationData.westLongitude = getTrimmedValue(value, false);
		} else if (localName.equalsIgnoreCase(TAG_NORTH_LATITUDE)) {
			locationData.northLatitude = getTrimmedValue(value, true);
		} else if (localName.equalsIgnoreCase(TAG_EAST_LONGITUDE)) {
			locationData.eastLongitude = getTrimmedValue(value, false);
		} else if (localName.equalsIgnoreCase(TAG_IMAGE_URL)) {
			overlayUrl = value;
		} else if (localName.equalsIgnoreCase(TAG_TOWER_NAME)) {
			towerData.coverageName = value;
		} else if (localName.equalsIgnoreCase(TAG_TOWER_LATITUDE)) {
			towerData.coverageLatitude = MathUtil.parseDouble(value);
		} else if (localName.equalsIgnoreCase(TAG_TOWER_LONGITUDE)) {
			towerData.coverageLongitude = MathUtil.parseDouble(value);
		} else if (localName.equalsIgnoreCase(TAG_TOWER_SUB_ROOT)) {
			towerList.add(towerData);
		} else if (localName.equalsIgnoreCase(TAG_TOWER_ROOT)) {
			insertTowerData();
		}
	}

	/**
	 * Unlike the link and site parsers, a present but empty list still deletes the map's stored
	 * sites, since only a null list is skipped.
	 */
	private void insertTowerData() {
		if (null != towerList) {
			SQLiteDatabase database = DatabaseManager.getInstance(context)
					.openDatabase();
			MultiMapCoverageAccess.delete(multimapId, database);
			for (MultiMapCoverageData data : towerList) {
				MultiMapCoverageAccess.insert(data, database);
			}
			DatabaseManager.getInstance(context).closeDatabase();
		}
	}

	/*
	 * Builds the request parameters sent to the web service
	 */
	@Override
	public String getMethodParameters() {
		StringBuilder paramsBuilder = new StringBuilder();
		paramsBuilder.append("<accountid>" + accountId + "</accountid>");
		paramsBuilder.append("<itemid>" + multimapId + "</itemid>");
		paramsBuilder.append("<key>YOUR_API_KEY</key>");
		return paramsBuilder.toString();
	}

	/*
	 * Extracts the double value from string passed. If the string contains two
	 * double value then ',' character is used to distinguish them.
	 * 
	 * @Param: value = String containing the data(latitude or longitude)
	 * 
	 * @Param: isLatitude = flag to determine whether the data passed contains
	 * latitude or longitude. True for latitude values. False for longitude
	 * values.
	 * 
	 * @return: double parsed value.
	 */
	private double getTrimmedValue(final String value, boolean isLatitude) {
		// For "45.5, -122.3" the split gives "45.5" and " -122.3". A latitude request returns
		// 45.5, while a longitude request drops the single leading space and returns -122.3. A
		// value without a comma is parsed whole, whichever flag is passed.
		boolean hasMoreThanOneValue = false;
		double actualValue = 0.0;
		String actualValueString = null;
		if (value.contains(",")) {
			hasMoreThanOneValue = true;
		}
		if (hasMoreThanOneValue) {
			String[] parts = value.split(",");
			if (isLatitude) {
				// Only one leading whitespace character is removed, and the chosen part must be
				// non-empty because charAt(0) is read first. A longitude request also needs text
				// after the comma, since split drops trailing empty parts.
				if (Character.isWhitespace(parts[0].charAt(0))) {
					actualValueString = parts[0].substring(1);
				} else {
					actualValueString = parts[0];
				}
			} else {
				if (Character.isWhitespace(parts[1].charAt(0))) {
					actualValueString = parts[1].substring(1);
				} else {
					actualValueString = parts[1];
				}
			}
			actualValue = MathUtil.parseDouble(actualValueString);
		} else {
			actualValue = MathUtil.parseDouble(value);
		}
		return actualValue;
	}
}
