/*
 * Lists links stored in the local database. The list loads once on creation, and the refresh
 * button re-downloads links through LinksParser and reloads them from the database when the task
 * completes. Tapping a row opens LinkDetails with that link's id and name and finishes this
 * screen. Back starts a new HomeActivity.
 */
package com.evranor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evranor.DataAccess.LinkAccess;
import com.evranor.adapter.LinkListAdapter;
import com.evranor.common.AppState;
import com.evranor.data.LinkData;
import com.evranor.data.LoginData;
import com.evranor.manager.DatabaseManager;
import com.evranor.parser.LinksParser;
import com.evranor.requests.WebServiceClientClass;
import com.evranor.requests.WebServiceMethod;
import com.evranor.task.WebServiceTask;

import java.util.ArrayList;

public class LinkListActivity extends MainActivity implements View.OnClickListener,
		WebServiceTask.WebServiceTaskListener {

	private static final int TASK_DOWNLOAD_LINKS = 101;

	private ListView listView;
	private LinkListAdapter linkListAdapter;
	/**
	 * Taken from AppState in initialization; downloadLinks reads accountId from it.
	 */
	private LoginData loginData;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setOrientation();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_list);
		initialization();
	}

	private void initialization() {

		listView = (ListView) findViewById(R.id.lvLinks);
		loginData = AppState.getInstance().loginData;

		// With no stored links no adapter is set, so there are no rows to tap and
		// moveToLinkDetailsActivity never meets a null adapter.
		setLinkList();

		TextView tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserName.setText("Welcome, " + loginData.fullName + "!");

		findViewById(R.id.ivLogout).setOnClickListener(this);
		findViewById(R.id.btnRefresh).setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				moveToLinkDetailsActivity(pos);
			}
		});
	}

	private void setLinkList() {

		ArrayList<LinkData> linkData = LinkAccess.getLinkList(DatabaseManager
				.getInstance(this).openDatabase());
		DatabaseManager.getInstance(this).closeDatabase();

		// An empty or null result keeps whatever adapter is already set, so a refresh returning no
		// rows leaves the old list on screen.
		if (linkData != null && linkData.size() > 0) {

			linkListAdapter = new LinkListAdapter(this, linkData);
			listView.setAdapter(linkListAdapter);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.link_list, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		// Views are looked up again on each click and compared by reference.
		if (v == findViewById(R.id.ivLogout)) {

			logoutAndExit();

		} else if (v == findViewById(R.id.btnRefresh)) {
			
			downloadLinks();
			
		}
	}

	private void downloadLinks() {

		LinksParser method = new LinksParser(this);
		method.accountId = loginData.accountId;

		WebServiceClientClass clientClass = new WebServiceClientClass();

		WebServiceTask task = new WebServiceTask(this, clientClass,
				TASK_DOWNLOAD_LINKS, this);

		task.execute(method);
	}

	/******************************************************************************
	 * Webservice call back methods
	 ******************************************************************************/

	@Override
	public String onDisplayMessage(int taskid) {
		return "Downloading links...";
	}

	@Override
	public void onTaskCancelled(int taskid) {

	}

	@Override
	public void onTaskCompleted(int taskid, WebServiceMethod method) {

		// Ignores taskid and method and rebuilds the adapter from the database, so the download
		// must have stored its rows there.
		setLinkList();

	}

	private void moveToLinkDetailsActivity(int position) {

		Intent intent = new Intent(LinkListActivity.this, LinkDetails.class);
		// getItemId returns a long, matching the getLongExtra that LinkDetails uses.
		intent.putExtra("link_id", linkListAdapter.getItemId(position));
		intent.putExtra("link_name", linkListAdapter.getItem(position).linkName);
		startActivity(intent);
		setActivityEnterAnimation();
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Opens a fresh HomeActivity, because HomeActivity finished itself before opening this
		// screen.
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		setActivityLeaveAnimation();
		finish();
	}
}
