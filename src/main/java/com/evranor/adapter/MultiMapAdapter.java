/*
 * Shows MultiMapData entries in rows of the multi map list layout. Each row's text is the map's
 * name and its row id is multiMapId, so list callbacks receive the map id directly.
 */
package com.evranor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evranor.data.MultiMapData;
import com.evranor.ui.R;

import java.util.List;

/**
 * A multi coverage map or coverage per row; the row id is the map id.
 */
public class MultiMapAdapter extends ArrayAdapter<MultiMapData> {

	public MultiMapAdapter(Context context, List<MultiMapData> list) {
		super(context, R.layout.layout_item_multi_map_list, R.id.tvMultiMapName, list);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).multiMapId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter recycles or inflates the row and sets toString() text, which the next
		// line overwrites with multiMapName.
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(R.id.tvMultiMapName)).setText(getItem(position).multiMapName);
		return row;
	}
}
