/*
 * Base class for the app's screens, adding keyboard hiding, logout, navigation with slide
 * transitions, a GPS fix wait, a GPS check and tablet orientation on top of SensorsActivity. Each
 * move method starts its target and then finishes the current activity, so the screen being left
 * is not kept on the back stack. Logout clears the stored login and map data only when "remember"
 * is off.
 */
package com.evranor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taldatra.location.GPSManager;
import com.evranor.DataAccess.LoginAccess;
import com.evranor.DataAccess.MultiMapAccess;
import com.evranor.DataAccess.MultiMapCoverageAccess;
import com.evranor.common.AppState;
import com.evranor.common.PreferenceHelper;
import com.evranor.manager.DatabaseManager;

public abstract class MainActivity extends SensorsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void hideKeyBoard(View view) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public void logoutAndExit() {
		// Preferences are initialised here because logout can be reached from any screen, not only
		// after LoginActivity has run.
		PreferenceHelper.initialise(this);
		// With "remember" on, the stored login, the maps and AppState's loginData are all kept,
		// and the login screen will prefill the saved credentials.
		if (!PreferenceHelper.getBooleanValue("remember")) {
			SQLiteDatabase mDatabase = DatabaseManager.getInstance(MainActivity.this).openDatabase();
			LoginAccess.delete(mDatabase);
			MultiMapAccess.delete(mDatabase);
			MultiMapCoverageAccess.deleteAll(mDatabase);
			AppState.getInstance().loginData = null;
			DatabaseManager.getInstance(MainActivity.this).closeDatabase();
		}
		// false selects the slide-right leave transition.
		moveToLoginActivity(false);
	}
	
	public void moveToLoginActivity(boolean isEnterAnimation) {
		Intent intent = new Intent(MainActivity.this,LoginActivity.class);
		startActivity(intent);
		// The enter transition uses the slide_left pair and the leave transition uses the
		// slide_right pair.
		if (isEnterAnimation) {
			setActivityEnterAnimation();
		} else {
			setActivityLeaveAnimation();
		}
		finish();
	}
	
	public void moveToHomeScreen() {
		Intent intent = new Intent(MainActivity.this,HomeActivity.class);
		startActivity(intent);
		setActivityEnterAnimation();
		finish();
	}
	
	public void moveToUpgradeInfoScreen() {
		Intent intent = new Intent(MainActivity.this,PremiumUpgradeActivity.class);
		startActivity(intent);
		setActivityEnterAnimation();
		finish();
	}
	
	public void moveToMultiMapListScreen() {
		Intent intent = new Intent(MainActivity.this,MultiMapActivity.class);
		startActivity(intent);
		setActivityEnterAnimation();
		finish();
	}
	
	public void setActivityEnterAnimation() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	protected void setActivityLeaveAnimation() {
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	// Busy-waits up to 30 seconds for the GPS manager to report a non-zero position.
	public static boolean waitForSatellites() {
		boolean loop = true;
		boolean status = false;
		long time = System.currentTimeMillis();

		// The position is reset first so that a fix from before this call is ignored. A coordinate
		// exactly 0 counts as no fix.
		GPSManager.getInstance().setLatitude(0);
		GPSManager.getInstance().setLongitude(0);
		while (loop) {
			if (GPSManager.getInstance().getLatitude() == 0
					|| GPSManager.getInstance().getLongitude() == 0) {
				// The loop keeps re-reading without sleeping, blocking the calling thread. It
				// returns true once both coordinates are non-zero, or false once more than 30000
				// ms have passed.
				if (System.currentTimeMillis() - time > 30000) {
					loop = false;
				}
			} else {
				loop = false;
				status = true;
			}

		}
		return status;
	}
	
	public boolean isGpsEnabled() {
		LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public void moveToMapView() {
		Intent intent = new Intent(MainActivity.this, MultiMapViewActivity.class);
		startActivity(intent);
		// Unlike the other move methods, this one sets no transition animation.
		finish();
	}
	
	protected void setOrientation() {
		// Only devices whose isTablet resource is true are forced to landscape. All others keep
		// the default orientation.
		if(getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
