package com.evranor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evranor.AppTestCase;
import com.evranor.DataAccess.EusSettingsAccess;
import com.evranor.common.AppState;
import com.evranor.data.EusFormData;
import com.evranor.data.EusSettingsData;
import com.evranor.manager.DatabaseManager;
import com.evranor.parser.EusSettingsParser;
import com.evranor.requests.WebServiceClientClass;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The EUS form and the EUS map screen, opened behind the premium check. */
public class EusFormTest extends AppTestCase {

	/**
	 * The text fields, in the same order as the values fill puts into them.
	 */
	private static final int[] TEXTS = { R.id.etFirstName, R.id.etLastName, R.id.etStreetAddress, R.id.etCity,
			R.id.etZip, R.id.etPhone, R.id.etEmail };
	/**
	 * Positions in the country spinner and the Canadian province spinner, as the sent
	 * "Canada|Ontario" confirms.
	 */
	private static final int CANADA = 37, GERMANY = 81, ONTARIO = 8;

	@Before
	public void signIn() {
		installDatabase();
		signInPremium();
		// Map 101 is the one whose sites the path assertions expect.
		AppState.getInstance().selectedMultiMapId = 101L;
		// Cleared so that paths from an earlier test cannot show up.
		AppState.getInstance().linkPathList = null;
		// Closes any progress window left over from an earlier test, since many assertions check
		// isShowing.
		ProgressWindow.close();
	}

	@Test
	public void countryPicksStateInputAndListsComeFromSettingsOrArrays() {
		EusFormActivity form = open();
		Spinner country = form.findViewById(R.id.spinnerCountry), state = form.findViewById(R.id.spinnerState);
		EditText stateText = form.findViewById(R.id.etState);
		assertEquals("United States", country.getSelectedItem());
		// The default, United States, shows the state spinner with the US list and hides the
		// free-text state.
		assertStateSpinner(state, stateText, R.array.us_states);
		select(country, GERMANY);
		assertEquals(View.GONE, state.getVisibility());
		assertEquals(View.VISIBLE, stateText.getVisibility());
		stateText.setText("Bavaria");
		select(country, CANADA);
		assertStateSpinner(state, stateText, R.array.canada_states);
		// Text typed while Germany was selected is cleared on the switch to a country with a
		// spinner.
		assertEquals("", stateText.getText().toString());
		// Nothing stored yet: the app's arrays.
		assertEquals(array(R.array.array_hear_about), items(form, R.id.spinnerHear));
		assertEquals(array(R.array.array_contact), items(form, R.id.spinnerContact));
		assertEquals(array(R.array.array_contact_time), items(form, R.id.spinnerContactTime));

		// The stand-in's settings stored as the login stores them, and a contact method the array lacks.
		EusSettingsParser settings = new EusSettingsParser(app);
		new WebServiceClientClass().executeMethod(settings);
		EusSettingsData text = new EusSettingsData();
		text.settingsId = 99;
		text.typeId = 6;
		text.settingsName = "Text message";
		settings.list.add(text);
		SQLiteDatabase db = DatabaseManager.getInstance(app).openDatabase();
		// The rows are written straight into the database, the same table the form reads its lists
		// from.
		for (EusSettingsData s : settings.list)
			EusSettingsAccess.insert(s, db);
		DatabaseManager.getInstance(app).closeDatabase();
		// A new form is opened because the lists are read when the form opens.
		form = open();
		// The hear-about list starts with a prompt item; the contact and contact-time lists have
		// none.
		assertEquals(Arrays.asList("How did you hear about us?", "Internet search", "Friend or neighbour", "Newspaper",
				"Radio"), items(form, R.id.spinnerHear));
		assertEquals(Arrays.asList("Email", "Phone", "Text message"), items(form, R.id.spinnerContact));
		assertEquals(Arrays.asList("Morning", "Afternoon", "Evening"), items(form, R.id.spinnerContactTime));
	}

