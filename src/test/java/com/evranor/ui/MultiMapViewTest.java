/*
 * Tests MultiMapViewActivity with a Robolectric activity and the service's data. open() first
 * stores the map list and the chosen map's details and overlay the same way the list screen does,
 * then builds the activity and swaps in an IconGenerator that records each label, so marker icons
 * can be read back as text. Drawer entries are picked by title through choose(). Locations are fed
 * through LocationManager, the screen's satellite wait is followed by watching threads named
 * "Satellite Tracking Thread", and timed polls are checked through the main looper's next
 * scheduled task. signIn resets the screen's static flags, because they outlive each activity.
 */
package com.evranor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.*;

import com.evranor.AppTestCase;
import com.evranor.DataAccess.MultiMapAccess;
import com.evranor.DataAccess.MultiMapCoverageAccess;
import com.evranor.camera.CameraSurface;
import com.evranor.common.AppState;
import com.evranor.data.ARData;
import com.evranor.data.GlobalData;
import com.evranor.data.MultiMapData;
import com.evranor.manager.DatabaseManager;
import com.evranor.parser.MultiCoverageDetailsParser;
import com.evranor.parser.MultiCoverageParser;
import com.evranor.requests.WebServiceClientClass;
import com.evranor.utils.DirectoryUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.*;
import com.google.maps.android.ui.IconGenerator;
import com.taldatra.location.GPSManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/**
 * The multi-map view opened as the multi-map list opens it: the list and the chosen map's
 * bounds, sites and overlay stored from the stand-in service, then MultiMapViewActivity started.
 */
public class MultiMapViewTest extends AppTestCase {
	/**
	 * The location track() feeds to the screen; the distances and labels the tests expect are
	 * measured from here.
	 */
	static final double LAT = 45.70, LON = -111.05;
	ActivityController<MultiMapViewActivity> controller;
	MultiMapViewActivity activity;
	GoogleMap map;
	/** The text of each icon the screen's IconGenerator made, by the bitmap it made. */
	final Map<Bitmap, String> labels = new IdentityHashMap<Bitmap, String>();
	/**
	 * Request counts taken in signIn, so each test counts only its own CreateLinkPath and
	 * GetLinkPath calls.
	 */
	int created, polled;
	/**
	 * Tracking threads already alive before the test; track() waits until no thread beyond these
	 * remains.
	 */
	Set<Thread> running = new HashSet<Thread>();

