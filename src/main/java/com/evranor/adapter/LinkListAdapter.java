/*
 * Shows a list of LinkData in rows of the multi map list layout, one link per row, with the link's
 * name as the row text and its linkId as the row id.
 */
package com.evranor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evranor.data.LinkData;
import com.evranor.ui.R;

import java.util.ArrayList;

/**
 * A link per row; the row id is the link id.
 */
public class LinkListAdapter extends ArrayAdapter<LinkData> {

	public LinkListAdapter(Context context, ArrayList<LinkData> list) {
		super(context, R.layout.layout_item_multi_map_list, R.id.tvMultiMapName, list);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).linkId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter reuses or inflates the row and fills it with toString() text, which is
		// then replaced by linkName.
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(R.id.tvMultiMapName)).setText(getItem(position).linkName);
		return row;
	}
}
