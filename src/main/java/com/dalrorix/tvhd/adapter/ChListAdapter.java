/*
 * Shows ZdyBean items as channel rows, each row holding an id text and a name text, and reuses
 * recycled rows.
 */
package com.dalrorix.tvhd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrorix.tvhd.R;
import com.dalrorix.tvhd.bean.ZdyBean;

import java.util.List;

public class ChListAdapter extends BaseAdapter {
	private final List<ZdyBean> list;

	public ChListAdapter(List<ZdyBean> list) {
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
			// Inflated with attachToRoot false because the ListView attaches the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ch_list, parent, false);
		}
		// Both texts are set on every bind, so a reused row keeps nothing from its previous item.
		ZdyBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.item_ch_id)).setText(bean.id);
		((TextView) convertView.findViewById(R.id.item_ch_name)).setText(bean.name);
		return convertView;
	}
}
