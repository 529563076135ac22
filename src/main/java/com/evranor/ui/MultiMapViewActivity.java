/*
 * Shows the multi map chosen in AppState as an image overlay on a Google map, with a left drawer
 * of toggles for tower coverage, GPS tracking, multi link analysis, settings, path analysis and an
 * optional EUS form, plus an augmented reality camera view. Tower rows are read from the local
 * database into towerList, which feeds both the map markers and the ARData markers. Static mode
 * flags record which toggle is active, and resetAllMode clears them before most drawer actions.
 * Location fixes come in through onLocationUpdate and go either to the map and the multi link
 * analysis or, once, to the link path web request. That request is then followed by delayed polls
 * of a result service until data arrives or the retries run out.
 */
package com.evranor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.taldatra.location.GPSListener;
import com.taldatra.location.GPSManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.evranor.DataAccess.MultiMapAccess;
import com.evranor.DataAccess.MultiMapCoverageAccess;
import com.evranor.adapter.NavDrawerItem;
import com.evranor.adapter.NavDrawerListAdapter;
import com.evranor.camera.CameraSurface;
import com.evranor.common.Alert;
import com.evranor.common.AppState;
import com.evranor.common.PreferenceHelper;
import com.evranor.data.ARData;
import com.evranor.data.GlobalData;
import com.evranor.data.LinkPathData;
import com.evranor.data.LocalDataSource;
import com.evranor.data.MultiMapCoverageData;
import com.evranor.data.MultiMapData;
import com.evranor.manager.DatabaseManager;
import com.evranor.parser.CreateLinkPathParser;
import com.evranor.parser.GetLinkPathParser;
import com.evranor.requests.WebServiceClientClass;
import com.evranor.requests.WebServiceMethod;
import com.evranor.task.WebServiceTask;
import com.evranor.task.WebServiceTask.WebServiceTaskListener;
import com.evranor.utils.DirectoryUtil;
import com.evranor.utils.GeneralUtils;
import com.evranor.widget.AugmentedView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MultiMapViewActivity extends MainActivity implements OnClickListener,GPSListener,
OnTouchListener,WebServiceTaskListener{
	/**
	 * The drawer labels below are also the toggle state: selectItem compares the current title of
	 * an entry with these strings to decide whether it is turning a mode on or off.
	 */
	private static final String SETTINGS = "Settings";
	private static final String EUS = "EUS FORM";
	private static final String START_MULTI_LINK_ANALYSIS = "Start Multi Link";
	private static final String STOP_MULTI_LINK_ANALYSIS = "Stop Multi Link";
	private static final String SHOW_GPS = "Show GPS";
	private static final String HIDE_GPS = "Hide GPS";
	private static final String SHOW_COVERAGES = "Show Coverages";
	private static final String HIDE_COVERAGES = "Hide Coverages";
	private static final String PATH_ANALYSIS = "Path Analysis";
	private static final String TAG_MILES = "Miles";
	private static final String TAG_KILOMETERS = "Km";
	/**
	 * TAG_UNIT is the preference key under which the chosen unit is stored, so the key and the
	 * default value are the same string "Miles".
	 */
	private static final String TAG_UNIT = TAG_MILES;
	/**
	 * Miles per metre, so 1609.34 m times this factor gives about 1.00 mile.
	 */
	private static final double MILE_FACTOR = 0.000621371;
	
	/**
	 * Obtained from the map fragment in initialization and used for every overlay, marker,
	 * polyline and camera move.
	 */
	private GoogleMap map;
	private ListView mDrawerList;
	private Spinner spinnerMapType;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	private Marker currentPosMarker = null;
	/**
	 * Map markers added by drawTowers, kept so hideTowerMarkers can remove them; the ARData
	 * markers are not tracked here.
	 */
	private ArrayList<Marker> markerList=new ArrayList<Marker>();
	/**
	 * Order must match the POSITION_ constants, since initializeNavigationList builds the drawer
	 * by index and selectItem switches on the clicked position.
	 */
	private String[] mDrawerTitles =new String[] {SHOW_COVERAGES, SHOW_GPS, START_MULTI_LINK_ANALYSIS, SETTINGS, PATH_ANALYSIS, EUS};	
	private MultiMapData multiMapData;
	private LatLng multiMappinLocation;
	private DrawerLayout mDrawerLayout;
	private IconGenerator iconFactory;
	private boolean isAnimatedToCurrentLocation=false;
	private boolean isAnalyzedForMultiLink=false; 
	/**
	 * Created lazily by removeMultiLinkLine, which runs before any add, so showGpsLocationOnMap
	 * can add to it without a null check.
	 */
	private ArrayList<Polyline> lineList = null;
	/**
	 * Cached tower rows; drawTowers loads them only while empty, and the multi link analysis sorts
	 * this list in place by distance and sets isInMultiLink on its entries.
	 */
	private ArrayList<MultiMapCoverageData> towerList = new ArrayList<MultiMapCoverageData>();
	private int towerSize;
	private Switch switchButton;
	private LocalDataSource localData;
	private LocationManager locationManager;
	/**
	 * Counts extra result polls for one link path request; onTaskCompleted stops after seven
	 * retries.
	 */
	private int webserviceCallCount=0;
	private Camera mCamera;
	private ImageView ivCamera;
	
	/**
	 * Values match the item order of the map type spinner, whose selected position is passed
	 * straight to setMapType.
	 */
	private static final int MAP_TYPE_NORMAL = 0;
	private static final int MAP_TYPE_HYBRID = MAP_TYPE_NORMAL+1;
	private static final int MAP_TYPE_TERRAIN = MAP_TYPE_NORMAL+2;
	private static final int MAP_TYPE_SATELLITE = MAP_TYPE_NORMAL+3;
	private static final int POSITION_SHOW_COVERAGE = 0;
	private static final int POSITION_SHOW_GPS = 1;
	private static final int POSITION_START_MULTI_LINK = 2;
	private static final int POSITION_SETTINGS = 3;
	private static final int POSITION_PATH_ANALYSIS = 4;
	private static final int POSITION_EUS = 5;
	/**
	 * Delay in milliseconds before each retry poll of the link path result, after the first
	 * one-minute wait.
	 */
	private static final int CHANGED_GET_LINK_PATH_WAITING_MILLI = 25000;
	private static final int DEFAULT_GET_LINK_PATH_WAITING_MILLI = 60000;
	private static final int TASK_ID_LINK_PATH_REQUEST = 100;
	private static final int TASK_ID_LINK_PATH_RESULT = 101;
	
	private static final int ADJACENT_TOWER_COUNT_FOR_MULTI_LINK = 6;
	/**
	 * These static flags hold the active mode across calls and across instances of this class;
	 * resetAllMode clears them, except AR mode while the AR view is visible.
	 */
	public static boolean isInShowCoverage = false;
	public static boolean isInMultiLinkMode = false;
	public static boolean isInARMode = false;
	public static boolean isInGpsMode = false;
	public static boolean isInLinkPathMode = false;
	private String requestIds;
	public static boolean isInEusMode=false;
	/**
	 * Two decimals with no forced leading digit, so 0.5 is formatted as ".50" and 1.609 as "1.61".
	 */
	private static DecimalFormat df = new DecimalFormat("#.00");
	private static final String TAG = "AugmentedReality";
	protected static WakeLock wakeLock = null;
	protected static CameraSurface camScreen = null;
	
	protected static AugmentedView augmentedView = null;
	public static boolean portrait = false;
	public static boolean useCollisionDetection = true;
	public static boolean showRadar = false;
	public static boolean showZoomBar = false;
	private static View compassView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_map_view);		
		initialization();
	}
	
	/**
	 * Reads the multi map row for the selected id and ends the activity at once if there is none.
	 * The overlay bounds are built from the row's south-west and north-east corners, and their
	 * centre becomes the pin that the camera returns to at zoom 9. A missing overlay image only
	 * shows a message; the rest of the screen is still set up.
	 */
	private void initialization() {
		PreferenceHelper.initialise(this);
		SQLiteDatabase db=DatabaseManager.getInstance(this).openDatabase();
		multiMapData = MultiMapAccess.getMultiMapData(AppState.getInstance().selectedMultiMapId, db);
		// The database is closed straight after the single query, before the null check.
		DatabaseManager.getInstance(this).closeDatabase();
		if(multiMapData == null) {
			finish();
			return;
		}
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                .getMap();
		LatLngBounds bounds=new LatLngBounds(new LatLng(multiMapData.southLatitude, multiMapData.westLongitude)  ,
													new LatLng(multiMapData.northLatitude, multiMapData.eastLongitude));
		multiMappinLocation = new LatLng(bounds.getCenter().latitude,bounds.getCenter().longitude);
		try{
			// The overlay image path is keyed by the multi map id as a string, and the image is
			// stretched to fill the stored bounds.
			GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
			 .image(BitmapDescriptorFactory.fromPath(DirectoryUtil.getOverlayImagePath(this, ""+AppState.getInstance().selectedMultiMapId)))
			 .positionFromBounds(bounds);
		map.addGroundOverlay(overlayOptions);		
		}catch(Exception er){
			GeneralUtils.displayMessage(this, "Failed to load overlay image");
			er.printStackTrace();
		}
		animateMapCamera(multiMappinLocation, 9);		
		initializeNavigationList();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// The drawer adapter is created here; later toggles replace it through
		// setNavigationDrawerList.
		setNavigationDrawerList(0);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		GPSManager.getInstance().setGPSCallback(this);				
		spinnerMapType = (Spinner) findViewById(R.id.spinnerMapTYype);
		spinnerMapType.setSelection(MAP_TYPE_NORMAL);
		spinnerMapType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					setMapType(position);
				} catch (Exception er) {
					er.printStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.ivDrawer).setOnClickListener(this);
		iconFactory = new IconGenerator(this);
		iconFactory.setStyle(IconGenerator.STYLE_BLUE);
				// The unit switch reads checked as miles and unchecked as kilometres;
				// switchListener saves each change.
				switchButton = (Switch)findViewById(R.id.switchView);
		switchButton.setTextOn(TAG_MILES);
		switchButton.setTextOff(TAG_KILOMETERS);
		switchButton.setOnCheckedChangeListener(switchListener);
		
		((Switch)findViewById(R.id.switchCameraView)).setOnCheckedChangeListener(switchListener);
		((Switch)findViewById(R.id.switchRadar)).setOnCheckedChangeListener(switchListener);
		if (showRadar) {
			((Switch)findViewById(R.id.switchRadar)).setChecked(true);
		}
		// A saved unit other than Km, including an empty one that getSavedDistanceUnit turns into
		// Miles, leaves the switch checked.
		if (getSavedDistanceUnit().equalsIgnoreCase(TAG_KILOMETERS)) {
			switchButton.setChecked(false);			
		}else {
			switchButton.setChecked(true);
		}

		// The camera is opened here once and kept in mCamera; addCamera reopens it only after
		// removeCamera has cleared it.
		mCamera = getCameraInstance();
		
		// Full wake lock that onResume acquires and onPause releases, keeping the screen on while
		// this screen is in front.
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

		augmentedView = (AugmentedView) findViewById(R.id.aV);
		augmentedView.setOnTouchListener(this);
		compassView = findViewById(R.id.compass);

		localData = new LocalDataSource(this.getResources());
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		ivCamera = (ImageView)findViewById(R.id.ivCamera);
		ivCamera.setOnClickListener(this);
		
		// Devices without a camera feature never see the AR toggle icon.
		if (!isCameraAvailable()) {
			findViewById(R.id.ivCamera).setVisibility(View.GONE);
		}
		
		
		
	}
	
	/**
	 * return a {@link Camera} instance
	 * 
	 * @return camera
	 */
	public static Camera getCameraInstance() {
		// Camera.open throws when the camera is in use or not available; the exception is
		// swallowed, so callers get null instead.
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}
	
	/**
	 * Puts a CameraSurface for mCamera into the preview frame and loads the towers into ARData so
	 * the AR view has markers to draw.
	 */
	private void addCamera() {
		if (mCamera == null)
			mCamera = getCameraInstance();
		camScreen = new CameraSurface(this, mCamera);
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(camScreen);		
		addMarkerToARData();
	}
	
	/**
	 * Does nothing before addCamera has run. Releasing goes through the surface, and mCamera is
	 * cleared so the next addCamera opens a new instance.
	 */
	private void removeCamera() {
		if(camScreen!=null){
			((FrameLayout) findViewById(R.id.camera_preview)).removeView(camScreen);
			camScreen.releaseCamera();	
			mCamera = null;
		}		
	}	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	/**
	 * The wake lock is held only while this screen is in front; AR mode, kept in a static flag,
	 * rebuilds the camera preview when coming back.
	 */
	public void onResume() {
		super.onResume();
		wakeLock.acquire();
		
		if(isInARMode)
		addCamera();
	}
	/**
	 * Releases what onResume took, so the camera is free for other apps while paused.
	 */
	public void onPause() {
		super.onPause();
		wakeLock.release();
		
		if(isInARMode)
		 removeCamera();
	}
	
	/**
	 * Builds a fresh list with every toggle at its default label; the EUS entry is added last, at
	 * position 5, only when isEnabledForEus equals 1.
	 */
	private void initializeNavigationList() {
		navDrawerItems = new ArrayList<NavDrawerItem>();
		navDrawerItems.add(new NavDrawerItem(mDrawerTitles[0]));
		navDrawerItems.add(new NavDrawerItem(mDrawerTitles[1]));
		navDrawerItems.add(new NavDrawerItem(mDrawerTitles[2]));
		navDrawerItems.add(new NavDrawerItem(mDrawerTitles[3]));
		navDrawerItems.add(new NavDrawerItem(mDrawerTitles[4]));
		if (multiMapData.isEnabledForEus == 1)
			navDrawerItems.add(new NavDrawerItem(mDrawerTitles[5]));
	}
	/**
	 * A new adapter is made on every call, so changes to navDrawerItems appear only after this
	 * runs.
	 */
	private void setNavigationDrawerList(int position) {
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setSelection(position);
	}
	/**
	 * change map type
	 * @param tag value to identify how map should be updated
	 */
	private void setMapType(int tag) {
		// A spinner position outside 0 to 3 falls back to the normal map type.
		switch (tag) {
		case MAP_TYPE_NORMAL:
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;			
		case MAP_TYPE_HYBRID:
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		case MAP_TYPE_TERRAIN:
			map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			break;
		case MAP_TYPE_SATELLITE:
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		default:
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		}
	}
	
	
	/**
	 * animate map camera to pin
	 * @param pinLocation pin default location
	 * @param zoomLevel - zoom level
	 */
	private void animateMapCamera(LatLng pinLocation, float zoomLevel) {
		// Exceptions from the camera move are printed and ignored, so a failed animation leaves
		// the map where it was.
		try {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(pinLocation,
					zoomLevel));			
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens MultiMapActivity and closes this one, not just returning to the
		// previous screen.
		Intent intent=new Intent(this, MultiMapActivity.class);
		startActivity(intent);
		setActivityLeaveAnimation();
		finish();
	}
	
	/**
	 * Redraws all tower markers from the cached list after removing the old ones. In multi link
	 * mode each flagged tower gets a labelled blue icon with its name and its distance from the
	 * GPS position held by GPSManager; the other towers get default pins. Every tower is also
	 * added to ARData with its list position as the index.
	 */
	private void drawTowers() {
		if(towerList.size()<=0)getTowerList();
		hideTowerMarkers();
		if (towerList != null && towerList.size() > 0) {
			 int index=0;
			for (MultiMapCoverageData multiMapCoverageData : towerList) {
				Marker marker;
				if (isInMultiLinkMode && multiMapCoverageData.isInMultiLink) {
					LatLng cur = new LatLng(GPSManager.getInstance().getLatitude(), GPSManager.getInstance().getLongitude());
					LatLng mark = new LatLng(multiMapCoverageData.coverageLatitude, multiMapCoverageData.coverageLongitude);
					// Distance in metres formatted in the saved unit, for example 1609.34 m gives
					// "1.00 miles" or "1.61 km".
					String distance = convertDistanceToUnit(SphericalUtil.computeDistanceBetween(cur, mark));
					
					MarkerOptions markerOptions = new MarkerOptions()
							.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(multiMapCoverageData.coverageName + "\n" + distance)))
							.title(multiMapCoverageData.coverageName)
							.position(
									new LatLng(multiMapCoverageData.coverageLatitude,
											multiMapCoverageData.coverageLongitude))
							.anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
					marker= map.addMarker(markerOptions);
					ARData.addMarkers(localData.getMarkers(multiMapCoverageData.coverageName, multiMapCoverageData.coverageLatitude, multiMapCoverageData.coverageLongitude
							, 0, Color.RED, index,false));
				}else{
					 marker = map.addMarker(new MarkerOptions()
						.position(
								new LatLng(multiMapCoverageData.coverageLatitude,
										multiMapCoverageData.coverageLongitude))
						.title(multiMapCoverageData.coverageName) );
				 ARData.addMarkers(localData.getMarkers(multiMapCoverageData.coverageName, multiMapCoverageData.coverageLatitude, multiMapCoverageData.coverageLongitude
							, 0, Color.RED, index,false));
				}
				index++;
				markerList.add(marker);
			}
			// postInvalidate can be called off the UI thread and schedules a redraw of the AR view
			// with the new markers.
			augmentedView.postInvalidate();
		}
	}
	
	/**
	 * Unlike drawTowers, this always reloads the towers from the database, replacing towerList,
	 * and feeds them only to ARData, not to the map.
	 */
	private void addMarkerToARData() {
		getTowerList();
		if (towerList != null && towerList.size() > 0) {
			int index=0;
			for (MultiMapCoverageData multiMapCoverageData : towerList) {
				 ARData.addMarkers(localData.getMarkers(multiMapCoverageData.coverageName, multiMapCoverageData.coverageLatitude, multiMapCoverageData.coverageLongitude
							, 0, Color.RED, index,false));
				 
				 index++;
			}
		}
	}
	
	/**
	 * Loads every tower of the selected multi map; the database is opened and closed around this
	 * one query.
	 */
	private void getTowerList() {
		SQLiteDatabase db=DatabaseManager.getInstance(this).openDatabase();
		towerList = MultiMapCoverageAccess.getAllTowers(AppState.getInstance().selectedMultiMapId,db);
		DatabaseManager.getInstance(this).closeDatabase();
	}
	
	/**
	 * Removes only the map markers; markers already in ARData stay.
	 */
	private void hideTowerMarkers() {
		if(markerList!=null &&markerList.size()>0){
			for(Marker marker:markerList){
				marker.remove();
			}
			markerList.clear();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The drawer icon opens the left drawer, and the camera icon toggles AR mode on and off.
		if(v == findViewById(R.id.ivDrawer)){
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}else if(v == ivCamera){
			// Leaving AR mode hides the preview, AR view and compass, brings back the map type
			// spinner and frees the camera.
			if(isInARMode){
				isInARMode=false;
				ivCamera.setBackgroundResource(R.drawable.camera_icon);
				findViewById(R.id.camera_preview).setVisibility(View.GONE);
			    augmentedView.setVisibility(View.GONE);
				findViewById(R.id.compassViewParent).setVisibility(View.GONE);
				spinnerMapType.setVisibility(View.VISIBLE);
				removeCamera();
			}else{
				// Entering AR mode shows the camera preview, AR overlay and compass, and hides the
				// map type spinner.
				isInARMode = true;
				ivCamera.setBackgroundResource(R.drawable.map_icon);
				findViewById(R.id.camera_preview).setVisibility(View.VISIBLE);
				augmentedView.setVisibility(View.VISIBLE);
				findViewById(R.id.compassViewParent).setVisibility(View.VISIBLE);
				spinnerMapType.setVisibility(View.GONE);
				 addCamera();
			}
		}
	}

	/**
	 * Forwards drawer clicks to selectItem with the clicked position.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}
	
	/**
	 * Drawer positions follow mDrawerTitles; the EUS entry at position 5 exists only when the
	 * multi map is enabled for EUS. Each toggle rebuilds the list from scratch and then swaps in
	 * the opposite title, so only one toggle shows its active label at a time.
	 */
	private void selectItem(int position) {
		// Coverage toggle: any other mode is stopped first and the map goes back to the multi map
		// centre.
		if(position == 0){
			resetAllMode();
			stopGpsListening();
			animateMapCamera(multiMappinLocation, 9);
			// Turning coverage on rebuilds the drawer so every other toggle shows its default
			// label, then shows Hide Coverages.
			if(navDrawerItems.get(0).getTitle().equalsIgnoreCase(SHOW_COVERAGES)){
				isInShowCoverage=true;
				drawTowers();
				resetMultiLink();
				initializeNavigationList();
				navDrawerItems.remove(0);

				navDrawerItems.add(0, new NavDrawerItem(HIDE_COVERAGES));
				setNavigationDrawerList(position);
				mDrawerList.setItemChecked(position, true);
			}else{
				isInShowCoverage=false;
				hideTowerMarkers();
				navDrawerItems.remove(0);
				navDrawerItems.add(0, new NavDrawerItem(SHOW_COVERAGES));
				setNavigationDrawerList(position);
			}
		}else if(position == 1){
			resetAllMode();
			// The GPS toggle cannot be turned on while the AR view is active; this return also
			// skips closing the drawer at the end of the method.
			if(navDrawerItems.get(1).getTitle().equalsIgnoreCase(SHOW_GPS)){
				if(isInARMode){
					return;
				}
				// Cleared so the first fix of this GPS session moves the camera to the user once.
				isAnimatedToCurrentLocation=false;
				isInGpsMode = true;
				resetMultiLink();
				initializeNavigationList();
				navDrawerItems.remove(1);
				navDrawerItems.add(1, new NavDrawerItem(HIDE_GPS));
				setNavigationDrawerList(position);
				mDrawerList.setItemChecked(position, true);
				// Without GPS enabled the settings dialog is shown; onActivityResult starts
				// tracking if GPS is on when the user comes back.
				if (isGpsEnabled()) {
					startTracking();
				}else{
					showSettingsAlert();
				}
			}else{
				resetNavigationListForGps(position);
			}
		}else if(position == 2){
			resetAllMode();
			// Multi link start: the analysis itself runs in showGpsLocationOnMap once a fix
			// arrives.
			if(navDrawerItems.get(position).getTitle().equalsIgnoreCase(START_MULTI_LINK_ANALYSIS)){
				initializeNavigationList();
				navDrawerItems.remove(position);
				navDrawerItems.add(position, new NavDrawerItem(STOP_MULTI_LINK_ANALYSIS));
				setNavigationDrawerList(position);
				mDrawerList.setItemChecked(position, true);
				
				if (isGpsEnabled()) {
					startMultiLink();
				}else{
					showSettingsAlert();
				}
				
			}else{
				resetNavigationListForMultiLink(position);
			}
		}else if(position == 3){
			// The settings entry only opens the right-hand layer and leaves the current mode
			// unchanged.
			mDrawerLayout.openDrawer(findViewById(R.id.layerRight));
		}else if(position == 4){
			resetAllMode();
			startPathAnalysis();
		}else if(position == 5){
			resetAllMode();
			startEusForm();
		}
		mDrawerLayout.closeDrawer(mDrawerList);
	}
	
	/**
	 * Sets the EUS flag, opens the EUS form and closes this screen.
	 */
	private void startEusForm() {
		isInEusMode=true;
		Intent nIntent=new Intent(this,EusFormActivity.class);
		startActivity(nIntent);
		finish();
	}

	/**
	 * The link path flag makes the next location fix go to the web request instead of the map.
	 */
	private void startPathAnalysis() {
		isInLinkPathMode=true;
		startTracking();
	}

	/**
	 * resetMultiLink clears multi link mode first, so drawTowers then draws every tower with a
	 * plain pin, and the entry shows Start again.
	 */
	private void resetNavigationListForMultiLink(int position) {
		resetMultiLink();
		drawTowers();
		navDrawerItems.remove(position);
		navDrawerItems.add(position, new NavDrawerItem(START_MULTI_LINK_ANALYSIS));
		setNavigationDrawerList(position);
	}
	
	/**
	 * Always resets entry 1 to Show GPS, whatever position was clicked.
	 */
	private void resetNavigationListForGps(int position) {
		if(currentPosMarker !=null){
			currentPosMarker.remove();
		}
		animateMapCamera(multiMappinLocation, 9);
		stopGpsListening();
		navDrawerItems.remove(1);
		navDrawerItems.add(1, new NavDrawerItem(SHOW_GPS));
		setNavigationDrawerList(position);
	}
	
	/**
	 * Has no effect outside multi link mode; otherwise it clears both multi link flags and removes
	 * the drawn lines.
	 */
	private void resetMultiLink() {
		if(isInMultiLinkMode){
			isInMultiLinkMode = false;
			isAnalyzedForMultiLink = false;
			removeMultiLinkLine();
		}
	}
	
	/**
	 * show gps location on map
	 * @param location user location
	 */
	private void showGpsLocationOnMap(Location location) {
		// Only one green marker for the user's position is kept; the previous one is removed on
		// each fix.
		if (currentPosMarker != null) {
			currentPosMarker.remove();
		}
		LatLng currentLatLong = new LatLng(location.getLatitude(), location.getLongitude());
		currentPosMarker = map.addMarker(new MarkerOptions()
														.position(currentLatLong)
														.icon(BitmapDescriptorFactory
																.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
		if(!isAnimatedToCurrentLocation){
			isAnimatedToCurrentLocation=true;
			animateMapCamera(new LatLng(location.getLatitude(), location.getLongitude()), 9);
		}
		if(isInMultiLinkMode){
			if(towerList.size()<=0)getTowerList();
			// The analysis runs once per multi link session; later fixes only redraw the markers
			// and lines with the distances already ranked, until resetMultiLink or resetAllMode
			// clears isAnalyzedForMultiLink.
			if(!isAnalyzedForMultiLink){
				animateMapCamera(currentLatLong,10);
				isAnalyzedForMultiLink=true;
				towerSize = towerList.size();
				int index=0;
				for (MultiMapCoverageData multiMapCoverageData : towerList) {
					LatLng tower=new LatLng(multiMapCoverageData.coverageLatitude,
														multiMapCoverageData.coverageLongitude);
					// Distance in metres from this fix to the tower, stored on the tower for
					// sorting and for the Collections.sort comparator.
					towerList.get(index).distanceFromCurrentLocation = SphericalUtil.computeDistanceBetween(currentLatLong,tower);
					
					towerList.get(index).isInMultiLink=false;
					// With fewer than six towers every tower is in the link and no sorting is
					// needed.
					if(towerSize < ADJACENT_TOWER_COUNT_FOR_MULTI_LINK){
						towerList.get(index).isInMultiLink=true;
						
					}
					index++;
				}
				if(towerSize>ADJACENT_TOWER_COUNT_FOR_MULTI_LINK-1)
				Collections.sort(towerList, new Comparator<MultiMapCoverageData>() {
					@Override
					public int compare(MultiMapCoverageData lhs,MultiMapCoverageData rhs) {
						return lhs.distanceFromCurrentLocation>rhs.distanceFromCurrentLocation?1
								:lhs.distanceFromCurrentLocation<rhs.distanceFromCurrentLocation?-1:0;
					}
				});
				// Flags positions 0 to 5 of the sorted list, the six nearest towers; the loop above
				// cleared the flags of an earlier analysis.
				if(towerSize>ADJACENT_TOWER_COUNT_FOR_MULTI_LINK-1){
					int pos=0;
					for (MultiMapCoverageData multiMapCoverageData : towerList) {
					 if(pos <=ADJACENT_TOWER_COUNT_FOR_MULTI_LINK-1)
							towerList.get(pos).isInMultiLink = true;
					 pos++;
					}
				}
				
			}
			// Redraws the markers so flagged towers show their labelled distance from the current
			// position.
			drawTowers();
			removeMultiLinkLine();
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.width(5);
			polylineOptions.color(Color.RED);
			
			// Each flagged tower adds itself and then the user's position, so the one polyline
			// goes tower, user, tower, user and draws a spoke from the user to every flagged
			// tower.
			for (MultiMapCoverageData multiMapCoverageData : towerList) {
				if (multiMapCoverageData.isInMultiLink) {
					polylineOptions.add(new LatLng(multiMapCoverageData.coverageLatitude, multiMapCoverageData.coverageLongitude));
					polylineOptions.add(new LatLng(location.getLatitude(), location.getLongitude()));
				}
			}
			// lineList exists at this point because removeMultiLinkLine creates it when it is
			// null.
			lineList.add(map.addPolyline(polylineOptions));
		}
	}	
	
	/**
	 * Creates the list on first use; otherwise removes every stored line from the map.
	 */
	private void removeMultiLinkLine() {
		if(lineList ==null)lineList = new ArrayList<Polyline>();
		else if(lineList.size()>0){
			for(Polyline line:lineList){
				line.remove();
			}
		}
	}
	
	 private void showGpsNotFoundAlert(){
		  
		    // Shown when no satellites were found. Retry starts tracking again; Cancel restores
		    // the default labels for coverage and for the active GPS or multi link toggle and
		    // stops listening.
		    Alert alert = new Alert(getString(R.string.app_name), getString(R.string.gps_not_found));
		    alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog,int which) {
		                     startTracking();
		              }
		        });
		    
		    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {		        	
		        	navDrawerItems.remove(0);
					navDrawerItems.add(0, new NavDrawerItem(SHOW_COVERAGES));
		        	stopGpsListening();	
		        	if(isInGpsMode)resetNavigationListForGps(1);
		        	else if(isInMultiLinkMode)resetNavigationListForMultiLink(2);
		        }
		    });
		    
		    alert.show(this);
		     
		   }
	
	
	/**
	 * Runs on its own thread because it waits for waitForSatellites to return. On failure the stop
	 * and alert are posted to the UI thread, since dialogs must be shown there; on success only
	 * the progress window is closed.
	 */
	private final Runnable trackingThread = new Runnable() {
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
			} else {
				ProgressWindow.close();
			}
		}
	};
	
	/**
	 * GPS callback. In AR mode the fix also goes to the single-argument onLocationUpdate. In link
	 * path mode the fix is sent to the server instead of being drawn on the map.
	 */
	public void onLocationUpdate(Location location,int value) {
		if(isInARMode)
    		onLocationUpdate(location);
    	
    	if(isInLinkPathMode){
    		callGetLinkPathRequestService(location);
    	}else{
    		showGpsLocationOnMap(location);
    	}    	
	}
	
	/**
	 * Sends the position and the multi map id to the link path service under task id 100; the
	 * request id comes back in onTaskCompleted. The flag is cleared so only one request is made
	 * per path analysis, and later fixes go to the map.
	 */
	private void callGetLinkPathRequestService(Location location) {
		CreateLinkPathParser parser=new CreateLinkPathParser(this);
		parser.latitude = location.getLatitude();
		parser.longitude = location.getLongitude();
		parser.multiCoverageId = AppState.getInstance().selectedMultiMapId;
		WebServiceClientClass clientClass =new WebServiceClientClass();
		WebServiceTask task = new WebServiceTask(this,clientClass,TASK_ID_LINK_PATH_REQUEST,this);
		task.execute(parser);
		isInLinkPathMode=false;
	}	
	
	/**
	 * Zeroing the stored position matters: startMultiLink treats a zero latitude or longitude as
	 * having no fix and starts tracking again.
	 */
	private void stopGpsListening() {
		ProgressWindow.close();
		GPSManager.getInstance().stopListening();
		GPSManager.getInstance().setLatitude(0);
		GPSManager.getInstance().setLongitude(0);
	}
	
	private void startGpsListening() {
		showGpsTrackingProgressDialog();
		GPSManager.getInstance().startListening(this);
	}
	
	/**
	 * Shows the progress window, starts GPS updates and starts a new satellite waiting thread on
	 * each call.
	 */
	private void startTracking() {
		showGpsTrackingProgressDialog();
		startGpsListening();
		Thread thread =new Thread(trackingThread,"Satellite Tracking Thread");
		thread.start();		
	}
	private void showGpsTrackingProgressDialog() {
		ProgressWindow.show(this,"Tracking Satellite..");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Creation ends early, before any view is set, when the multi map is missing.
		if(multiMapData == null)
			return;
		resetAllMode();
		stopGpsListening();
		// The camera opened at creation is released here when the camera view never took it.
		if(mCamera != null)
			mCamera.release();
	}
	
	/**
	 * Marks the AR markers as multi link. When GPSManager already holds a fix, the analysis waits
	 * for the next location update; otherwise tracking is started to get one.
	 */
	private void startMultiLink() {
		isInMultiLinkMode=true;
		isAnalyzedForMultiLink = false;
		updateARDataForMultiLink(true);
		if (GPSManager.getInstance().getLatitude()!=0 && GPSManager.getInstance().getLongitude()!=0) {
			ProgressWindow.close();
		}else{
			startTracking();
		}
	}
	
	private ArrayList<MultiMapCoverageData> getStaticMapList(){
		ArrayList<MultiMapCoverageData> list=new ArrayList<MultiMapCoverageData>();
		MultiMapCoverageData mapData=new MultiMapCoverageData();
		mapData.coverageLatitude = 9.998779;
		mapData.coverageLongitude = 76.308899;
		mapData.coverageName = "Palarivattom";
		list.add(mapData);
		
		MultiMapCoverageData mapData1=new MultiMapCoverageData();
		mapData1.coverageLatitude = 10.004900;
		mapData1.coverageLongitude = 76.313299;
		mapData1.coverageName = "PipeLine";
		list.add(mapData1);
		
		MultiMapCoverageData mapData2=new MultiMapCoverageData();
		mapData2.coverageLatitude = 10.014744;
		mapData2.coverageLongitude = 76.312794;
		mapData2.coverageName = "Oberon Mall";
		list.add(mapData2);
		return list;
	}
	
	/**
	 * Clears every mode flag. AR mode is kept while the AR view is visible, so drawer actions do
	 * not turn off a camera that is showing. It also removes the multi link lines and unflags the
	 * AR markers.
	 */
	private void resetAllMode() {
		isInMultiLinkMode=false;
		isAnalyzedForMultiLink = false;
		isInShowCoverage = false;
		if(augmentedView.getVisibility() != View.VISIBLE)isInARMode = false;
		isInGpsMode = false;
		isInLinkPathMode = false;
		isInEusMode = false;
		removeMultiLinkLine();
		
		updateARDataForMultiLink(false);
	}

	private OnCheckedChangeListener switchListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The unit switch saves Miles or Km under the TAG_UNIT key; the camera switch shows or
			// hides the AR views just like the camera icon; the radar switch only sets the static
			// showRadar flag.
			if (buttonView == switchButton) {
				if (isChecked) {
					PreferenceHelper.putToPreference(TAG_UNIT, TAG_MILES);
				}else{
					PreferenceHelper.putToPreference(TAG_UNIT, TAG_KILOMETERS);
				}
			} else if(buttonView == findViewById(R.id.switchCameraView)) {
				if (!isChecked) {
					findViewById(R.id.camera_preview).setVisibility(View.GONE);
					augmentedView.setVisibility(View.GONE);
					findViewById(R.id.compassViewParent).setVisibility(View.GONE);
					isInARMode = false;
					spinnerMapType.setVisibility(View.VISIBLE);
					removeCamera();
				}else{
					findViewById(R.id.camera_preview).setVisibility(View.VISIBLE);
					augmentedView.setVisibility(View.VISIBLE);
					findViewById(R.id.compassViewParent).setVisibility(View.VISIBLE);
					isInARMode = true;
					spinnerMapType.setVisibility(View.GONE);
					addCamera();
				}
			}else if(buttonView == findViewById(R.id.switchRadar)){
				if (isChecked) {
					showRadar = true;
				}else{
					showRadar = false;
				}
			}
		}
	};
	
	/**
	 * For example 2500 m gives 2.5 km, formatted as "2.50 km".
	 */
	public static String convertMeterToKilometer(double meter) {
		double kilometer = meter/1000;
            return df.format(kilometer)+" km";
    }
 
    public static String convertMeterToMiles(double meter) {
            double miles = meter*(MILE_FACTOR);
            return df.format(miles)+" miles";
    }	 


    /**
     * An empty stored value counts as Miles, so miles is the unit until the user picks one.
     */
    public static String getSavedDistanceUnit() {
    	String value = PreferenceHelper.getStringValue(TAG_UNIT);
    	if(value.length()<1)value = TAG_MILES;
		return value;
	}

	/**
	 * Any saved value other than Miles, ignoring case, is treated as kilometres.
	 */
	public static  String convertDistanceToUnit(double value) {
		if (getSavedDistanceUnit().equalsIgnoreCase(TAG_MILES)) {
			return convertMeterToMiles(value);
		}else{
			return convertMeterToKilometer(value);
		}
	}
	
	/**
	 * Sensor events are passed on only in AR mode, and only magnetic and accelerometer changes
	 * trigger a redraw of the AR view and compass.
	 */
	public void onSensorChanged(SensorEvent evt) {
		if (isInARMode) {
			  super.onSensorChanged(evt);
		        if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD || 
		            evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		            if (augmentedView != null) {
		                augmentedView.postInvalidate();
		            }
		            if (compassView != null) {
		            	compassView.postInvalidate();
		    		}
		        }
		}
	}
	
	/**
	 * The first AR marker whose area contains the touch takes it: the touch is consumed on any
	 * action, but markerTouched runs only on ACTION_UP. Touches that hit no marker go to the
	 * activity's onTouchEvent.
	 */
	public boolean onTouch(View view, MotionEvent me) {
		   // Find out what marker the click was on.
	    for (com.evranor.marker.Marker marker : ARData.getMarkers()) {
	        if (marker.handleClick(me.getX(), me.getY())) {
	            if (me.getAction() == MotionEvent.ACTION_UP) {
	                markerTouched(marker);
	            }
	            return true;
	        }
	    }
	    return super.onTouchEvent(me);
	}
	
	 /**
     * Called when marker is touched.
     * @param marker The marker that was touched.
     */
    protected void markerTouched(com.evranor.marker.Marker marker) {
        // Override to run something when this happens.
        Log.w(TAG, "markerTouched() not implemented.");
    }

	@Override
	public void getScreenRotatedAngle(int angle) {
		// Stores the compass angle as 270 minus the screen angle, so 90 degrees gives 180, then
		// redraws the compass.
		GlobalData.screenRotatedAngle = 270-angle;
		compassView.postInvalidate();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    try {
			// Seeds the AR position with the last GPS fix, or else the last network fix, or else
			// ARData.hardFix; any exception, such as a missing location permission, also falls
			// back to hardFix.
			Location lastFix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location lastNetworkFix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			if (lastFix != null) {
				onLocationUpdate(lastFix);
			}
			else if (lastNetworkFix != null) {
				onLocationUpdate(lastNetworkFix);
			}
			else {
				onLocationUpdate(ARData.hardFix);
			}
		} catch (Exception e) {
			onLocationUpdate(ARData.hardFix);
		}
	}
	 /**
	  * Request code 1 ties the return from location settings to onActivityResult. Cancel restores
	  * the drawer label of whichever of the GPS or multi link modes is active.
	  */
	 public void showSettingsAlert(){
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MultiMapViewActivity.this);
	        alertDialog.setTitle("GPS is settings");
	        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
	        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                MultiMapViewActivity.this.startActivityForResult(intent, 1);
	            }
	        });
	        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            
	            if(isInGpsMode)resetNavigationListForGps(1);
	        	else if(isInMultiLinkMode)resetNavigationListForMultiLink(2);
	            
	            }
	        });
	        alertDialog.show();
	    }
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // After returning from location settings, the active GPS or multi link mode restarts only
		 // if GPS is now on; otherwise the mode stays set with no tracking running.
		 if (requestCode == 1) {
		     if (isInGpsMode) {
				if (isGpsEnabled()) {
					startTracking();
				}
			}else if(isInMultiLinkMode){
				if (isGpsEnabled()) {
					initializeNavigationList();
					startMultiLink();
				}
			}
		 }
	 }
	 
	 /**
	  * Sets the multi link flag on every AR marker and stores each one again under its name.
	  */
	 private void updateARDataForMultiLink(boolean isMultiLink) {
		 if (ARData.markerList != null && ARData.markerList.size() > 0) {
			for (com.evranor.marker.Marker marker: ARData.markerList.values()) {
				if (isMultiLink) {
					marker.isInMultiLinkMode = true;
				}else{
					marker.isInMultiLinkMode = false;
				}
				ARData.markerList.remove(marker.getName());
				ARData.markerList.put(marker.getName(), marker);
			}
		}
	}

	@Override
	public String onDisplayMessage(int taskid) {
		// The same loading text is shown for both web service tasks.
		return getString(R.string.loading);
	}

	@Override
	public void onTaskCancelled(int taskid) {
		
	}

	@Override
	public void onTaskCompleted(int taskid, WebServiceMethod method) {
		// Task 100 returns the request id, and the result is fetched by later polls. Task 101
		// returns the link path list: data opens the result screen, while an empty answer polls
		// again. That means one poll after 60 s and up to seven retries 25 s apart, so a final "no
		// information" appears after about 235 s.
		if(taskid == TASK_ID_LINK_PATH_REQUEST){
			requestIds = ((CreateLinkPathParser) method).requestId;
			// Each analysis polls afresh: one minute first, up to 8 polls.
			webserviceCallCount = 0;
			initialWaitTime = DEFAULT_GET_LINK_PATH_WAITING_MILLI;
			callGetLinkPathResultService(requestIds);
		}else if(taskid == TASK_ID_LINK_PATH_RESULT){
			ArrayList<LinkPathData> list = ((GetLinkPathParser) method).linkPathList;
			if (list != null && list.size() > 0) {
				// The list is handed to the next screen through AppState.
				AppState.getInstance().linkPathList = list;
				moveToLinkPathResult();
			}else{
				if(webserviceCallCount >= 7)
					GeneralUtils.displayMessage(this, getString(R.string.no_information));
				else{
					webserviceCallCount++;
					initialWaitTime = CHANGED_GET_LINK_PATH_WAITING_MILLI;
					callGetLinkPathResultService(requestIds);
				}
			}
		}
	}
	
	/**
	 * Clears the drawer selection, opens GetLinkPathActivity and closes this screen.
	 */
	private void moveToLinkPathResult() {
		mDrawerList.setSelection(-1);
		Intent intent=new Intent(this,GetLinkPathActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Each poll is posted with the initialWaitTime set just before the call. A null or empty
	 * request id shows "no information" and stops the polling.
	 */
	private void callGetLinkPathResultService(final String requestId) {
		if (requestId != null && requestId.length() > 0) {
			ProgressWindow.show(this, getString(R.string.loading));
			// The handler posts to the looper of the calling thread, which must have one.
			Handler handler =new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					GetLinkPathParser parser=new GetLinkPathParser(MultiMapViewActivity.this);
					parser.linkIds = requestId;
					WebServiceClientClass clientClass=new WebServiceClientClass();
					WebServiceTask task = new WebServiceTask(MultiMapViewActivity.this,clientClass,TASK_ID_LINK_PATH_RESULT,MultiMapViewActivity.this);
					task.execute(parser);
				}
			}, initialWaitTime);
		}else{
			GeneralUtils.displayMessage(this, getString(R.string.no_information));
		}
		
	}
	
	private boolean isCameraAvailable(){
		// Checks only whether the device declares a camera feature, not whether the camera can be
		// opened.
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA); 
	}
	
	/**
	 * Read by callGetLinkPathResultService as the delay before the next poll; onTaskCompleted sets
	 * it to 60 s for the first poll and 25 s for retries.
	 */
	private long initialWaitTime = DEFAULT_GET_LINK_PATH_WAITING_MILLI;
}
