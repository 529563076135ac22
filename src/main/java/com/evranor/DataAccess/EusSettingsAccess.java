/*
 * Static helpers that keep settings rows in tbl_eus_settings, each with an id, a name and a type
 * id, and read them back filtered by type. The caller supplies the open SQLiteDatabase for every
 * call.
 */
package com.evranor.DataAccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.data.EusSettingsData;

import java.util.ArrayList;

public class EusSettingsAccess 
{
	private final static String TABLE_NAME = "tbl_eus_settings";
	private final static String COLUMN_SETTINGS_ID = "settingsId";
	private final static String COLUMN_SETTINGS_NAME = "settingsName";
	private final static String COLUMN_TYPE_ID = "typeId";

	public static void insert(EusSettingsData eusSettings , SQLiteDatabase database)
	{
		// The two ints are joined into the SQL text, while settingsName is bound to the ?
		// placeholder.
		String insertQuery = " insert into " + TABLE_NAME +  " (" + COLUMN_SETTINGS_ID + "," + COLUMN_SETTINGS_NAME +
				"," + COLUMN_TYPE_ID  + ") values (" + eusSettings.settingsId + ",?," 
				+ eusSettings.typeId + ")";

		database.execSQL(insertQuery, new Object[] { eusSettings.settingsName });
	}

	/**
	 * Empties the whole table regardless of type.
	 */
	public static void delete(SQLiteDatabase database)
	{
		String deleteQuery = "delete from " +  TABLE_NAME;
		database.execSQL(deleteQuery);
	}

	/**
	 * Returns only the rows whose typeId equals the argument, mapped to EusSettingsData in cursor
	 * order. The list is empty, not null, when none match.
	 */
	public static ArrayList<EusSettingsData> getEusSettings(SQLiteDatabase database , int typeId)
	{
		ArrayList<EusSettingsData> eusSettingsList = new ArrayList<EusSettingsData>();
		String selectQuery = "select * from " +  TABLE_NAME + " where " + COLUMN_TYPE_ID + " = " + typeId;
		Cursor eusCursor = database.rawQuery(selectQuery, null);

		if(eusCursor != null && eusCursor.getCount() > 0)
		{
			while (eusCursor.moveToNext()) 
			{
				EusSettingsData eusSettings = new EusSettingsData();
				eusSettings.settingsId = eusCursor.getInt(eusCursor.getColumnIndex(COLUMN_SETTINGS_ID));
				eusSettings.settingsName = eusCursor.getString(eusCursor.getColumnIndex(COLUMN_SETTINGS_NAME));
				eusSettings.typeId = eusCursor.getInt(eusCursor.getColumnIndex(COLUMN_TYPE_ID));
				eusSettingsList.add(eusSettings);
			}
		}
		eusCursor.close();

		return eusSettingsList;
	}
}
