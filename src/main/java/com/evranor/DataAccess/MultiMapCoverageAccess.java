/*
 * Stores named points, each with a latitude and longitude, in tbl_multimap_coverages, several per
 * multi-map id, and reads back all the points for one id. Callers supply the open SQLiteDatabase.
 * deleteAll empties the table, while delete removes only one multi-map's points.
 */
package com.evranor.DataAccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.data.MultiMapCoverageData;

import java.util.ArrayList;

public class MultiMapCoverageAccess 
{
	public final static String TABLE_NAME = "tbl_multimap_coverages";
	public final static String COLUMN_MULTI_MAP_ID = "MultiMapId";
	public final static String COLUMN_COVERAGE_NAME = "SiteName";
	public final static String COLUMN_COVERAGE_LATITUDE = "SiteLatitude";
	public final static String COLUMN_COVERAGE_LONGITUDE = "SiteLongitude";
	
	public static void insert(MultiMapCoverageData coverageData , SQLiteDatabase database)
	{
		// The multi-map id and the coordinates are concatenated into the SQL text; coverageName is
		// bound to the ? placeholder.
		String insertQuery = "insert into " + TABLE_NAME + "(" + COLUMN_MULTI_MAP_ID + "," + COLUMN_COVERAGE_NAME +
				","	+ COLUMN_COVERAGE_LATITUDE + "," + COLUMN_COVERAGE_LONGITUDE + ")" + " values(" + 
				coverageData.multiMapId + ",?," + coverageData.coverageLatitude +
				"," + coverageData.coverageLongitude + ")";
		database.execSQL(insertQuery, new Object[] { coverageData.coverageName });
	}
	
	public static void deleteAll(SQLiteDatabase database)
	{
		String deleteQuery = "delete from " + TABLE_NAME;
		database.execSQL(deleteQuery);
	}

	/**
	 * Only rows whose MultiMapId equals the argument are removed, so points belonging to other
	 * multi-maps stay.
	 */
	public static void delete(long multiMapId , SQLiteDatabase database)
	{
		String deleteQuery = "delete from " + TABLE_NAME + " where " + COLUMN_MULTI_MAP_ID + " = " + multiMapId;
		database.execSQL(deleteQuery);
	}

	/**
	 * coverageId is compared with the MultiMapId column. Returns null, not an empty list, when no
	 * rows match.
	 */
	public static ArrayList<MultiMapCoverageData> getAllTowers(long coverageId , SQLiteDatabase db)
    {
		ArrayList<MultiMapCoverageData> towerList = null;
        String selectQuery = "select * from " + TABLE_NAME + " where " + COLUMN_MULTI_MAP_ID 
        + " = " + coverageId;
        Cursor towerCursor = db.rawQuery(selectQuery, null);

        if(towerCursor != null && towerCursor.getCount() > 0)
        {
        	towerList = new ArrayList<MultiMapCoverageData>();
        	while(towerCursor.moveToNext())
        	{
        		MultiMapCoverageData towerData = new MultiMapCoverageData();
        		towerData.coverageLatitude = towerCursor.getDouble(towerCursor.getColumnIndex(COLUMN_COVERAGE_LATITUDE));
        		towerData.coverageLongitude = towerCursor.getDouble(towerCursor.getColumnIndex(COLUMN_COVERAGE_LONGITUDE));
        		towerData.coverageName = towerCursor.getString(towerCursor.getColumnIndex(COLUMN_COVERAGE_NAME));
        		// multiMapId is taken from the argument rather than the cursor; the two are equal
        		// because the query filtered on it.
        		towerData.multiMapId = coverageId;
        		towerList.add(towerData);
        	}
        }
        
        towerCursor.close();
        return towerList;
    }
}
