package com.evranor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evranor.app.TowerApp;
import com.evranor.common.AppState;
import com.evranor.data.LoginData;
import com.evranor.db.DatabaseHelper;
import com.evranor.stub.ServiceStandIn;
import com.evranor.ui.ProgressWindow;
import com.evranor.ui.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Joins the app as the phone would: the stand-in web service on loopback (service.url), the
 * database folder of this sandbox (DatabaseHelper.DB_PATH), and the asset database in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static ServiceStandIn service;
	protected Application app;

	@Before
	public void joinApp() throws Exception {
		if (service == null) {
			service = ServiceStandIn.start();
		}
		// Set again before every test, because a test may clear the property.
		System.setProperty("service.url", service.url());
		app = RuntimeEnvironment.getApplication();
		File dbFile = app.getDatabasePath(DatabaseHelper.DB_NAME);
		// The sandbox's database folder may not exist yet, and the asset database is copied there.
		dbFile.getParentFile().mkdirs();
		DatabaseHelper.DB_PATH = dbFile.getParent() + "/";
		// AppState is a singleton that outlives each test, so the login and the selected map are
		// reset here.
		AppState.getInstance().loginData = null;
		AppState.getInstance().selectedMultiMapId = 0;
	}

	/** Leaves AppState as a premium login of the stand-in's account 1001 does. */
	protected static void signInPremium() {
		LoginData login = new LoginData();
		login.accountId = 1001;
		login.userId = 501;
		login.userName = "demo@evranor.test";
		login.fullName = "Dana Reyes";
		login.isPremiumMember = true;
		AppState.getInstance().loginData = login;
	}

	/** Copies the asset database in, as the splash screen does. */
	protected void installDatabase() {
		TowerApp.getApp().openDatabase(app);
		TowerApp.getApp().closeDatabase();
	}

	/** Runs the main looper until the condition holds (AsyncTask work ends off the main thread). */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 20 s of real time, not of the looper's clock.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs the tasks posted to the main thread, such as AsyncTask results. The sleep gives
			// background threads time to run.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Taps the list's Refresh and waits until the service was asked again and the progress window is gone. */
	protected void refresh(Activity list, String method) throws InterruptedException {
		// Counted before the click, so a call made earlier cannot end the wait.
		int asked = service.posted(method).size();
		list.findViewById(R.id.btnRefresh).performClick();
		waitUntil(() -> service.posted(method).size() > asked && !ProgressWindow.isShowing());
	}

	/** Waits for the activity to start another one, then opens that one. */
	protected static <T extends Activity> T nextActivity(Activity from, Class<T> type) throws InterruptedException {
		Intent[] next = new Intent[1];
		// The one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!type.getName().equals(next[0].getComponent().getClassName())) {
			throw new AssertionError("started " + next[0].getComponent().getClassName());
		}
		// setup() takes the activity through create, start and resume, as a launch would.
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}
}