	@Test
	public void anyEmptyFieldIsRefusedAndNothingSent() {
		int sent = service.posted("CreateEusForm").size();
		EusFormActivity form = open();
		int refused = 0;
		// Each pass refills every field and then blanks one with a single space, so a lone space
		// counts as empty. Each refusal must add exactly one toast.
		for (int id : TEXTS) {
			fill(form);
			((EditText) form.findViewById(id)).setText(" ");
			assertRefused(form, ++refused);
		}
		fill(form);
		((Spinner) form.findViewById(R.id.spinnerHear)).setSelection(0);
		// Position 0 of hear-about is its prompt, which counts as unanswered.
		assertRefused(form, ++refused);
		// Another country: its free-text state is then mandatory too.
		fill(form);
		select(form.findViewById(R.id.spinnerCountry), GERMANY);
		assertRefused(form, ++refused);
		// None of the refused submits reached the service.
		assertEquals(sent, service.posted("CreateEusForm").size());
	}

	@Test
	public void submitSendsFormAndFixThenPollsAfter60sAndShowsPaths() throws Exception {
		int polls = service.posted("GetEusPath").size();
		EusFormActivity form = open();
		fill(form);
		select(form.findViewById(R.id.spinnerCountry), CANADA);
		((Spinner) form.findViewById(R.id.spinnerState)).setSelection(ONTARIO);
		((Spinner) form.findViewById(R.id.spinnerContact)).setSelection(1);
		submit(form);
		// The values are read from the last post, in the order listed: map 101, account 1001, the
		// typed text, the chosen spinner items and the simulated fix 45.7,-111.05.
		assertEquals("101|1001|Ada|Lovelace|12 Main St|Bozeman|Canada|Ontario|59715|406-555-0100|ada@example.test|"
				+ "Internet search|Phone|Morning|45.7|-111.05", sent("multicoverageid", "account", "firstname",
						"lastname", "address", "city", "country", "state", "zipcode", "phonenumber", "emailaddress",
						"howdidyouhere", "preferredmethod", "bsesttimetocontact", "latitude", "longitude"));
		// The reply to the submit schedules the first poll 60 s ahead on the looper clock.
		waitForPollDueIn(60000);
		// A second before the poll is due, nothing has been posted; the final second runs the
		// poll.
		idleFor(pollDueIn() - 1000);
		assertEquals(polls, service.posted("GetEusPath").size());
		idleFor(1000);
		// The poll's answer with paths opens the path screen and finishes the form.
		GetLinkPathActivity paths = nextActivity(form, GetLinkPathActivity.class);
		assertTrue(form.isFinishing());
		ViewPager pager = paths.findViewById(R.id.pager);
		assertEquals(8, pager.getAdapter().getCount()); // one path per site of map 101
		View page = pager.getChildAt(0);
		// The site's coordinates show four decimals, and the person's show as they were sent.
		assertEquals("Bozeman Hill - Ada Lovelace|Bozeman Hill|45.6600|-111.0300|Ada Lovelace|45.7|-111.05",
				texts(page, R.id.tvLinkName, R.id.tvFromTower, R.id.tvFromLatitude, R.id.tvFromLongitude,
						R.id.tvToTower, R.id.tvToLatitude, R.id.tvToLongitude));
		// The distance shows two decimals in km, with miles on a second line.
		assertTrue(texts(page, R.id.tvDistance).matches("\\d+\\.\\d\\d km\n\\d+\\.\\d+ miles"));
	}

