package com.dalrorix.tvhd.adapter;

import java.util.List;

/**
 * The categories: rows of one text, like the menu's.
 */
public class ProvListAdapter extends MenuListAdapter {

	public ProvListAdapter(List<String> list) {
		super(list);
	}
}
