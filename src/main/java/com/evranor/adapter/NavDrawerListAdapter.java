/*
 * Fills the navigation drawer's rows from NavDrawerItem objects, one title per row in the drawer
 * item layout.
 */
package com.evranor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evranor.ui.R;

import java.util.ArrayList;

public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> items) {
		super(context, R.layout.drawer_list_item, R.id.title, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The title is set on every call, so a recycled convertView never keeps an earlier row's
		// title.
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(R.id.title)).setText(getItem(position).getTitle());
		return row;
	}
}
