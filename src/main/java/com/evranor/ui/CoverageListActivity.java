/*
 * Lists the stored coverage entries for the logged-in user and opens the coverage map for a tapped
 * entry. If the entry's four bounds are all non-zero and its coverage overlay image is on disk,
 * the map opens at once. Otherwise a WebServiceTask fetches the details, the location is stored,
 * DownloadImageTask fetches the overlay, and onDownloadFinished opens the map. The refresh button
 * downloads the whole list, replaces the table rows and rebuilds the adapter. The two web calls
 * share one set of listener callbacks and are told apart by task id. The tapped id is also copied
 * into AppState, where the download task and the map screen read it.
 */
package com.evranor.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evranor.DataAccess.CoverageAccess;
import com.evranor.adapter.MultiMapAdapter;
import com.evranor.common.AppState;
import com.evranor.data.LoginData;
import com.evranor.data.MultiMapData;
import com.evranor.manager.DatabaseManager;
import com.evranor.parser.CoverageDetailsParser;
import com.evranor.parser.CoverageParser;
import com.evranor.requests.WebServiceClientClass;
import com.evranor.requests.WebServiceMethod;
import com.evranor.task.DownloadImageTask;
import com.evranor.task.WebServiceTask;
import com.evranor.utils.DirectoryUtil;

import java.util.List;

