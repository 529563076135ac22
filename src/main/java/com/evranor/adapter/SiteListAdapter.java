/*
 * Lists SiteData in rows of the multi map list layout, showing each site's name. Row ids stay the
 * base adapter's default, the position, not siteId.
 */
package com.evranor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evranor.data.SiteData;
import com.evranor.ui.R;

import java.util.ArrayList;

/**
 * A site per row.
 */
public class SiteListAdapter extends ArrayAdapter<SiteData> {

	public SiteListAdapter(Context context, ArrayList<SiteData> list) {
		super(context, R.layout.layout_item_multi_map_list, R.id.tvMultiMapName, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row comes from the base adapter, recycled or inflated, and its text is then set to
		// siteName.
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(R.id.tvMultiMapName)).setText(getItem(position).siteName);
		return row;
	}
}
