/*
 * Shows ProvEditBean items as rows with a check mark and a name. The mark and the row's activated
 * state both follow isProvChose.
 */
package com.dalrorix.tvhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrorix.tvhd.R;
import com.dalrorix.tvhd.bean.ProvEditBean;

import java.util.List;

public class ProvEditAdapter extends BaseAdapter {
	private final Context context;
	private final List<ProvEditBean> list;

	public ProvEditAdapter(Context context, List<ProvEditBean> list) {
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated from the context given to the constructor, only when there is no recycled
			// row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_prov_edit, parent, false);
		}
		ProvEditBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.item_prov_edit_check)).setText(bean.isProvChose ? "✓" : "");
		((TextView) convertView.findViewById(R.id.item_prov_edit_name)).setText(bean.provName);
		// Set to true or false on every bind, so a recycled row never keeps the previous item's
		// activated look.
		convertView.setActivated(bean.isProvChose);
		return convertView;
	}
}
