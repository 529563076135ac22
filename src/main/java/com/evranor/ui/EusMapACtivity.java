/*
 * Shows a Google map centered at zoom 11 on the latitude and longitude stored in AppState's
 * eusFormData, with a draggable marker at the same point. Setup also reads the MultiMapData row
 * for AppState's selectedMultiMapId, opening and closing the database around that single query.
 */
package com.evranor.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evranor.DataAccess.MultiMapAccess;
import com.evranor.common.AppState;
import com.evranor.data.EusFormData;
import com.evranor.data.MultiMapData;
import com.evranor.manager.DatabaseManager;

public class EusMapACtivity extends MainActivity
{
	private GoogleMap map;
	private Marker marker;
	private MultiMapData multiMapData=null;
	private EusFormData eusFormData=null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setOrientation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eus_map_activity);
		initialization();
	}

	private void initialization()
	{
		map=((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
		
		//set multimap data
		SQLiteDatabase database=DatabaseManager.getInstance(this).openDatabase();
		multiMapData=MultiMapAccess.getMultiMapData(AppState.getInstance().selectedMultiMapId, database);
		DatabaseManager.getInstance(this).closeDatabase();
		
		// eusFormData must already be set in AppState before this screen opens, since its
		// coordinates are read from it directly.
		eusFormData=AppState.getInstance().eusFormData;
		
		//mark multimap position 
		double latitude=eusFormData.latitude;
		double longitude=eusFormData.longitude;
		LatLng multiMappinLocation=new LatLng(latitude, longitude);
		// The camera animates to the point before the marker is added; both use the same
		// coordinates, so the marker ends up at the center of the view.
		animateMapCamera(multiMappinLocation,11.0f);
		marker=map.addMarker(new MarkerOptions().position(new LatLng(multiMappinLocation.latitude, multiMappinLocation.longitude)).draggable(true));
		
		findViewById(R.id.btnSubmitEus).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
	}
	
	/**
	 * Animates the camera to the point at the given zoom level.
	 */
	private void animateMapCamera(LatLng pinLocation,float zoomLevel)
	{
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(pinLocation, zoomLevel));
	}
}
