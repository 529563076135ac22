/*
 * Drives the site screens through the home tile, the site list and the site map. It first checks
 * that Refresh leaves the list at the count it opened with. It then opens the Create form and
 * feeds a GPS fix until the coordinate fields fill. Next it checks the two validation toasts, the
 * parameters of the CreateSite post and the new last row. Last it opens that row's map and reads
 * its marker title.
 */
package com.evranor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evranor.AppTestCase;
import com.evranor.data.SiteData;
import com.google.android.gms.maps.MapFragment;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sites: the list, Refresh, the Create form with its GPS fix and checks, and a site's marker. */
public class SiteTest extends AppTestCase {

	@Test
	public void createdSiteShowsInTheListAndOnItsMap() throws Exception {
		installDatabase();
		SiteListActivity list = nextActivity(HomeTest.tapTile(R.id.llSites), SiteListActivity.class);
		ListView sites = list.findViewById(R.id.lvSites);
		// The count taken before Refresh is compared with the adapter's count after it, so a
		// refresh that drops or duplicates rows fails here.
		int stored = sites.getCount();
		refresh(list, "GetSitesList");
		assertEquals(stored, sites.getAdapter().getCount());

		list.findViewById(R.id.btnCreate).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.slidingLayer).getVisibility());
		// A GPS-provider fix; the form must show it as the plain strings 45.7 and -111.05.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.7);
		fix.setLongitude(-111.05);
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		EditText latitude = list.findViewById(R.id.etLatitude), longitude = list.findViewById(R.id.etLongitude);
		// The tracking thread clears the position when it starts, so the fix is given until it is taken.
		waitUntil(() -> {
			shadowOf(gps).simulateLocation(fix);
			return latitude.length() > 0;
		});
		assertEquals("45.7", latitude.getText().toString());
		assertEquals("-111.05", longitude.getText().toString());

		View create = list.findViewById(R.id.btnCreateSite);
		// Coordinates are filled but the name is empty, so the name toast is the one expected.
		create.performClick();
		assertEquals("Site name required", ShadowToast.getTextOfLatestToast());
		((EditText) list.findViewById(R.id.etName)).setText("Cobb Hill");
		// With a name now set, clearing only the longitude makes the geo-location check the one
		// that reports.
		longitude.setText("");
		create.performClick();
		assertEquals("Geo location required.", ShadowToast.getTextOfLatestToast());
		longitude.setText("-111.05");
		// The number of CreateSite posts so far is the index of the post this click adds, because
		// posted lists requests oldest first; get(created) below therefore reads this test's
		// request even if earlier ones exist.
		int created = service.posted("CreateSite").size();
		create.performClick();
		// The test polls until the adapter holds more rows than before, and only then reads the
		// posted parameters and the form state.
		waitUntil(() -> sites.getAdapter().getCount() > stored);
		Map<String, String> sent = service.posted("CreateSite").get(created);
		// No height was typed into the form, yet the request must carry height 0.
		assertEquals("0", sent.get("height"));
		assertEquals(View.GONE, list.findViewById(R.id.slidingLayer).getVisibility());

		int last = sites.getAdapter().getCount() - 1;
		// The new site is expected as the last row. Clicking it opens a map whose first marker
		// title is the name, then a newline, then the coordinates in parentheses.
		assertEquals("Cobb Hill", ((SiteData) sites.getItemAtPosition(last)).siteName);
		shadowOf(sites).performItemClick(last);
		SiteMapActivity map = nextActivity(list, SiteMapActivity.class);
		assertEquals("Cobb Hill\n(45.7,-111.05)", ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map))
				.getMap().getMarkers().get(0).getTitle());
	}
}
