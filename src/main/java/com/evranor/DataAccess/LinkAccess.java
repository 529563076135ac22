/*
 * Static helpers that store links as id and name pairs in tbl_links and read them all back, using
 * a SQLiteDatabase the caller has already opened.
 */
package com.evranor.DataAccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.data.LinkData;

import java.util.ArrayList;

public class LinkAccess 
{
	private final static String COLUMN_ID = "linkId";
	private final static String COLUMN_NAME =  "linkName";
    private final static String TABLE_NAME = "tbl_links";
    
    public static void insert( SQLiteDatabase database , LinkData linkData) 
    {
		// The id is concatenated into the statement; the name is bound through ?.
		String insertQuery = " insert into " + TABLE_NAME + "(" + COLUMN_ID + "," + COLUMN_NAME  + ") values (" 
									+ linkData.linkId + ",?)";

		database.execSQL(insertQuery, new Object[] { linkData.linkName });
	}
    
    /**
     * Deletes every link row; there is no per-id delete.
     */
    public static void delete(SQLiteDatabase db)
    {
    	String deleteQuery = "delete from " + TABLE_NAME;
    	db.execSQL(deleteQuery);
    }
    
    /**
     * Unlike getCoverageList, this returns null rather than an empty list when the table has no
     * rows, because the list is only created once rows exist. Callers must check for null before
     * iterating.
     */
    public static ArrayList<LinkData> getLinkList(SQLiteDatabase database)
    {
	    ArrayList<LinkData> linkList = null;
	    String selectQuery = "select * from " + TABLE_NAME;
	    Cursor linkCursor = database.rawQuery(selectQuery, null);
	    
	    if(linkCursor != null && linkCursor.getCount() > 0)
	    {
            linkList = new ArrayList<LinkData>();

	    	while (linkCursor.moveToNext() ) 
	    	{
	    		    LinkData linkData = new LinkData();
	    			linkData.linkId = linkCursor.getLong(linkCursor.getColumnIndex(COLUMN_ID));
	    			linkData.linkName = linkCursor.getString(linkCursor.getColumnIndex(COLUMN_NAME));
	    			linkList.add(linkData);
	    	}
	    }
	    
	    linkCursor.close();
	    return linkList;
    }
}
