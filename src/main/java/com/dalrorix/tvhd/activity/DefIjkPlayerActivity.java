package com.dalrorix.tvhd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrorix.tvhd.R;
import com.dalrorix.tvhd.adapter.ChListAdapter;
import com.dalrorix.tvhd.adapter.MenuListAdapter;
import com.dalrorix.tvhd.adapter.ProvEditAdapter;
import com.dalrorix.tvhd.adapter.ProvListAdapter;
import com.dalrorix.tvhd.bean.ProvEditBean;
import com.dalrorix.tvhd.bean.ZdyBean;
import com.dalrorix.tvhd.db.DBHelper;
import com.dalrorix.tvhd.net.HttpsRequest;
import com.dalrorix.tvhd.net.NetConstant;
import com.dalrorix.tvhd.service.ChannelService;
import com.dalrorix.tvhd.utils.APPUtils;
import com.dalrorix.tvhd.utils.AesUtil;
import com.dalrorix.tvhd.utils.DialogUtils;
import com.dalrorix.tvhd.utils.HtmlContentParser;
import com.dalrorix.tvhd.utils.NetWorkUtils;
import com.dalrorix.tvhd.utils.Network;
import com.dalrorix.tvhd.utils.QRCodeUtil;
import com.dalrorix.tvhd.utils.SharedPreferencesUtils;
import com.dalrorix.tvhd.utils.Utils;
import com.dalrorix.tvhd.utils.WebAppInterface;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class DefIjkPlayerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	private static final String TAG = "DefIjkPlayerActivity";
	private ChannelReceiver channelReceiver;
	public static int curViewPagePosition;
	/**
	 * Alternate sources of the current channel, split from the urls column on "#@"; curPosition
	 * indexes into it and is wrapped or clamped by every caller that moves it.
	 */
	protected List<String> urls;
	/**
	 * Current channel number, 1-based, matching the chid column; the up/down handlers wrap it
	 * between 1 and chnum.
	 */
	protected int chid=1;
	private ListView provListView;
	private ListView chListView;
	protected TextView idView,chidView,nameView;
	/**
	 * Total channel count from DBHelper.getChNum, used as the upper bound when wrapping chid.
	 */
	protected int chnum;
	int curPosition=0;
	protected String name;
	String url;
	/**
	 * When true, OK and left control pause and the seek bar instead of opening the channel list or
	 * changing source.
	 */
	boolean isHuikan;
	/**
	 * Set while a replay is playing, so that completion or an error returns to the live channel
	 * through gotochid instead of trying other sources.
	 */
	boolean isHuikaning=false;

	private HtmlContentParser mHtmlContentParser;
	private IMediaPlayer mMediaPlayer = null;

	private SurfaceView mSurfaceViewVlc;
	private SurfaceHolder mSurfaceHolderVlc;


	private TextView mPercentTxt;


	private final static int MSG_SHOW_PROGRESS = 2;


	/**
	 * Maximum of the seek bar set in initView, so progress is expressed in thousandths.
	 */
	private static final int DEFAULT_SEEKBAR_VALUE = 1000;
	private long mDuration;

	private int mVolume = -1;

	private AudioManager mAudioManager;
	private int mMaxVolume;



	private View playWaitingHintView;

	SeekBar seekBar;
	
	TextView startTimeView;
	
	TextView endTimeView;

	private RelativeLayout webPlayArea;
	private WebView webPlayView;
	@SuppressLint("StaticFieldLeak")
	public static Context sContext;
	
	public static Context getContext() {
		return sContext;
	}
	/**
	 * Name and merged URL string of the previous playlist line, carried across loop iterations so
	 * that adjacent lines with the same channel name become one row.
	 */
	private String lastname,lasturl;
	
	
	/**
	 * The window flags are applied before setContentView, as requestWindowFeature requires. Which
	 * loader runs depends on the zdyType config: "local" reads a file through initData1, and any
	 * other value downloads a list through initData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Activity的标题栏
		// 定义全屏参数
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// 设置当前Activity为全屏显示
		getWindow().setFlags(flag, flag);
		setContentView(R.layout.activtity_player);
		
		// Lifting all thread-policy checks lets the file reads, database work and synchronous
		// calls below run on the main thread without StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
		StrictMode.setThreadPolicy(policy);  
				
		playerView=findViewById(R.id.player_activity);

		menuView=findViewById(R.id.menu);
		
		provView=findViewById(R.id.provlist);
		chView=findViewById(R.id.chlist);  
		
		playinfoView=findViewById(R.id.playinfo);


		webPlayArea=findViewById(R.id.web_play);
		webPlayView=findViewById(R.id.web_play_view);
		fullscreenContainer=findViewById(R.id.fullscreen_container);

		Intent intent1=this.getIntent();
		// The "chid" extra must be a decimal string; a missing or non-numeric extra throws here.
		// "curPosition" is optional and defaults to the first source.
		chid=Integer.parseInt(intent1.getStringExtra("chid"));
		String curPositionstr = intent1.getStringExtra("curPosition");
		if (curPositionstr !=null){
			curPosition=Integer.parseInt(curPositionstr);
		}else{
			curPosition=0;
		}
		if (Utils.getStartBean(this).userConfigBean.zdyType.equals("local")){
			initData1();
		}else{
			initData();
		}
		// The service is started before the receiver is registered and the QR code is drawn; the
		// QR code shows ChannelService.PORT, which only works while the service runs.
		ChannelService.start(this);

		initReceiver();
		createAdminQr();
	}

	protected View topRightView;
	protected boolean needShowTopRight;
	/**
	 * Shows a QR code and a text version of the device's http address (IP plus
	 * ChannelService.PORT) only on an open, non-mobile network with a known IP. In every other
	 * case, including any Throwable, the panel is hidden. needShowTopRight remembers the result so
	 * that gotochid can show the panel again after hideAll hides it.
	 */
	private void createAdminQr() {
		topRightView=findViewById(R.id.qr_admin);
		 ImageView qr_code=findViewById(R.id.qr_code);
		 TextView qr_text=findViewById(R.id.qr_text);
		try {
			Network network = new Network(this);
			if (!network.isOpenNetwork() || network.isMobileNetwork()) {
				needShowTopRight=false;
				topRightView.setVisibility(View.GONE);
				return;
			}
			String ipAddress = NetWorkUtils.getIp(this);
			if(!TextUtils.isEmpty(ipAddress)){
				int port = ChannelService.PORT;
				String addressStr = String.format(getString(R.string.http_address), ipAddress, port);
				qr_text.setText(addressStr);
				topRightView.setVisibility(View.VISIBLE);
				needShowTopRight=true;

				Bitmap bitmap= QRCodeUtil.createQRCodeBitmap(addressStr,120);
				qr_code.setImageBitmap(bitmap);
			}
		} catch (Throwable e) {
			needShowTopRight=false;
			topRightView.setVisibility(View.GONE);
		}
	}


	private void initReceiver() {
		channelReceiver = new ChannelReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalrorix.tvhd.service.ChannelService");
		// From Android 13 the flag overload is used and the receiver is registered as not
		// exported, so other apps cannot reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(channelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(channelReceiver, filter);
		}
	}

	public class ChannelReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(final Context context, Intent intent) {
			if(intent!=null){
				try {
					String tvStr = intent.getStringExtra("tvStr");
					Log.i("DefIjkPlayerActivity","tvStr"+tvStr);

					if (tvStr.startsWith("kdsid://")) {
						String kdsStr = tvStr.replace("kdsid://", "");
						// The literals "0" and "hnws" only set the "isHaveFile" preference. Any
						// other value goes to gotochid, whose Integer.parseInt throws for
						// non-numbers; the catch below swallows that exception.
						if (!kdsStr.equals("0") && !kdsStr.equals("hnws")) {
							gotochid(kdsStr);
						} else {
							SharedPreferencesUtils.setParam(DefIjkPlayerActivity.this, "isHaveFile", "yes");
							Toast.makeText(DefIjkPlayerActivity.this, "调试模式已开启", Toast.LENGTH_SHORT).show();
						}
					} else if (tvStr.startsWith("saveZdy://")) {
						Toast.makeText(DefIjkPlayerActivity.this, "后台添加自定义成功", Toast.LENGTH_SHORT).show();
						String replaceStr = tvStr.replace("saveZdy://", "");
						saveTvListStr(replaceStr, "tvlist.txt");
					} else if (tvStr.startsWith("deleteZdy://")) {
						Toast.makeText(DefIjkPlayerActivity.this, "后台删除自定义成功", Toast.LENGTH_SHORT).show();
						// This is the same external-storage tvlist.txt that saveTvListStr writes.
						// The table is not reloaded, so deleting or saving only affects what
						// initData1 reads the next time the activity is created.
						String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/tvlist.txt";
						File existFile = new File(fileName);
						existFile.delete();
					} else if (tvStr.startsWith("ykq://")) {
						String key = tvStr.replace("ykq://", "");
						switch (key) {
							case "volume_up":
								keyVolume("up");
								break;
							case "volume_down":
								keyVolume("down");
								break;
							case "left":
								keyLeft();
								break;
							case "up":
								keyUp();
								break;
							case "right":
								keyRight();
								break;
							case "down":
								keyDown();
								break;
							case "ok":
								keyOk();
								break;
							case "menu":
								keyMenu();
								break;
							case "exit":
								keyBack();
								break;
						}
					} else {
						//自定义播放某个url
						reSetSourceData(tvStr);
					}
				}catch (Exception e){
				}
			}
		}
	}



	/**
	 * Closes the menu first, else the group and channel lists. When neither is visible it does
	 * nothing, unlike the BACK key in dispatchKeyEvent, which opens the exit dialog.
	 */
	private void keyBack() {
		if(menuView.getVisibility()==View.VISIBLE){
			menuView.setVisibility(View.GONE);

		}else if(provView.getVisibility()==View.VISIBLE){
			provView.setVisibility(View.GONE);
			chView.setVisibility(View.GONE);
		}
	}

	private void keyMenu() {
		initMenuView();
	}

	/**
	 * In replay mode this toggles pause. A checked playingCB means paused, matching onClick, and
	 * the control bar hides again 5 s later through hideSeekBar. Outside replay mode it opens the
	 * channel list.
	 */
	private void keyOk() {
		if(isHuikan){
			//如果正在播放
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.pause();
				playingCB.setChecked(true);
				mLinearLayoutControlBar.setVisibility(View.VISIBLE);
				delayHidingControlBar(hideSeekBar);
			}else{
				mMediaPlayer.start();
				playingCB.setChecked(false);
				mLinearLayoutControlBar.setVisibility(View.GONE);
			}
		}else{
			initChListView();
		}
	}

	/**
	 * Records the direction of the last channel step: false for up, true for down.
	 */
	boolean isKeydown=false;
	/**
	 * Next channel, wrapping past the end: with chnum 50 and chid 50, the increment gives 51 > 50,
	 * so chid becomes 1.
	 */
	private void keyUp() {
		isKeydown=false;
		if(++chid>chnum){
			chid=1;
		}
		gotochid(chid+"");
	}

	/**
	 * Previous channel, wrapping below the start: chid 1 becomes 0 < 1, so it becomes chnum.
	 */
	private void keyDown() {
		isKeydown=true;

		if(--chid<1){
			chid=chnum;
		}
		gotochid(chid+"");
	}

	/**
	 * Previous source, without wrap-around: at the first source it only shows a toast. In replay
	 * mode it shows the seek bar instead.
	 */
	private void keyLeft() {
		if (isHuikan){
			mLinearLayoutControlBar.setVisibility(View.VISIBLE);
			delayHidingControlBar(hideSeekBar);
		}else{
			if(curPosition==0){
				Toast.makeText(this, "当前是第一个源哦！", Toast.LENGTH_SHORT).show();
			}else{
				curPosition--;
				if (curPosition<0){
					curPosition=0;
				}
				
				String newUrl = urls.get(curPosition);
				reSetSourceData(newUrl);
				Toast.makeText(this, "切换到第"+(curPosition+1)+"个源！", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Next source with wrap-around: with 3 sources and curPosition 2, the increment gives 3 >= 3,
	 * so it returns to 0, and the toast shows the 1-based index "1".
	 */
	private void keyRight() {
		curPosition++;
		if(curPosition>=urls.size()){
			curPosition=0;
		}
		String newUrl = urls.get(curPosition);
		reSetSourceData(newUrl);
		Toast.makeText(this, "切换到第"+(curPosition+1)+"个源！", Toast.LENGTH_SHORT).show();
	}


	/**
	 * Steps the music-stream volume by one unit and clamps it to [0, max]: with max 15, "up" at 15
	 * gives 16, which is clamped to 15. Any direction other than "up" lowers it. Flag 0 means no
	 * system volume UI is shown.
	 */
	private void keyVolume(String direction) {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (mVolume < 0) {
			mVolume = 0;
		}
		if(direction.equals("up")){
			mVolume++;
		}else{
			mVolume--;
		}
		if (mVolume < 0) {
			mVolume = 0;
		}
		if (mVolume > mMaxVolume) {
			mVolume = mMaxVolume;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
	}

	/**
	 * Writes the text into a fixed folder under the external storage root, which is where initData
	 * re-reads it and where initData1 looks for tvlist.txt.
	 */
	private void saveTvListStr(String tvListStr,String name) {
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/";
		Utils.writeTxtToFile(tvListStr, filePath, name);
	}

	TextView speedView;
	private Runnable mNetTask;
	private Handler mNetSpeedHandler = new Handler();
	/**
	 * Shows download speed every 2 s from the device-wide received-byte counter. The first tick
	 * only records a baseline; each later tick shows (total − previous)/1024, so a delta of 409600
	 * bytes displays "400KB/S". The runnable reposts itself, and onDestroy clears mNetSpeedHandler
	 * to end the loop.
	 */
	protected void initNetSpeed() {
		speedView=this.findViewById(R.id.speed_net);
		mNetTask = () -> {
			long total = 0;
			if (mLastTotalBytes == 0) {
				mLastTotalBytes = TrafficStats.getTotalRxBytes();
			} else {
				total = TrafficStats.getTotalRxBytes();
				long bytes =  total -mLastTotalBytes;
				speedView.setText(Long.toString(bytes / 1024) + "KB/S");
				mLastTotalBytes = total;
			}
			mNetSpeedHandler.postDelayed(mNetTask, 2000);
		};
		mNetSpeedHandler.post(mNetTask);
	}
	/**
	 * 0 means no baseline has been taken yet, which makes the next tick a baseline tick.
	 */
	private long mLastTotalBytes=0;

	/**
	 * Options parsed from a webplay URL's "@@" block. Unlike webViewPlayAction, ua is not cleared
	 * at the start of webViewPlay, so a UA from an earlier webplay URL stays in effect when the
	 * next one has none.
	 */
	private String ua="";
	private String webViewPlayAction="";

	/**
	 * Plays a web page in the visible WebView after tearing down the native player. After each
	 * page load, the webViewFull message runs scripts every 2 s that start, unmute and full-screen
	 * the page's first video until the page reports "isPlaying" through the "Android" bridge. When
	 * webViewPlayAction is "play", any other string the page reports is taken as a stream URL and
	 * replayed in the native player with the page as Referer.
	 */
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled","ClickableViewAccessibility"})
	private void webViewPlay(String url){
		webViewPlayAction="";
		isWebViewPlaying=false;
		if (mMediaPlayer!=null){
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer=null;
		}

		playWaitingHintView.setVisibility(View.GONE);
		String realUrl = url.replace("webplay://", "");
		//判断字符串中是否包含@@标识
		if(realUrl.indexOf("@@")>0) {
			String header = realUrl.substring(realUrl.indexOf("@@") + 2);
			header = header.substring(0, header.indexOf("@@"));
			String[] split = header.split("@");
			if(split.length>0){
				for (String s : split) {
					if(s.startsWith("UA=")){
						ua = s.replace("UA=","");
					}
					if(s.startsWith("webViewPlayAction=")){
						webViewPlayAction = s.replace("webViewPlayAction=","");
					}
				}
			}

		}
		// The non-greedy pattern strips every "@@…@@" block, leaving only the page address.
		String WEB_URL =  realUrl.replaceAll("@@.*?@@", "");
		webPlayArea.setVisibility(View.VISIBLE);

		WebSettings webSettings = webPlayView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		// 允许媒体资源自动播放（视频、音频）
		webSettings.setMediaPlaybackRequiresUserGesture(false);

		webSettings.setDomStorageEnabled(true);  // 启用DOM存储
		webSettings.setAllowFileAccess(true);    // 允许文件访问
		webSettings.setAllowContentAccess(true);  // 允许内容访问
		webSettings.setLoadWithOverviewMode(true);
		// The short aliases az, ios, pc and hwpc are replaced by full user-agent strings; any
		// other non-empty value is used verbatim as the UA.
		if(!TextUtils.isEmpty(ua)){
			switch (ua) {
				case "az":
					//手机UA
					ua ="Mozilla/5.0 (Linux; Android 13; SM-G981B) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Mobile Safari/537.36";
					break;
				case "ios":
					//最新iPhone UA
					ua ="Mozilla/5.0 (iPhone; CPU iPhone OS 16_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.6 Mobile/15E148 Safari/604.1";
					break;
				case "pc":
					//电脑UA
					ua ="Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36";
					break;
				case "hwpc":
					//华为电脑UA
					ua ="Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/99.0.4844.84 Safari/537.36 HBPC/12.1.3.306";
					break;
			}
			webSettings.setUserAgentString(ua);
		}

		webPlayView.setWebViewClient(new WebViewClient());
		// Handles the page's own full-screen request by locking landscape, hiding the system bars
		// and moving the supplied view into fullscreenContainer. A second request while one view
		// is already shown is declined at once through its callback.
		webPlayView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				Log.i("网页播放","展示自定义view");
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}

				isFullScreen=true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
								View.SYSTEM_UI_FLAG_FULLSCREEN |
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				);

				customView = view;
				customViewCallback = callback;
				fullscreenContainer.addView(customView);
				fullscreenContainer.setVisibility(View.VISIBLE);


				// Returning true consumes touches, so the WebView ignores taps while not in full
				// screen and receives them while it is.
				webPlayView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 处理全屏模式下的触摸事件
						if (isFullScreen) {
							Log.i("网页播放","全屏模式点击");
							// 允许全屏模式下的触摸事件
							return false;
						} else {
							Log.i("网页播放","非全屏模式点击");
							// 禁用非全屏模式下的触摸事件
							return true;
						}
					}
				});
			}

			// Reverses onShowCustomView. The view is removed from the container before the
			// callback is told it is hidden, and the touch block is removed with it.
			@Override
			public void onHideCustomView() {
				Log.i("网页播放","隐藏自定义view");
				if (customView == null) {
					return;
				}
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

				fullscreenContainer.removeView(customView);
				fullscreenContainer.setVisibility(View.GONE);
				customView = null;
				customViewCallback.onCustomViewHidden();
				isFullScreen=false;

				webPlayView.setOnTouchListener(null);
			}
		});
		
		// Replaces the plain client set above. Each finished page restarts the webViewFull poll 2
		// s later, and the earlier message is removed so that only one poll chain runs.
		webPlayView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("网页播放","加载完成");
				mDelayHidingHandler.removeMessages(webViewFull);
				mDelayHidingHandler.sendEmptyMessageDelayed(webViewFull, 2_000);
			}
		});
		WebAppInterface wai = new WebAppInterface(this);

		// Replies come through the JavaScript bridge off the main thread. "isPlaying" stops the
		// webViewFull poll, and other strings are the video src reported by the first script in
		// webViewFull.
		wai.setOnDataReceivedListener(new WebAppInterface.OnDataReceivedListener() {
			@Override
			public void onDataReceived(String data) {
				if (data.equals("isPlaying")){
					isWebViewPlaying=true;
				}else{
					if (webViewPlayAction.equals("play")){
						Log.i("网页播放","嗅探到地址，内置播放器播放"+data);
						//在主线程中切换播放源
						String header = "@@Referer="+WEB_URL+"@@";
						// reSetSourceData touches views and the player, so it is moved to the UI
						// thread. The "@@Referer=…@@" suffix is later parsed into a header by
						// openVideo.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								reSetSourceData(data+header);
							}
						});
					}
				}
			}

			@Override
			public void onVideoClick() {
				Log.i("网页播放","点击播放器");
			}
		});

		// The bridge name "Android" is the one the scripts in the webViewFull handler call.
		webPlayView.addJavascriptInterface(wai, "Android");
		webPlayView.loadUrl(WEB_URL);
	}


	/**
	 * Sniffs a stream URL from a page loaded in the hidden WebView. An "@@" block may set UA,
	 * filterStr (default ".m3u8?"), timeout in ms (default 10000) and matchTime (default 1). Every
	 * loaded resource whose URL contains filterStr counts as a match; at the matchTime-th match
	 * loading stops, htmlPlayUrl is built with the page as Referer, and the page is asked to call
	 * showMediaUrl through the "android" bridge, which exposes this activity. If no match arrives
	 * before the timeout, WEB_VIEW_PARSE_TIME_OUT fires.
	 */
	private void parseHtmlPlay(WebView wv,String htmlurl) {
		String jiekouUrl = htmlurl.replace("htmlplay://","");

		//兼容广东
		if (jiekouUrl.startsWith("https://m.gdtv.cn/tvChannelDetail/")){
			jiekouUrl+="@@matchTime=2@@";
		}

		String ua ="Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1";
		String filterStr=".m3u8?";
		matchedTime=0;
		matchTime=1;
		int timeout=10_000;
		//判断字符串中是否包含@@标识
		if(jiekouUrl.indexOf("@@")>0){
			String header = jiekouUrl.substring(jiekouUrl.indexOf("@@")+2);
			header = header.substring(0,header.indexOf("@@"));
			String[] split = header.split("@");
			if(split.length>0){
				for (String s : split) {
					if(s.startsWith("UA=")){
						ua = s.replace("UA=","");
					}
					if(s.startsWith("filterStr=")){
						filterStr = s.replace("filterStr=","");
					}
					// timeout and matchTime go through Integer.parseInt, so a non-numeric value
					// throws NumberFormatException out of this method.
					if(s.startsWith("timeout=")){
						timeout = Integer.parseInt(s.replace("timeout=",""));
					}
					if(s.startsWith("matchTime=")){
						matchTime = Integer.parseInt(s.replace("matchTime=",""));
						Log.i("htmlplay","匹配次数====>"+matchTime);
					}
				}
			}
		}
		String webUrl =  jiekouUrl.replaceAll("@@.*?@@", "");

		// Here ua is never empty, since the default above is used when no UA option is given. An
		// unknown alias is applied verbatim.
		switch (ua) {
			case "az":
				//手机UA
				ua ="Mozilla/5.0 (Linux; Android 13; SM-G981B) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Mobile Safari/537.36";
				break;
			case "ios":
				//最新iPhone UA
				ua ="Mozilla/5.0 (iPhone; CPU iPhone OS 16_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.6 Mobile/15E148 Safari/604.1";
				break;
			case "pc":
				//电脑UA
				ua ="Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36";
				break;
			case "hwpc":
				//华为电脑UA
				ua ="Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/99.0.4844.84 Safari/537.36 HBPC/12.1.3.306";
				break;
		}
		wv.getSettings().setUserAgentString(ua);
		wv.loadUrl(webUrl);

		// 获取设置对象
		WebSettings settings = wv.getSettings();

		// 禁止JS弹窗
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		// 设置可以支持缩放
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		// 启动内置的缩放控件
		settings.setBuiltInZoomControls(true);
		// 设置此属性，可任意比例缩放。大视图模式
		settings.setUseWideViewPort(true);
		// 和setUseWideViewPort(true)一起解决网页自适应问题
		settings.setLoadWithOverviewMode(true);
		// 使用缓存
		settings.setAppCacheEnabled(true);
		// DOM Storage
		settings.setDomStorageEnabled(true);
		// 支持自动加载图片
		settings.setLoadsImagesAutomatically(true);
		// 媒体播放需要用户手势
		settings.setMediaPlaybackRequiresUserGesture(true);

		// 供js回调
		wv.addJavascriptInterface(this, "android");
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

		wv.setWebViewClient(new WebViewClient());
		String finalFilterStr = filterStr;
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// The flag is set by the timeout and by reSetSourceData, so a sniff that was
				// abandoned stops any further loading instead of matching late.
				if(isWebViewParseTimeOut){
					view.stopLoading();
					return;
				}
				// Each match cancels the pending timeout, so after the first hit no timeout
				// applies even if matchTime is not yet reached. With matchTime 2, the first hit
				// sets matchedTime to 1 and the second hit sets it to 2, which equals matchTime
				// and fires.
				if(url.contains(finalFilterStr)){
					webViewParseHandler.removeMessages(WEB_VIEW_PARSE_TIME_OUT);
					matchedTime++;
					if (matchedTime==matchTime){
						//匹配次数达到要求后停止加载
						view.stopLoading();
						String m3u8Url = url;
						String header = "@@Referer="+webUrl+"@@";
						htmlPlayUrl="kdsvod://jshtml://"+m3u8Url+header;
						// The script runs in the page and calls showMediaUrl through the "android"
						// bridge, which then posts to webViewParseHandler.
						wv.loadUrl("javascript:window.android.showMediaUrl()");
					}
				}
			}
		});
		// The flag is reset and the timeout armed only after the client is installed, so earlier
		// stale loads are still cut off.
		isWebViewParseTimeOut=false;
		webViewParseHandler.sendEmptyMessageDelayed(WEB_VIEW_PARSE_TIME_OUT, timeout);
	}
	/**
	 * Match counter and the number of matches required; parseHtmlPlay resets both on every call.
	 */
	private int matchedTime=0;
	private int matchTime=1;

	private String htmlPlayUrl="";
	/**
	 * Called from page JavaScript on a bridge thread, so it only posts a message; openVideo then
	 * runs on the handler's thread.
	 */
	@JavascriptInterface
	public void showMediaUrl() {
		Log.i("htmlplay","showMediaUrl=====>"+htmlPlayUrl);
		webViewParseHandler.sendEmptyMessage(WEB_VIEW_PARSE_HTMLURL);
	}

	boolean isWebViewParseTimeOut=false;
	private final static int WEB_VIEW_PARSE_TIME_OUT = 0x02;
	private final static int WEB_VIEW_PARSE_HTMLURL = 0x01;
	/**
	 * WEB_VIEW_PARSE_HTMLURL plays htmlPlayUrl if one was sniffed. WEB_VIEW_PARSE_TIME_OUT marks
	 * the sniff as expired, so onLoadResource stops the page, and replaces playback with a fixed
	 * plain web address.
	 */
	private final Handler webViewParseHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case WEB_VIEW_PARSE_HTMLURL:
					if(!TextUtils.isEmpty(htmlPlayUrl)){
						openVideo(htmlPlayUrl);
						webViewParseHandler.removeMessages(WEB_VIEW_PARSE_HTMLURL);
					}


					break;
				case WEB_VIEW_PARSE_TIME_OUT:
					isWebViewParseTimeOut=true;
					reSetSourceData("http://www.baidu.com");
					webViewParseHandler.removeMessages(WEB_VIEW_PARSE_TIME_OUT);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Must run before openVideo or reSetSourceData, since both dereference mHtmlContentParser. The
	 * parser's callbacks drive the player: errors step to the next source, startVideo opens the
	 * URL it supplies, and pauseVideo stops and releases the current player.
	 */
	protected void initHtmlContentParser() {
		mHtmlContentParser=new HtmlContentParser(this);
		mHtmlContentParser.addCallBack(new HtmlContentParser.CallBack() {

			// Advances to the next source with wrap-around: with 3 sources, position 2 becomes 3,
			// which equals the size, so it returns to 0.
			@Override
			public void onError() {
				curPosition++;
				if(curPosition==urls.size()){
					curPosition=0;
				}
				String newUrl = urls.get(curPosition);
				reSetSourceData(newUrl);
			}

			@Override
			public void startVideo(String url) {
				System.out.println("HtmlContentParser>>startVideo:url" + url);
				openVideo(url);
			}

			@Override
			public void pauseVideo() {
				if (mMediaPlayer!=null){
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer=null;
				}
				System.out.println("HtmlContentParser>>pauseVideo:");
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Releases the parser, unregisters the receiver registered in onCreate, and drops pending
	 * hide, web-play and speed messages so they cannot touch views after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHtmlContentParser!=null) {
			mHtmlContentParser.release();
		}
		if(channelReceiver!=null) {
			unregisterReceiver(channelReceiver);
		}
		mDelayHidingHandler.removeCallbacksAndMessages(null);
		mNetSpeedHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Downloads the playlist from zdyOnlineUrl, saves it as onlineZdy.txt, then reads it back into
	 * deflist_table. Lines are either "group|name,url" or "name,url", with the group "未分类" used in
	 * the second case. After the table is built, initSql, the parser, the views, the player and
	 * the speed meter are set up in that order. If the download fails, the activity switches to
	 * the official channel list.
	 */
	protected void initData() {
		String onlineUrl = Utils.getStartBean(this).userConfigBean.zdyOnlineUrl;
		HttpsRequest.getRequest(this, onlineUrl, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String tvListStr=responseInfo.result;
				saveTvListStr(tvListStr,"onlineZdy.txt");
				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/";
				String fileName = filePath + "onlineZdy.txt";
				BufferedReader br;
				try {
					br = new BufferedReader(new FileReader(fileName));
					String line ="";
					DBHelper dbHelper = new DBHelper(DefIjkPlayerActivity.this);
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					// All rows are cleared before the new list is inserted, and chids are handed
					// out again from startchid.
					db.execSQL("delete from deflist_table");
					db.beginTransaction();
					while ((line = br.readLine()) != null){

						// 将每一行以逗号分成两个部分
						String[] parts = line.split(",");

						if (parts.length == 2) {
							//fenlei|频道名称
							String[] prov= parts[0].split("\\|");
							if (prov.length == 2) {


								// Single quotes become spaces in names and are removed from URLs.
								String provName = prov[0].replace("'", " ");
								String chName = prov[1].replace("'", " ");
								String tvUrl = parts[1].replace("'", "");
								// Only consecutive lines merge, since lastname holds just the
								// previous line's name; the same name appearing after a different
								// channel gets a new insert.
								if(chName.equals(lastname)){
									tvUrl=lasturl+"#@"+tvUrl;
									lastname=chName;
									lasturl=tvUrl;
									db.execSQL("update deflist_table set urls=? where name=?",new String[]{tvUrl, chName} );
								}else{
									lastname=chName;
									lasturl=tvUrl;
									db.execSQL("insert into deflist_table (chid,name,prov,urls) values (?,?,?,?)",
											new String[]{startchid+"", chName, provName, tvUrl});
									// chids are assigned sequentially from the startchid field in
									// file order, and chnum later counts them.
									startchid++;
								}
							} else {
								String chName = parts[0];
								String chUrl = parts[1];
								if (chName.equals(lastname)) {
									//合并相邻同名频道的地址
									String tvUrl = lasturl + "#@" + chUrl;
									lastname = chName;
									lasturl = tvUrl;
									db.execSQL("update deflist_table set urls=? where name=?", new String[]{tvUrl, chName});
								} else {
									lastname = chName;
									lasturl = chUrl;
									db.execSQL("insert into deflist_table (chid,name,prov,urls) values ( ?,?,?,?)",
											new String[]{startchid + "", chName, "未分类", chUrl});
									startchid++;
								}
							}
						}
					}
					// The transaction is committed and the database closed before initSql opens
					// its own connection.
					br.close();
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					dbHelper.close();

					// Order matters: initSql sets name, urls and url; initView binds the views
					// that initializeControls and openVideo use; initializeControls needs url.
					initSql();
					initHtmlContentParser();
					initView();
					initializeControls();
					initNetSpeed();
				} catch (IOException e1) {
					initView();
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(DefIjkPlayerActivity.this, "在线自定义频道获取失败，即将进入官方频道", Toast.LENGTH_SHORT).show();
				goGovChannel();
			}
		});
	}

	/**
	 * Same loader as initData, but reads a file on external storage, preferring the first path
	 * when it exists. If neither file exists, or opening fails, nothing is loaded and the views
	 * and player are not initialised.
	 */
	protected void initData1() {
		String kdshdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kdshd/tvlist.txt";
		File KdsFile = new File(kdshdPath);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/tvlist.txt";
		File DsFile = new File(path);
		if(KdsFile.exists() || DsFile.exists()) {
			BufferedReader br;
			try {
				if(KdsFile.exists()) {
					br = new BufferedReader(new FileReader(kdshdPath));
				}else {
					br = new BufferedReader(new FileReader(path));
				}
				String line;
				try {
					DBHelper dbHelper = new DBHelper(this);
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					db.execSQL("delete from deflist_table");
					db.beginTransaction();
					while ((line = br.readLine()) != null){

						// 将每一行以逗号分成两个部分
						String[] parts = line.split(",");
						if (parts.length == 2) {
							//fenlei|频道名称
							String[] prov= parts[0].split("\\|");
							if (prov.length == 2) {


								String provName = prov[0].replace("'", " ");
								String chName = prov[1].replace("'", " ");
								String tvUrl = parts[1].replace("'", "");
								if(chName.equals(lastname)){
									tvUrl=lasturl+"#@"+tvUrl;
									lastname=chName;
									lasturl=tvUrl;
									db.execSQL("update deflist_table set urls=? where name=?",new String[]{tvUrl, chName} );
								}else{
									lastname=chName;
									lasturl=tvUrl;
									db.execSQL("insert into deflist_table (chid,name,prov,urls) values (?,?,?,?)",
											new String[]{startchid+"", chName, provName, tvUrl});
									startchid++;
								}
							} else {
								String chName = parts[0];
								String chUrl = parts[1];
								if (chName.equals(lastname)) {
									//合并相邻同名频道的地址
									String tvUrl = lasturl + "#@" + chUrl;
									lastname = chName;
									lasturl = tvUrl;
									db.execSQL("update deflist_table set urls=? where name=?", new String[]{tvUrl, chName});
								} else {
									lastname = chName;
									lasturl = chUrl;
									db.execSQL("insert into deflist_table (chid,name,prov,urls) values ( ?,?,?,?)",
											new String[]{startchid + "", chName, "未分类", chUrl});
									startchid++;
								}
							}
						}

					}
					br.close();
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					dbHelper.close();
					initSql();
					initHtmlContentParser();
					initView();
					initializeControls();
					initNetSpeed();
				} catch (IOException e1) {
					initView();
					e1.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Next chid to assign while loading a playlist; it is not reset between loads within one
	 * activity instance.
	 */
	private int startchid=1;
	private void initSql() {
		
		DBHelper dbHelper=new DBHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM deflist_table where chid=?", new String[]{chid+""});
        while (cursor.moveToNext()){
        	name=cursor.getString(cursor.getColumnIndex("name"));
        	String tvUrl=cursor.getString(cursor.getColumnIndex("urls"));
			// A value without "#@" becomes a one-element list, so the index logic works unchanged.
			if (tvUrl.contains("#@")) {
				String[] split = tvUrl.split("#@");
				urls= Arrays.asList(split);
			}else{
				urls= Arrays.asList(tvUrl);
			}
			if (curPosition>=urls.size()){
				curPosition=0;
			}
			url = urls.get(curPosition);
        }
        cursor.close();
        db.close();
    	
        // The first group's channels become the initial chList shown when the channel list is
        // opened.
        provList=dbHelper.getProvList("def");
        if(provList.size()>0){
        	chList=dbHelper.getChByProv(provList.get(0));
            chnum=dbHelper.getChNum("def");
                    
            dbHelper.close();
        }else{
        	dbHelper.close();
        	Toast.makeText(this, "无自定义频道数据，即将进入官方频道", Toast.LENGTH_SHORT).show();
        	goGovChannel();
        }
	}
	
	/**
	 * Binds the overlay and menu views and fills the info bar with the current time, channel
	 * number and name; hideAll clears the bar 5 s later. This must run before any path that
	 * touches these views, including openVideo and gotochid.
	 */
	protected void initView() {
		webView=findViewById(R.id.wv_gov_player);
		playWaitingHintView=findViewById(R.id.player_waiting_relative);
		mPercentTxt = findViewById(R.id.buffer_percent);

		topRightView=findViewById(R.id.qr_admin);
		idView=findViewById(R.id.tvid);
        // Utils.getNwTime is treated in this class as seconds, since "000" is appended elsewhere
        // to make milliseconds.
        String nwtime = Utils.getNwTime();
        String hii = APPUtils.Timetohhii(nwtime);
		idView.setText(hii);
		
		chidView=findViewById(R.id.chid);
		nameView=findViewById(R.id.tvname);
        chidView.setText(chid+"");
        nameView.setText(name);
        delayHidingTextId(hideAll);

        menuView=findViewById(R.id.menu);
        provView=findViewById(R.id.provlist);
        chView=findViewById(R.id.chlist);
        
        playinfoView=findViewById(R.id.playinfo);
        
        startTimeView=findViewById(R.id.mediacontroller_time_current);
        
        endTimeView=findViewById(R.id.mediacontroller_time_total);
        
        seekBar = findViewById(R.id.mediacontroller_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(DEFAULT_SEEKBAR_VALUE);

        playingCB = findViewById(R.id.pasuse_cb);
        playingCB.setOnClickListener(this);


		mLinearLayoutControlBar = findViewById(R.id.seekbar);
		sourceNameView=findViewById(R.id.source_name);

		menuRightList=findViewById(R.id.menu_right_list);
		decodeListView=findViewById(R.id.decode_list_iew);
		 ratioListView=findViewById(R.id.ratio_list_iew);
		 autoStartListView=findViewById(R.id.auto_start_list_iew);
		
		
	}


	/**
	 * Creates the video surface and opens url once it exists. surfaceCreated does not fire again
	 * for a surface that is already valid, so that case opens the video directly. When the surface
	 * is destroyed, the player is released, and the next surfaceCreated reopens url.
	 */
	protected void initializeControls() {
		System.out.println("uuu播放器初始化>>"+url);
		mSurfaceViewVlc = findViewById(R.id.player_surface_vlc);
		mSurfaceHolderVlc = mSurfaceViewVlc.getHolder();
		mSurfaceHolderVlc.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

		mSurfaceHolderVlc.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				System.out.println("uuu播放器已经创建>>"+url);
				System.out.println("Surface 已被创建！");
				// 在这里可以进行视频播放操作
				openVideo(url);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				destroyMediaPlayer(false);
			}
		});

		// Surface 已经存在时手动开始播放
		if (mSurfaceHolderVlc.getSurface() != null && mSurfaceHolderVlc.getSurface().isValid() && !mSurfaceHolderVlc.isCreating()) {
			System.out.println("Surface 已存在，手动初始化视频播放");
			// 初始化视频播放
			openVideo(url);
		}
	}


	/**
	 * Resizes the surface once the player reports non-zero dimensions; zero sizes are ignored.
	 */
	IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(final IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
			if (width != 0 && height != 0)
				changeSurfaceSize();
		}
	};
	/**
	 * Sizes the SurfaceView for the "ratio" preference. "full" uses the display width and the
	 * larger of the scaled video height and the display height: 640x480 on 1920x1080 gives
	 * 480*1920/640 = 1440 > 1080, so 1920x1440. "4:3" and "16:9" fit the ratio to the display: 4:3
	 * on 1920x1080 gives 1440x1080, centered. The height is then raised to at least the display
	 * height, so 16:9 on 1920x1200 becomes 1920x1200.
	 */
	protected void changeSurfaceSize() {
		if(mMediaPlayer==null){
			return;
		}
		if (mMediaPlayer.getVideoWidth() == 0 || mMediaPlayer.getVideoHeight() == 0)
			return;

		// The surface buffer takes the video's pixel size, and the layout params below decide how
		// large it is drawn.
		mSurfaceViewVlc.getHolder().setFixedSize(mMediaPlayer.getVideoWidth(),mMediaPlayer.getVideoHeight());

		@SuppressWarnings("deprecation") DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		final int displayWidth = dm.widthPixels;
		final int displayHeight = dm.heightPixels;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		int ar_w = -1;
		int ar_h = -1;
		// An unknown stored value leaves ar_w and ar_h at -1 and the layout at MATCH_PARENT.
		String ratio = (String) SharedPreferencesUtils.getParam(this, "ratio", "full");
		switch (ratio){
			case "full":
				lp.width = displayWidth;
				if(mMediaPlayer.getVideoHeight()*displayWidth/mMediaPlayer.getVideoWidth()> displayHeight ){
					lp.height = mMediaPlayer.getVideoHeight()*displayWidth/mMediaPlayer.getVideoWidth();
					ar_w = -1;
					ar_h = -1;
				}else{
					lp.height = displayHeight;
					ar_w = -1;
					ar_h = -1;
				}
				break;
			case "origin":
				ar_w = mMediaPlayer.getVideoWidth();
				ar_h = mMediaPlayer.getVideoHeight();
				break;
			case "4:3":
				ar_w = 4;
				ar_h = 3;
				break;
			case "16:9":
				ar_w = 16;
				ar_h = 9;
				break;
		}
		if(ar_w>0&&ar_h>0){
			double displayRatio = (double)displayWidth / (double)displayHeight;
			double videoRatio = (double)ar_w / (double)ar_h;
			if (displayRatio > videoRatio){
				lp.width = ar_w * displayHeight / ar_h;
				lp.height = displayHeight;
			}else{
				lp.width = displayWidth;
				lp.height = ar_h * displayWidth / ar_w;
			}

			if(displayHeight>lp.height){
				lp.height = displayHeight;
			}
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}
		mSurfaceViewVlc.setLayoutParams(lp);
		mSurfaceViewVlc.invalidate();
	}

	/**
	 * Playback starts only after asynchronous preparation finishes, since openVideo uses
	 * prepareAsync.
	 */
	IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {

			startMediaPlayer();
		}
	};

	/**
	 * Requires a prepared, non-null mMediaPlayer.
	 */
	protected void startMediaPlayer() {//启动播放
		mMediaPlayer.start();
		mDelayHidingHandler.removeMessages(MSG_SHOW_PROGRESS);
		mDelayHidingHandler.sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1_000);
	}

	/**
	 * The display is detached before release so the player stops referencing the surface being
	 * destroyed; the field is nulled so openVideo creates a new player.
	 */
	protected void destroyMediaPlayer(boolean mIsReleaseMediaPlayer) {//释放播放器资源

		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
			mMediaPlayer.release();
			mMediaPlayer=null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Removing the message first means repeated calls push the 5 s deadline back instead of
	 * queuing several hides.
	 */
	protected void delayHidingTextId(int i) {
		mDelayHidingHandler.removeMessages(i);
		mDelayHidingHandler.sendEmptyMessageDelayed(i, 5_000);
	}

	private TimerTask task;
	/**
	 * Common path for every source change. It cancels the parser's current work and any htmlplay
	 * sniff, tears down the player, blanks the web view to stop web playback, shows the waiting
	 * hint, and opens the new URL. mHtmlContentParser and the views must already exist.
	 */
	protected void reSetSourceData(String newUrl) {

        mHtmlContentParser.cancelExistParser(newUrl);
		//换台后取消上一个网页解析的超时与后续匹配
		webViewParseHandler.removeMessages(WEB_VIEW_PARSE_TIME_OUT);
		// Marking the sniff as timed out makes a still-loading page stop at its next resource
		// instead of matching.
		isWebViewParseTimeOut=true;

		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer=null;
		}
		webPlayView.loadUrl("about:blank");
		
		playWaitingHintView.setVisibility(View.VISIBLE);
		openVideo(newUrl);
	}

	private boolean isFullScreen=false;
	private boolean isWebViewPlaying=false;
	/**
	 * Reapplies or clears full-screen flags for the new orientation and resizes the surface to the
	 * new display size. It is only delivered when the activity handles the change itself instead
	 * of being recreated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			System.out.println("测试调用顺序onConfigurationChanged    当前为横屏");
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			changeSurfaceSize();
		}else{
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				System.out.println("测试调用顺序onConfigurationChanged    当前为竖屏");
				getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				changeSurfaceSize();
			}
		}
		super.onConfigurationChanged(newConfig);

	}

	private void getWebPlayInfo(String webPlayUrl){
        if (webPlayUrl.contains("webPlayId")){
            // 10 is the length of "webPlayId=".
            String webPlayId = webPlayUrl.substring(webPlayUrl.indexOf("webPlayId=")+10);
            webPlayId=webPlayId.substring(0,webPlayId.indexOf("@"));

            HttpsRequest.getRequest(this,NetConstant.GET_WEB_PLAY_INFO+webPlayId,new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
					jsData=responseInfo.result;
					webViewPlay(webPlayUrl);
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }else{
			// Clearing jsData makes webViewFull use its built-in play, unmute and full-screen
			// scripts.
			jsData="";
			webViewPlay(webPlayUrl);
		}
	}

	/**
	 * Routes a URL to the right player. The source label is refreshed first. htmlplay URLs go to
	 * the sniffer, webplay URLs to the web view, and anything else to a new native player after
	 * "@@" headers and "&kdsplayer"/"&kdsipsign" options are parsed out. It returns early while
	 * the surface holder is unset. When mHtmlContentParser.needSecondParse returns true, this
	 * method does nothing more with the URL.
	 */
	protected void openVideo(String nowUrl) {
		String decodeMode="media";
		Log.i("DefIjkPlayerActivity","openUrl====>"+nowUrl);
		
		// The label is 1-based, so curPosition 0 of 3 sources shows "源1/3".
		int i = curPosition + 1;
		if(!isHuikan){
			if(urls!=null&&urls.size()>0){
				sourceNameView.setText("源"+i+"/"+urls.size());
			}
		}
		if (nowUrl == null || mSurfaceHolderVlc == null) {
			return;
		}
		url=nowUrl;
		webPlayArea.setVisibility(View.GONE);
        if(!mHtmlContentParser.needSecondParse(url)) {
            if(url.startsWith("htmlplay://")){
                parseHtmlPlay(webView,url);
            }else {
				if(this.url.startsWith("webplay://")){
					Log.i("GovIjk","GovIjk====>333"+this.url);
					getWebPlayInfo(nowUrl);
				}else{
					String u= this.url;
					Map<String, String> headers=new HashMap<>();
					if(u.indexOf("http://")!=-1|| u.indexOf("https://")!=-1) {
						//判断字符串中是否包含@@标识
						if(u.indexOf("@@")>0){
							// A missing closing "@@" takes the rest of the string as the header
							// block.
							String header = u.substring(u.indexOf("@@")+2);
							Log.i("header","header====>1-"+header);

							if(header.contains("@@")){
								header = header.substring(0,header.indexOf("@@"));
							}
							Log.i("header","header====>2-"+header);
							String[] split = header.split("@");
							if(split.length>0){
								for (int j = 0; j < split.length; j++) {
									// 使用等号分割键值对
									String[] pair = split[j].split("=");
									String name= pair[0];
									// Each entry is split at its first "=", since the value is
									// taken by offset, so values may contain "="; an entry without
									// "=" makes substring throw.
									String value=split[j].substring(name.length()+1);
									Log.i("header","header====>"+name+value);
									headers.put(name, value);
								}
							}
							// The default UA is added unless the URL text itself mentions
							// "User-Agent", and an explicit header from the block takes
							// precedence.
							if(!u.contains("User-Agent")) {
								headers.put("User-Agent", "AppleCoreMedia/1.0.0.15F79 (iPhone; U; CPU OS 11_4 like Mac OS X; zh_cn)");
							}
							url=u.replaceAll("@@.*?@@", "");
						}else {
							headers.put("User-Agent", "AppleCoreMedia/1.0.0.15F79 (iPhone; U; CPU OS 11_4 like Mac OS X; zh_cn)");
						}
					}
					try{
						// The decode mode comes from the "DECODE" preference unless the URL
						// carries an override, which is removed from the URL. "&kdsipsign=" also
						// forces ijk1 but stays in the URL until the proxy step below.
						decodeMode = (String) SharedPreferencesUtils.getParam(this,"DECODE", "media");
						if(this.url.contains("&kdsplayer=media")) {
							this.url=this.url.replace("&kdsplayer=media","");
							decodeMode="media";
						}else if(this.url.contains("&kdsplayer=ijk0")) {
							this.url=this.url.replace("&kdsplayer=ijk0","");
							decodeMode="ijk0";
						}else if(this.url.contains("&kdsplayer=ijk1") || this.url.contains("&kdsipsign=")) {
							this.url=this.url.replace("&kdsplayer=ijk1","");
							decodeMode="ijk1";
						}
						if (decodeMode!=null && (decodeMode.equals("ijk1") || decodeMode.equals("ijk0"))) {
							if(decodeMode.equals("ijk1")) {
								Log.i("decode","====>ijk硬解");
							}else {
								Log.i("decode","====>ijk软解");
							}
							IjkMediaPlayer ijkMediaPlayer = null;
							if (url != null) {
								ijkMediaPlayer = new IjkMediaPlayer();


								// Options are set before setDataSource, as ijkplayer requires;
								// disabling range detection and forcing RTSP over TCP apply only
								// to the stream being opened.
								ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);


								if (url.startsWith("rtsp")) {
									ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
								}

								// The proxy is the value up to the next "&". It is used as given
								// only when it holds both "." and ":" (host:port form); otherwise
								// it is first decrypted with AesUtil.
								if(url.contains("&kdsipsign=")){
									String ipaddress=url.substring(url.indexOf("&kdsipsign=")+11);
									ipaddress =ipaddress.split("&")[0];
									if (!ipaddress.contains(".")||!ipaddress.contains(":")){
										String key = "YOUR_AES_KEY_16B";
										ipaddress = AesUtil.decrypt(ipaddress, key);
									}
									if(!ipaddress.startsWith("http")) {
										ipaddress="http://"+ipaddress;
									}
									if(!TextUtils.isEmpty(ipaddress)&&ipaddress.length()>7) {
										ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_proxy", ipaddress);
									}
									// This removes "kdsipsign=…&" but keeps the "&" before it, so
									// "…&kdsipsign=v&x=1" becomes "…&x=1". A value at the very
									// end, with no trailing "&", is not removed.
									url=url.replaceAll("kdsipsign=.*?&", "");
								}

								ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);


								ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", "0");

								// Only the listed protocols may be opened, covering the http,
								// rtsp, rtmp, mms and local variants these playlists use.
								ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data,rtsp,mmsh,mmst,mms,rtmp");

								// ijk0 turns MediaCodec off (software decoding); ijk1 turns it on.
								if(decodeMode.equals("ijk0")) {
									ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
								}else {
									ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
								}
							}
							mMediaPlayer=ijkMediaPlayer;
						} else{
							mMediaPlayer = new AndroidMediaPlayer();
							Log.i("decode","====>系统播放器");
						}
						// All listeners are attached before setDataSource and prepareAsync so that
						// no early event is missed.
						mMediaPlayer.setOnPreparedListener(mPreparedListener);
						mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
						mMediaPlayer.setOnCompletionListener(mCompletionListener);
						mMediaPlayer.setOnErrorListener(mErrorListener);
						mMediaPlayer.setOnInfoListener(mInfoListener);
						mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);

						mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);

						mMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);
						if (url != null) {
							try {
								// A failing setDataSource is only logged, leaving an unprepared
								// player in mMediaPlayer until the next source change.
								mMediaPlayer.setDataSource(this, Uri.parse(url), headers);
								mMediaPlayer.setDisplay(mSurfaceHolderVlc);
								mMediaPlayer.setScreenOnWhilePlaying(true);
								mMediaPlayer.prepareAsync();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}catch (IllegalArgumentException e){
					}
				}
			}
		}
	}
		
	/**
	 * When a replay ends, the live channel resumes. When a live stream ends, the same source is
	 * reopened.
	 */
	private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			if(isHuikaning){
				isHuikaning=false;
				mLinearLayoutControlBar.setVisibility(View.GONE);
				Toast.makeText(DefIjkPlayerActivity.this, "当前节目已经回看完，正为您切换到直播！", Toast.LENGTH_SHORT).show();
				gotochid(chid+"");
			}else {
				destroyMediaPlayer(false);
				openVideo(urls.get(curPosition));
			}
		}
	};
		
	/**
	 * When set, the next error returns to the first source instead of advancing; gotochid clears
	 * it.
	 */
	protected boolean isPlayingLasturl=false;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	/**
	 * Forwards to mOnInfoListener when set, and toggles the waiting hint on buffering start and
	 * end and on first rendered frame. Returning true marks each event as handled.
	 */
	private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(mp, what, extra);
			}
			switch (what) {
				case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
					Log.d("DefIjkPlayerActivity", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					Log.d("DefIjkPlayerActivity", "MEDIA_INFO_BUFFERING_START:缓冲开始");
					playWaitingHintView.setVisibility(View.VISIBLE);
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
					Log.d("DefIjkPlayerActivity", "MEDIA_INFO_BUFFERING_END:缓冲结束");
					playWaitingHintView.setVisibility(View.GONE);
					break;
				case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
					Log.d("DefIjkPlayerActivity", "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
					break;
				case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
					Log.d("DefIjkPlayerActivity", "MEDIA_INFO_BAD_INTERLEAVING:");
					break;
				case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
					Log.d("DefIjkPlayerActivity", "MEDIA_INFO_NOT_SEEKABLE:");
					break;
				case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
					Log.d("DefIjkPlayerActivity", "MEDIA_INFO_METADATA_UPDATE:");
					break;
				case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
					Log.d("DefIjkPlayerActivity", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
					break;
				case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
					Log.d("DefIjkPlayerActivity", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
					break;
				case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
					Log.d("DefIjkPlayerActivity", "MEDIA_INFO_VIDEO_RENDERING_START:渲染开始");
					playWaitingHintView.setVisibility(View.GONE);
					break;
				case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
					Log.d("DefIjkPlayerActivity", "MEDIA_INFO_AUDIO_RENDERING_START:");
					break;
				default:
					break;
			}
			return true;
		}
	};
	/**
	 * Falls back through the channel's sources in order, then moves to the next channel. With 3
	 * sources, an error at source 0 moves to 1, an error at 1 moves to 2, and an error at 2 fails
	 * 2 < 2 and advances chid with wrap-around. A replay error asks before returning to live.
	 * Returning true marks the error as handled.
	 */
	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			if(isHuikaning){
				DialogUtils.getAlertDialog(DefIjkPlayerActivity.this, true)
						.setTitle("播放失败")
						.setMessage("回看播放失败，点击继续回到直播！")
						.setPositiveButton("播放直播", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								gotochid(chid+"");
							}
						})
						.show();
			}else{
				if(curPosition<urls.size()-1){
					if(isPlayingLasturl){
						isPlayingLasturl=false;
						curPosition=0;
					}else{
						curPosition++;
					}
					String newUrl = urls.get(curPosition);
					reSetSourceData(newUrl);
				}else{
					Toast.makeText(DefIjkPlayerActivity.this, "当前频道播放错误，自动为您播放下一个频道！", Toast.LENGTH_SHORT).show();
					if(++chid>chnum){
						chid=1;
					}
					gotochid(chid+"");
				}
			}
			return true;
		}
	};
	
	//播放缓冲进度声明
	private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			mPercentTxt.setText(percent+"%");
		}
	};

	private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(IMediaPlayer mp) {
		}
	};

	private IMediaPlayer.OnTimedTextListener mOnTimedTextListener = new IMediaPlayer.OnTimedTextListener() {
		@Override
		public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
			
		}
	};
	
	
	/**
	 * Number-entry state: the Timer fires 2 s after the last digit, stringBuffer collects up to 4
	 * digits, and lastDigitTime decides whether a digit starts a new number.
	 */
	private Timer timer=new Timer();
	
	private StringBuffer stringBuffer=null;
	
	private long lastDigitTime = 0;
	
	/**
	 * Receives the message posted by the Timer thread and jumps on the main thread to the typed
	 * channel; gotochid clamps values above chnum.
	 */
	Handler handler=new Handler(){
		@Override 
        public void handleMessage(Message msg) { 
			System.out.println(stringBuffer.toString());
			chid=Integer.parseInt(stringBuffer.toString());
			gotochid(chid+"");
            super.handleMessage(msg); 
        }
	};
	
	/**
	 * On key down, overlays take priority. An open menu handles BACK and MENU/A itself, and other
	 * keys go to super so the list can be navigated. Open channel lists close on BACK. Otherwise
	 * digits enter a channel number, up/down change channel, left/right change source, OK opens
	 * the channel list, MENU opens the menu and BACK asks to exit.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			Calendar calendar = Calendar.getInstance();
			// Network time in seconds plus "000" gives milliseconds; DAY_OF_WEEK is 1 (Sunday) to
			// 7, so weekday runs 0 to 6.
			calendar.setTime(new Date(Long.parseLong(Utils.getNwTime()+"000")));
			weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			if(menuView.getVisibility()==View.VISIBLE){
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					menuView.setVisibility(View.GONE);
					return true;
				}
				// Toggles the "listtype" preference between "bq" and "gt" and flags the database
				// for an update.
				if(keyCode==KeyEvent.KEYCODE_MENU||keyCode==KeyEvent.KEYCODE_A){
					//保存配置
					String listtype = (String)SharedPreferencesUtils.getParam(this, "listtype", "bq");
					SharedPreferencesUtils.setParam(this, "isNeedUpdateDB", true);
					if (listtype!=null&&listtype.equals("bq")){
						//切换到瓜田
						SharedPreferencesUtils.setParam(this, "listtype", "gt");
					}else{
						SharedPreferencesUtils.setParam(this, "listtype", "bq");
					}
					return true;
				}
			}else if (provView.getVisibility() == View.VISIBLE) {
				// Hides the lists with INVISIBLE rather than GONE; the other visibility checks in
				// this class accept either.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					provView.setVisibility(View.INVISIBLE);
					chView.setVisibility(View.INVISIBLE);
					return true;
				}
			} else {
				if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
					// A gap of more than 2 s starts a new number. Typing 1 then 2 within 2 s gives
					// "12", and 2 s after the 2, channel 12 is opened.
					if (System.currentTimeMillis() - lastDigitTime >2000) {
						stringBuffer=null;
						stringBuffer = new StringBuffer();
						String s = APPUtils.KeyCodetoNum(keyCode +"");
						stringBuffer.append(s);
						idView.setText(stringBuffer);
						idView.setVisibility(View.VISIBLE);
						delayHidingTextId(hideAll);
						task = new TimerTask() {
						    @Override
						    public void run() {
						    		Message msg = new Message();
							        msg.what = hideAll;
							        handler.sendMessage(msg);
						    }
						};
						timer.schedule(task, 2000);
					} else {
						String s = APPUtils.KeyCodetoNum(keyCode +"");
						// At most 4 digits; a fifth is not consumed and goes on to default
						// handling.
						if(stringBuffer.toString().length()>=4){
							return false;
						}
						stringBuffer.append(s);
						idView.setText(stringBuffer);
						idView.setVisibility(View.VISIBLE);
						delayHidingTextId(hideAll);
						// A cancelled Timer cannot schedule again, so a new one is made and the
						// pending jump is rescheduled 2 s from this digit.
						timer.cancel(); // 将原任务从队列中移除
						timer.purge();
						timer=null;
		                timer=new Timer();
		                task = new TimerTask() {
		                    @Override
		                    public void run() {
		                        	Message msg = new Message();
			                        msg.what = hideAll;
			                        handler.sendMessage(msg);
		                    }
		                };
		                timer.schedule(task, 2000);
					}
					lastDigitTime = System.currentTimeMillis();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					isKeydown=false;
					if(++chid>chnum){
						chid=1;
					}
					gotochid(chid+"");
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					isKeydown=true;
					if(--chid<1){
						chid=chnum;
					}
					gotochid(chid+"");
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// Right wraps from the last source to the first.
					curPosition++;
					if(curPosition==urls.size()){
						curPosition=0;
					}
					String newUrl = urls.get(curPosition);
					int i = curPosition + 1;
					reSetSourceData(newUrl);
					Toast.makeText(this, "切换到第"+i+"个源！", Toast.LENGTH_SHORT).show();
					return true;
				}
				else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					// Left stops at the first source.
					if(curPosition==0){
						Toast.makeText(this, "当前是第一个源哦！", Toast.LENGTH_SHORT).show();	
					}else{
						curPosition--;
						String newUrl = urls.get(curPosition);
						int i = curPosition +1;
						reSetSourceData(newUrl);
						Toast.makeText(this, "切换到第"+i+"个源！", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				else if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
						initChListView();
						return true;
				}
				else if(keyCode==KeyEvent.KEYCODE_MENU||keyCode==KeyEvent.KEYCODE_A){
					initMenuView();
					return true;
				}
				else if(keyCode== KeyEvent.KEYCODE_BACK){
					showExitDialog();
					return true;
				}
				else{
					return super.dispatchKeyEvent(event);
				}
			}
		}
		// Key releases are consumed for the keys handled on press. This keeps default handling,
		// which acts on BACK on release, from running after the press was already handled.
		if (event.getAction() != KeyEvent.ACTION_DOWN){
			switch (keyCode){
				case KeyEvent.KEYCODE_BACK:
					Log.d("RemoteControl", "Back key released");
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					Log.d("RemoteControl", "Right key released");
					return true;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					Log.d("RemoteControl", "Left key released");
					return true;
				case KeyEvent.KEYCODE_DPAD_UP:
					Log.d("RemoteControl", "Up key released");
					return  true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					Log.d("RemoteControl", "Down key released");
					return  true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	
	/**
	 * Skipped while finishing. "菜单" opens the menu; confirm stops ChannelService before finishing,
	 * so the remote interface closes with the player.
	 */
	private void showExitDialog() {
		if (!isFinishing()){
			DialogUtils.getAlertDialog(DefIjkPlayerActivity.this, true)
					.setTitle(R.string.prompt)
					.setMessage(R.string.quit_desc)
					.setNegativeButton("菜单", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							initMenuView();
						}
					})
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//停掉服务
							ChannelService.stop(DefIjkPlayerActivity.this);
							DefIjkPlayerActivity.this.finish();
						}
					})
					.show();
		}
	}
	
	
	private ListView menuListView;
	protected View menuView;
	private View playerView;
	protected View provView;
	protected View chView;
	protected View playinfoView;
	
	/**
	 * weekday is 0 (Sunday) to 6, refreshed on each key press and touch release; chPosition is the
	 * selected channel row, restored when the channel list reopens.
	 */
	protected int weekday,chPosition;
	
	/**
	 * Selected group row, restored when the channel list reopens.
	 */
	protected int provPosition;
	private int scrollProvPosition=0;
	
	/**
	 * Shows the menu and rebuilds its entries. A click opens the chosen panel, indexed in
	 * updateMenuList order. Moving focus records the item and opens its right panel 500 ms later,
	 * and any scroll restarts the 10 s hideAll timer.
	 */
	private void initMenuView() {
		menuView.setVisibility(View.VISIBLE);
		menuListView=findViewById(R.id.listview_menu);
		updateMenuList();
		menuListView.setOnItemClickListener((parent, view, position, id) -> {

				mDelayHidingHandler.removeMessages(delayUpdateMenuRightList);
			if (position ==0) {
				initChListView();
			}else if(position==1){
				initDecodeListView();

			}else if(position==2){
				initRatioListView();
			}else if(position==3){
				initAutoStartListView();
			}else if(position==4){
				Toast.makeText(DefIjkPlayerActivity.this, "切换到官方频道！", Toast.LENGTH_SHORT).show();
				goGovChannel();
			}
		});
		menuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				//如果listview获取到焦点
				if(menuListView.hasFocus()){
					DefIjkPlayerActivity.this.scrollMenuPosition = menuListView.getSelectedItemPosition();
					// Several sends can queue during one scroll; the handler removes the rest
					// after handling the first.
					mDelayHidingHandler.sendEmptyMessageDelayed(delayUpdateMenuRightList,500);
				}
				mDelayHidingHandler.removeMessages(hideAll);
				mDelayHidingHandler.sendEmptyMessageDelayed(hideAll, hideAllTime);
			}
		});
		menuListView.requestFocus();
	}
	
	
	
	/**
	 * A release more than 50 px from the press is a swipe. Vertical movement is checked first: a
	 * finger moving up from y=600 to y=500 gives 100 > 50 and goes to the next channel, down goes
	 * to the previous one, left to the previous source and right to the next. Swipes are ignored
	 * while channel lists are open. A tap closes open lists, otherwise it toggles the menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = event.getX();
			y1 = event.getY();

			break;
		case MotionEvent.ACTION_UP:
			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime(new Date(Long.parseLong(Utils.getNwTime()+"000")));
			weekday = calendar1.get(Calendar.DAY_OF_WEEK) - 1;
			x2 = event.getX();
			y2 = event.getY();
			if (y1 - y2 > 50){
				if(provView.getVisibility() == View.VISIBLE || chView.getVisibility() == View.VISIBLE){
					
				}else{
					isKeydown=false;
					if(++chid>chnum){
						chid=1;
					}
					gotochid(chid+"");	
				}
			}
			else if (y2 - y1 > 50) {
				if(provView.getVisibility() == View.VISIBLE || chView.getVisibility() == View.VISIBLE){
					
				}else{
					isKeydown=true;
					if(--chid<1){
						chid=chnum;
					}
					String chidStr=chid+"";
					Log.i("chnum","chnum=====>a"+chidStr);
					gotochid(chidStr);	
				}
			}else if (x1 - x2 > 50) {
				if(provView.getVisibility() == View.VISIBLE || chView.getVisibility() == View.VISIBLE){

				}else{
					if(curPosition==0){
						Toast.makeText(this, "当前是第一个源哦！", Toast.LENGTH_SHORT).show();	
					}else{
						curPosition--;
						String newUrl = urls.get(curPosition);
						int i = curPosition +1;
						reSetSourceData(newUrl);
						Toast.makeText(this, "切换到第"+i+"个源！", Toast.LENGTH_SHORT).show();
					}
				}
			}else if (x2 - x1 > 50) {
				if(provView.getVisibility() == View.VISIBLE || chView.getVisibility() == View.VISIBLE){

				}else{
					curPosition++;
					if(curPosition==urls.size()){
						curPosition=0;
					}
					String newUrl = urls.get(curPosition);
					int i = curPosition + 1;
					reSetSourceData(newUrl);
					Toast.makeText(this, "切换到第"+i+"个源！", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				if(provView.getVisibility() == View.VISIBLE || chView.getVisibility() == View.VISIBLE){
					provView.setVisibility(View.GONE);
					chView.setVisibility(View.GONE);
				}else{
					if(menuView.getVisibility()==View.GONE||menuView.getVisibility()==View.INVISIBLE){
						initMenuView();
					}else{
						menuView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	 private ListView autoStartListView;

    private int scrollMenuPosition=0;

    protected List<String> provList=new ArrayList<>();
	
	private List<ZdyBean> chList = new ArrayList<ZdyBean>();
	private ListView decodeListView,ratioListView;

    /**
     * Message codes for mDelayHidingHandler; they must stay distinct from MSG_SHOW_PROGRESS, which
     * is sent to the same handler.
     */
    protected final int hideAll=1;
    private final int hideSeekBar=7;
    private final int delayUpdateMenuRightList=5;
    private final int webViewFull=11;
    private final long hideAllTime=10_000;
	/**
	 * The order of entries defines the positions used by initMenuView's click handler and by
	 * delayUpdateMenuRightList; the adapter shares the list, so the additions show after
	 * notifyDataSetChanged.
	 */
	private void updateMenuList() {
        List<String> menuList=new ArrayList<>();
		ListView listView=menuListView;
		MenuListAdapter menuListAdapter=new MenuListAdapter(menuList);
		listView.setAdapter(menuListAdapter);
		menuList.add("频道列表");
		menuList.add("解码模式");
		menuList.add("画面比例");
		menuList.add("开机启动");
		menuList.add("官方频道");
		menuListAdapter.notifyDataSetChanged();
	}


	
	/**
	 * Switches to a channel at its first source. The number is clamped above chnum only; a number
	 * with no row, such as 0, still updates chid but plays nothing and leaves the info bar
	 * unchanged. The info overlay and QR panel are shown again, and hideAll hides them 5 s later.
	 */
	protected void gotochid(String chidStr) {
		isPlayingLasturl=false;
		playWaitingHintView.setVisibility(View.GONE);
		curPosition=0;
		delayHidingTextId(hideAll);
		// Non-numeric input throws NumberFormatException to the caller.
		int newChid = Integer.parseInt(chidStr);
		if(newChid>chnum){
			newChid=chnum;
		}
		chid=newChid;
		DBHelper dbHelper=new DBHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM deflist_table WHERE chid=?", new String[]{newChid+""});
        while (cursor.moveToNext()){
        	name=cursor.getString(cursor.getColumnIndex("name"));
        	String tvUrl=cursor.getString(cursor.getColumnIndex("urls"));

			if (tvUrl.contains("#@")) {
				String[] split = tvUrl.split("#@");
				urls= Arrays.asList(split);
			}else{
				urls= Collections.singletonList(tvUrl);
			}
			String nowUrl = urls.get(curPosition);
			Log.i("gotochid","url======>"+nowUrl);
			reSetSourceData(nowUrl);
			String nwtime = Utils.getNwTime();
            String hii = APPUtils.Timetohhii(nwtime);
			idView.setText(hii);
			idView.setVisibility(View.VISIBLE);
			if(needShowTopRight){
				topRightView.setVisibility(View.VISIBLE);
			}
			chidView.setText(chid+"");
	        nameView.setText(name);
	        // The info bar stays hidden while the channel list or menu covers the screen.
	        if (chView.getVisibility() == View.VISIBLE || menuView.getVisibility() == View.VISIBLE) {
	        	playinfoView.setVisibility(View.GONE);
			}else{
				playinfoView.setVisibility(View.VISIBLE);
			}
        }
        cursor.close();
        db.close();
        dbHelper.close();
	}
	
	float x1,y1,x2,y2;
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mMediaPlayer.isPlaying();
	}

	
	

	/**
	 * The checkbox has already toggled when this runs: unchecked resumes, checked pauses if
	 * playing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pasuse_cb) {//开始或者暂停
			if (!playingCB.isChecked()) {
				mMediaPlayer.start();
			} else {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			}
		}
	}

    /**
     * The bean lists are kept as fields and refilled in place so that the adapter built over them
     * sees the updates.
     */
    private View menuRightList;
    private final List<ProvEditBean> decodeBeanList=new ArrayList<>();
    private final List<ProvEditBean> ratioBeanList=new ArrayList<>();
    private final List<ProvEditBean> autoStartBeanList=new ArrayList<>();

    /**
     * Lists the three decode modes with the stored one checked. A click stores media, ijk0 or ijk1
     * by position. Choosing the system player recreates the activity; the ijk modes just reopen
     * the current url, since openVideo reads the preference for each new player.
     */
    private void initDecodeListView() {
		hideAllMenuList();
		ListView listView=decodeListView;
		decodeBeanList.clear();
		decodeBeanList.addAll(getDecodeList());
		menuRightList.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		ProvEditAdapter menuListAdapter=new ProvEditAdapter(this,decodeBeanList);
		listView.setAdapter(menuListAdapter);
		menuListAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position==0) {
					SharedPreferencesUtils.setParam(DefIjkPlayerActivity.this, "DECODE", "media");
				}else if(position==1){
					SharedPreferencesUtils.setParam(DefIjkPlayerActivity.this, "DECODE", "ijk0");
				}else {
					SharedPreferencesUtils.setParam(DefIjkPlayerActivity.this, "DECODE", "ijk1");
				}
				decodeBeanList.clear();
				decodeBeanList.addAll(getDecodeList());
				menuListAdapter.notifyDataSetChanged();
				if (position ==0){
					//如果是系统解码，重新启动页面
					restartActivity();
				}else{
					//重新加载数据
					reSetSourceData(url);
				}
			}
		});
		decodeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				mDelayHidingHandler.removeMessages(hideAll);
				mDelayHidingHandler.sendEmptyMessageDelayed(hideAll, hideAllTime);
			}
		});
	}

	/**
	 * CLEAR_TASK with NEW_TASK clears the task before the new instance starts. The channel and
	 * source are passed as strings, which is how onCreate parses them.
	 */
	protected void restartActivity() {
		Intent intent = new Intent(DefIjkPlayerActivity.this, DefIjkPlayerActivity.class);
		intent.putExtra("chid",chid+"");
		intent.putExtra("curPosition",curPosition+"");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Any value other than media or ijk0, including ijk1, checks the third entry.
	 */
	private List<ProvEditBean > getDecodeList() {
		String decode = (String)SharedPreferencesUtils.getParam(this, "DECODE", "media");
		List<ProvEditBean> decodeList=new ArrayList<>();
		if (decode!=null){
			switch (decode){
				case "media":
					decodeList.add(new ProvEditBean("系统播放",true));
					decodeList.add(new ProvEditBean("ijk硬解",false));
					decodeList.add(new ProvEditBean("ijk软解",false));
					break;
				case "ijk0":
					decodeList.add(new ProvEditBean("系统播放",false));
					decodeList.add(new ProvEditBean("ijk硬解",true));
					decodeList.add(new ProvEditBean("ijk软解",false));
					break;
				default:
					decodeList.add(new ProvEditBean("系统播放",false));
					decodeList.add(new ProvEditBean("ijk硬解",false));
					decodeList.add(new ProvEditBean("ijk软解",true));
					break;
			}
		}
		return decodeList;
	}
	/**
	 * Stores the ratio chosen by position and resizes the current surface at once, without
	 * reopening the stream.
	 */
	@SuppressLint("NonConstantResourceId")
	private void initRatioListView() {
		hideAllMenuList();
		ListView listView = ratioListView;
		ratioBeanList.clear();
		ratioBeanList.addAll(getRatioList());
		menuRightList.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		ProvEditAdapter menuListAdapter = new ProvEditAdapter(this, ratioBeanList);
		listView.setAdapter(menuListAdapter);
		menuListAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					SharedPreferencesUtils.setParam(DefIjkPlayerActivity.this, "ratio", "full");
				} else if (position == 1) {
					SharedPreferencesUtils.setParam(DefIjkPlayerActivity.this, "ratio", "origin");
				} else if (position == 2) {
					SharedPreferencesUtils.setParam(DefIjkPlayerActivity.this, "ratio", "4:3");
				} else{
					SharedPreferencesUtils.setParam(DefIjkPlayerActivity.this, "ratio", "16:9");
				}
				ratioBeanList.clear();
				ratioBeanList.addAll(getRatioList());
				menuListAdapter.notifyDataSetChanged();
				changeSurfaceSize();
			}
		});
		ratioListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				mDelayHidingHandler.removeMessages(hideAll);
				mDelayHidingHandler.sendEmptyMessageDelayed(hideAll, hideAllTime);
			}

		});
	}
	/**
	 * Unknown values check "16：9", while changeSurfaceSize treats them as MATCH_PARENT.
	 */
	private List<ProvEditBean> getRatioList() {
		String ratio = (String)SharedPreferencesUtils.getParam(this,"ratio", "full");
		List<ProvEditBean> ratioList=new ArrayList<>();
		if (ratio!=null){
			switch (ratio){
				case "full":
					ratioList.add(new ProvEditBean("全屏",true));
					ratioList.add(new ProvEditBean("原始",false));
					ratioList.add(new ProvEditBean("4：3",false));
					ratioList.add(new ProvEditBean("16：9",false));
					break;
				case "origin":
					ratioList.add(new ProvEditBean("全屏",false));
					ratioList.add(new ProvEditBean("原始",true));
					ratioList.add(new ProvEditBean("4：3",false));
					ratioList.add(new ProvEditBean("16：9",false));
					break;
				case "4:3":
					ratioList.add(new ProvEditBean("全屏",false));
					ratioList.add(new ProvEditBean("原始",false));
					ratioList.add(new ProvEditBean("4：3",true));
					ratioList.add(new ProvEditBean("16：9",false));
					break;
				default:
					ratioList.add(new ProvEditBean("全屏",false));
					ratioList.add(new ProvEditBean("原始",false));
					ratioList.add(new ProvEditBean("4：3",false));
					ratioList.add(new ProvEditBean("16：9",true));
					break;
			}
		}
		return ratioList;
	}
	/**
	 * Only menuRightList is null-checked; the three list views must already be bound by initView.
	 */
	private void hideAllMenuList() {
		if(menuRightList!=null){
			menuRightList.setVisibility(View.GONE);
		}
		decodeListView.setVisibility(View.GONE);
		ratioListView.setVisibility(View.GONE);
		 autoStartListView.setVisibility(View.GONE);
	}

	/**
	 * Stores "autoStart" as true for the first entry and false for the second, then redraws the
	 * checks.
	 */
	@SuppressLint("NonConstantResourceId")
	private void initAutoStartListView() {
		hideAllMenuList();
		ListView listView = autoStartListView;
		autoStartBeanList.clear();
		autoStartBeanList.addAll(getAutoStartList());
		menuRightList.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		ProvEditAdapter menuListAdapter = new ProvEditAdapter(this, autoStartBeanList);
		listView.setAdapter(menuListAdapter);
		menuListAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferencesUtils.setParam(DefIjkPlayerActivity.this, "autoStart", position==0);
				autoStartBeanList.clear();
				autoStartBeanList.addAll(getAutoStartList());
				menuListAdapter.notifyDataSetChanged();
			}
		});
		autoStartListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				mDelayHidingHandler.removeMessages(hideAll);
				mDelayHidingHandler.sendEmptyMessageDelayed(hideAll, hideAllTime);
			}
		});
	}


    /**
     * A missing preference counts as false.
     */
    private List<ProvEditBean> getAutoStartList() {
        Object autoStart = SharedPreferencesUtils.getParam(this, "autoStart", false);
        boolean isAutoStart=false;
        if(autoStart!=null){
            isAutoStart=(Boolean)autoStart;
        }
        List<ProvEditBean> ratioList=new ArrayList<>();
        if(isAutoStart){
            ratioList.add(new ProvEditBean("自启(是)",true));
            ratioList.add(new ProvEditBean("自启(否)",false));
        }else{
            ratioList.add(new ProvEditBean("自启(是)",false));
            ratioList.add(new ProvEditBean("自启(否)",true));
        }

        return ratioList;
    }

    /**
     * Releases the parser before leaving and passes the current chid as a string to the
     * official-channel activity, then finishes this one.
     */
    private void goGovChannel() {
        Intent intent = new Intent(getApplicationContext(), GovIjkPlayerActivity.class);
		if (mHtmlContentParser!=null){
			mHtmlContentParser.release();
		}
		intent.putExtra("chid",chid+"");
        startActivity(intent);
        finish();
    }


	/**
	 * Shows the group and channel lists and hides the menu and info bar. chList holds whichever
	 * group was last loaded, starting with the first group from initSql. Clicking a group, or
	 * moving focus onto one, reloads the channel column; clicking a channel plays it.
	 */
	protected void initChListView() {
		playinfoView.setVisibility(View.GONE);
		menuView.setVisibility(View.GONE);
		provView.setVisibility(View.VISIBLE);
		chView.setVisibility(View.VISIBLE);
		provListView=findViewById(R.id.listview_prov);
		ProvListAdapter provListAdapter=new ProvListAdapter(provList);
		provListView.setAdapter(provListAdapter);
		provListAdapter.notifyDataSetChanged();
		provListView.setSelection(provPosition);
		provListView.setOnItemClickListener((parent, view, position, id) -> {
			provPosition=position;
			String fenlei = provList.get(position);
              DBHelper dbHelper=new DBHelper(DefIjkPlayerActivity.this);
              chList = dbHelper.getChByProv(fenlei);
              dbHelper.close();
              chListView=findViewById(R.id.listview_ch);
              ChListAdapter chListAdapter=new ChListAdapter(chList);
              chListView.setAdapter(chListAdapter);
              chListAdapter.notifyDataSetChanged();
          });
		provListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						Log.i("chListView","chListView===>SCROLL_STATE_IDLE");
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						Log.i("chListView","chListView===>SCROLL_STATE_TOUCH_SCROLL");
						break;
					case SCROLL_STATE_FLING:
						Log.i("chListView","chListView===>SCROLL_STATE_FLING");
						break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				DefIjkPlayerActivity.this.scrollProvPosition = provListView.getSelectedItemPosition();

				// Skips unchanged positions and -1 (no selection, as in touch mode), so the
				// channel column reloads only when focus actually moves to another group.
				if (scrollProvPosition !=DefIjkPlayerActivity.this.provPosition && scrollProvPosition >=0 && scrollProvPosition < provList.size()) {
					provPosition = scrollProvPosition;
					String fenlei = provList.get(provPosition);
					DBHelper dbHelper=new DBHelper(DefIjkPlayerActivity.this);
					chList = dbHelper.getChByProv(fenlei);
					dbHelper.close();
					chListView=findViewById(R.id.listview_ch);
					ChListAdapter chListAdapter=new ChListAdapter(chList);
					chListView.setAdapter(chListAdapter);
					chListAdapter.notifyDataSetChanged();
				}
			}
		});

		chListView=findViewById(R.id.listview_ch);
		ChListAdapter chListAdapter=new ChListAdapter(chList);
		chListView.setAdapter(chListAdapter);
		chListAdapter.notifyDataSetChanged();
		chListView.setSelection(chPosition);
		// The bean's string id is parsed as the chid; gotochid reparses it and clamps it.
		chListView.setOnItemClickListener((parent, view, position, id) -> {
				chPosition=position;
				chid=Integer.parseInt(chList.get(position).id);
				gotochid(chid+"");
		});
		chListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				mDelayHidingHandler.removeMessages(hideAll);
				mDelayHidingHandler.sendEmptyMessageDelayed(hideAll, hideAllTime);
			}
		});
		// Focus starts on the group column so that D-pad navigation begins there.
		provListView.requestFocus();
	}
	
	
	
	
	/**
	 * One main-thread handler for all delayed UI work: opening the right menu panel after focus
	 * settles, hiding overlays, hiding the replay control bar, and the repeating web-video poll.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mDelayHidingHandler =new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// Positions follow updateMenuList. The channel-list and official-channel items
				// only act on click, so focusing them just hides the right panel.
				case delayUpdateMenuRightList:{
					switch (scrollMenuPosition){
						case 0:
							//从菜单回到主界面
							hideAllMenuList();
							break;
						case 1:
							initDecodeListView();
							break;
						case 2:
							initRatioListView();
							break;
						case 3:
							initAutoStartListView();
							break;
						case 4:
							hideAllMenuList();
							break;
						default:
							break;
					}
					mDelayHidingHandler.removeMessages(delayUpdateMenuRightList);
					break;
				}
				// Also hides the QR panel; gotochid shows it again when needShowTopRight is set.
				case hideAll:{
					hideAllMenuList();
					menuView.setVisibility(View.GONE);
					idView.setVisibility(View.GONE);
					playinfoView.setVisibility(View.GONE);
					topRightView.setVisibility(View.GONE);
					break;
				}
				case hideSeekBar:{
					mLinearLayoutControlBar.setVisibility(View.GONE);
					break;
				}
				case webViewFull:{
					if (webPlayView != null){
						Log.i("网页播放","延时播放");
						// Without a server script, three scripts act on the page's first video
						// element: play it if paused, otherwise report "isPlaying" and its src
						// through the bridge; unmute it at full volume; and request full screen if
						// nothing is full screen yet.
						if(TextUtils.isEmpty(jsData)){
							webPlayView.loadUrl("javascript:var video=document.getElementsByTagName('video')[0]; if(video.paused) { video.play(); console.log('网页播放--播放暂停，开始播放') } else{ Android.sendDataToJava('isPlaying'); Android.sendDataToJava(video.src); console.log('网页播放--正在播放') }");
							Log.i("网页播放","延时全屏");
							webPlayView.loadUrl("javascript:var video=document.getElementsByTagName('video')[0]; if(video.muted) { video.muted = false; video.volume = 1.0; console.log('网页播放--静音中，取消静音') } else{  console.log('网页播放--非静音') }");
							webPlayView.loadUrl("javascript:var video=document.getElementsByTagName('video')[0]; if(!document.fullscreenElement && !document.webkitFullscreenElement && !document.mozFullScreenElement && !document.msFullscreenElement) { video.requestFullscreen ? video.requestFullscreen() : video.webkitRequestFullscreen ? video.webkitRequestFullscreen() : video.mozRequestFullScreen ? video.mozRequestFullScreen() : video.msRequestFullscreen(); }");
						}else{
							webPlayView.loadUrl("javascript:"+jsData);
						}
						mDelayHidingHandler.removeMessages(webViewFull);
						// The page replies through the bridge asynchronously, so the flag reflects
						// replies from earlier rounds; polling repeats every 2 s until one has
						// arrived.
						if (!isWebViewPlaying){
							Log.i("网页播放","没有播放-执行延迟任务");
							mDelayHidingHandler.sendEmptyMessageDelayed(webViewFull, 2_000);
						}else{
							Log.i("网页播放","正在播放-取消延迟任务");
						}
					}
					break;
				}

				default:
				break;
			}
		}
	};
	
	/**
	 * Restarts the 5 s timer for hiding the control bar, replacing any pending one.
	 */
	private void delayHidingControlBar(int i) {
		mDelayHidingHandler.removeMessages(i);
		mDelayHidingHandler.sendEmptyMessageDelayed(i, 5_000);
	}
	private TextView sourceNameView;
	private View customView; // 用于全屏的视图容器
	private WebChromeClient.CustomViewCallback customViewCallback;
	private FrameLayout fullscreenContainer; // 全屏时显示的视图容器

	/**
	 * Hidden WebView used only by parseHtmlPlay for sniffing; webPlayView is the visible one for
	 * webplay.
	 */
	private WebView webView;
	/**
	 * Script fetched for a webPlayId; empty means webViewFull uses its built-in scripts.
	 */
	private String jsData="";

	/**
	 * Checked means paused, in both onClick and keyOk.
	 */
	private CheckBox playingCB;
	private RelativeLayout mLinearLayoutControlBar;
	
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

}
