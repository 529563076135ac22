package com.evranor.app;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evranor.db.DatabaseHelper;

import java.io.File;

/**
 * The application: owns the database helper that puts the app database in place and upgrades it.
 */
public class TowerApp extends Application {

	private static TowerApp app;

	private DatabaseHelper databaseHelper;
	private boolean restoreRequired = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate, so getApp() returns null until Application.onCreate has run.
		app = this;
	}

	public static TowerApp getApp() {
		return app;
	}

	/**
	 * Copies the database from the assets when none is stored. A stored database older than
	 * DB_VERSION is noted for restoreDatabase; its version is read directly, because
	 * SQLiteOpenHelper would raise it on opening.
	 */
	public void openDatabase(Context context) {
		File file = new File(DatabaseHelper.DB_PATH + DatabaseHelper.DB_NAME);
		// Reset on every call, so a missing file, which is copied fresh, is never flagged for
		// restore.
		restoreRequired = false;
		if (file.exists()) {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			restoreRequired = db.getVersion() < DatabaseHelper.DB_VERSION;
			db.close();
		}
		// Built only here, so restoreDatabase and closeDatabase need openDatabase to have run
		// first.
		databaseHelper = new DatabaseHelper(context);
		databaseHelper.copyDataBase();
	}

	public boolean isRestoreRequired() {
		return restoreRequired;
	}

	/**
	 * Replaces the stored database with the asset one and carries the old rows over; a failed
	 * restore leaves isRestoreRequired true.
	 */
	public void restoreDatabase() {
		restoreRequired = !databaseHelper.restoreDatabase();
	}

	public void closeDatabase() {
		databaseHelper.close();
	}
}
