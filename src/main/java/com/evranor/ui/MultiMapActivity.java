/*
 * Lists the stored multi-maps and opens the map view for the one the user picks. When that map's
 * bounds or overlay image are not stored locally, the screen first fetches them. A tap records the
 * choice in AppState.selectedMultiMapId, which the later callbacks read. The details callback
 * saves the location and then either downloads the overlay, opening the map when the download
 * finishes, or opens the map at once. Refresh re-downloads the list for the logged-in account and
 * rebuilds the adapter. Logout returns to the login screen, and Back goes to the home screen.
 */
package com.evranor.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evranor.DataAccess.MultiMapAccess;
import com.evranor.DataAccess.MultiMapCoverageAccess;
import com.evranor.adapter.MultiMapAdapter;
import com.evranor.common.AppState;
import com.evranor.data.LoginData;
import com.evranor.data.MultiMapData;
import com.evranor.manager.DatabaseManager;
import com.evranor.parser.MultiCoverageDetailsParser;
import com.evranor.parser.MultiCoverageParser;
import com.evranor.requests.WebServiceClientClass;
import com.evranor.requests.WebServiceMethod;
import com.evranor.task.DownloadImageTask;
import com.evranor.task.WebServiceTask;
import com.evranor.utils.DirectoryUtil;

import java.util.List;

