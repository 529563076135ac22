/*
 * Shows one site on a Google map. It reads the site name and coordinates from the intent, zooms
 * the camera there, adds a marker titled with the name and coordinates, and opens the marker's
 * info window. A spinner switches the map between normal, hybrid, terrain and satellite views, and
 * back returns to the site list.
 */
package com.evranor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class SiteMapActivity extends MainActivity {

	private Spinner spinnerMapType;
	private GoogleMap map;

	/**
	 * These values are spinner positions, so the order of the spinner's entries must match them.
	 * setMapType maps each one to a GoogleMap type.
	 */
	private static final int MAP_TYPE_NORMAL=0;
	private static final int MAP_TYPE_HYBRID=1;
	private static final int MAP_TYPE_TERRAIN=2;
	private static final int MAP_TYPE_SATELLITE=3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setOrientation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coverage_map);

		initialization();

	}

	private void initialization(){

		map=((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();

		spinnerMapType=(Spinner)findViewById(R.id.spinnerMapTYype);
		spinnerMapType.setSelection(MAP_TYPE_NORMAL);
		spinnerMapType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setMapType(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Missing coordinate extras default to 0, which puts the marker at 0,0. Any exception
		// while building the marker is printed and swallowed, leaving the map without a marker.
		try {			
			String siteName=getIntent().getStringExtra("site_name");
			double latitude=getIntent().getDoubleExtra("latitude", 0);
			double longitude=getIntent().getDoubleExtra("longitude", 0);

			LatLng multiMappinLocation=new LatLng(latitude, longitude);						
			animateMapCamera(multiMappinLocation, 11.0f);				

			// Title example: a site "North" at 12.5, 77.25 gets the title "North\n(12.5,77.25)".
			final Marker marker = map.addMarker(new MarkerOptions()
			.position(new LatLng(multiMappinLocation.latitude,multiMappinLocation.longitude))
			.title(new StringBuilder(siteName+"\n").append("(")
					.append(String.valueOf(latitude)).append(",")
					.append(String.valueOf(longitude)).append(")").toString()));

			marker.showInfoWindow();

		}
		catch (Exception er) {
			er.printStackTrace();
		}
	}

	private void setMapType(int tag){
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
		// Unknown positions fall back to the normal map.
		default:
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		}
	}	

	private void animateMapCamera(final LatLng pinLocation,float zoomLevel){
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(pinLocation, zoomLevel));			
	}	

	@Override
	public void onBackPressed() {
		// A new SiteListActivity is started because the list screen finished itself before opening
		// this map.
		startActivity(new Intent(this, SiteListActivity.class));
		setActivityLeaveAnimation();
		finish();
	}
}
