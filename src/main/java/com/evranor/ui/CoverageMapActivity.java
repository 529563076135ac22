/*
 * Shows the selected coverage entry on a Google map. Its overlay image is stretched over the
 * stored south-west to north-east bounds, and a marker titled with the entry name sits at the
 * centre of those bounds. The camera moves to that centre at zoom 9. The entry is read from the
 * database by the id the list screen put in AppState. A spinner switches the map type, and back
 * returns to a new list screen.
 */
package com.evranor.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evranor.DataAccess.CoverageAccess;
import com.evranor.common.AppState;
import com.evranor.data.MultiMapData;
import com.evranor.manager.DatabaseManager;
import com.evranor.utils.DirectoryUtil;

public class CoverageMapActivity extends MainActivity {

    /**
     * setMapType maps spinner positions 0 to 3 to these types. Any other position falls back to
     * the normal type.
     */
    private static final int MAP_TYPE_NORMAL = 0;
    private static final int MAP_TYPE_HYBRID = 1;
    private static final int MAP_TYPE_TERRAIN = 2;
    private static final int MAP_TYPE_SATELLITE = 3;


    private GoogleMap map;
    private Spinner spinnerMapType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setOrientation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coverage_map);
        initialization();
    }

    private void initialization() {
        SQLiteDatabase database = DatabaseManager.getInstance(this).openDatabase();
        MultiMapData coverageData = CoverageAccess.getCoverageData(AppState.getInstance().selectedMultiMapId,
                database);
        DatabaseManager.getInstance(this).closeDatabase();

        // finish() does not end this method. With null data the bounds code below throws into the
        // catch, so no overlay or marker is added.
        if (coverageData == null) {
            finish();
        }

        // initializing map
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

        spinnerMapType = (Spinner) findViewById(R.id.spinnerMapTYype);
        spinnerMapType.setSelection(MAP_TYPE_NORMAL);
        spinnerMapType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setMapType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        try {
            // LatLngBounds takes the south-west corner, then the north-east. It throws
            // IllegalArgumentException if south lies above north, and the catch below absorbs
            // that.
            LatLngBounds bounds = new LatLngBounds(
                    new LatLng(coverageData.southLatitude, coverageData.westLongitude), new LatLng(
                            coverageData.northLatitude, coverageData.eastLongitude));

            // The centre of the bounds: south 10 and north 20 give latitude 15.
            LatLng multiMappinLocation = new LatLng(bounds.getCenter().latitude, bounds.getCenter().longitude);

            // set initial overlay position
            GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromPath(DirectoryUtil.getCoverageOverlayImagePath(this,
                            AppState.getInstance().selectedMultiMapId + ""))).positionFromBounds(bounds);
            // The image comes from the coverage overlay path that DownloadImageTask writes for
            // type 1.
            map.addGroundOverlay(overlayOptions);

            // Zoom level 9 centred on the middle of the coverage area.
            animateMapCamera(multiMappinLocation, 9f);

            // add marker at map center point
            map.addMarker(new MarkerOptions().position(
                    new LatLng(multiMappinLocation.latitude, multiMappinLocation.longitude)).title(
                    coverageData.multiMapName));

        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * tag is the spinner position passed from onItemSelected.
     */
    private void setMapType(int tag) {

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
        }

    }


    private void animateMapCamera(final LatLng pinLocation, final float zoomLevel) {
        // animateCamera moves the view smoothly instead of jumping straight there.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(pinLocation, zoomLevel));
    }

    @Override
    public void onBackPressed() {
        // A new list screen is started because the list finished itself when it opened this one.
        Intent intent = new Intent(this, CoverageListActivity.class);
        startActivity(intent);
        setActivityLeaveAnimation();
        finish();
    }
}
