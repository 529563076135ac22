/*
 * Keeps a single saved login in tbl_login: insert first empties the table and then writes one row,
 * and getLoginData reads it back into a LoginData. The user name, full name and email are bound as
 * arguments, while the user and account ids are concatenated as numbers.
 */
package com.evranor.DataAccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.data.LoginData;

public class LoginAccess 
{
		public final static String COLUMN_USERNAME = "UserName";
		public final static String COLUMN_PASSWORD = "Password";
		public final static String COLUMN_FULL_NAME = "FullName";
		public final static String COLUMN_USER_ID = "UserId";
		public final static String COLUMN_ACCOUNT_ID = "AccountId";
		public final static String COLUMN_EMAIL_ADDRESS = "EmailAddress";
		public final static String TABLE_NAME = "tbl_login";
		
		public static void insert(SQLiteDatabase database , LoginData loginData)
		{
			// Clearing first keeps the table at one row, so a later read returns the latest login.
			// The delete runs outside the try, so its failure reaches the caller, while a failed
			// insert is only printed and leaves the table empty.
			delete(database);
			String insertQuery = " insert into " + TABLE_NAME +  "(" +
								 COLUMN_USERNAME + "," + COLUMN_PASSWORD + "," + COLUMN_FULL_NAME + "," 
								+ COLUMN_USER_ID + "," + COLUMN_ACCOUNT_ID + "," + COLUMN_EMAIL_ADDRESS + ")"
								+ " values (?,?,?," 
								+ loginData.userId  + "," + loginData.accountId + "," 
								+ "?)";

			// The password is not kept: Remember me fills in the user name only.
			try
			{
			    // The argument order must follow the placeholders: user name, empty password, full
			    // name, then email.
			    database.execSQL(insertQuery, new Object[] { loginData.userName, "",
			    		loginData.fullName, loginData.emailAddress });
			}
			catch (Exception er)
			 {
				er.printStackTrace();
			}
			
		}
		
		public static void delete(SQLiteDatabase db)
		{
			String deleteQuery = "delete from " + TABLE_NAME;
			db.execSQL(deleteQuery);
		}

		/**
		 * Returns null when the table is empty. With several rows, each pass overwrites loginData,
		 * so the last row wins.
		 */
		public static LoginData getLoginData(SQLiteDatabase database)
		{
			LoginData loginData = null;
			String selectQuery = " select * from " + TABLE_NAME;
			Cursor loginCursor =  database.rawQuery(selectQuery, null);
			
			if(loginCursor != null && loginCursor.getCount() > 0)
			{
				while(loginCursor.moveToNext())
				{	
					loginData = new LoginData();
					loginData.accountId = loginCursor.getLong(loginCursor.getColumnIndex(COLUMN_ACCOUNT_ID));
					loginData.fullName = loginCursor.getString(loginCursor.getColumnIndex(COLUMN_FULL_NAME));
					loginData.emailAddress = loginCursor.getString(loginCursor.getColumnIndex(COLUMN_EMAIL_ADDRESS));
					loginData.passWord = loginCursor.getString(loginCursor.getColumnIndex(COLUMN_PASSWORD));
					loginData.userId = loginCursor.getLong(loginCursor.getColumnIndex(COLUMN_USER_ID));
					loginData.userName = loginCursor.getString(loginCursor.getColumnIndex(COLUMN_USERNAME)); 
				}
			}
			
			loginCursor.close();
			return loginData;
		}
}
