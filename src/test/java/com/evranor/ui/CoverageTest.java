package com.evranor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.evranor.AppTestCase;
import com.evranor.utils.DirectoryUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Coverages: the list, Refresh, and a coverage's overlay and marker on the map. */
public class CoverageTest extends AppTestCase {

	@Test
	public void pickingACoverageShowsItsOverlayAndNamedMarker() throws Exception {
		// Puts the asset database in place, which gives the list its rows before any refresh.
		installDatabase();
		CoverageListActivity list = nextActivity(HomeTest.tapTile(R.id.llCoverages), CoverageListActivity.class);
		ListView coverages = list.findViewById(R.id.lvMultiMaps);
		assertEquals(2, coverages.getCount());
		// refresh returns only after the service was asked again and the progress window closed,
		// and the count is still 2.
		refresh(list, "GetCoverageList");
		assertEquals(2, coverages.getAdapter().getCount());

		// Position 1 is the second row, the coverage whose overlay file name ends in 12.
		shadowOf(coverages).performItemClick(1);
		CoverageMapActivity screen = nextActivity(list, CoverageMapActivity.class);
		GoogleMap map = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
		GroundOverlayOptions overlay = map.getGroundOverlays().get(0);
		// The southwest latitude is the south edge and the northeast longitude the east edge.
		assertEquals(45.60, overlay.getBounds().southwest.latitude, 1e-9);
		assertEquals(-110.95, overlay.getBounds().northeast.longitude, 1e-9);
		String path = DirectoryUtil.getCoverageOverlayImagePath(app, "12");
		assertEquals(path, overlay.getImage().getPath());
		// The overlay image must already be on disk with content once the map shows.
		assertTrue(new File(path).length() > 0);
		Marker marker = map.getMarkers().get(0);
		assertEquals("Bozeman Hill omni", marker.getTitle());
		assertEquals(45.66, marker.getPosition().latitude, 1e-9);
		assertEquals(-111.035, marker.getPosition().longitude, 1e-9);

		Spinner mapType = screen.findViewById(R.id.spinnerMapTYype);
		int[] types = { GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_SATELLITE };
		// Position 0 is skipped. Positions 1 to 3 give hybrid, terrain and satellite; for example,
		// i=0 selects 1 and expects MAP_TYPE_HYBRID.
		for (int i = 0; i < types.length; i++) {
			mapType.setSelection(i + 1);
			// The selection listener runs from the main looper, so idling lets it apply the type
			// before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(types[i], map.getMapType());
		}

		// Stored now: picking it again opens the map without asking the service.
		int fetched = service.posted("GetCoveragedetails").size();
		// A new list activity is built directly, not reached through the home tile.
		list = Robolectric.buildActivity(CoverageListActivity.class).setup().get();
		shadowOf((ListView) list.findViewById(R.id.lvMultiMaps)).performItemClick(1);
		// The map is checked without waiting, so it must start straight from the click.
		assertEquals(CoverageMapActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(fetched, service.posted("GetCoveragedetails").size());
	}
}
