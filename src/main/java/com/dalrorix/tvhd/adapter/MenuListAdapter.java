/*
 * Shows a list of strings as one-text rows from item_menu_list; ProvListAdapter uses it unchanged
 * for the prov list.
 */
package com.dalrorix.tvhd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrorix.tvhd.R;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {
	private final List<String> list;

	public MenuListAdapter(List<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no recycled row to reuse.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_menu_name)).setText(list.get(position));
		return convertView;
	}
}
