/*
 * Fetches the settings list, which takes no request parameters, and collects one EusSettingsData
 * per settings element into list.
 */
package com.evranor.parser;

import android.content.Context;

import com.evranor.data.EusSettingsData;
import com.evranor.requests.SimpleWebServiceMethod;
import com.evranor.utils.MathUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class EusSettingsParser extends SimpleWebServiceMethod {

	private static final String METHOD_NAME = "GetSettings";
	private static final String TAG_ROOT = "CurrentSettings";
	private static final String TAG_LOOP = "settings";
	private static final String TAG_SETTINGS_NAME = "Name";
	private static final String TAG_TYPE_ID = "Type";
	private static final String TAG_SETTINGS_ID = "ID";

	public ArrayList<EusSettingsData> list = new ArrayList<EusSettingsData>();
	private EusSettingsData data = null;

	public EusSettingsParser(Context context) {
		super(context, "http://mobileapp.example/Service.asmx", METHOD_NAME);
	}

	@Override
	public String getMethodParameters() {
		return "";
	}

	@Override
	public void onStartElement(String localName, Attributes attributes) {
		// Each settings start replaces data with a fresh object, so fields from one entry never
		// carry into the next.
		if(localName.equalsIgnoreCase(TAG_LOOP))
		{
			data = new EusSettingsData();
		}
	}

	@Override
	public void onEndElement(String localName, String value) {
		// Name, Type and ID children must sit inside a settings element, because data is null
		// before the first one starts. Type and ID text goes through MathUtil.parseInt.
		if(localName.equalsIgnoreCase(TAG_LOOP))
		{
			list.add(data);
		}
		else if (localName.equalsIgnoreCase(TAG_SETTINGS_NAME)) {
			data.settingsName = value;
		} else if (localName.equalsIgnoreCase(TAG_TYPE_ID)) {
			data.typeId = MathUtil.parseInt(value);
		} else if (localName.equalsIgnoreCase(TAG_SETTINGS_ID)) {
			data.settingsId = MathUtil.parseInt(value);
		}
	}

}
