/*
 * Drives HomeActivity under Robolectric after a premium sign-in and checks where each tile leads.
 * A tile whose list is already stored finishes Home and starts that list at once. Otherwise Home
 * shows a progress dialog, posts one request to the service, and starts the list when the download
 * ends. Every tap goes through tapTile, which builds a fresh Home, so each tap is checked on a
 * screen of its own.
 */
package com.evranor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.evranor.AppTestCase;
import com.evranor.common.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Home's tiles: each list opens at once when stored, and is downloaded first when not. */
public class HomeTest extends AppTestCase {

	/** Home after a premium login of the stand-in's account 1001. */
	static HomeActivity premiumHome() {
		signInPremium();
		// Sign-in can leave the progress window open; closing it here keeps later isShowing checks
		// about Home alone.
		ProgressWindow.close();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Home after a premium login, with one tile tapped. */
	static HomeActivity tapTile(int tile) {
		HomeActivity home = premiumHome();
		home.findViewById(tile).performClick();
		return home;
	}

	@Test
	public void tilesOpenTheirListsDownloadingFirstWhenNothingIsStored() throws Exception {
		installDatabase();
		assertEquals(MultiMapActivity.class.getName(), opened(R.id.llMultiMap));
		int[] tiles = { R.id.llCoverages, R.id.llLinks, R.id.llSites };
		String[] methods = { "GetCoverageList", "GetLinksList", "GetSitesList" };
		String[] messages = { "Downloading coverages...", "Downloading links...", "Downloading sites..." };
		Class<?>[] lists = { CoverageListActivity.class, LinkListActivity.class, SiteListActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			// The count is taken before the tap, so the check below sees exactly one new request
			// whatever earlier tests posted.
			int asked = service.posted(methods[i]).size();
			HomeActivity home = tapTile(tiles[i]);
			assertEquals(messages[i], shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
			// The download finishes off the main thread, so the test polls until Home has queued
			// its next activity.
			waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
			assertEquals(lists[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertEquals(1, service.posted(methods[i]).size() - asked);
			// Stored now: the tile opens the list without asking the service again.
			assertEquals(lists[i].getName(), opened(tiles[i]));
			// On the direct path no progress dialog is shown at all.
			assertFalse(ProgressWindow.isShowing());
		}
		HomeActivity home = tapTile(R.id.ivLogout);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(AppState.getInstance().loginData);
	}

	private static String opened(int tile) {
		HomeActivity home = tapTile(tile);
		// Only the direct path finishes Home, so opened() also asserts that no download step stood
		// in between.
		assertTrue(home.isFinishing());
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}
}
