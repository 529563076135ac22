/*
 * Lists the user's saved sites from the local database, refreshes them from a web service, and
 * lets the user create a new site whose coordinates can be filled from GPS. Web calls run through
 * WebServiceTask and report back to onTaskCompleted by task id. A download re-reads the database
 * into the list, and a finished create closes the sliding form and starts a download. GPS tracking
 * waits for satellites on a background Runnable, then returns to the UI thread to fill the
 * coordinate fields or offer a retry. Tapping a site passes its name and coordinates to the map
 * screen and finishes this one.
 */
package com.evranor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatra.location.GPSManager;
import com.evranor.DataAccess.SiteAccess;
import com.evranor.adapter.SiteListAdapter;
import com.evranor.common.Alert;
import com.evranor.common.AppState;
import com.evranor.customview.SlidingLayer;
import com.evranor.data.LoginData;
import com.evranor.data.SiteData;
import com.evranor.manager.DatabaseManager;
import com.evranor.parser.CreateSiteParser;
import com.evranor.parser.SiteParser;
import com.evranor.requests.WebServiceClientClass;
import com.evranor.requests.WebServiceMethod;
import com.evranor.task.WebServiceTask;
import com.evranor.utils.GeneralUtils;

import java.util.ArrayList;

public class SiteListActivity extends MainActivity implements View.OnClickListener,WebServiceTask.WebServiceTaskListener{

	/**
	 * Task ids are passed to WebServiceTask and come back in onDisplayMessage and onTaskCompleted
	 * to tell the two requests apart, so they must stay distinct.
	 */
	private static final int TASK_DOWNLOAD_SITES=101;
	private static final int TASK_NEW_SITES=102;