public class MultiMapActivity extends MainActivity implements View.OnClickListener, WebServiceTask.WebServiceTaskListener, DownloadImageTask.DownloadCompletedListener{
	private static final int TASK_GET_MULTIMAP_DETAILS = 100;
	private static final int TASK_ID_DOWNLOAD_MULTI_COVERAGE = 101;
	/**
	 * Copied from AppState at start. It may be null, in which case the welcome text is not set.
	 */
	private LoginData loginData = null;
	private MultiMapAdapter multiMapAdapter;
	private ListView lvMultiMapList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setOrientation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_map);
		initialization();
	}

	private void initialization() {
		lvMultiMapList = (ListView) findViewById(R.id.lvMultiMaps);
		loginData = AppState.getInstance().loginData;
		// The list is read from the local database, so opening this screen makes no network call.
		setMultiMapList();
		if (loginData != null) {
			((TextView) findViewById(R.id.tvUserName)).setText("Welcome, "+loginData.fullName+"!");
		}
		findViewById(R.id.ivLogout).setOnClickListener(this);
		findViewById(R.id.btnRefresh).setOnClickListener(this);
		lvMultiMapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's row id is used as the multi-map id. It is kept in AppState because
				// the details and download callbacks read it from there.
				AppState.getInstance().selectedMultiMapId = id;
				MultiMapData data = MultiMapAccess.getMultiMapData(id, DatabaseManager.getInstance(getApplicationContext()).openDatabase());
				DatabaseManager.getInstance(getApplicationContext()).closeDatabase();
				String path = DirectoryUtil.getOverlayImagePath(MultiMapActivity.this, ""+AppState.getInstance().selectedMultiMapId);
				// Fetch location details unless the bounds and overlay image are already stored locally
				if (data.southLatitude == 0 || data.westLongitude == 0 || data.northLatitude == 0
						|| data.eastLongitude == 0 || !DirectoryUtil.isFileExists(path)) {
					// Any bound equal to 0 is treated as unset. For example, a map whose west
					// longitude is exactly 0 is fetched again on every tap, even when its image
					// file exists.
					MultiCoverageDetailsParser webMethod = new MultiCoverageDetailsParser(MultiMapActivity.this);
					// Reads the account from AppState, so a logged-in state must already be set.
					webMethod.accountId = AppState.getInstance().loginData.accountId;
					webMethod.multimapId = AppState.getInstance().selectedMultiMapId;
					WebServiceClientClass client = new WebServiceClientClass();
					WebServiceTask task = new WebServiceTask(MultiMapActivity.this, client, TASK_GET_MULTIMAP_DETAILS, MultiMapActivity.this);
					task.execute(webMethod);
				} else {
					// When the data is already stored, no request is made and the map opens
					// directly.
					moveToMapView();
				}
			}

		});
	}
	
	private void setMultiMapList() {
		// The adapter gets the list as read at this moment, and the database is closed right
		// after.
		multiMapAdapter = new MultiMapAdapter(this, MultiMapAccess.getMultiMapList(DatabaseManager.getInstance(this).openDatabase()));
		DatabaseManager.getInstance(this).closeDatabase();
		lvMultiMapList.setAdapter(multiMapAdapter);
	}

	@Override
	public void onClick(View v) {
		// Views are looked up again on each click and compared by identity.
		if(v == findViewById(R.id.ivLogout)) {
			logoutAndExit();
		}else if(v == findViewById(R.id.btnRefresh)) {
			downloadMultiMapData();
		}
	}
	
	private void downloadMultiMapData() {
		MultiCoverageParser webMethod = new MultiCoverageParser(this);
		// Like the details request, this takes the account from AppState rather than the loginData
		// field.
		webMethod.accountId = AppState.getInstance().loginData.accountId;
		WebServiceClientClass client = new WebServiceClientClass();
		WebServiceTask task = new WebServiceTask(this, client, TASK_ID_DOWNLOAD_MULTI_COVERAGE, this);
		task.execute(webMethod);
	}

	@Override
	public String onDisplayMessage(int taskid) {
		// Any other task id shows an empty message.
		return taskid == TASK_GET_MULTIMAP_DETAILS?"Getting MultiMap location details...":taskid == TASK_ID_DOWNLOAD_MULTI_COVERAGE? getString(R.string.progress_multi_maps):"";
	}

	@Override
	public void onTaskCompleted(int taskid, WebServiceMethod result) {
		if (taskid == TASK_GET_MULTIMAP_DETAILS) {
			// The location is saved under the selected id before any image download, so the map
			// view can find the bounds whichever branch follows.
			MultiMapAccess.updateMultiMapLocation(((MultiCoverageDetailsParser)result).locationData, AppState.getInstance().selectedMultiMapId, this);
			String url = ((MultiCoverageDetailsParser)result).overlayUrl;
			if (url != null && url.length() > 0) {
				// This activity is the context and the completion listener, so onDownloadFinished
				// runs when the image has been fetched.
				DownloadImageTask imageTask = new DownloadImageTask(this, this, 0);
				imageTask.execute(url);
			} else {
				// No overlay image: the map view opens without one.
				moveToMapView();
			}
		} else if (taskid == TASK_ID_DOWNLOAD_MULTI_COVERAGE) {
			List<MultiMapData> multiMapList = ((MultiCoverageParser)result).multiMapList;
			// Same replace rule as in LoginActivity: the list is rebuilt only from a non-empty
			// response, and otherwise the current rows stay on screen.
			if (multiMapList != null && multiMapList.size() > 0) {
				SQLiteDatabase mDatabase = DatabaseManager.getInstance(this).openDatabase();
				MultiMapAccess.delete(mDatabase);
				MultiMapCoverageAccess.deleteAll(mDatabase);
				for (MultiMapData data : multiMapList) {
					MultiMapAccess.insert(mDatabase, data);
				}
				DatabaseManager.getInstance(this).closeDatabase();
				setMultiMapList();
			}
		}
	}

	@Override
	public void onTaskCancelled(int taskid) {
		
	}

	@Override
	public void onDownloadFinished() {
		moveToMapView();
	}
	
	@Override
	public void onBackPressed() {
		// Back starts HomeActivity with the leave transition and finishes this screen instead of
		// using the default back behaviour.
		Intent intent = new Intent(MultiMapActivity.this, HomeActivity.class);
		startActivity(intent);
		setActivityLeaveAnimation();
		finish();
	}
}
