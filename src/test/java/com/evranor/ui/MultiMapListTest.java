/*
 * Walks the multi-map list from Home's tile. The list starts empty, Refresh fills it, and picking
 * a map fetches its details once, stores its bounds and sites and saves its overlay image before
 * opening the map view. Later picks open the view directly unless the overlay file is gone, in
 * which case the details are fetched again. A second test uses account 1002, whose maps give one
 * overlay that fails to download and one map with no overlay.
 */
package com.evranor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.evranor.AppTestCase;
import com.evranor.DataAccess.MultiMapAccess;
import com.evranor.DataAccess.MultiMapCoverageAccess;
import com.evranor.common.AppState;
import com.evranor.data.MultiMapData;
import com.evranor.manager.DatabaseManager;
import com.evranor.utils.DirectoryUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The multi map list: Refresh, picking a map (details and overlay fetched once), back home. */
public class MultiMapListTest extends AppTestCase {

	@Test
	public void refreshThenPickFetchesDetailsOnceAndOpensTheMapView() throws Exception {
		installDatabase();
		MultiMapActivity list = nextActivity(HomeTest.tapTile(R.id.llMultiMap), MultiMapActivity.class);
		ListView maps = list.findViewById(R.id.lvMultiMaps);
		assertEquals(0, maps.getCount());
		list.findViewById(R.id.btnRefresh).performClick();
		// Refresh completes asynchronously; the test waits for both maps rather than for a fixed
		// time.
		waitUntil(() -> maps.getAdapter().getCount() == 2);
		assertEquals("Gallatin Valley 5.8 GHz", ((MultiMapData) maps.getItemAtPosition(0)).multiMapName);

		// Counting before the pick isolates this test's Multicoveragedetails requests.
		int asked = service.posted("Multicoveragedetails").size();
		shadowOf(maps).performItemClick(0);
		nextActivity(list, MultiMapViewActivity.class);
		assertEquals(asked + 1, service.posted("Multicoveragedetails").size());
		SQLiteDatabase db = DatabaseManager.getInstance(app).openDatabase();
		MultiMapData stored = MultiMapAccess.getMultiMapData(101, db);
		// The stored bounds come from the details request: north 45.90 and west -111.40 for map
		// 101.
		assertEquals(45.90, stored.northLatitude, 1e-9);
		assertEquals(-111.40, stored.westLongitude, 1e-9);
		assertEquals("Bridger Peak", MultiMapCoverageAccess.getAllTowers(101, db).get(1).coverageName);
		assertEquals(8, MultiMapCoverageAccess.getAllTowers(101, db).size());
		DatabaseManager.getInstance(app).closeDatabase();
		// A non-empty file at the overlay path shows the image itself was written.
		assertTrue(new File(DirectoryUtil.getOverlayImagePath(app, "101")).length() > 0);

		// Stored now: picking it again opens the map view straight away.
		list = Robolectric.buildActivity(MultiMapActivity.class).setup().get();
		shadowOf((ListView) list.findViewById(R.id.lvMultiMaps)).performItemClick(0);
		assertEquals(MultiMapViewActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(asked + 1, service.posted("Multicoveragedetails").size());
		// Bounds stored but the overlay file gone: the details are fetched again.
		new File(DirectoryUtil.getOverlayImagePath(app, "101")).delete();
		list = Robolectric.buildActivity(MultiMapActivity.class).setup().get();
		shadowOf((ListView) list.findViewById(R.id.lvMultiMaps)).performItemClick(0);
		nextActivity(list, MultiMapViewActivity.class);
		// asked + 2: one fetch on the first pick, none on the second, one after the file was
		// deleted.
		assertEquals(asked + 2, service.posted("Multicoveragedetails").size());

		list = Robolectric.buildActivity(MultiMapActivity.class).setup().get();
		// Back from the list leads to Home.
		list.onBackPressed();
		assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void overlayThatFailsToDownloadStaysOnListAndNoOverlayOpensTheMapView() throws Exception {
		installDatabase();
		signInPremium();
		// Changing the account after sign-in makes the Refresh below list account 1002's maps.
		AppState.getInstance().loginData.accountId = 1002;
		MultiMapActivity list = Robolectric.buildActivity(MultiMapActivity.class).setup().get();
		refresh(list, "GetMulticoverageList");
		ListView maps = list.findViewById(R.id.lvMultiMaps);
		// Map 103's overlay image is not on the server.
		shadowOf(maps).performItemClick(0);
		waitUntil(() -> "Failed to download overlay image".equals(ShadowToast.getTextOfLatestToast()));
		// A failed overlay download leaves the list on screen: no activity is started.
		assertNull(shadowOf(list).getNextStartedActivity());
		// Map 104 has no overlay image.
		shadowOf(maps).performItemClick(1);
		nextActivity(list, MultiMapViewActivity.class);
	}
}
