/*
 * Plays the channels of the "gov" group using the fields and player steps inherited from
 * DefIjkPlayerActivity. initData reads that group's prov list and channel count, then moves chid
 * onto a playable channel. loadChannel then fills the inherited urls, url, name and curPosition
 * fields for that chid, preferring a stored last url. startMediaPlayer records the url at
 * curPosition as the new last url for ename. gotochid repeats the same lookup on every channel
 * change and refreshes the info overlay. initChListView wires a two-list picker whose channel rows
 * come from govChList, the list that showChList loaded most recently.
 */
package com.dalrorix.tvhd.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrorix.tvhd.R;
import com.dalrorix.tvhd.adapter.ChListAdapter;
import com.dalrorix.tvhd.adapter.ProvListAdapter;
import com.dalrorix.tvhd.bean.ChannelBean;
import com.dalrorix.tvhd.bean.SourceBean;
import com.dalrorix.tvhd.bean.ZdyBean;
import com.dalrorix.tvhd.db.DBHelper;
import com.dalrorix.tvhd.utils.APPUtils;
import com.dalrorix.tvhd.utils.SharedPreferencesUtils;
import com.dalrorix.tvhd.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 官方频道播放：频道来自channel_list_table，源来自source_list_table，其余沿用DefIjkPlayerActivity。
 */
public class GovIjkPlayerActivity extends DefIjkPlayerActivity {
	/**
	 * Key for the current channel's sources, last url and saved state; it is empty when chid has
	 * no channel row.
	 */
	String ename;
	/**
	 * Channels of the prov that showChList showed last; positions in the channel ListView index
	 * into it, so it must always match the adapter that showChList set.
	 */
	List<ChannelBean> govChList = new ArrayList<>();

	@Override
	protected void initData() {
		DBHelper dbHelper = new DBHelper(this);
		provList = dbHelper.getProvList("gov");
		chnum = dbHelper.getChNum("gov");
		dbHelper.close();
		// Runs after chnum is set, because playableChid wraps ids with it and bounds its search by
		// it.
		chid = playableChid(chid);
		// loadChannel reads the channel for chid, so it must run after chid is final.
		loadChannel();
		initHtmlContentParser();
		initView();
		initializeControls();
		initNetSpeed();
	}

	@Override
	protected void initData1() {
		// Rebuilds everything the same way initData does.
		initData();
	}

	/**
	 * Wraps ids into 1..chnum in a circle: with chnum 50, 51 gives 1 and 0 gives 50. Ids further
	 * out also map to an end: 60 gives 1, not 10, and -5 gives 50.
	 */
	private int wrapChid(int id) {
		if (id > chnum) {
			return 1;
		}
		return id < 1 ? chnum : id;
	}

	//跳过不能播放的频道，方向与按键一致
	private int playableChid(int id) {
		DBHelper dbHelper = new DBHelper(this);
		int target = wrapChid(id);
		// Takes at most chnum steps, one full lap, so when no channel can play it stops and
		// returns an id that cannot play. isKeydown sets the direction: with chnum 50 and channel
		// 1 unplayable, a down key tries 50, then 49, and so on.
		for (int i = 0; i < chnum && !dbHelper.isChIdCanPlay(target + ""); i++) {
			target = wrapChid(target + (isKeydown ? -1 : 1));
		}
		dbHelper.close();
		return target;
	}

	//读取当前chid的频道名称与播放源，先播放上次播放的地址
	private void loadChannel() {
		DBHelper dbHelper = new DBHelper(this);
		ChannelBean bean = dbHelper.getChannelByChId(chid);
		dbHelper.close();
		// Reset before the lookup, so a missing channel leaves no urls and a null url instead of
		// the previous channel's.
		urls = new ArrayList<>();
		curPosition = 0;
		isPlayingLasturl = false;
		url = null;
		if (bean == null) {
			name = "";
			ename = "";
			return;
		}
		name = bean.name;
		ename = bean.ename;
		// Sources are looked up by ename, not chid. Their list order gives urls its indexes, which
		// curPosition and startMediaPlayer rely on.
		DBHelper sourceHelper = new DBHelper(this);
		for (SourceBean source : sourceHelper.getSourceBeanList(ename)) {
			urls.add(source.url);
		}
		sourceHelper.close();
		if (!urls.isEmpty()) {
			url = urls.get(0);
		}
		// A stored last url overrides the first source. isPlayingLasturl then marks that url as
		// not being urls[curPosition].
		if (!TextUtils.isEmpty(bean.lasturl)) {
			url = bean.lasturl;
			isPlayingLasturl = true;
		}
		// Written on every load, channel changes included.
		SharedPreferencesUtils.setParam(this, "lastEname", ename);
	}