	private ListView listView;
	private SiteListAdapter siteListAdapter;
	/**
	 * Logged-in user taken from AppState. initialization dereferences it and downloadSites sends
	 * its accountId, so AppState must hold login data before this screen starts.
	 */
	private LoginData loginData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setOrientation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_list);
		
		initialization();
		
	}

	private void initialization(){
		listView=(ListView)findViewById(R.id.lvSites);

		loginData=AppState.getInstance().loginData;

		// The list view must be looked up before this call, because setSiteList attaches the
		// adapter to it.
		setSiteList();

		((TextView)findViewById(R.id.tvUserName)).setText("Welcome, "+loginData.fullName+"!");

		findViewById(R.id.ivLogout).setOnClickListener(this);
		findViewById(R.id.btnRefresh).setOnClickListener(this);
		findViewById(R.id.btnCreate).setOnClickListener(this);
		findViewById(R.id.btnCreateSite).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);

		// The clicked position indexes the adapter, which moveToSiteMapActivity reads.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				moveToSiteMapActivity(position);
			}
		});
	}
	
	/**
	 * Reads the sites and closes the database straight after. If the result is null or empty no
	 * adapter is set, so any earlier adapter stays on screen and siteListAdapter may stay null.
	 */
	private void setSiteList(){
		ArrayList<SiteData> list=SiteAccess.getSiteList(DatabaseManager.getInstance(this).openDatabase());
		DatabaseManager.getInstance(this).closeDatabase();
		if(list !=null && list.size()>0){			
			siteListAdapter=new SiteListAdapter(this,list);
			listView.setAdapter(siteListAdapter);
		}		
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view by identity with each of the five views registered in
		// initialization, so each branch handles exactly one button.
		if(v == findViewById(R.id.ivLogout)){
			logoutAndExit();	
		}
		else if(v == findViewById(R.id.btnRefresh)){
			downloadSites();
		}
		else if(v == findViewById(R.id.btnCreate)){
			((SlidingLayer)findViewById(R.id.slidingLayer)).openLayer(true);
			// Opening the create form starts GPS tracking right away so the latitude and longitude
			// fields can be filled automatically.
			startTracking();
		}
		else if(v == findViewById(R.id.btnCreateSite)){
			createNewSite();	
		}
		else if(v == findViewById(R.id.btnCancel)){
			// Fields are cleared before the form slides shut, so the next open starts empty.
			clearEditText();
			((SlidingLayer)findViewById(R.id.slidingLayer)).closeLayer(true);
		}
	}
	
	private void clearEditText(){
		((EditText)findViewById(R.id.etName)).setText("");
		((EditText)findViewById(R.id.etLatitude)).setText("");
		((EditText)findViewById(R.id.etLongitude)).setText("");
		((EditText)findViewById(R.id.etHeight)).setText("");
	}

	/**
	 * The name is checked first, then both coordinates, so only the first missing field is
	 * reported. Height is optional and is sent as "0" when blank. Values are only trimmed, so
	 * coordinate text is sent as typed.
	 */
	private void createNewSite(){
		String siteName=((EditText)findViewById(R.id.etName)).getText().toString().trim();
		String siteHeight=((EditText)findViewById(R.id.etHeight)).getText().toString().trim();
		String siteLatitude=((EditText)findViewById(R.id.etLatitude)).getText().toString().trim();
		String siteLongitude=((EditText)findViewById(R.id.etLongitude)).getText().toString().trim();
		if(siteName.length() == 0){
			GeneralUtils.displayMessage(this,"Site name required");
		}
		else if(siteLatitude.length()==0 || siteLongitude.length()==0){
			GeneralUtils.displayMessage(this,"Geo location required.");
		}
		else{
			CreateSiteParser parser=new CreateSiteParser(this);
			parser.siteName=siteName;
			parser.latitude=siteLatitude;
			parser.longitude=siteLongitude;
			parser.accountId=AppState.getInstance().loginData.accountId;
			if(siteHeight.length()==0)
				parser.height="0";
			else parser.height=siteHeight;
			WebServiceClientClass clientClass=new WebServiceClientClass();
			WebServiceTask task=new WebServiceTask(this,clientClass,TASK_NEW_SITES,this);
			task.execute(parser);
			// The keyboard is hidden after the request has started.
			hideKeyBoard(findViewById(R.id.etName));
		}
	}

	private void downloadSites(){
		SiteParser method = new SiteParser(this);
		method.accountId=loginData.accountId;
		WebServiceClientClass clientClass=new WebServiceClientClass();
		WebServiceTask task=new WebServiceTask(this,clientClass,TASK_DOWNLOAD_SITES,this);
		task.execute(method);
	}
	
	/**
	 * Create has its own message. Any other id, including TASK_DOWNLOAD_SITES, falls through to
	 * the download text.
	 */
	@Override
	public String onDisplayMessage(int taskid) {
		if(taskid==TASK_NEW_SITES){
			return "Creating new site...";
		}
		return "Downloading sites...";
	}

	@Override
	public void onTaskCompleted(int taskid, WebServiceMethod method) {
		// After a download the list is rebuilt from the database rather than from the returned
		// method object.
		if(taskid==TASK_DOWNLOAD_SITES){
			setSiteList();
		}
		else if(taskid==TASK_NEW_SITES){
			((SlidingLayer)findViewById(R.id.slidingLayer)).closeLayer(false);
			downloadSites();
		}
	}

	@Override
	public void onTaskCancelled(int taskid) {
		
	}
	
	/**
	 * Reads the tapped item from the adapter and passes name, latitude and longitude under the
	 * keys SiteMapActivity reads. This activity finishes, and SiteMapActivity's back handler
	 * starts a new SiteListActivity.
	 */
	private void moveToSiteMapActivity(int position){
		Intent intent=new Intent(this,SiteMapActivity.class);
		intent.putExtra("site_name", siteListAdapter.getItem(position).siteName);
		intent.putExtra("latitude", siteListAdapter.getItem(position).siteLatitude);
		intent.putExtra("longitude", siteListAdapter.getItem(position).siteLongitude);
		startActivity(intent);
		setActivityEnterAnimation();
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling this opens HomeActivity explicitly, so back from the
		// list leads home.
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		setActivityLeaveAnimation();
		finish();
	}
	
	public void showSettingsAlert(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(SiteListActivity.this);
        alertDialog.setTitle("GPS is settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 1 is the one onActivityResult checks before restarting tracking.
                startActivityForResult(intent,1);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tracking restarts only for the settings request and only if GPS is now on. Returning
		// with GPS still off does nothing.
		if(requestCode==1 && isGpsEnabled()){
			startTracking();
		}
	}
	
	/**
	 * Shows the progress dialog and starts GPSManager listening on this activity. The wait then
	 * runs on a separate thread so the UI thread is not blocked.
	 */
	private void startTracking(){
		showGpsTrackingProgressDialog();
		startGpsListening();
		Thread thread=new Thread(trackingThread, "Satellite Tracking Thread");
		thread.start();
	}
	
	private void showGpsTrackingProgressDialog(){
		ProgressWindow.show(this, "Tracking Satellite..");
	}
	
	/**
	 * Besides stopping updates, this resets GPSManager's stored coordinates to 0 so a later read
	 * cannot pick up an old fix. onDestroy also calls it.
	 */
	private void stopGpsListening(){
		ProgressWindow.close();
		GPSManager.getInstance().stopListening();
		GPSManager.getInstance().setLatitude(0);
		GPSManager.getInstance().setLongitude(0);
	}
	
	private void startGpsListening(){
		showGpsTrackingProgressDialog();
		GPSManager.getInstance().startListening(this);
	}
	
	/**
	 * Retry restarts the whole tracking cycle. Cancel closes the form and clears its fields.
	 */
	private void showGpsNotFoundAlert(){
		Alert alert=new Alert(getString(R.string.app_name),getString(R.string.gps_not_found));
		alert.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startTracking();
			}
		});
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((SlidingLayer)findViewById(R.id.slidingLayer)).closeLayer(true);
				clearEditText();
			}
		});
		alert.show(this);
	}
	
	/**
	 * waitForSatellites is called here, off the UI thread. Both outcomes switch back with
	 * runOnUiThread because dialogs and EditTexts must be touched on the UI thread. On failure,
	 * listening stops before the alert. On success only the progress window closes and listening
	 * keeps running.
	 */
	private final Runnable trackingThread=new Runnable() {
		@Override
		public void run() {
			boolean result=waitForSatellites();
			if(!result){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopGpsListening();
						showGpsNotFoundAlert();
					}
				});
			}
			else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProgressWindow.close();
						setGeoLocation();
					}
				});
			}
		}
	};
	
	/**
	 * Copies GPSManager's current coordinates into the fields as double text through string
	 * concatenation, for example 12.5 becomes "12.5".
	 */
	protected void setGeoLocation(){
		((EditText)findViewById(R.id.etLatitude)).setText(GPSManager.getInstance().getLatitude()+"");
		((EditText)findViewById(R.id.etLongitude)).setText(GPSManager.getInstance().getLongitude()+"");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops GPS when the screen is destroyed so listening does not outlive the activity.
		stopGpsListening();
	}

}
