package com.evranor.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.db.DatabaseHelper;

/**
 * Shares one connection to the app database. Each openDatabase is paired with a closeDatabase;
 * the connection closes when the last pair ends.
 */
public class DatabaseManager {

	private static DatabaseManager instance;

	public SQLiteDatabase mDatabase;
	private int openCount = 0;

	/**
	 * context is not used; the single instance holds no context.
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		String path = DatabaseHelper.DB_PATH + DatabaseHelper.DB_NAME;
		// Reopens when closed or when DB_PATH now names another file.
		if (mDatabase == null || !mDatabase.isOpen() || !path.equals(mDatabase.getPath())) {
			if (mDatabase != null && mDatabase.isOpen()) {
				mDatabase.close();
			}
			mDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			// The count restarts with each new connection; opens made on the old connection no
			// longer count.
			openCount = 0;
		}
		openCount++;
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		// Closes past zero are ignored, so the count never goes negative.
		if (openCount > 0 && --openCount == 0) {
			mDatabase.close();
		}
	}
}
