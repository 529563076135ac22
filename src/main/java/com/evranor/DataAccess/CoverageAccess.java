/*
 * Static helpers that store and read rectangular coverage areas in tbl_coverages, each row holding
 * an id, a name and south, west, north and east bounds mapped to MultiMapData. insert, delete and
 * both readers use a SQLiteDatabase the caller has already opened, while updateCoverageLocation
 * opens and closes its own through DatabaseManager.
 */
package com.evranor.DataAccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.data.MultiMapData;
import com.evranor.manager.DatabaseManager;

import java.util.ArrayList;

public class CoverageAccess 
{
	/**
	 * Every statement and getColumnIndex call uses these spellings as they stand, so they must
	 * match the table's columns exactly.
	 */
	public final static String COLUMN_ID = "MultiCoverageId";
	public final static String COLUMN_SOUTH_LATITUDE = "SouthLatitude";
	public final static String COLUMN_WEST_LONGITUDE = "WestLogitude";
	public final static String COLUMN_NORTH_LATITUDE = "NorthLatitude";
	public final static String COLUMN_EAST_LONGITUDE = "EastLatitude";
	public final static String COLUMN_NAME = "MultiCoverageName";
	public final static String TABLE_NAME = "tbl_coverages";

	public static void insert(SQLiteDatabase database , MultiMapData mapData)
	{
		// Numeric fields are joined into the SQL text through Java string conversion, so a
		// southLatitude of 12.5 becomes the literal 12.5. The name goes in as the single ?
		// argument, so quotes inside it cannot break the statement.
		String insertQuery = " insert into " + TABLE_NAME + "("  + COLUMN_ID + "," + COLUMN_SOUTH_LATITUDE + "," + 
				COLUMN_WEST_LONGITUDE + "," + COLUMN_NORTH_LATITUDE + "," + COLUMN_EAST_LONGITUDE + "," + COLUMN_NAME + ")" + 
				" values (" + mapData.multiMapId + "," + mapData.southLatitude + "," + mapData.westLongitude 
				+ "," + mapData.northLatitude + "," + mapData.eastLongitude + ",?)";

		database.execSQL(insertQuery, new Object[] { mapData.multiMapName });
	}

	/**
	 * Deletes every row with no filter; insert never clears old rows itself.
	 */
	public static void delete(SQLiteDatabase db)
	{
		String deleteQuery = "delete from " + TABLE_NAME;
		db.execSQL(deleteQuery);
	}

	/**
	 * Returns an empty list, not null, when the table has no rows, so callers can iterate without
	 * a check. One MultiMapData is built per row, in cursor order.
	 */
	public static ArrayList<MultiMapData> getCoverageList(SQLiteDatabase database)
	{
		ArrayList<MultiMapData> multiMapCoverageList = new ArrayList<MultiMapData>();
		String selectQuery = "select * from " + TABLE_NAME;
		Cursor multiMapCursor = database.rawQuery(selectQuery, null);

		if(multiMapCursor != null && multiMapCursor.getCount() > 0)
		{
			while (multiMapCursor.moveToNext() ) 
			{
				MultiMapData multiMapData = new MultiMapData();
				multiMapData.southLatitude = multiMapCursor.getDouble(multiMapCursor.getColumnIndex(COLUMN_SOUTH_LATITUDE));
				multiMapData.westLongitude = multiMapCursor.getDouble(multiMapCursor.getColumnIndex(COLUMN_WEST_LONGITUDE));
				multiMapData.northLatitude = multiMapCursor.getDouble(multiMapCursor.getColumnIndex(COLUMN_NORTH_LATITUDE));
				multiMapData.eastLongitude = multiMapCursor.getDouble(multiMapCursor.getColumnIndex(COLUMN_EAST_LONGITUDE));
				multiMapData.multiMapId = multiMapCursor.getLong(multiMapCursor.getColumnIndex(COLUMN_ID));
				multiMapData.multiMapName = multiMapCursor.getString(multiMapCursor.getColumnIndex(COLUMN_NAME));
				multiMapCoverageList.add(multiMapData);
			}
		}
		multiMapCursor.close();
		return multiMapCoverageList;
	}
	
	/**
	 * Looks up a row by MultiCoverageId and returns null when none matches. If several rows share
	 * the id, only the first one is read.
	 */
	public static MultiMapData getCoverageData(long coverageId , SQLiteDatabase database)
	{
		MultiMapData multiMapData = null;
		String selectQuery = "select * from " + TABLE_NAME + " where " + COLUMN_ID + " = " + coverageId;
		Cursor multiMapCursor = database.rawQuery(selectQuery, null);

		if(multiMapCursor != null && multiMapCursor.getCount() > 0)
		{
			multiMapCursor.moveToFirst();
			multiMapData = new MultiMapData();
			multiMapData.southLatitude = multiMapCursor.getDouble(multiMapCursor.getColumnIndex(COLUMN_SOUTH_LATITUDE));
			multiMapData.westLongitude = multiMapCursor.getDouble(multiMapCursor.getColumnIndex(COLUMN_WEST_LONGITUDE));
			multiMapData.northLatitude = multiMapCursor.getDouble(multiMapCursor.getColumnIndex(COLUMN_NORTH_LATITUDE));
			multiMapData.eastLongitude = multiMapCursor.getDouble(multiMapCursor.getColumnIndex(COLUMN_EAST_LONGITUDE));
			multiMapData.multiMapId = multiMapCursor.getLong(multiMapCursor.getColumnIndex(COLUMN_ID));
			multiMapData.multiMapName = multiMapCursor.getString(multiMapCursor.getColumnIndex(COLUMN_NAME));
		}
		multiMapCursor.close();
		return multiMapData;
	}

	/**
	 * Rewrites only the four bound columns of the row with this id; multiMapData's own id and name
	 * are not used.
	 */
	public static void updateCoverageLocation(MultiMapData multiMapData , long coverageId ,Context ctx)
	{
		String updateQuery = "update " + TABLE_NAME + " set " + COLUMN_SOUTH_LATITUDE + "=" + multiMapData.southLatitude + "," +
				COLUMN_WEST_LONGITUDE + "=" + multiMapData.westLongitude + "," + COLUMN_NORTH_LATITUDE 
				+ "=" + multiMapData.northLatitude + "," +	COLUMN_EAST_LONGITUDE + "=" + multiMapData.eastLongitude + " where " 
				+ COLUMN_ID + "=" + coverageId;

		SQLiteDatabase database = DatabaseManager.getInstance(ctx).openDatabase();
		database.execSQL(updateQuery);
		DatabaseManager.getInstance(ctx).closeDatabase();
	}
}