	@Test
	public void noRequestIdOrNoPathsIn8PollsGiveNoInformation() throws Exception {
		String none = app.getString(R.string.no_information);
		int polls = service.posted("GetEusPath").size();
		// A map the account does not hold: no request id, so "no information" at once and no poll.
		AppState.getInstance().selectedMultiMapId = 999L;
		EusFormActivity form = open();
		fill(form);
		select(form.findViewById(R.id.spinnerCountry), GERMANY);
		((EditText) form.findViewById(R.id.etState)).setText("Bavaria");
		submit(form);
		assertEquals("Germany|Bavaria", sent("country", "state"));
		// Without a request id, the "no information" toast comes at once.
		waitUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		// A full 60 s later there is still no poll.
		idleFor(60000);
		assertEquals(polls, service.posted("GetEusPath").size());

		AppState.getInstance().selectedMultiMapId = 101L;
		EusFormActivity again = fill(open());
		submit(again);
		// The polls then ask for another account, which holds none of the paths: each answer is empty.
		AppState.getInstance().loginData.accountId = 1002;
		for (int poll = 1; poll <= 8; poll++) {
			// The first poll is due 60 s after sending. Each later poll is due 25 s after the
			// previous empty answer; for example, poll 2 is due 25 s after poll 1's reply.
			waitForPollDueIn(poll == 1 ? 60000 : 25000);
			idleFor(pollDueIn());
			int n = polls + poll;
			// n is a fresh local on each pass so the lambda can capture it. Each pass waits for
			// exactly one more post.
			waitUntil(() -> service.posted("GetEusPath").size() == n);
		}
		// The second toast follows the eighth empty answer; the first came from the map without a
		// request id.
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(none, ShadowToast.getTextOfLatestToast());
		idleFor(25000);
		// No ninth poll follows within another 25 s.
		assertEquals(polls + 8, service.posted("GetEusPath").size());

		// Sent again: the polls start afresh, the first after 60 s, and go on after an empty answer.
		AppState.getInstance().loginData.accountId = 1001;
		submit(again);
		// Switched only after submitting, so the form is sent under account 1001 while the polls
		// ask as 1002.
		AppState.getInstance().loginData.accountId = 1002;
		waitForPollDueIn(60000);
		idleFor(pollDueIn());
		waitUntil(() -> service.posted("GetEusPath").size() == polls + 9);
		// A 25 s follow-up is scheduled after the empty answer, so polling has not stopped.
		waitForPollDueIn(25000);
	}

