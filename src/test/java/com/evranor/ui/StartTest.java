/*
 * Checks how the splash puts the database file in place before the login screen opens. With no
 * file, the file afterwards has DatabaseHelper.DB_VERSION and the seven tables matching tbl_%.
 * With a file one version older, a progress dialog shows while the rows are restored. When the
 * restore cannot write its temporary copy, a toast reports it, the old version stays and the app
 * records that a restore is still required. Each @Before run deletes the file and closes
 * ProgressWindow, so every test starts from no database. The last test builds every manifest
 * activity with prepared state and checks that none finishes at once.
 */
package com.evranor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import com.evranor.AppTestCase;
import com.evranor.DataAccess.CoverageAccess;
import com.evranor.DataAccess.MultiMapAccess;
import com.evranor.app.TowerApp;
import com.evranor.common.AppState;
import com.evranor.data.EusFormData;
import com.evranor.data.LinkPathData;
import com.evranor.data.MultiMapData;
import com.evranor.db.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: the database put in place (copied, or restored from an older one), then the login screen. */
public class StartTest extends AppTestCase {

	/**
	 * Path of the app's database; every test starts with it deleted, so the splash meets either no
	 * file or the one a test wrote.
	 */
	private File dbFile;

	@Before
	public void noDatabase() {
		dbFile = new File(DatabaseHelper.DB_PATH + DatabaseHelper.DB_NAME);
		dbFile.delete();
		// ProgressWindow is reached through static calls, so a window left by an earlier test is
		// closed here to keep it out of the isShowing checks.
		ProgressWindow.close();
	}

	private SQLiteDatabase open() {
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Joins the first column of every row with commas, in query order; rows Bozeman Hill and
	 * Bridger Peak give "Bozeman Hill,Bridger Peak".
	 */
	private static String column(SQLiteDatabase db, String sql) {
		try (Cursor c = db.rawQuery(sql, null)) {
			StringBuilder out = new StringBuilder();
			while (c.moveToNext())
				out.append(out.length() > 0 ? "," : "").append(c.getString(0));
			return out.toString();
		}
	}

	/**
	 * Idles the main looper 2900 ms and expects no started activity, then 100 ms more and expects
	 * LoginActivity. The splash delay must therefore be more than 2.9 s and at most 3 s.
	 */
	private LoginActivity loginAfterThreeSeconds(SplashActivity splash) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return nextActivity(splash, LoginActivity.class);
	}