	@Before
	public void signIn() {
		installDatabase();
		running = tracking();
		created = service.posted("CreateLinkPath").size();
		polled = service.posted("GetLinkPath").size();
		// These statics and the shared GPS values outlast an activity, so each test resets them
		// before a screen is opened.
		MultiMapViewActivity.isInARMode = false;
		MultiMapViewActivity.showRadar = false;
		ARData.markerList.clear();
		GPSManager.getInstance().setLatitude(0);
		GPSManager.getInstance().setLongitude(0);
		ProgressWindow.close();
		GlobalData.screenRotatedAngle = 0;
		signInPremium();
		// GPS is enabled, and accelerometer, magnetic-field sensors and the camera feature are
		// added, so the screen finds them when it is created.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/** Stores the maps, then map id's bounds, sites and overlay, as MultiMapActivity does; opens the view. */
	void open(long id) throws Exception {
		MultiCoverageParser list = new MultiCoverageParser(app);
		list.accountId = 1001;
		new WebServiceClientClass().executeMethod(list);
		// Every stored map and coverage is cleared before the list is inserted, so ids from an
		// earlier open() in the same test cannot linger.
		SQLiteDatabase db = DatabaseManager.getInstance(app).openDatabase();
		MultiMapAccess.delete(db);
		MultiMapCoverageAccess.deleteAll(db);
		for (MultiMapData data : list.multiMapList)
			MultiMapAccess.insert(db, data);
		DatabaseManager.getInstance(app).closeDatabase();
		MultiCoverageDetailsParser details = new MultiCoverageDetailsParser(app);
		details.accountId = 1001;
		details.multimapId = id;
		new WebServiceClientClass().executeMethod(details);
		// Stores the bounds the details returned for this id.
		MultiMapAccess.updateMultiMapLocation(details.locationData, id, app);
		// REPLACE_EXISTING lets open() run for the same id more than once in a test.
		try (InputStream in = new URL(details.overlayUrl).openStream()) {
			Files.copy(in, Paths.get(DirectoryUtil.getOverlayImagePath(app, "" + id)), StandardCopyOption.REPLACE_EXISTING);
		}
		AppState.getInstance().selectedMultiMapId = id;
		controller = Robolectric.buildActivity(MultiMapViewActivity.class).setup();
		activity = controller.get();
		map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// Swapped in after setup(), so labels records only icons made after open() returns.
		field(activity, "iconFactory").set(activity, new IconGenerator(activity) {
			@Override
			public Bitmap makeIcon(String text) {
				Bitmap icon = super.makeIcon(text);
				labels.put(icon, text);
				return icon;
			}
		});
	}

	static Field field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the runtime class, not its superclasses, and throws
		// NoSuchFieldException when the field is not there.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	List<String> drawer() {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	void choose(String title) {
		activity.findViewById(R.id.ivDrawer).performClick();
		ListView list = (ListView) activity.findViewById(R.id.left_drawer);
		// indexOf gives -1 for a title the drawer does not show, so callers must pass an entry
		// currently listed.
		int position = drawer().indexOf(title);
		// Clicks through the ListView so the activity's item listener runs, then idles to let the
		// work it posted finish.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Milliseconds until the main looper's next task (a poll waits 25 s or more; none: 0 or less). */
	static long delay() {
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	/** What the screen sent with CreateLinkPath in this test. */
	Map<String, String> linkPathRequest() throws Exception {
		// Waits for the screen's background request, then returns the first one sent after the
		// count taken in signIn.
		waitUntil(() -> service.posted("CreateLinkPath").size() > created);
		return service.posted("CreateLinkPath").get(created);
	}

	int polls() {
		return service.posted("GetLinkPath").size() - polled;
	}

	void fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		// The location reaches every listener registered with LocationManager, as a real GPS
		// update would.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	static Set<Thread> tracking() {
		// Copies the keys of a snapshot of all live threads and keeps only the satellite trackers,
		// by name.
		Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		threads.removeIf(t -> !t.getName().equals("Satellite Tracking Thread"));
		return threads;
	}

	/** Feeds GPS fixes until the satellite wait this test started has seen one. */
	void track() throws Exception {
		waitUntil(() -> {
			// The location is sent again on every check, so one arrives whenever the tracking
			// thread starts listening.
			fix(LAT, LON);
			return running.containsAll(tracking());
		});
		// Runs what the tracking thread posted back to the main thread.
		idle();
	}

	/** Sites with a labelled icon, by name: their label. */
	Map<String, String> labelled() {
		Map<String, String> found = new TreeMap<String, String>();
		for (Marker marker : map.getMarkers())
			if (marker.getOptions().getIcon() != null && marker.getOptions().getIcon().getBitmap() != null)
				found.put(marker.getTitle(), labels.get(marker.getOptions().getIcon().getBitmap()));
		return found;
	}

	@Test
	public void opensWithOverlayCameraMapTypesAndDrawer() throws Exception {
		open(101);
		GroundOverlayOptions overlay = map.getGroundOverlays().get(0);
		assertEquals(new LatLng(45.55, -111.40), overlay.getBounds().southwest);
		assertEquals(new LatLng(45.90, -110.85), overlay.getBounds().northeast);
		assertEquals(DirectoryUtil.getOverlayImagePath(app, "101"), overlay.getImage().getPath());
		// The camera centres on the overlay: (45.55 + 45.90) / 2 = 45.725 and (-111.40 + -110.85)
		// / 2 = -111.125.
		assertEquals(45.725, map.getCameraTarget().latitude, 1e-9);
		assertEquals(-111.125, map.getCameraTarget().longitude, 1e-9);
		assertEquals(9, map.getCameraZoom(), 0);
		int[] types = { GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_SATELLITE };
		// Going 3, 2, 1, 0 changes the selection at every step, and index i must map to types[i].
		for (int i : new int[] { 3, 2, 1, 0 }) {
			((Spinner) activity.findViewById(R.id.spinnerMapTYype)).setSelection(i);
			idle();
			assertEquals(types[i], map.getMapType());
		}
		assertEquals(List.of("Show Coverages", "Show GPS", "Start Multi Link", "Settings", "Path Analysis", "EUS FORM"),
				drawer());
		open(102);
		// Map 102's drawer has no EUS FORM entry.
		assertEquals(List.of("Show Coverages", "Show GPS", "Start Multi Link", "Settings", "Path Analysis"), drawer());
		// Left without the camera view: the camera opened at creation is released.
		Camera camera = (Camera) field(activity, "mCamera").get(activity);
		controller.pause().stop().destroy();
		assertTrue(shadowOf(camera).isReleased());
		// A map no longer stored: the screen closes before any view is set, and closes cleanly.
		AppState.getInstance().selectedMultiMapId = 999;
		MultiMapViewActivity.augmentedView = null;
		// Only create() is run: the screen finishes during creation, so it is never started.
		controller = Robolectric.buildActivity(MultiMapViewActivity.class).create();
		assertTrue(controller.get().isFinishing());
		controller.destroy();
	}

	@Test
	public void showAndHideCoverages() throws Exception {
		open(101);
		choose("Show Coverages");
		List<String> names = new ArrayList<String>();
		for (Marker marker : map.getMarkers())
			names.add(marker.getTitle());
		assertEquals(List.of("Bozeman Hill", "Bridger Peak", "Belgrade Water Tower", "Four Corners", "Sourdough Ridge",
				"Manhattan Silo", "Bear Canyon", "Gallatin Gateway"), names);
		// Markers keep the stored order; the first sits at Bozeman Hill, 45.66, -111.03.
		assertEquals(new LatLng(45.66, -111.03), map.getMarkers().get(0).getPosition());
		choose("Hide Coverages");
		assertTrue(map.getMarkers().isEmpty());
		assertEquals("Show Coverages", drawer().get(0));
	}

	@Test
	public void showGpsPutsGreenMarkerAtFixThenHides() throws Exception {
		open(101);
		choose("Show GPS");
		track();
		Marker here = map.getMarkers().get(0);
		assertEquals(1, map.getMarkers().size());
		assertEquals(new LatLng(LAT, LON), here.getPosition());
		// Hue 120 is BitmapDescriptorFactory.HUE_GREEN.
		assertEquals(120f, here.getOptions().getIcon().getHue(), 0);
		choose("Hide GPS");
		assertTrue(map.getMarkers().isEmpty());
	}

	@Test
	public void showGpsWithoutFixIn30sAlertsRetryCancel() throws Exception {
		open(101);
		choose("Show GPS");
		// The satellite wait gives up after 30 s of real time.
		long end = System.currentTimeMillis() + 40000;
		// Checks every 100 ms, for at most 40 s, until the tracking thread this test started has
		// ended.
		while (!running.containsAll(tracking()) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.gps_not_found), shadowOf(alert).getMessage().toString());
		assertEquals("Retry", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancel puts Show GPS back in the drawer and leaves no progress window open.
		assertEquals("Show GPS", drawer().get(1));
		assertFalse(ProgressWindow.isShowing());
	}

	@Test
	public void multiLinkLabelsSixNearestAndJoinsThem() throws Exception {
		open(101);
		choose("Start Multi Link");
		track();
		// The six nearest of eight sites from 45.70, -111.05, with miles to two places; Manhattan
		// Silo and Gallatin Gateway are farther away.
		Map<String, String> expected = new TreeMap<String, String>(Map.of("Bozeman Hill", "2.93", "Sourdough Ridge", "7.18",
				"Belgrade Water Tower", "8.07", "Four Corners", "8.24", "Bear Canyon", "8.32", "Bridger Peak", "9.36"));
		// Each label is the name, a line break and the distance, for example "Bozeman Hill\n2.93
		// miles".
		expected.replaceAll((name, miles) -> name + "\n" + miles + " miles");
		assertEquals(expected, labelled());
		Polyline line = map.getPolylines().get(0);
		assertEquals(1, map.getPolylines().size());
		assertEquals(Color.RED, line.getColor());
		// Twelve points for six sites: each pair is a site followed by the current location, which
		// the loop checks at every odd index.
		assertEquals(12, line.getPoints().size());
		for (int i = 0; i < 12; i += 2)
			assertEquals(new LatLng(LAT, LON), line.getPoints().get(i + 1));
		choose("Stop Multi Link");
		assertTrue(labelled().isEmpty());
		assertTrue(map.getPolylines().isEmpty());
		assertEquals("Start Multi Link", drawer().get(2));
		// Started again near Manhattan Silo: its six nearest, none left from the first analysis.
		choose("Start Multi Link");
		// Near 45.80, -111.35 Sourdough Ridge and Bear Canyon drop out and Manhattan Silo and
		// Gallatin Gateway come in.
		fix(45.80, -111.35);
		idle();
		assertEquals(Set.of("Manhattan Silo", "Belgrade Water Tower", "Four Corners", "Gallatin Gateway", "Bozeman Hill",
				"Bridger Peak"), labelled().keySet());
	}

	@Test
	public void multiLinkLabelsAllSitesWhenFewerThanSix() throws Exception {
		open(102);
		choose("Start Multi Link");
		track();
		assertEquals(Set.of("Bozeman Hill", "Four Corners", "Sourdough Ridge", "Gallatin Gateway"), labelled().keySet());
		// Map 102 has four sites, so all are labelled and the line has 4 × 2 = 8 points.
		assertEquals(8, map.getPolylines().get(0).getPoints().size());
	}

	@Test
	public void settingsSwitchUnitCameraViewAndRadar() throws Exception {
		open(101);
		choose("Start Multi Link");
		track();
		choose("Settings");
		DrawerLayout drawers = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// The right drawer opens with an animation; 30 frames of 20 ms, 600 ms in all, let it
		// finish.
		for (int frame = 0; frame < 30; frame++, idleFor(20))
			drawers.computeScroll();
		assertTrue(drawers.isDrawerOpen(activity.findViewById(R.id.layerRight)));
		activity.findViewById(R.id.switchView).performClick();
		assertEquals("Km", MultiMapViewActivity.getSavedDistanceUnit());
		fix(LAT, LON);
		idle();
		// A new location relabels in the new unit: Bozeman Hill's 4.71 km is the 2.93 miles shown
		// before.
		assertEquals("Bozeman Hill\n4.71 km", labelled().get("Bozeman Hill"));
		activity.findViewById(R.id.switchView).performClick();
		assertEquals("Miles", MultiMapViewActivity.getSavedDistanceUnit());
		int[] views = { R.id.camera_preview, R.id.aV, R.id.compassViewParent };
		for (int shown : new int[] { View.VISIBLE, View.GONE }) {
			// The first click shows the preview, augmented view and compass and hides the map type
			// spinner; the second reverses each of these.
			activity.findViewById(R.id.switchCameraView).performClick();
			for (int view : views)
				assertEquals(shown, activity.findViewById(view).getVisibility());
			assertEquals(shown == View.VISIBLE, MultiMapViewActivity.isInARMode);
			assertEquals(shown == View.GONE, activity.findViewById(R.id.spinnerMapTYype).getVisibility() == View.VISIBLE);
		}
		activity.findViewById(R.id.switchRadar).performClick();
		assertTrue(MultiMapViewActivity.showRadar);
		activity.findViewById(R.id.switchRadar).performClick();
		assertFalse(MultiMapViewActivity.showRadar);
	}

	@Test
	public void pathAnalysisSendsFixThenShowsEachPath() throws Exception {
		open(101);
		choose("Path Analysis");
		track();
		Map<String, String> sent = linkPathRequest();
		assertEquals(List.of("1001", "101", "45.7", "-111.05"), List.of(sent.get("account"), sent.get("multicoverageid"),
				sent.get("latitude"), sent.get("longitude")));
		// Waits until the poll is scheduled, then checks it is 60 s ahead, within 100 ms.
		waitUntil(() -> delay() > 1000);
		assertEquals(60000, delay(), 100);
		// Advancing the looper by that delay runs the poll, whose answer opens
		// GetLinkPathActivity.
		idleFor(delay());
		GetLinkPathActivity result = nextActivity(activity, GetLinkPathActivity.class);
		assertEquals(1, polls());
		ViewPager pager = (ViewPager) result.findViewById(R.id.pager);
		// One page per site of map 101.
		assertEquals(8, pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		int[] ids = { R.id.tvFromTower, R.id.tvFromLatitude, R.id.tvFromLongitude, R.id.tvFromHeight, R.id.tvFromAzimuth,
				R.id.tvToTower, R.id.tvToLatitude, R.id.tvToLongitude, R.id.tvToHeight, R.id.tvToAzimuth, R.id.tvDistance,
				R.id.tvReceivedSignal, R.id.tvFromTilt, R.id.tvToTilt };
		List<String> shown = new ArrayList<String>();
		for (int id : ids)
			shown.add(((TextView) page.findViewById(id)).getText().toString());
		assertEquals(List.of("Bozeman Hill", "45.6600", "-111.0300", "30", "340.8", "Current location", "45.7", "-111.05",
				"6", "160.7", "4.71 km\n2.927 miles", "-85.2"), shown.subList(0, 12));
		// The two tilts are equal in size and opposite in sign.
		assertEquals(-Double.parseDouble(shown.get(12)), Double.parseDouble(shown.get(13)), 0);
		ImageView picture = (ImageView) page.findViewById(R.id.ivLink);
		waitUntil(() -> picture.getDrawable() != null);
	}

	@Test
	public void pathAnalysisWithoutAnswerPollsEvery25sUpTo8Times() throws Exception {
		open(101);
		choose("Path Analysis");
		track();
		linkPathRequest();
		// The service keeps no answer for another account's requests.
		AppState.getInstance().loginData.accountId = 1002;
		for (int poll = 1; poll <= 8; poll++) {
			waitUntil(() -> delay() > 1000);
			// The first poll comes 60 s after the request, each later one 25 s after the previous
			// poll.
			assertEquals(poll == 1 ? 60000 : 25000, delay(), 100);
			idleFor(delay());
			int n = poll;
			waitUntil(() -> polls() == n);
		}
		waitUntil(() -> activity.getString(R.string.no_information).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, polls());
		// After the eighth empty poll nothing more is scheduled within the next second.
		assertTrue(delay() < 1000);
		// A second analysis polls afresh: the first after 60 s, and more after an empty answer.
		int sent = service.posted("CreateLinkPath").size();
		AppState.getInstance().loginData.accountId = 1001;
		choose("Path Analysis");
		track();
		waitUntil(() -> service.posted("CreateLinkPath").size() > sent);
		// Switched only after CreateLinkPath went out under 1001, so the request is created and
		// the polls get empty answers.
		AppState.getInstance().loginData.accountId = 1002;
		waitUntil(() -> delay() > 1000);
		assertEquals(60000, delay(), 100);
		idleFor(delay());
		// Nine polls in all: eight from the first analysis and one from this one.
		waitUntil(() -> polls() == 9);
		waitUntil(() -> delay() > 1000);
		assertEquals(25000, delay(), 100);
	}

	@Test
	public void eusFormOpensAndBackReturnsToMapThenToList() throws Exception {
		open(101);
		choose("EUS FORM");
		EusFormActivity form = nextActivity(activity, EusFormActivity.class);
		// Opening the form finishes the map view; back from the form builds it again, and back
		// from that returns to the list with both maps.
		assertTrue(activity.isFinishing());
		form.onBackPressed();
		MultiMapViewActivity back = nextActivity(form, MultiMapViewActivity.class);
		back.onBackPressed();
		MultiMapActivity list = nextActivity(back, MultiMapActivity.class);
		assertTrue(back.isFinishing());
		assertEquals(2, ((ListView) list.findViewById(R.id.lvMultiMaps)).getAdapter().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // its canvas keeps what was drawn
	public void cameraViewShowsPreviewSitesRadarAndCompass() throws Exception {
		open(101);
		// The location lies south of the overlay's southern edge at 45.55.
		fix(45.50, LON);
		activity.findViewById(R.id.ivCamera).performClick();
		idleFor(100);
		int[] views = { R.id.camera_preview, R.id.aV, R.id.compassViewParent };
		for (int view : views)
			assertEquals(View.VISIBLE, activity.findViewById(view).getVisibility());
		// The camera previews only once startPreview has created its surface.
		assertTrue(shadowOf(startPreview()).isPreviewing());
		// One reading of a phone held upright facing north.
		hold(0, 1);
		assertEquals(270, GlobalData.screenRotatedAngle);
		ShadowLegacyCanvas canvas = drawAugmentedView();
		Set<String> names = new TreeSet<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			names.add(canvas.getDrawnTextEvent(i).text);
		assertEquals(new TreeSet<String>(List.of("Bozeman Hill", "Bridger Peak", "Belgrade Water Tower", "Sourdough Ridge",
				"Manhattan Silo")), names);
		View augmented = activity.findViewById(R.id.aV);
		assertTrue(augmented.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				canvas.getDrawnCircle(0).centerX, canvas.getDrawnCircle(0).centerY, 0)));
		assertEquals("markerTouched() not implemented.", ShadowLog.getLogsForTag("AugmentedReality").get(0).msg);
		assertFalse(augmented.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, augmented.getHeight() - 1, 0)));
		choose("Settings");
		activity.findViewById(R.id.switchRadar).performClick();
		ShadowLegacyCanvas radar = drawAugmentedView();
		// Turning on the radar adds one circle and eight rectangles to the earlier drawing.
		assertEquals(canvas.getCirclePaintHistoryCount() + 1, radar.getCirclePaintHistoryCount());
		assertEquals(canvas.getRectPaintHistoryCount() + 8, radar.getRectPaintHistoryCount());
		hold(90, 60);
		assertEquals(180, GlobalData.screenRotatedAngle);
		View cameraView = activity.findViewById(R.id.switchCameraView);
		for (int i = 0; i < 3; i++)
			cameraView.performClick();
		// startPreview takes the newest preview child, so the camera checked is the one created by
		// these toggles.
		Camera camera = startPreview();
		assertFalse(shadowOf(camera).isReleased());
		assertTrue(shadowOf(camera).isPreviewing());
		activity.findViewById(R.id.ivCamera).performClick();
		assertTrue(shadowOf(camera).isReleased());
		for (int view : views)
			assertEquals(View.GONE, activity.findViewById(view).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.spinnerMapTYype).getVisibility());
		assertFalse(MultiMapViewActivity.isInARMode);
	}

	/** Creates the surface of the newest camera preview and returns its camera. */
	Camera startPreview() throws Exception {
		FrameLayout frame = (FrameLayout) activity.findViewById(R.id.camera_preview);
		// The newest child is the preview added by the latest switch to the camera view.
		CameraSurface preview = (CameraSurface) frame.getChildAt(frame.getChildCount() - 1);
		// Each surface callback is called directly with the preview's holder, which starts that
		// camera's preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		return (Camera) field(preview, "camera").get(preview);
	}

	ShadowLegacyCanvas drawAugmentedView() {
		View augmented = activity.findViewById(R.id.aV);
		// Draws onto a bitmap the size of the view; with legacy graphics the shadow canvas records
		// each text, circle and rectangle.
		Canvas canvas = new Canvas(Bitmap.createBitmap(augmented.getWidth(), augmented.getHeight(), Bitmap.Config.ARGB_8888));
		augmented.draw(canvas);
		return (ShadowLegacyCanvas) Shadow.extract(canvas);
	}

	/** Sends the readings of a phone held upright, its camera facing the heading (0 north, 90 east). */
	void hold(int heading, int times) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		double h = Math.toRadians(heading);
		for (int i = 0; i < times; i++) {
			// Each round sends gravity of 9.81 along y (upright) and a magnetic vector turned by
			// the heading: heading 0 gives (0, -40, -20), heading 90 gives about (-20, -40, 0);
			// the sensor is chosen by the sign of y, positive only for gravity.
			for (float[] v : new float[][] { { 0, 9.81f, 0 }, { (float) (-20 * Math.sin(h)), -40, (float) (-20 * Math.cos(h)) } })
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(
						v[1] > 0 ? Sensor.TYPE_ACCELEROMETER : Sensor.TYPE_MAGNETIC_FIELD), v).build());
		}
	}
}