	@Override
	protected void startMediaPlayer() {
		super.startMediaPlayer();
		// Only a url taken from urls is stored; the last url itself is never written back. The
		// size check keeps curPosition from indexing past the list, for example when the list is
		// empty.
		if (!isPlayingLasturl && !TextUtils.isEmpty(ename) && curPosition < urls.size()) {
			DBHelper dbHelper = new DBHelper(this);
			dbHelper.insertLasturl(urls.get(curPosition), ename);
			dbHelper.close();
		}
	}

	@Override
	protected void gotochid(String chidStr) {
		// The typed or picked number is first moved to a playable channel, so the chid shown can
		// differ from chidStr. A non-numeric chidStr throws NumberFormatException.
		chid = playableChid(Integer.parseInt(chidStr));
		loadChannel();
		// With no source and no last url, the old stream is not replaced, yet the overlay below
		// still shows the new number and name.
		if (url != null) {
			reSetSourceData(url);
		}
		delayHidingTextId(hideAll);
		idView.setText(APPUtils.Timetohhii(Utils.getNwTime()));
		idView.setVisibility(View.VISIBLE);
		if (needShowTopRight) {
			topRightView.setVisibility(View.VISIBLE);
		}
		chidView.setText(chid + "");
		nameView.setText(name);
		// The play info is shown only when neither the channel list nor the menu is open.
		if (chView.getVisibility() == View.VISIBLE || menuView.getVisibility() == View.VISIBLE) {
			playinfoView.setVisibility(View.GONE);
		} else {
			playinfoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void restartActivity() {
		Intent intent = new Intent(this, GovIjkPlayerActivity.class);
		intent.putExtra("chid", chid + "");
		// CLEAR_TASK together with NEW_TASK replaces the whole task, so the new instance starts
		// from this chid with no old activities behind it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void initChListView() {
		playinfoView.setVisibility(View.GONE);
		menuView.setVisibility(View.GONE);
		provView.setVisibility(View.VISIBLE);
		chView.setVisibility(View.VISIBLE);
		ListView provListView = findViewById(R.id.listview_prov);
		provListView.setAdapter(new ProvListAdapter(provList));
		provListView.setSelection(provPosition);
		provListView.setOnItemClickListener((parent, view, position, id) -> showChList(position));
		provListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Moving the selection onto the prov already shown does not reload its channels.
				if (position != provPosition) {
					showChList(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ListView chListView = findViewById(R.id.listview_ch);
		chListView.setOnItemClickListener((parent, view, position, id) -> {
			chPosition = position;
			// The chid comes from govChList, not from the row's text.
			gotochid(govChList.get(position).chid + "");
		});
		chListView.setOnItemLongClickListener((parent, view, position, id) -> {
			// Returning true consumes the long press, so the click listener does not also fire.
			toggleSave(govChList.get(position));
			return true;
		});
		// Loads the channels before setSelection, so chPosition applies to the list for
		// provPosition.
		showChList(provPosition);
		chListView.setSelection(chPosition);
		provListView.requestFocus();
	}

	private void showChList(int position) {
		// Out-of-range positions change nothing, including -1 and every position when provList is
		// empty.
		if (position < 0 || position >= provList.size()) {
			return;
		}
		provPosition = position;
		DBHelper dbHelper = new DBHelper(this);
		govChList = dbHelper.getChByProv1(provList.get(position));
		dbHelper.close();
		List<ZdyBean> items = new ArrayList<>();
		for (ChannelBean bean : govChList) {
			items.add(new ZdyBean(bean.chid + "", bean.name));
		}
		ListView chListView = findViewById(R.id.listview_ch);
		chListView.setAdapter(new ChListAdapter(items));
	}

	private void toggleSave(ChannelBean bean) {
		DBHelper dbHelper = new DBHelper(this);
		boolean saved = dbHelper.isEnameInSave(bean.ename);
		// Adds the channel when it is not saved and removes it when it is.
		dbHelper.editSaveCh(bean.ename, saved ? "del" : "add");
		dbHelper.close();
		Toast.makeText(this, bean.name + (saved ? " 已取消收藏" : " 已收藏"), Toast.LENGTH_SHORT).show();
		// Reloads the current prov's channel list after the change.
		showChList(provPosition);
	}
}
