/*
 * Static helpers that keep sites, each with an id, name, latitude and longitude, in tbl_sites and
 * return them all, working on a SQLiteDatabase the caller has opened.
 */
package com.evranor.DataAccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.data.SiteData;

import java.util.ArrayList;

public class SiteAccess 
{
	private final static String COLUMN_ID = "SiteId";
	private final static String COLUMN_NAME =  "SiteName";
	private final static String COLUMN_LATITUDE  = "SiteLatitude";
	private final static String COLUMN_LONGITUDE  =  "SiteLongitude";
    private final static String TABLE_NAME = "tbl_sites";
    
    public static void insert( SQLiteDatabase database , SiteData siteData) 
    {
		// The id and coordinates are written into the SQL text as Java renders them, while
		// siteName goes through the ? argument.
		String insertQuery = " insert into " + TABLE_NAME + "(" + COLUMN_ID + "," + COLUMN_NAME  + "," +
		COLUMN_LATITUDE + "," + COLUMN_LONGITUDE + ") values (" 
									+ siteData.siteId + ",?," + siteData.siteLatitude + ","
									+ siteData.siteLongitude + ")";

		database.execSQL(insertQuery, new Object[] { siteData.siteName });
	}
    
    /**
     * Removes every site; there is no per-id delete.
     */
    public static void delete(SQLiteDatabase db)
    {
    	String deleteQuery = "delete from " + TABLE_NAME;
    	db.execSQL(deleteQuery);
    }
    
    /**
     * Returns null rather than an empty list when the table is empty, so callers need a null
     * check.
     */
    public static ArrayList<SiteData> getSiteList(SQLiteDatabase database)
    {
	    ArrayList<SiteData> siteList = null;
	    String selectQuery = "select * from " + TABLE_NAME;
	    Cursor siteCursor = database.rawQuery(selectQuery, null);
	    
	    if(siteCursor != null && siteCursor.getCount() > 0)
	    {
            siteList = new ArrayList<SiteData>();

	    	while (siteCursor.moveToNext() ) 
	    	{
	    		    SiteData siteData = new SiteData();
	    			// Columns are looked up by name on each row, so their order in the table does
	    			// not matter.
	    			siteData.siteId = siteCursor.getLong(siteCursor.getColumnIndex(COLUMN_ID));
	    			siteData.siteName = siteCursor.getString(siteCursor.getColumnIndex(COLUMN_NAME));
	    			siteData.siteLatitude = siteCursor.getDouble(siteCursor.getColumnIndex(COLUMN_LATITUDE));
	    			siteData.siteLongitude = siteCursor.getDouble(siteCursor.getColumnIndex(COLUMN_LONGITUDE));

	    			siteList.add(siteData);
	    	}
	    }
	    
	    siteCursor.close();
	    return siteList;
    }
}
