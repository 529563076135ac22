/*
 * Runs LoginActivity's login against the service and checks what is posted, which screen follows
 * and what the local database holds afterwards. Blank fields raise an alert before anything is
 * posted. A failed login raises an alert and empties tbl_login. A non-premium account goes to the
 * upgrade screen without downloading maps, and a premium one downloads maps and settings and opens
 * Home. Remember me decides whether the user name, but never the password, survives a logout. Row
 * counts are read straight from the database through DatabaseManager.
 */
package com.evranor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evranor.AppTestCase;
import com.evranor.common.AppState;
import com.evranor.manager.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login job, through LoginActivity as the splash opens it, against the web-service stand-in. */
public class LoginTest extends AppTestCase {

	private static final String USER = "demo@evranor.test";

	@Before
	public void openDatabase() {
		// A progress window left open by an earlier test would make waits on isShowing pass too
		// early.
		ProgressWindow.close();
		installDatabase();
	}

	@After
	public void notPremium() {
		// The premium flag is held by the shared service, so it is cleared after every test to
		// keep the tests independent of their order.
		service.setPremium(USER, false);
	}

	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Sets both fields and the checkbox before clicking, so each call states the whole form and
	 * overwrites text left by a previous call.
	 */
	private static void login(LoginActivity login, String user, String password, boolean remember) {
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		((CheckBox) login.findViewById(R.id.cbRememberMe)).setChecked(remember);
		login.findViewById(R.id.btnLogin).performClick();
	}

	private static String alertMessage() {
		// String.valueOf turns a missing message into "null", so a missing alert fails on the
		// comparison rather than with an exception.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private long rows(String table) {
		return rows(table, null);
	}

	private long rows(String table, String where) {
		// Each openDatabase is closed straight after the count; a null where counts every row of
		// the table.
		long n = DatabaseUtils.queryNumEntries(DatabaseManager.getInstance(app).openDatabase(), table, where);
		DatabaseManager.getInstance(app).closeDatabase();
		return n;
	}

	@Test
	public void emptyUserNameOrPasswordAlertsAndSendsNothing() {
		int sent = service.posted("Login").size();
		LoginActivity login = loginScreen();
		// A user name of a single space counts as empty: the alert appears and nothing is posted.
		login(login, " ", "demo123", false);
		assertEquals("Enter email-id", alertMessage());
		login(login, USER, " ", false);
		assertEquals("Enter password", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the focus change the alert's button leaves queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.findViewById(R.id.etPassword).hasFocus());
		assertEquals(sent, service.posted("Login").size());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordAlertsAndClearsStoredLogin() throws Exception {
		// A stored login is seeded first, so the test can show that a failed attempt removes it
		// even with Remember me checked.
		DatabaseManager.getInstance(app).openDatabase().execSQL(
				"insert into tbl_login (UserName, Password, FullName, UserId, AccountId, EmailAddress)"
						+ " values ('" + USER + "', 'demo123', 'Dana Reyes', 501, 1001, '" + USER + "')");
		DatabaseManager.getInstance(app).closeDatabase();
		LoginActivity login = loginScreen();
		login(login, USER, "wrong", true);
		waitUntil(() -> !ProgressWindow.isShowing());
		assertEquals("Login Failed.", alertMessage());
		assertEquals(0, rows("tbl_login"));
		assertNull(shadowOf(login).getNextStartedActivity());
		// The last Login request carries the password as typed, so the request did go out before
		// the failure was shown.
		assertEquals("wrong", service.posted("Login").get(service.posted("Login").size() - 1).get("password"));
	}

	@Test
	public void nonPremiumAccountOpensUpgradeScreen() throws Exception {
		int downloads = service.posted("GetMulticoverageList").size();
		LoginActivity login = loginScreen();
		login(login, USER, "demo123", true);
		PremiumUpgradeActivity upgrade = nextActivity(login, PremiumUpgradeActivity.class);
		assertTrue(login.isFinishing());
		// The multi-map request count is unchanged: a non-premium login downloads no maps.
		assertEquals(downloads, service.posted("GetMulticoverageList").size());
		assertEquals(0, rows("tbl_login"));
		assertNull(AppState.getInstance().loginData);

		upgrade.findViewById(R.id.btnContinue).performClick();
		assertTrue(upgrade.isFinishing());
		assertNull(shadowOf(upgrade).getNextStartedActivity());

		// Continue only finishes the screen, so a fresh upgrade screen is built to check its
		// logout.
		upgrade = Robolectric.buildActivity(PremiumUpgradeActivity.class).setup().get();
		upgrade.findViewById(R.id.ivLogout).performClick();
		nextActivity(upgrade, LoginActivity.class);
		assertTrue(upgrade.isFinishing());
	}

	@Test
	public void premiumAccountDownloadsMapsAndSettingsThenHome() throws Exception {
		service.setPremium(USER, true);
		LoginActivity login = loginScreen();
		login(login, USER, "demo123", false);
		HomeActivity home = nextActivity(login, HomeActivity.class);
		assertEquals("Welcome, Dana Reyes!", ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals(1001, AppState.getInstance().loginData.accountId);
		// The map list is requested with the account id as text, "1001".
		assertEquals("1001", service.posted("GetMulticoverageList").get(
				service.posted("GetMulticoverageList").size() - 1).get("accountid"));
		// Both of the account's maps are stored; the filtered count confirms one row's id, name
		// and enabled flag.
		assertEquals(2, rows("tbl_multimap"));
		assertEquals(1, rows("tbl_multimap", "MultiCoverageId = 101 and MultiCoverageName = 'Gallatin Valley 5.8 GHz' and IsEnabled = 1"));
		assertEquals(10, rows("tbl_eus_settings"));
		// Remember me was off, so no login row is kept.
		assertEquals(0, rows("tbl_login"));
	}

	@Test
	public void rememberMeFillsNextLoginAndLogoutFollowsIt() throws Exception {
		service.setPremium(USER, true);
		LoginActivity login = loginScreen();
		login(login, USER, "demo123", true);
		HomeActivity home = nextActivity(login, HomeActivity.class);
		home.findViewById(R.id.ivLogout).performClick();
		login = nextActivity(home, LoginActivity.class);
		assertEquals(USER, ((EditText) login.findViewById(R.id.etUserName)).getText().toString());
		// The password is neither stored nor filled in.
		assertEquals("", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.cbRememberMe)).isChecked());
		// The one kept row has an empty Password column, and the stored maps stay for the next
		// login.
		assertEquals(1, rows("tbl_login", "Password = ''"));
		assertEquals(2, rows("tbl_multimap"));

		// Without Remember me, logout clears the stored login and maps, and the next screen is empty.
		login.findViewById(R.id.cbRememberMe).performClick();
		((EditText) login.findViewById(R.id.etPassword)).setText("demo123");
		login.findViewById(R.id.btnLogin).performClick();
		home = nextActivity(login, HomeActivity.class);
		home.findViewById(R.id.ivLogout).performClick();
		login = nextActivity(home, LoginActivity.class);
		assertEquals("", ((EditText) login.findViewById(R.id.etUserName)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.cbRememberMe)).isChecked());
		assertEquals(0, rows("tbl_login"));
		assertEquals(0, rows("tbl_multimap"));
		assertNull(AppState.getInstance().loginData);
	}
}