	@Test
	public void splashCopiesTheDatabaseThenOpensLoginAfterThreeSeconds() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The fresh copy shows no dialog, unlike the older-file path below, which shows the
		// db_upgrade progress.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(loginAfterThreeSeconds(splash).findViewById(R.id.btnLogin).isShown());
		try (SQLiteDatabase db = open()) {
			assertEquals(DatabaseHelper.DB_VERSION, db.getVersion());
			// Only names matching tbl_% are listed, sorted by name, so SQLite's own tables stay
			// out of the comparison.
			assertEquals("tbl_coverages,tbl_eus_settings,tbl_links,tbl_login,tbl_multimap,tbl_multimap_coverages,tbl_sites",
					column(db, "select name from sqlite_master where type='table' and name like 'tbl_%' order by name"));
		}
	}

	/** Puts the asset database in place as a version older than DatabaseHelper.DB_VERSION. */
	private SQLiteDatabase olderDatabase() throws Exception {
		// Copies the packaged asset database byte for byte over the deleted file.
		try (InputStream in = app.getAssets().open(DatabaseHelper.DB_NAME); OutputStream out = new FileOutputStream(dbFile)) {
			in.transferTo(out);
		}
		SQLiteDatabase db = open();
		// Only the stored version changes; schema and rows stay the asset's. The caller owns the
		// returned handle and must close it.
		db.setVersion(DatabaseHelper.DB_VERSION - 1);
		return db;
	}

	@Test
	public void olderDatabaseIsRestoredWithItsRowsWhileUpgradeShows() throws Exception {
		try (SQLiteDatabase db = olderDatabase()) {
			// Rows added to the older file; the check after the restore proves they came through,
			// including the apostrophe in FullName.
			ContentValues login = new ContentValues();
			login.put("UserName", "demo@evranor.test");
			login.put("FullName", "Dana O'Reyes");
			login.put("AccountId", 1001);
			db.insert("tbl_login", null, login);
			db.execSQL("insert into tbl_sites values (201, 'Bozeman Hill', 45.66, -111.03), (202, 'Bridger Peak', 45.806, -110.929)");
		}
		// Holds the restore (an AsyncTask) back until the progress is checked.
		CountDownLatch hold = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one after another. This waiting task, queued before the
		// splash is built, therefore delays any AsyncTask sent through it until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		SplashActivity splash;
		try {
			splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			assertTrue(ProgressWindow.isShowing());
			assertEquals(app.getString(R.string.db_upgrade),
					shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		} finally {
			// countDown sits in finally so a failed assertion still frees the serial executor,
			// which would otherwise stay blocked for every later AsyncTask on it.
			hold.countDown();
		}
		// The window closes when the restore ends; waiting for that lets the restore finish before
		// the version and rows are read.
		waitUntil(() -> !ProgressWindow.isShowing());
		loginAfterThreeSeconds(splash);
		try (SQLiteDatabase db = open()) {
			assertEquals(DatabaseHelper.DB_VERSION, db.getVersion());
			assertEquals("demo@evranor.test|Dana O'Reyes|1001", column(db, "select UserName||'|'||FullName||'|'||AccountId from tbl_login"));
			// Ordered by SiteId, so 201 comes before 202.
			assertEquals("Bozeman Hill,Bridger Peak", column(db, "select SiteName from tbl_sites order by SiteId"));
		}
	}

	@Test
	public void failedRestoreIsReportedAndLoginStillOpens() throws Exception {
		// Only the older file is needed here, so the handle is closed at once.
		olderDatabase().close();
		// The restore cannot keep its copy of the old database.
		new File(DatabaseHelper.DB_PATH + "temp_" + DatabaseHelper.DB_NAME).mkdir();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> "Failed to upgrade the database".equals(ShadowToast.getTextOfLatestToast()));
		loginAfterThreeSeconds(splash);
		// After the failed restore the file keeps DB_VERSION - 1, and the app still flags that a
		// restore is needed.
		assertTrue(TowerApp.getApp().isRestoreRequired());
		try (SQLiteDatabase db = open()) {
			assertEquals(DatabaseHelper.DB_VERSION - 1, db.getVersion());
		}
	}

	@Test
	public void everyActivityOfTheManifestOpensWithItsResources() throws Exception {
		// A premium sign-in, multi-map 101 stored and selected, one link path and an EUS position
		// at 45.7, -111.05 are all in place before any activity is built.
		installDatabase();
		signInPremium();
		AppState state = AppState.getInstance();
		MultiMapData map = new MultiMapData();
		map.multiMapId = 101;
		map.multiMapName = "Gallatin Valley 5.8 GHz";
		map.northLatitude = 45.90;
		map.southLatitude = 45.55;
		map.eastLongitude = -110.85;
		map.westLongitude = -111.40;
		map.isEnabledForEus = 1;
		try (SQLiteDatabase db = open()) {
			// Written straight into the installed database through the access classes, with no
			// service call.
			MultiMapAccess.insert(db, map);
			CoverageAccess.insert(db, map);
		}
		state.selectedMultiMapId = 101;
		state.linkPathList = new ArrayList<LinkPathData>();
		state.linkPathList.add(new LinkPathData());
		state.eusFormData = new EusFormData();
		state.eusFormData.latitude = 45.7;
		state.eusFormData.longitude = -111.05;

		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		// Pins the manifest at 15 activities, so adding or removing one fails here until the
		// number is changed.
		assertEquals(15, activities.length);
		for (ActivityInfo info : activities) {
			// Each entry is loaded by class name and taken through setup; an activity that
			// finishes during creation fails with its class name as the message.
			Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
			assertFalse(info.name, activity.isFinishing());
		}
	}
}
