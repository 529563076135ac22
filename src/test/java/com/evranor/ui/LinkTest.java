/*
 * Opens the link list from Home's tile, refreshes it, then picks the first link and reads each
 * field on LinkDetails. Inputs are compared as exact text with their units. Values the screen
 * computes (azimuth, radiated power, fade margin) are only matched against a number followed by
 * the right unit, so a change in their rounding does not break the test.
 */
package com.evranor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evranor.AppTestCase;

import org.junit.Test;

/** Links: the list, Refresh, and a link's figures with their units and its picture. */
public class LinkTest extends AppTestCase {

	@Test
	public void pickingALinkShowsItsFiguresWithUnitsAndPicture() throws Exception {
		installDatabase();
		LinkListActivity list = nextActivity(HomeTest.tapTile(R.id.llLinks), LinkListActivity.class);
		ListView links = list.findViewById(R.id.lvLinks);
		// Two links are listed before Refresh, and the adapter holds the same two after it, so
		// Refresh does not add duplicates.
		assertEquals(2, links.getCount());
		refresh(list, "GetLinksList");
		assertEquals(2, links.getAdapter().getCount());

		shadowOf(links).performItemClick(0);
		LinkDetails details = nextActivity(list, LinkDetails.class);
		ImageView picture = details.findViewById(R.id.ivLink);
		// The picture loads asynchronously; until it arrives the drawable is not a BitmapDrawable.
		waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		assertEquals("Bozeman Hill - Bridger Peak", text(details, R.id.tvLinkName));
		assertEquals("Bozeman Hill", text(details, R.id.tvFromTower));
		assertEquals("45.6600 \u00b0", text(details, R.id.tvFromLatitude));
		assertEquals("30 m", text(details, R.id.tvFromHeight));
		assertEquals("2600 m", text(details, R.id.tvToGroundElevation));
		assertEquals("5800 MHz", text(details, R.id.tvFrequency));
		assertEquals("23 dBm", text(details, R.id.tvTxPower));
		assertEquals("1 dB", text(details, R.id.tvLineLoss));
		assertEquals("30 dBi", text(details, R.id.tvRxAntennaGain));
		assertEquals("-80 dBm", text(details, R.id.tvRxSensitivity));
		assertEquals("3.5 dB", text(details, R.id.tvStaticalLoss));
		assertEquals("99.99 %", text(details, R.id.tvLiability));
		// The fade margin pattern below allows a leading minus sign, since the margin can be
		// negative.
		assertTrue(text(details, R.id.tvToAzimuth).matches("[0-9.]+ \u00b0"));
		assertTrue(text(details, R.id.tvRadiatedPower).matches("[0-9.]+ W"));
		assertTrue(text(details, R.id.tvfadeMargin).matches("-?[0-9.]+ dB"));
		// Distance shows both units: 18.03 km divided by 1.609344 km per mile gives 11.203 miles.
		assertEquals("18.03 km\n11.203 miles", text(details, R.id.tvDistance));
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(LinkDetails screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