	/** The one slow test: the tracking thread waits 30 s of real time for a fix. */
	@Test
	public void noFixIn30sGivesGpsAlertAndRetryTracksAgain() throws Exception {
		int sent = service.posted("CreateEusForm").size();
		EusFormActivity form = fill(open());
		// Clicked without any fix fed, so the tracking thread waits for a position.
		form.findViewById(R.id.btnSubmit).performClick();
		// A real sleep, because the thread's 30 s wait runs on wall-clock time, not on the looper
		// clock.
		Thread.sleep(30000);
		String notFound = app.getString(R.string.gps_not_found);
		waitUntil(() -> notFound.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cancel", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The progress window is closed and no form was posted while the alert shows.
		assertFalse(ProgressWindow.isShowing());
		assertEquals(sent, service.posted("CreateEusForm").size());
		assertEquals("Retry", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Retry restarts tracking, so the progress window shows again and fed fixes then lead to
		// the post.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ProgressWindow.isShowing());
		feedFixUntilSent(form);
	}

	@Test
	public void eusMapOpensOnFormPositionWithDraggableMarker() throws Exception {
		// Fails with an exception if the map activity has no manifest entry.
		app.getPackageManager().getActivityInfo(new ComponentName(app, EusMapACtivity.class), 0);
		EusFormData data = new EusFormData();
		data.latitude = 45.7;
		data.longitude = -111.05;
		// The map screen takes its starting position from AppState's form data.
		AppState.getInstance().eusFormData = data;
		EusMapACtivity screen = Robolectric.buildActivity(EusMapACtivity.class).setup().get();
		GoogleMap map = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
		LatLng at = new LatLng(45.7, -111.05);
		List<Marker> markers = map.getMarkers();
		assertEquals(1, markers.size());
		assertEquals(at, markers.get(0).getPosition());
		// The marker must be draggable, with the camera centred on it at zoom 11.
		assertTrue(markers.get(0).getOptions().isDraggable());
		assertEquals(at, map.getCameraTarget());
		assertEquals(11f, map.getCameraZoom(), 0);
	}

	private static EusFormActivity open() {
		EusFormActivity form = Robolectric.buildActivity(EusFormActivity.class).setup().get();
		// Idling runs the work the form posted while opening, before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return form;
	}

	/** Every field filled as a person would, "hear about" on its first answer. */
	private static EusFormActivity fill(EusFormActivity form) {
		String[] values = { "Ada", "Lovelace", "12 Main St", "Bozeman", "59715", "406-555-0100", "ada@example.test" };
		for (int i = 0; i < TEXTS.length; i++)
			((EditText) form.findViewById(TEXTS[i])).setText(values[i]);
		((Spinner) form.findViewById(R.id.spinnerHear)).setSelection(1);
		return form;
	}

	private static void submit(EusFormActivity form) throws Exception {
		form.findViewById(R.id.btnSubmit).performClick();
		// The progress window must already show right after the click.
		assertTrue(ProgressWindow.isShowing());
		feedFixUntilSent(form);
	}

	/** GPS fixes until the form is sent (the tracking thread zeroes the position as it starts); the thread then ends. */
	private static void feedFixUntilSent(EusFormActivity form) throws Exception {
		int before = service.posted("CreateEusForm").size();
		LocationManager lm = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.7);
		fix.setLongitude(-111.05);
		// The fix is repeated on every pass of the wait, so a fix that arrives before the thread
		// is ready still gets followed by one it keeps.
		waitUntil(() -> {
			shadowOf(lm).simulateLocation(fix);
			return service.posted("CreateEusForm").size() > before;
		});
		// Returns only once MultiMapViewTest.tracking() is empty, so no tracking carries into the
		// next step.
		waitUntil(() -> MultiMapViewTest.tracking().isEmpty());
	}

	private static void assertRefused(EusFormActivity form, int refused) {
		form.findViewById(R.id.btnSubmit).performClick();
		// The toast count equals the refusals so far, so each click produced exactly one toast.
		assertEquals(refused, ShadowToast.shownToastCount());
		assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
		assertFalse(ProgressWindow.isShowing());
	}

	private static void assertStateSpinner(Spinner state, EditText stateText, int regions) {
		assertEquals(View.VISIBLE, state.getVisibility());
		assertEquals(View.GONE, stateText.getVisibility());
		assertEquals(array(regions), items(state));
	}

	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Idling runs the selection listener, which switches the state input.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The named parameters of the last CreateEusForm request, joined by '|'. */
	private static String sent(String... names) {
		// Values come from the newest post; a name missing from it joins as the text "null".
		List<Map<String, String>> all = service.posted("CreateEusForm");
		List<String> values = new ArrayList<String>();
		for (String name : names)
			values.add(all.get(all.size() - 1).get(name));
		return String.join("|", values);
	}

	private static String texts(View page, int... ids) {
		List<String> values = new ArrayList<String>();
		for (int id : ids)
			values.add(((TextView) page.findViewById(id)).getText().toString());
		return String.join("|", values);
	}

	private static List<String> items(EusFormActivity form, int spinner) {
		return items((Spinner) form.findViewById(spinner));
	}

	private static List<String> items(Spinner spinner) {
		Adapter adapter = spinner.getAdapter();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			list.add(String.valueOf(adapter.getItem(i)));
		return list;
	}

	private static List<String> array(int id) {
		return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(id));
	}

	/** Waits for the reply that schedules the next poll (the looper clock may have moved a frame on). */
	private static void waitForPollDueIn(long millis) throws InterruptedException {
		// Within 100 ms, since the looper clock may move on between the reply and this check; for
		// example, 59984 still matches 60000.
		waitUntil(() -> Math.abs(pollDueIn() - millis) < 100);
	}

	/** How far ahead the main looper's last task is due: the next poll, once the reply is in. */
	private static long pollDueIn() {
		// The last scheduled task's time minus the current uptime, both on the looper's clock. The
		// result is negative once that task is overdue.
		return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
