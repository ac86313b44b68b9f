/*
 * Runs the startup screen of a live TV player. After an optional storage permission request, it
 * races several config servers, then decrypts and stores the first reply. It then decides whether
 * to download a channel data zip, offer an app update, or go straight on. Downloaded channel,
 * source and replay lists are unpacked on a worker thread and rebuilt into SQLite tables inside
 * one transaction. Two flags must both be true before gotoTvWhenReady opens a player activity: one
 * is set when config and parser scripts are ready, the other when the splash ad ends or is not
 * shown. isHaveGoTV limits that to a single launch.
 */
package com.dalrorix.tvhd.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dalrorix.tvhd.R;
import com.dalrorix.tvhd.bean.StartBean;
import com.dalrorix.tvhd.db.DBHelper;
import com.dalrorix.tvhd.utils.APPUtils;
import com.dalrorix.tvhd.utils.AesUtil;
import com.dalrorix.tvhd.utils.ApiUtils;
import com.dalrorix.tvhd.utils.DialogUtils;
import com.dalrorix.tvhd.utils.Logger;
import com.dalrorix.tvhd.utils.NativeEncrypt;
import com.dalrorix.tvhd.utils.Network;
import com.dalrorix.tvhd.utils.SharedPreferencesUtils;
import com.dalrorix.tvhd.utils.SplashAdListener;
import com.dalrorix.tvhd.utils.SplashAdManager;
import com.dalrorix.tvhd.utils.UnZipUtil;
import com.dalrorix.tvhd.utils.UnZipWithPwd;
import com.dalrorix.tvhd.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
	/**
	 * Start time in milliseconds, set when the source zip download begins.
	 */
	long ctime = 0;
	private String cur_listtype;
	/**
	 * Channel count DBHelper reports for "gov", read in initStart; a value below 1 makes
	 * loadConfig rebuild the channel data.
	 */
	private int chNum;
	/**
	 * Set by compareAndSet only for the first server whose reply succeeds, so loadConfig runs once
	 * per race even when several hosts answer.
	 */
	private final AtomicBoolean isLoadConfig = new AtomicBoolean(false);
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private String mSavePath;
	/**
	 * Download percentage written by the APK download thread and read by mHandler on the main
	 * thread.
	 */
	private int progress;
	/**
	 * Set by the progress dialog's cancel button; the download loop checks it after each chunk and
	 * stops.
	 */
	private boolean cancelUpdate;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	private SplashAdManager splashAdManager;
	private TextView tv;

	public static String appString;

	private String lastEname;

	public static String mac;

	public static String desc;
	public static String prov;

	public static String nettype;
	/**
	 * Server time minus device time in seconds, taken from the config's servTime.
	 */
	public static long timeMiss;

	public static String imei = "";
	/**
	 * Lets only the first gotoTvWhenReady call that finds both ready flags true start a player
	 * activity.
	 */
	private boolean isHaveGoTV = false;
	public static StartBean startBean;
	/**
	 * Becomes true when the splash ad fails, is clicked, skipped or completed, or when no ad is
	 * configured. It is also forced true on fatal config errors so startup can still reach a
	 * player.
	 */
	private boolean isLoadKkAdOk = false;
	/**
	 * Set by gototv once config and parser scripts have been handled.
	 */
	private boolean isLoadConfigOk = false;
	public static boolean needDownloadSource = false;
	/**
	 * Local zip name; downloadSource replaces this default with the last segment of the config's
	 * commonUrl, and unzipSource and initListData read it.
	 */
	private String sourceName = "listall.zip";
	/**
	 * True from ad load until the ad ends; onKeyUp uses it to decide what the back key does.
	 */
	private boolean isShowAd = false;
	/**
	 * Marks the second race round over fixed IP addresses, so a second total failure shows a
	 * dialog instead of retrying again.
	 */
	private boolean isTestIpApis = false;

	/**
	 * Created on the main thread by field initialization, so the download thread's messages update
	 * the progress bar and start installation on the UI thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case DOWNLOAD:
					mProgress.setProgress(progress);
					break;
				case DOWNLOAD_FINISH:
					installApk();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		String startStr = (String) SharedPreferencesUtils.getParam(this, "startStr", "");
		// Writes a built-in default JSON config only when none is stored, so a stored config
		// exists on the first launch even if no server answers.
		if (startStr == null || startStr.equals("")) {

			SharedPreferencesUtils.setParam(this, "startStr", "{\"servTime\":1732087917,\"updateData\":{\"apkVersion\":136,\"apkUrl\":\"http:\\/\\/files.example\\/apk\\/dsdq-1.3.6-360.apk\",\"updateTitle\":\"版本更新\",\"updateDesc\":\"新版本1.3.6更新了\\n1.修复有时候启动卡住的问题\\n2.优化字体大小\\n3.修复部分设备无法定位到频道列表的问题\\n4.优化局域网控制界面，支持在局域网控制中搜索频道\\n\\n注意：1.3.3无法正常安装更新，可进入app后扫码下载安装或者访问http:\\/\\/www.example下载安装\\n\\n是否下载？\",\"forceToUpdate\":false},\"sourceData\":{\"sourceVersion\":20241121,\"sourceUrl\":\"http:\\/\\/tvapi.example\\/api\\/hdjsnd.zip\",\"jsVersion\":93,\"jsUrl\":\"http:\\/\\/cdn.example\\/js\\/js-20241115.zip\",\"defUrl\":\"\",\"sourceAll\":\"http:\\/\\/cdn.example\\/jm\\/listall-1730202620.zip\",\"commonUrl\":\"http:\\/\\/cdn.example\\/jm\\/listhd-1732070556.zip\",\"zwUrl\":\"暂未启用\",\"provIsp\":\"hnall,alllt,hnlt\",\"isp\":\"lt\"},\"adData\":{\"adVersion\":480039,\"adUrl\":\"http:\\/\\/\",\"adTitle\":\"APP\",\"adImg\":\"http:\\/\\/img.example\\/img\\/utu202411.png\",\"adDesc\":\"手机看电视，就用看个球\",\"zjAd\":false,\"kkAd\":false},\"startAd\":{\"img\":\"http:\\/\\/img.example\\/img\\/utu202411.png\",\"time\":5,\"skipTime\":3,\"link\":\"\",\"startAd\":true},\"banChannels\":\"屏蔽频道1,屏蔽频道2\",\"govMsg\":\"\",\"apk\":\"org.jykds.tvlive\",\"adImg\":\"\",\"desc\":\"湖南省 联通\",\"userConfigData\":{}}");
		}

		// The IPv6 probe runs on its own thread in parallel with the rest of startup.
		testIpv6();
		// Runtime permission checks exist from Android 6.0; earlier versions grant at install
		// time, so startup goes on directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkAndRequestPermission();
		} else {
			initStart();
		}


	}

	/**
	 * Reads saved state and device info into fields, counts existing channels, then starts the
	 * server race through initConfig; it runs once the storage permission is settled.
	 */
	private void initStart() {

		tv = findViewById(R.id.tv);
		tv.setText("正在获取配置参数...");
		lastEname = (String) SharedPreferencesUtils.getParam(this, "lastEname", "cctv1hd");
		desc = (String) SharedPreferencesUtils.getParam(this, "cityName", "");

		appString = APPUtils.getVersionName(this);

		Network network = new Network(this);
		if (network.isMobileNetwork()) {
			nettype = "mobile";
		} else {
			nettype = "wifi";
		}
		((TextView) this.findViewById(R.id.version)).setText("v" + appString);

		String app_name = getString(R.string.app_name);
		((TextView) this.findViewById(R.id.title)).setText(app_name);

		mac = getMac();
		cur_listtype = (String) SharedPreferencesUtils.getParam(this, "listtype", "bq");

		DBHelper dbHelper = new DBHelper(this);
		chNum = dbHelper.getChNum("gov");
		dbHelper.close();
		initConfig();
	}

	/**
	 * Requests the status URL from every host at once, each on its own pool thread with 3-second
	 * timeouts. The first successful reply goes to loadConfig on the UI thread, and its host is
	 * saved as fastHead. A watcher thread waits for the pool and, if no reply succeeded, falls
	 * back once to the fixed IP list, then to an error dialog.
	 */
	private void testServerSpeed(String[] hosts) {
		ExecutorService executorService = Executors.newFixedThreadPool(hosts.length);
		CountDownLatch latch = new CountDownLatch(1);
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(3, TimeUnit.SECONDS)
				.readTimeout(3, TimeUnit.SECONDS)
				.writeTimeout(3, TimeUnit.SECONDS)
				.build();

		List<Call> list = new ArrayList<>();
		String pkgName = (String) SharedPreferencesUtils.getParam(this, "pkgName", "org.jykds.player");
		String apkinstall = isPkgInstalled(pkgName);
		for (String host : hosts) {
			executorService.submit(() -> {

				// A task that starts after a winner is known skips its request entirely.
				if (latch.getCount() == 0) {
					return;
				}

				// The request carries the list type and whether the configured package is
				// installed; ApiUtils adds the common start parameters.
				String url = ApiUtils.addStartParams(this, "http://" + host + "/api/get_status2024.php?listtype=" + cur_listtype + "&jiagu=baidu&apkinstall=" + apkinstall);
				Log.i("测试服务器速度", "请求的地址： " + url);
				Request request = new Request.Builder()
						.url(url)
						.build();
				Call call = client.newCall(request);
				// Calls are recorded under the list lock so the winning task can cancel them.
				synchronized (list) {
					list.add(call);
				}
				try (Response response = call.execute()) {
					if (response.isSuccessful() && response.body() != null) {
						String respStr = response.body().string();
						// Only the first success passes; later successes read their body and are
						// then dropped.
						if (isLoadConfig.compareAndSet(false, true)) {
							//加载配置
							runOnUiThread(() -> {
								String fastHeadHost = "http://" + host + "/api/";
								Log.i("测试服务器速度", "最快返回结果的服务器是 " + fastHeadHost);
								Log.i("测试服务器速度", "结果是 " + respStr);
								SharedPreferencesUtils.setParam(this, "fastHead", fastHeadHost);
								loadConfig(respStr);
							});
							// Dropping the latch to zero tells both the remaining tasks and the
							// watcher thread that a reply was accepted.
							latch.countDown();

							synchronized (list) {
								for (Call c : list) {
									// Every call not already both executed and canceled is
									// canceled, which ends requests still blocked on the other
									// hosts; the winner's body was read before this point.
									if (!(c.isExecuted() && c.isCanceled())) {
										c.cancel();
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Exceptions from calls canceled by the winner are expected and not printed.
					if (!call.isCanceled()) {
						e.printStackTrace();
					}
				}

			});
		}

		// shutdown accepts no new tasks but lets submitted ones finish, so awaitTermination can
		// return once they are done.
		executorService.shutdown();

		// 在后台线程等待，不阻塞主线程
		new Thread(() -> {
			try {
				// If the pool is still busy after 10 seconds, awaitTermination returns false and
				// no fallback runs.
				if (executorService.awaitTermination(10, TimeUnit.SECONDS)) {
					if (latch.getCount() > 0) {
						runOnUiThread(() -> {
							Log.e("测试服务器速度", "所有服务器均失败，无法获取任何响应");
							if (isTestIpApis) {
								//备用IP也失败，使用已保存的配置
								isLoadKkAdOk = true;
								noNetDialog("无法连接服务器");
							} else {
								testIpApis();
							}
						});

					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}).start();

	}

	/**
	 * Sends one request to an IPv6 test host with 2-second timeouts. It stores "yes" in
	 * ipv6Support if any response arrives, or "no" on an IOException; the reply body is only
	 * logged.
	 */
	private void testIpv6() {
		new Thread() {
			@Override
			public void run() {
				OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
						.retryOnConnectionFailure(true)
						.connectTimeout(2, TimeUnit.SECONDS)
						.readTimeout(2, TimeUnit.SECONDS)
						.writeTimeout(2, TimeUnit.SECONDS)
						.build();
				Call call = mOkHttpClient.newCall(new Request.Builder().url("http://ipv6.lookup.test-ipv6.com/ip/?callback=_jqjsp&asn=1&testdomain=test-ipv6.com&testname=test_asn6").build());
				try {
					Response response = call.execute();
					String respStr = response.body().string();
					SharedPreferencesUtils.setParam(StartActivity.this, "ipv6Support", "yes");
					Logger.d("支持ipv6" + respStr);
				} catch (IOException e) {
					e.printStackTrace();
					SharedPreferencesUtils.setParam(StartActivity.this, "ipv6Support", "no");
					Logger.e("不支持ipv6" + e.toString());
				}
			}
		}.start();
	}

	/**
	 * Only external storage write access is requested, with request code 1024. When it is already
	 * granted, startup continues at once; otherwise onRequestPermissionsResult resumes it.
	 */
	private void checkAndRequestPermission() {
		List<String> permissions = new ArrayList<>();
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (permissions.size() == 0) {
			initStart();
		} else {
			String[] permissionNames = new String[permissions.size()];
			permissions.toArray(permissionNames);
			requestPermissions(permissionNames, 1024);
		}

	}

	/**
	 * An empty result array counts as all granted.
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The permission itself is rechecked first, so a grant still continues startup whatever
		// the request code; a denial shows a toast and closes the activity.
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			initStart();
		} else {
			if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
				initStart();
			} else {
				Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
				finish();
			}
		}

	}

	/**
	 * Shows the splash ad only when the stored config's startAd flag is set. Each ending callback
	 * marks the ad phase done and tries gotoTvWhenReady. With no ad, the flag is set at once and
	 * the launch waits only for config.
	 */
	private void loadKkAd() {
		if (Utils.getStartBean(this).startAdBean.startAd) {
			FrameLayout splashContainer = findViewById(R.id.splash_container);
			splashAdManager = new SplashAdManager(this, splashContainer);
			splashAdManager.setAdListener(new SplashAdListener() {
				@Override
				public void onAdLoaded() {
					Log.i("kkAd", "广告加载成功");
					// Loading alone does not finish the ad phase; a later click, skip or
					// completion does.
					isShowAd = true;
				}

				@Override
				public void onAdLoadFailed() {
					Log.i("kkAd", "广告加载失败");
					isLoadKkAdOk = true;
					gotoTvWhenReady();
				}

				@Override
				public void onAdClicked() {
					Log.i("kkAd", "广告点击");
					isLoadKkAdOk = true;
					isShowAd = false;
					gotoTvWhenReady();
				}

				@Override
				public void onAdSkipped() {
					Log.i("kkAd", "广告跳过");
					isLoadKkAdOk = true;
					isShowAd = false;
					gotoTvWhenReady();
				}

				@Override
				public void onAdCompleted() {
					Log.i("kkAd", "广告完成");
					isLoadKkAdOk = true;
					isShowAd = false;
					gotoTvWhenReady();
				}
			});
			splashAdManager.loadAndShowAd();
		} else {
			isLoadKkAdOk = true;
		}
	}

	/**
	 * Cuts a province name from a region text. "内蒙古自治区" gives "内蒙古", another autonomous region
	 * keeps its first two characters, "湖南省" gives "湖南" and "北京市" gives "北京". Text with none of
	 * these markers comes back whole.
	 */
	private String parseProv(String city) {
		if (city.contains("自治区")) {
			if (city.startsWith("内蒙古")) {
				return "内蒙古";
			}
			return city.substring(0, 2);
		} else if (city.contains("省")) {
			return city.split("省")[0];
		} else {
			return city.split("市")[0];
		}
	}

	/**
	 * Builds three host names from the base_domain resource and starts the race after a 500 ms
	 * delay on the main looper.
	 */
	public void initConfig() {
		String baseDomain = getString(R.string.base_domain);
		String[] hosts = {
				"tvapi." + baseDomain,
				"tvapius." + baseDomain,
				"tvapisg." + baseDomain,
		};

		new Handler(Looper.getMainLooper()).postDelayed(() -> testServerSpeed(hosts), 500);
	}


	/**
	 * Second round of the race, over two fixed addresses on port 88; setting isTestIpApis first
	 * makes a failure here end in the error dialog.
	 */
	private void testIpApis() {
		isTestIpApis = true;
		String[] ips = {
				"203.0.113.10:88",
				"203.0.113.20:88",
		};

		new Handler(Looper.getMainLooper()).postDelayed(() -> testServerSpeed(ips), 500);
	}


	/**
	 * Runs on the UI thread with the winning server's reply. It decrypts the reply with the native
	 * salt, stores and parses it, starts the ad, records region and clock offset, then picks the
	 * next step. Any exception ends in the config failure dialog with the ad phase marked done.
	 */
	public void loadConfig(String result) {

		try {

			String startStr = AesUtil.decrypt2024(result, NativeEncrypt.getSalt());
			// The decrypted text replaces the stored config, so later Utils.getStartBean reads see
			// the new values.
			SharedPreferencesUtils.setParam(this, "startStr", startStr);
			startBean = StartBean.fromJSONData(startStr);
			if (!TextUtils.isEmpty(startBean.userConfigBean.token)) {
				SharedPreferencesUtils.setParam(this, "userToken", startBean.userConfigBean.token);
			}

			loadKkAd();
			desc = startBean.desc;
			prov = parseProv(startBean.desc);
			Log.i("Start", "====>解析省份" + prov);
			SharedPreferencesUtils.setParam(this, "cityName", startBean.desc);
			// Example: servTime 1000 and device time 990 give timeMiss 10, meaning the server
			// clock is 10 seconds ahead.
			long nowSeconds = new Date().getTime() / 1000;
			timeMiss = Utils.getStartBean(this).servTime - nowSeconds;
			// The stored default is 0, so any positive config version triggers a download on a
			// fresh install.
			Object tempObj = SharedPreferencesUtils.getParam(this, "sourceVersion", 0);
			int cursourceVersion = 0;
			if (tempObj != null) {
				cursourceVersion = ((Integer) tempObj).intValue();
			}
			if (Utils.getStartBean(this).sourceBean.sourceVersion > cursourceVersion) {
				Log.i("Start", "====>节目源版本号有更新");
				downloadSource();
			} else {
				// Removing the dots turns the version name into a number, so "1.3.6" becomes 136
				// and an apkVersion of 137 opens the update dialog.
				int curVersion = Integer.parseInt(appString.replace(".", ""));
				if (Utils.getStartBean(this).updateBean.apkVersion > curVersion) {
					//应用版本有更新
					showNoticeDialog();
				} else {
					// Without an app update, the channel data is rebuilt when flagged, on first
					// start, or when the channel table is empty; otherwise startup moves on to the
					// parser-script check.
					Boolean isNeedUpdateDB = (Boolean) SharedPreferencesUtils.getParam(this, "isNeedUpdateDB", false);
					Boolean isFirstStart = (Boolean) SharedPreferencesUtils.getParam(this, "isFirstStart", true);
					if (Utils.getStartBean(this).sourceBean.sourceVersion > cursourceVersion) {
						//节目源版本号有更新
						Log.i("start", "节目源有更新");
						downloadSource();
					} else if (isNeedUpdateDB != null && isNeedUpdateDB) {
						//需要重建节目数据
						SharedPreferencesUtils.setParam(this, "isNeedUpdateDB", false);
						Log.i("start", "节目源类型更换");
						downloadSource();
					} else if (isFirstStart != null && isFirstStart) {
						//第一次启动
						Log.i("start", "首次启动");
						downloadSource();
					} else if (chNum < 1) {
						//频道数量小于1
						Log.i("start", "频道数量小于1");
						downloadSource();
					} else {
						Log.i("start", "直接进入");
						//直接进入
						goNext();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			isLoadKkAdOk = true;
			noNetDialog("配置解析失败");
		}
	}

	/**
	 * Returns "yes" or "no" for use as a query value; NameNotFoundException leaves packageInfo
	 * null and gives "no".
	 */
	private String isPkgInstalled(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return "no";
		} else {
			return "yes";
		}
	}

	/**
	 * Shows a failure message whose only button continues with goNext on whatever config is
	 * stored; nothing is shown once the activity is finishing.
	 */
	public void noNetDialog(String msg) {
		if (isFinishing()) {
			return;
		}
		DialogUtils.getAlertDialog(this, true)
				.setTitle("初始化失败").setMessage(msg)
				.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goNext();
					}
				}).show();
	}

	/**
	 * Downloads the parser scripts when the config's jsVersion is newer than the stored one or
	 * encrypt_root.js is missing from the files directory; otherwise it marks config ready. For
	 * example, a stored 92 and a config 93 trigger a download.
	 */
	private void goNext() {
		Object tempObj = SharedPreferencesUtils.getParam(this, "curJsVersion", 0);
		// The saved default is 0; 1 is used only if the preference read returns null.
		int curJsVersion = 1;
		if (tempObj != null) {
			curJsVersion = ((Integer) tempObj).intValue();
		}
		String jsPath = getFilesDir().getPath() + "/encrypt_root.js";
		File file = new File(jsPath);
		if (Utils.getStartBean(this).sourceBean.jsVersion > curJsVersion || !file.exists()) {
			downloadParse();
		} else {
			gototv();
		}
	}

	public void downloadParse() {
		String files_path = getFilesDir().getPath() + "/";
		downloadJs(Utils.getStartBean(this).sourceBean.jsUrl, files_path, "js.zip");
	}


	/**
	 * Fetches the script zip into savePath. Success records the config's jsVersion before
	 * unpacking. Success, failure and exceptions all end in gototv, so startup never stops here.
	 */
	public void downloadJs(String url, String savePath, String savename) {

		OkHttpUtils.get().url(url).build().execute(new FileCallBack(savePath, savename) {

			@Override
			public void onBefore(Request request) {
				tv.setText("准备下载解析...");
				super.onBefore(request);
			}

			public void onResponse(File file) {
				tv.setText("初始化解析数据...");
				SharedPreferencesUtils.setParam(StartActivity.this, "curJsVersion", Utils.getStartBean(StartActivity.this).sourceBean.jsVersion);

				// Unpacks from MyApplication.dir, not from savePath.
				UnZipUtil.Unzip(MyApplication.dir + "/js.zip", MyApplication.dir + "/");
				try {
					gototv();
				} catch (Exception e) {
					tv.setText("解析数据异常");
					Log.i("StartActivity", "js文件下载失败！");
					e.printStackTrace();

					gototv();
				}
			}

			// fraction runs from 0 to 1; 0.456 shows as "45.0%".
			public void inProgress(float fraction, long total) {
				tv.setText("解析下载进度" + Math.floor(fraction * 100) + "%");
				System.out.println("Exception" + ":" + "arg0:" + fraction + "arg1:" + total);
			}

			@Override
			public void onError(Call call, Exception e) {
				tv.setText("解析下载出错");
				System.out.println("Exception" + ":" + e.toString());
				gototv();
			}

		});
	}

	private void gototv() {
		isLoadConfigOk = true;
		gotoTvWhenReady();
	}

	/**
	 * Called from both the config path and the ad callbacks. It proceeds only after both have
	 * reported, and isHaveGoTV blocks any second launch.
	 */
	private void gotoTvWhenReady() {

		if (isLoadConfigOk && isLoadKkAdOk && !isHaveGoTV) {
			isHaveGoTV = true;
			// Custom-list mode goes to the custom player; otherwise the built-in channel list
			// opens.
			if (Utils.getStartBean(this).userConfigBean.zdy) {
				goZdyAct();
			} else {
				goGovAct();
			}
		}


	}

	/**
	 * Picks the channel to open from the config's lastEname if set, else the saved one with
	 * default cctv1hd, mapped to a channel id. The activity then finishes so back does not return
	 * here.
	 */
	private void goGovAct() {
		DBHelper dbHelper = new DBHelper(this);
		if (TextUtils.isEmpty(Utils.getStartBean(this).lastEname)) {
			lastEname = (String) SharedPreferencesUtils.getParam(this, "lastEname", "cctv1hd");
		} else {
			lastEname = Utils.getStartBean(this).lastEname;
		}
		// 记录不存在时进入第一个频道
		int ch = 1;
		if (dbHelper.isEnameInList(lastEname)) {
			ch = dbHelper.getChidByEname(lastEname);
		}
		dbHelper.close();
		String chid = ch + "";
		Intent intent = new Intent(getApplicationContext(), GovIjkPlayerActivity.class);
		intent.putExtra("chid", chid);
		startActivity(intent);
		finish();
	}

	private void goZdyAct() {
		// Local mode needs tvlist.txt in either of two external storage folders; without it, a
		// toast is shown and the built-in list opens. Any other zdyType opens the online custom
		// list. Both paths start at channel 1.
		if (Utils.getStartBean(this).userConfigBean.zdyType.equals("local")) {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kdshd/tvlist.txt");
			File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/91kds/tvlist.txt");
			if (file.exists() || file1.exists()) {
				Intent intent = new Intent(getApplicationContext(), DefIjkPlayerActivity.class);
				intent.putExtra("deftype", "local");
				intent.putExtra("chid", "1");
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(this, "未检测到本地自定义文件！", Toast.LENGTH_SHORT).show();
				goGovAct();
			}

		} else {
			Intent intent = new Intent(getApplicationContext(), DefIjkPlayerActivity.class);
			intent.putExtra("deftype", "online");
			intent.putExtra("chid", "1");
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Reports the resume to the analytics agent before the framework call.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Names the local zip after the last path segment of commonUrl, so ".../list-1.zip" becomes
	 * "list-1.zip", and downloads it into the files directory; unzipSource later opens that same
	 * name.
	 */
	public void downloadSource() {
		needDownloadSource = true;
		String files_path = getFilesDir().getPath() + "/";
		String[] arr = Utils.getStartBean(this).sourceBean.commonUrl.split("/");
		sourceName = arr[arr.length - 1];
		download(Utils.getStartBean(this).sourceBean.commonUrl, files_path, sourceName);
	}

	public void download(String url, String savePath, String savename) {
		OkHttpUtils.get().url(url).build().execute(new FileCallBack(savePath, savename) {

			@Override
			public void onBefore(Request request) {
				tv.setText("准备下载数据包...");
				System.out.println("onBefore:" + request.toString());
				ctime = System.currentTimeMillis();
				super.onBefore(request);
			}

			// A fixed sourceVersion is saved at once, and initListData replaces it with the
			// config's value only after a successful import. If the import fails and the config's
			// version is above the fixed value, the next start asks for the download again.
			public void onResponse(File file) {
				tv.setText("初始化节目数据...");
				SharedPreferencesUtils.setParam(StartActivity.this, "sourceVersion", 20210104);
				// Unzipping and the database import run off the UI thread; initListData posts its
				// UI updates back.
				new Thread(new Runnable() {
					public void run() {
						unzipSource();
					}
				}).start();

			}

			public void inProgress(float fraction, long total) {
				tv.setText("数据包下载进度" + Math.floor(fraction * 100) + "%");
			}

			// A failed download skips the import and continues with the existing channel tables.
			@Override
			public void onError(Call call, Exception e) {
				gototv();
			}

		});
	}

	/**
	 * Extracts the password-protected zip into the files directory and passes the extracted file
	 * names to initListData; a ZipException shows the failure dialog on the UI thread.
	 */
	public void unzipSource() {
		String files_path = getFilesDir().getPath() + "/";
		String zipFilePath = files_path + "/" + sourceName;
		try {

			List<String> list = UnZipWithPwd.unzipTxt(zipFilePath, files_path, "ZIP_PASSWORD_PLACEHOLDER");
			initListData(list);
		} catch (ZipException e) {
			e.printStackTrace();

			runOnUiThread(() -> noNetDialog("资源解压失败"));
		}

	}

	/**
	 * Runs on a worker thread, all in one transaction. It copies favourites and last-used URLs
	 * aside, replaces the channel, source and replay tables from the extracted JSON files, then
	 * restores favourites and last URLs by ename. Any exception leaves the transaction
	 * uncommitted, keeping the old tables, and shows a failure dialog.
	 */
	public void initListData(List<String> fileList) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv.setText("初始化节目数据...");
			}
		});
		DBHelper dbHelper = new DBHelper(this);
		SQLiteDatabase db = null;
		try {

			long time = new Date().getTime();
			Log.i("数据库", "开始写入数据库" + time);
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			// savech_table and lasturl_table hold copies only for this rebuild, so they are
			// emptied first.
			db.execSQL("DELETE FROM savech_table");
			Cursor saveCurson = db.rawQuery("select ename from channel_list_table where issave='1'", null);
			while (saveCurson.moveToNext()) {
				db.execSQL("insert into savech_table (ename) values (?)", new String[]{saveCurson.getString(saveCurson.getColumnIndex("ename"))});
			}
			saveCurson.close();

			db.execSQL("DELETE FROM lasturl_table");
			Cursor lasturlCurson = db.rawQuery("select ename,lasturl from channel_list_table where lasturl!='' and lasturl is not null", null);
			while (lasturlCurson.moveToNext()) {
				db.execSQL("insert into lasturl_table (ename,lasturl) values (?,?)", new String[]{lasturlCurson.getString(lasturlCurson.getColumnIndex("ename")), lasturlCurson.getString(lasturlCurson.getColumnIndex("lasturl"))});
			}
			lasturlCurson.close();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv.setText("正在初始化频道数据");
				}
			});
			db.execSQL("DELETE FROM channel_list_table");
			String channel_str = Utils.getSourceStr(this, "channel_list.txt");
			JSONArray ch_arr = new JSONArray(channel_str);
			// Elements that are not JSON objects are skipped, but a file that is not a JSON array
			// throws and aborts the whole import.
			for (int i = 0; i < ch_arr.length(); i++) {
				JSONObject ch_obj = null;
				try {
					ch_obj = ch_arr.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (ch_obj != null) {
					int chid = ch_obj.optInt("chid");
					String ch_ename = ch_obj.optString("ename");
					String ch_name = ch_obj.optString("name");
					String ch_icon = ch_obj.optString("icon");
					String ch_prov = ch_obj.optString("prov");
					String ch_types = ch_obj.optString("types");
					String ch_path = ch_obj.optString("path");
					String ch_work = ch_obj.optString("work");
					// issave and lasturl start empty and are refilled from the saved copies at the
					// end.
					db.execSQL("insert into channel_list_table (chid,ename,name,icon,prov,types,path,work,issave,lasturl) values (?,?,?,?,?,?,?,?,?,?)",
							new String[]{chid + "", ch_ename, ch_name, ch_icon, ch_prov, ch_types, ch_path, ch_work, "", ""});
				}

			}
			db.execSQL("DELETE FROM source_list_table");
			// At most 100 numbered files are read in order. For example, source_list0 and
			// source_list1 without source_list2 import two files, and any later numbers are
			// ignored.
			for (int j = 0; j < 100; j++) {
				int finalJ = j;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv.setText("正在初始化第" + (finalJ + 1) + "个节目表...");
					}
				});
				Log.i("数据库", "写入第" + j + "个直播源");
				// 遇到第一个缺失的文件即停止
				if (!fileList.contains("source_list" + j + ".txt")) {
					break;
				}
				String source_str = Utils.getSourceStr(this, "source_list" + j + ".txt");


				JSONArray arr = new JSONArray(source_str);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject eobj = null;
					try {
						eobj = arr.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (eobj != null) {
						String ename = eobj.optString("ename");
						String format = eobj.optString("format");
						String isp = eobj.optString("isp");
						String bt = eobj.optString("bt");
						String psize = eobj.optString("psize");
						String vfmt = eobj.optString("vfmt");
						String afmt = eobj.optString("afmt");
						String url = eobj.optString("url");
						int score = eobj.optInt("score");
						String work = eobj.optString("work");
						db.execSQL("insert into source_list_table (ename,format,isp,bt,psize,vfmt,afmt,url,score,work) values (?,?,?,?,?,?,?,?,?,?)",
								new String[]{ename, format, isp, bt, psize, vfmt, afmt, url, score + "", work});
					}
				}

			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv.setText("正在初始化回看数据");
				}
			});
			db.execSQL("DELETE FROM replay_list_table");
			// Replay files follow the same numbering and stop rule as the source files.
			for (int k = 0; k < 100; k++) {
				Log.i("数据库", "写入第" + k + "个回看源");
				int finalK = k;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv.setText("正在初始化第" + (finalK + 1) + "个回看表...");
					}
				});
				// 遇到第一个缺失的文件即停止
				if (!fileList.contains("replay_list" + k + ".txt")) {
					break;
				}


				String timeshift_str = Utils.getSourceStr(this, "replay_list" + k + ".txt");

				JSONArray arr = new JSONArray(timeshift_str);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject rep_obj = null;
					try {
						rep_obj = arr.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (rep_obj != null) {
						String ename = rep_obj.optString("ename");
						String src = rep_obj.optString("src");
						String isp = rep_obj.optString("isp");
						String bt = rep_obj.optString("bt");
						String psize = rep_obj.optString("psize");
						String vfmt = rep_obj.optString("vfmt");
						String afmt = rep_obj.optString("afmt");
						String timeshift = rep_obj.optString("timeshift");
						int score = rep_obj.optInt("score");
						String work = rep_obj.optString("work");
						db.execSQL("insert into replay_list_table (ename,src,isp,bt,psize,vfmt,afmt,timeshift,score,work) values (?,?,?,?,?,?,?,?,?,?)",
								new String[]{ename, src, isp, bt, psize, vfmt, afmt, timeshift, score + "", work});
					}

				}

			}
			// Favourites and last URLs are matched by ename; a channel missing from the new list
			// matches no row, so its saved state is dropped.
			Cursor savechTableCursor = db.rawQuery("select ename from savech_table", null);
			while (savechTableCursor.moveToNext()) {
				db.execSQL("update channel_list_table set issave='1' where ename=?", new String[]{savechTableCursor.getString(savechTableCursor.getColumnIndex("ename"))});
			}
			savechTableCursor.close();
			Cursor lasturlTableCursor = db.rawQuery("select ename,lasturl from lasturl_table", null);
			while (lasturlTableCursor.moveToNext()) {
				String lastename = lasturlTableCursor.getString(lasturlTableCursor.getColumnIndex("ename"));
				db.execSQL("update channel_list_table set lasturl=? where ename=?", new String[]{lasturlTableCursor.getString(lasturlTableCursor.getColumnIndex("lasturl")), lastename});
			}
			lasturlTableCursor.close();

			// The success mark must come before endTransaction to commit; the catch path ends
			// without it, which rolls the changes back.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			dbHelper.close();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv.setText("节目初始化完成");
					long time2 = new Date().getTime();
					Log.i("数据库", "数据库写入成功" + time2);
					Log.i("数据库", "写入数据库耗时" + (time2 - time) + "毫秒");
					Toast.makeText(StartActivity.this, "写入数据库耗时" + (time2 - time) + "毫秒", Toast.LENGTH_SHORT).show();
				}
			});

			// The config's sourceVersion is saved only after commit, so a failed import is retried
			// on the next start.
			SharedPreferencesUtils.setParam(this, "sourceVersion", Utils.getStartBean(this).sourceBean.sourceVersion);

			File file_zip = new File(getFilesDir().getPath() + "/" + sourceName);
			if (file_zip.exists()) {
				file_zip.delete();
			}

			File file_ch = new File(getFilesDir().getPath() + "/" + "channel_list.txt");
			if (file_ch.exists()) {
				file_ch.delete();
			}

			File file_source = new File(getFilesDir().getPath() + "/" + "source_list.txt");
			if (file_source.exists()) {
				file_source.delete();
			}

			File file_rep = new File(getFilesDir().getPath() + "/" + "replay_list.txt");
			if (file_rep.exists()) {
				file_rep.delete();
			}


			// First start is cleared only after a successful import; goNext then runs on the UI
			// thread.
			SharedPreferencesUtils.setParam(this, "isFirstStart", false);
			runOnUiThread(new Runnable() {
				public void run() {
					goNext();
				}
			});
		} catch (Exception e) {
			Log.i("数据库", "解析数据失败" + e.getMessage());
			// Rolls back an open transaction so the previous tables survive.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			dbHelper.close();

			runOnUiThread(new Runnable() {
				public void run() {
					noNetDialog("解析数据失败");
				}
			});
		}

	}

	// 更新版本
	private void showNoticeDialog() {

		// Forced updates give both buttons the download action. Optional updates let "later" rerun
		// loadConfig's source-data checks, without the empty-table check, and then continue.
		boolean cancelable = true;
		StartBean startBean = Utils.getStartBean(this);
		if (!isFinishing()) {
			if (startBean.updateBean.forceUpdate) {
				DialogUtils.getAlertDialog(this, cancelable).setTitle(startBean.updateBean.updateTitle)
						.setMessage(startBean.updateBean.updateDesc)
						.setPositiveButton("确认更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								appUdata();
							}
						}).setNegativeButton("还是更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						appUdata();
					}
				}).show();
			} else {
				DialogUtils.getAlertDialog(this, cancelable).setTitle(startBean.updateBean.updateTitle)
						.setMessage(startBean.updateBean.updateDesc)
						.setPositiveButton("确认更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								appUdata();
							}
						}).setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Object tempObj = SharedPreferencesUtils.getParam(StartActivity.this, "sourceVersion", 0);
						int cursourceVersion = 0;
						if (tempObj != null) {
							cursourceVersion = ((Integer) tempObj).intValue();
						} else {
							cursourceVersion = 0;
						}
						Boolean isNeedUpdateDB = (Boolean) SharedPreferencesUtils.getParam(StartActivity.this, "isNeedUpdateDB", false);
						Boolean isFirstStart = (Boolean) SharedPreferencesUtils.getParam(StartActivity.this, "isFirstStart", true);
						if (Utils.getStartBean(StartActivity.this).sourceBean.sourceVersion > cursourceVersion) {
							downloadSource();
						} else if (isNeedUpdateDB != null && isNeedUpdateDB) {
							//需要重建节目数据
							downloadSource();
						} else if (isFirstStart != null && isFirstStart) {
							//第一次启动
							downloadSource();
						} else {
							//直接进入
							goNext();
						}
					}
				}).show();
			}
		}

	}

	/**
	 * Opens a progress dialog whose cancel button sets cancelUpdate, sets the save folder to
	 * Download/<package name> on external storage, and starts the download thread.
	 */
	private void appUdata() {
		AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
		builder.setTitle("正在更新");

		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = v.findViewById(R.id.update_progress);
		builder.setView(v);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();

		// 下载文件
		mSavePath = Environment.getExternalStorageDirectory() + "/Download/" + APPUtils.getPackageName(this);
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread().start();
	}

	/**
	 * 下载apk线程
	 */
	private class downloadApkThread extends Thread {
		/**
		 * Downloads only when external storage is mounted. Progress is count over Content-Length
		 * times 100, so 512000 of 1024000 bytes gives 50. A read of 0 or less sends the finish
		 * message that triggers installation; a cancel leaves the loop without it.
		 */
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					URL url = new URL(Utils.getStartBean(StartActivity.this).updateBean.apkUrl);
					// 创建连接

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();

					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only the last folder, so the Download folder above it must
						// already exist.
						file.mkdir();
					}
					// Named from apkVersion; installApk rebuilds the same name to find the file.
					File apkFile = new File(mSavePath, "kdshd-" + Utils.getStartBean(StartActivity.this).updateBean.apkVersion + ".apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * 安装apk文件
	 */
	private void installApk() {
		// Opens the system installer for the downloaded file, returning silently if the file is
		// missing.
		String apkFileName = "kdshd-" + Utils.getStartBean(this).updateBean.apkVersion + ".apk";
		File apkFile = new File(mSavePath + "/" + apkFileName);
		if (!apkFile.exists())
			return;
		Log.i("apkFile", "========>" + mSavePath + "/" + apkFileName);
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From Android 7.0 a file Uri cannot be handed to another app, so a FileProvider content
		// Uri with read permission is used. Its authority, the package name plus ".fileprovider",
		// must match the provider declared in the manifest.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致 ，参数3 共享的文件 即apk包的file类
			i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri apkUri = FileProvider.getUriForFile(this, APPUtils.getPackageName(this) + ".fileprovider", apkFile);

			i.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

		}

		startActivity(i);
	}

	/**
	 * Formats one byte as two lowercase hex digits and a colon. toHexString sign-extends
	 * negatives: 0xFF gives "ffffffff", and of "00ffffffff:" only "ff:" is kept. 0x0A gives
	 * "00a:", which becomes "0a:".
	 */
	private static String parseByte(byte b) {
		String str = "00" + Integer.toHexString(b) + ":";
		return str.substring(str.length() - 3);
	}

	/**
	 * Scans every network interface and keeps the hardware address of one with an IPv4 address
	 * that is not loopback, wildcard or link-local; later matching interfaces overwrite earlier
	 * ones. Returns the bytes as colon-separated hex, or an empty string when none matched.
	 */
	public static String getMac() {
		byte[] hardwareAddress;
		StringBuilder builder;
		hardwareAddress = null;
		builder = new StringBuilder();

		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			do {
				if (!interfaces.hasMoreElements())
					break;
				NetworkInterface networkInterface = interfaces.nextElement();

				for (Enumeration<InetAddress> addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements(); ) {

					InetAddress address = addresses.nextElement();
					if (!address.isAnyLocalAddress() && (address instanceof Inet4Address) && !address.isLoopbackAddress()) {
						if (address.isSiteLocalAddress()) {
							hardwareAddress = networkInterface.getHardwareAddress();
							continue;
						}
						if (!address.isLinkLocalAddress()) {
							hardwareAddress = networkInterface.getHardwareAddress();
							break;
						}
					}
				}

			} while (true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		if (hardwareAddress == null)
			return "";
		int length = hardwareAddress.length;
		for (int j = 0; j < length; j++) {
			builder.append(parseByte(hardwareAddress[j]));
		}
		// Drops the colon left by the last parseByte, so "aa:bb:" becomes "aa:bb".
		return builder.substring(0, -1 + builder.length());

	}

	/**
	 * Asks before closing; the cancel button only dismisses the dialog.
	 */
	private void showExitDialog() {
		if (isFinishing()) {
			return;
		}
		DialogUtils.getAlertDialog(this, true)
				.setTitle(R.string.prompt)
				.setMessage(R.string.quit_desc)
				.setNegativeButton(R.string.cancel_exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// While a skippable ad is on screen, back skips the ad instead of closing; otherwise back
		// closes the activity.
		if (isShowAd && splashAdManager.isSkipOk && keyCode == KeyEvent.KEYCODE_BACK) {
			splashAdManager.onAdSkipped();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyUp(keyCode, event);
	}
}