public class CoverageListActivity extends MainActivity implements View.OnClickListener,
        WebServiceTask.WebServiceTaskListener, DownloadImageTask.DownloadCompletedListener {
    /**
     * These ids route results in onDisplayMessage and onTaskCompleted, so they must stay distinct.
     */
    private static final int TASK_ID_DOWNLOAD_COVERAGE_LIST = 101;
    private static final int TASK_GET_MULTIMAP_DETAILS = 100;

    private ListView lvMultiMapList;
    private MultiMapAdapter multiMapAdapter;

    /**
     * onTaskCompleted uses this after the details call returns, so it must still hold the id of
     * the entry whose details were requested.
     */
    private long selectedMultiMapId = 0;
    private LoginData loginData = null;


    /** Inherited Methods */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setOrientation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_map);
        initialization();
    }

    private void initialization() {
        lvMultiMapList = (ListView) findViewById(R.id.lvMultiMaps);
        // fullName is dereferenced below, so login data must be set in AppState before this screen
        // is created.
        loginData = AppState.getInstance().loginData;

        // Needs lvMultiMapList assigned first, because setCoverageList sets its adapter.
        setCoverageList();

        TextView tvFullName = (TextView) findViewById(R.id.tvUserName);
        tvFullName.setText("Welcome, " + loginData.fullName + "!");
        findViewById(R.id.ivLogout).setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);

        lvMultiMapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long selectedId) {
                // The list's item id is used as the multi map id. The AppState copy is the one
                // DownloadImageTask and CoverageMapActivity read.
                selectedMultiMapId = selectedId;
                AppState.getInstance().selectedMultiMapId = selectedMultiMapId;
                SQLiteDatabase database = DatabaseManager.getInstance(getApplicationContext()).openDatabase();
                MultiMapData coverageData = CoverageAccess.getCoverageData(selectedId, database);
                String filePath = DirectoryUtil.getCoverageOverlayImagePath(CoverageListActivity.this, selectedMultiMapId
                        + "");
                DatabaseManager.getInstance(getApplicationContext()).closeDatabase();
                // reuse the stored overlay when bounds are known and the image is already on disk
                if (coverageData.southLatitude != 0.0 && coverageData.westLongitude != 0.0 && coverageData.northLatitude != 0.0
                        && coverageData.eastLongitude != 0.0 && DirectoryUtil.isFileExists(filePath)) {
                    Intent intent = new Intent(CoverageListActivity.this, CoverageMapActivity.class);
                    startActivity(intent);
                    // Finishing removes the list screen, which is why the map screen's back
                    // handler starts a new one.
                    finish();
                } else {
                    // Reached when any bound is exactly 0.0 or the file is missing. An entry with
                    // a real edge at longitude 0.0 also lands here, so its details are fetched on
                    // every tap.
                    CoverageDetailsParser parser = new CoverageDetailsParser(CoverageListActivity.this);
                    parser.accountId = loginData.accountId;
                    parser.multimapId = selectedMultiMapId;
                    final WebServiceClientClass client = new WebServiceClientClass();
                    WebServiceTask wsTask = new WebServiceTask(CoverageListActivity.this, client,
                            TASK_GET_MULTIMAP_DETAILS, CoverageListActivity.this);
                    wsTask.execute(parser);
                }
            }
        });
    }

    /**
     * Builds a new adapter from every stored row. It runs at creation and again after a refresh
     * has replaced the rows.
     */
    private void setCoverageList() {
        // load coverage data from database
        multiMapAdapter = new MultiMapAdapter(this, CoverageAccess.getCoverageList(DatabaseManager.getInstance(this)
                .openDatabase()));

        // close database connection
        DatabaseManager.getInstance(this).closeDatabase();
        lvMultiMapList.setAdapter(multiMapAdapter);
    }

    /** Listener Methods */
    @Override
    public void onClick(View view) {
        // Each click compares the clicked view by identity with a fresh findViewById lookup.
        if (view == findViewById(R.id.ivLogout)) {
            logoutAndExit();
        } else if (view == findViewById(R.id.btnRefresh)) {
            downloadMultiMapData();
        }
    }

    private void downloadMultiMapData() {
        CoverageParser parser = new CoverageParser(this);
        parser.accountId = loginData.accountId;
        final WebServiceClientClass client = new WebServiceClientClass();
        WebServiceTask wsTask = new WebServiceTask(CoverageListActivity.this, client,
                TASK_ID_DOWNLOAD_COVERAGE_LIST, CoverageListActivity.this);
        wsTask.execute(parser);
    }

    @Override
    public String onDisplayMessage(int taskId) {
        // An unknown id returns an empty message, and WebServiceTask shows no progress window for
        // an empty message.
        String message = "";
        if (taskId == TASK_GET_MULTIMAP_DETAILS) {
            message = "Getting coverage details...";
        } else if (taskId == TASK_ID_DOWNLOAD_COVERAGE_LIST) {
            message = getString(R.string.progress_multi_maps);
        }
        return message;
    }

    @Override
    public void onTaskCancelled(int taskId) {
    }

    @Override
    public void onTaskCompleted(int taskId, WebServiceMethod result) {
        // result is the same parser object passed to execute, because WebServiceTask returns its
        // input, so each cast matches the task id that created it.
        if (taskId == TASK_GET_MULTIMAP_DETAILS) {
            CoverageDetailsParser locationParser = (CoverageDetailsParser) result;
            CoverageAccess.updateCoverageLocation(locationParser.locationData, selectedMultiMapId,
                    CoverageListActivity.this);
            // With a null or empty URL the location is stored but the map never opens, since only
            // onDownloadFinished starts it.
            String overlayUrl = locationParser.overlayUrl;
            if (overlayUrl != null && overlayUrl.length() > 0) {
                // Type 1 writes to the coverage overlay path that the tap check and the map screen
                // read.
                DownloadImageTask downloadImageTask = new DownloadImageTask(this, this, 1);
                downloadImageTask.execute(overlayUrl);
            }
        } else if (taskId == TASK_ID_DOWNLOAD_COVERAGE_LIST) {
            List<MultiMapData> downloadedList = ((CoverageParser) result).multiMapList;
            // A null or empty list keeps the old rows. Otherwise every row is deleted and the
            // downloaded ones are inserted through one open connection.
            if (downloadedList != null && downloadedList.size() > 0) {
                SQLiteDatabase database = DatabaseManager.getInstance(CoverageListActivity.this).openDatabase();
                CoverageAccess.delete(database);
                for (MultiMapData d : downloadedList) {
                    CoverageAccess.insert(database, d);
                }
                DatabaseManager.getInstance(CoverageListActivity.this).closeDatabase();
                setCoverageList();
            }
        }
    }

    @Override
    public void onDownloadFinished() {
        // Called by DownloadImageTask only after the overlay has been stored.
        Intent intent = new Intent(this, CoverageMapActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onBackPressed() {
        DatabaseManager.getInstance(getApplicationContext()).closeDatabase();
        // Back goes to HomeActivity rather than to whatever screen came before.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        setActivityLeaveAnimation();
        finish();
    }
}
