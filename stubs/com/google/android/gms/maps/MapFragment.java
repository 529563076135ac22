// Stand-in for the Google Maps Android API, which needs Google Play services.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE8E6E0);
		return view;
	}

	/**
	 * Never returns null here, unlike the real getMap, which can return null.
	 */
	public GoogleMap getMap() {
		if (map == null) map = new GoogleMap();
		return map;
	}
}
