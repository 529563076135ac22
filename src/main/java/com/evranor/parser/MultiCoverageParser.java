/*
 * Retrieves the account's multi-coverage maps as a list of MultiMapData. Each Multicoverage
 * element is one map: its start creates the object, and the Name, ID, Coverages and Enabledata
 * children fill it. Its end then appends the object to multiMapList.
 */
package com.evranor.parser;

import android.content.Context;

import com.evranor.data.MultiMapData;
import com.evranor.requests.SimpleWebServiceMethod;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MultiCoverageParser extends SimpleWebServiceMethod {

	private static final String TAG_ROOT = "Multicoverage";
	private static final String TAG_NAME = "Name";
	private static final String TAG_ID = "ID";
	private static final String TAG_COVERAGES = "Coverages";
	private static final String TAG_ENABLE_DATA = "Enabledata";

	private static final String SERVICE_METHOD_NAME = "GetMulticoverageList";

	public long accountId = 0;
	public MultiMapData multiMapData = null;
	/**
	 * Created with the parser and only ever appended to, so parsing twice on the same instance
	 * accumulates the maps from both responses.
	 */
	public ArrayList<MultiMapData> multiMapList = new ArrayList<MultiMapData>();

	public MultiCoverageParser(Context context) {
		super(context, "https://mobileapp.sample-host.example/Service.asmx", SERVICE_METHOD_NAME);
	}

	/**
	 * SAXParser functions
	 */
	@Override
	public void onStartElement(String localName, Attributes attr) {
		if (localName.equalsIgnoreCase(TAG_ROOT)) {
			multiMapData = new MultiMapData();
		}
	}

	@Override
	public void onEndElement(String localName, String value) {
		if (localName.equalsIgnoreCase(TAG_ROOT)) {
			multiMapList.add(multiMapData);
		} else if (localName.equalsIgnoreCase(TAG_NAME)) {
			multiMapData.multiMapName = value;
		} else if (localName.equalsIgnoreCase(TAG_ID)) {
			multiMapData.multiMapId = Long.parseLong(value);
		} else if (localName.equalsIgnoreCase(TAG_COVERAGES)) {
			List<Long> idList = new ArrayList<Long>();
			// Coverages is a comma-separated id list: "12, 34,56" yields 12, 34 and 56, each part
			// losing at most one leading whitespace character before Long.parseLong. A single id
			// without a comma becomes a one-element list.
			if (value.contains(",")) {
				String[] idStringList = value.split(",");
				for (String id : idStringList) {
					if (Character.isWhitespace(id.charAt(0))) {
						idList.add(Long.parseLong(id.substring(1)));
					} else {
						idList.add(Long.parseLong(id));
					}
				}
			} else {
				idList.add(Long.parseLong(value));
			}
			multiMapData.coverageIdList = idList;
		} else if (localName.equalsIgnoreCase(TAG_ENABLE_DATA)) {
			// Boolean.parseBoolean accepts "true" in any case; any other text leaves
			// isEnabledForEus at the value MultiMapData gave it.
			if (Boolean.parseBoolean(value)) {
				multiMapData.isEnabledForEus = 1;
			}
		}
	}

	@Override
	public String getMethodParameters() {
		StringBuilder parameterBuilder = new StringBuilder();
		parameterBuilder.append("<accountid>" + accountId + "</accountid>");
		parameterBuilder.append("<key>YOUR_API_KEY</key>");

		return parameterBuilder.toString();
	}
}
