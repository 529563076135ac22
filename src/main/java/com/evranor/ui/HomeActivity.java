/*
 * Serves as the home menu, with four animated tiles and a logout icon, greeting the logged-in user
 * from AppState. For the links, sites and coverage tiles it first reads that list from the local
 * database. If rows exist it opens the matching list screen at once. Otherwise it starts a
 * WebServiceTask with a parser carrying the user's account id, and opens the same screen from
 * onTaskCompleted. Task ids tie each download to its progress message and its destination, and
 * every navigation finishes this activity.
 */
package com.evranor.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evranor.DataAccess.CoverageAccess;
import com.evranor.DataAccess.LinkAccess;
import com.evranor.DataAccess.SiteAccess;
import com.evranor.common.AppState;
import com.evranor.data.LinkData;
import com.evranor.data.MultiMapData;
import com.evranor.data.SiteData;
import com.evranor.manager.DatabaseManager;
import com.evranor.parser.CoverageParser;
import com.evranor.parser.LinksParser;
import com.evranor.parser.SiteParser;
import com.evranor.requests.WebServiceClientClass;
import com.evranor.requests.WebServiceMethod;
import com.evranor.task.WebServiceTask;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends MainActivity implements View.OnClickListener,
		WebServiceTask.WebServiceTaskListener {

	/**
	 * Handed to WebServiceTask and returned in onDisplayMessage and onTaskCompleted to tell the
	 * downloads apart; they only need to differ from each other within this activity.
	 */
	private static final int TASK_DOWNLOAD_COVERAGE_LIST = 101;
	private static final int TASK_DOWNLOAD_LINKS = 102;
	private static final int TASK_DOWNLOAD_SITES = 103;

	/**
	 * onClick compares these tiles by reference to pick an action.
	 */
	private LinearLayout llMultiMap;
	private LinearLayout llCoverage;
	private LinearLayout llLinks;
	private LinearLayout llSites;

	private ImageView ivLogout;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setOrientation();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		initialization();

	}

	private void initialization() {

		// These lookups rely on setContentView having run first in onCreate, or findViewById would
		// return null here.
		llMultiMap = (LinearLayout) findViewById(R.id.llMultiMap);
		llCoverage = (LinearLayout) findViewById(R.id.llCoverages);
		llLinks = (LinearLayout) findViewById(R.id.llLinks);
		llSites = (LinearLayout) findViewById(R.id.llSites);

		ivLogout = (ImageView) findViewById(R.id.ivLogout);

		ivLogout.setOnClickListener(this);
		llCoverage.setOnClickListener(this);
		llLinks.setOnClickListener(this);
		llMultiMap.setOnClickListener(this);
		llSites.setOnClickListener(this);

		// A failure building the greeting, such as missing login data, is only logged, so the
		// tiles and listeners set up above keep working.
		try {

			TextView tvUserName = (TextView) findViewById(R.id.tvUserName);

			tvUserName.setText("Welcome, "
					+ AppState.getInstance().loginData.fullName + "!");

		} catch (Exception er) {
			er.printStackTrace();
		}

		setButtonAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/******************************************************************************
	 * UI Navigation Functions
	 ******************************************************************************/

	@Override
	public void onClick(View v) {

		// Matching is by object identity, so a view not listed here does nothing.
		if (v == ivLogout) {

			logoutAndExit();

		} else if (v == llMultiMap) {

			// This is the only tile that skips the local-database check.
			moveToMultiMapListScreen();

		} else if (v == llCoverage) {

			downloadCoverageList();

		} else if (v == llLinks) {

			downloadLinks();

		} else if (v == llSites) {

			downloadSites();

		}
	}

	/******************************************************************************
	 * Site List
	 ******************************************************************************/

	private void downloadSites() {

		// The list is read and the database closed straight away, before either the navigation or
		// the download starts.
		ArrayList<SiteData> siteData = SiteAccess.getSiteList(DatabaseManager.getInstance(this).openDatabase());
		DatabaseManager.getInstance(this).closeDatabase();

		// A null and an empty result both lead to the download; any cached row skips the network
		// entirely.
		if (siteData != null && siteData.size() > 0) {

			moveToSiteActivity();

		} else {

			// The parser is the request object; accountId from the logged-in user scopes it, and
			// this activity is passed as the listener that receives the callbacks.
			SiteParser method = new SiteParser(this);
			method.accountId = AppState.getInstance().loginData.accountId;

			WebServiceClientClass clientClass = new WebServiceClientClass();

			WebServiceTask task = new WebServiceTask(this, clientClass,
					TASK_DOWNLOAD_SITES, this);

			// Navigation happens later, in onTaskCompleted, under TASK_DOWNLOAD_SITES.
			task.execute(method);
		}
	}

	/******************************************************************************
	 * Link List
	 ******************************************************************************/

	private void downloadLinks() {

		// Same cache-or-download choice as downloadSites, for links.
		ArrayList<LinkData> linkData = LinkAccess.getLinkList(DatabaseManager.getInstance(this).openDatabase());
		DatabaseManager.getInstance(this).closeDatabase();

		if (linkData != null && linkData.size() > 0) {

			moveToLinkActivity();

		} else {

			LinksParser method = new LinksParser(this);
			method.accountId = AppState.getInstance().loginData.accountId;

			WebServiceClientClass clientClass = new WebServiceClientClass();

			WebServiceTask task = new WebServiceTask(this, clientClass,
					TASK_DOWNLOAD_LINKS, this);

			task.execute(method);
		}
	}

	/**
	 * finish() drops HomeActivity from the back stack; LinkListActivity's onBackPressed starts a
	 * fresh HomeActivity to return here.
	 */
	private void moveToLinkActivity() {

		Intent intent = new Intent(HomeActivity.this, LinkListActivity.class);
		startActivity(intent);
		setActivityEnterAnimation();
		finish();
	}

	private void moveToSiteActivity() {

		Intent intent = new Intent(HomeActivity.this, SiteListActivity.class);
		startActivity(intent);
		setActivityEnterAnimation();
		finish();
	}

	/******************************************************************************
	 * Coverage List
	 ******************************************************************************/

	private void downloadCoverageList() {

		// A null list would throw because only size is checked.
		SQLiteDatabase database = DatabaseManager.getInstance(this)
				.openDatabase();
		// Here the test is reversed from the other tiles: a size of zero or less downloads,
		// anything else navigates.
		List<MultiMapData> multiMapDataList = CoverageAccess
				.getCoverageList(database);
		DatabaseManager.getInstance(this).closeDatabase();
		if (multiMapDataList.size() <= 0) {
			CoverageParser method = new CoverageParser(this);
			method.accountId = AppState.getInstance().loginData.accountId;

			WebServiceClientClass clientClass = new WebServiceClientClass();

			WebServiceTask task = new WebServiceTask(this, clientClass,
					TASK_DOWNLOAD_COVERAGE_LIST, this);

			task.execute(method);
		} else {
			moveToCoverageList();
		}
	}

	/******************************************************************************
	 * Animation Functions
	 ******************************************************************************/

	private void setButtonAnimation() {

		// One Animation instance is shared by all four tiles, and its duration is forced to 800 ms
		// whatever the resource sets.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		animation.setDuration(800);

		findViewById(R.id.llMultiMap).startAnimation(animation);
		findViewById(R.id.llCoverages).startAnimation(animation);
		findViewById(R.id.llLinks).startAnimation(animation);
		findViewById(R.id.llSites).startAnimation(animation);
	}

	/**
	 * Clears any animation attached to the four tiles.
	 */
	private void removeButtonAnimation() {

		findViewById(R.id.llMultiMap).setAnimation(null);
		findViewById(R.id.llCoverages).setAnimation(null);
		findViewById(R.id.llLinks).setAnimation(null);
		findViewById(R.id.llSites).setAnimation(null);
	}

	/******************************************************************************
	 * Webservice call back methods
	 ******************************************************************************/

	@Override
	public String onDisplayMessage(int taskid) {
		// Task ids not listed below keep this default text.
		String msg = "Downloading..";

		if (taskid == TASK_DOWNLOAD_COVERAGE_LIST) {

			msg = getString(R.string.progress_coverage_downloading);

		} else if (taskid == TASK_DOWNLOAD_LINKS) {

			msg = getString(R.string.download_links);

		} else if (taskid == TASK_DOWNLOAD_SITES) {

			msg = getString(R.string.download_sites);

		}

		return msg;
	}

	/**
	 * A cancelled download leaves the user on the home screen with no navigation.
	 */
	@Override
	public void onTaskCancelled(int taskid) {

	}

	@Override
	public void onTaskCompleted(int taskid, WebServiceMethod method) {

		// The returned method is not inspected; for links, LinkListActivity reloads the rows from
		// the database itself and only fills its list if rows are there.
		if (taskid == TASK_DOWNLOAD_COVERAGE_LIST) {

			moveToCoverageList();

		} else if (taskid == TASK_DOWNLOAD_LINKS) {

			moveToLinkActivity();

		} else if (taskid == TASK_DOWNLOAD_SITES) {

			moveToSiteActivity();

		}

	}

	private void moveToCoverageList() {

		Intent intent = new Intent(HomeActivity.this, CoverageListActivity.class);
		startActivity(intent);
		setActivityEnterAnimation();
		finish();
	}
}
