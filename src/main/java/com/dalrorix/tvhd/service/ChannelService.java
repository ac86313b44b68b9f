/*
 * Runs a NanoHTTPD server on PORT while the service is alive and turns web requests into in-app
 * broadcasts. The root page holds forms for a channel number, keys, a play url and the zdy list,
 * and each form sends to /cmd. There, toCommand picks one command string from the parameters, and
 * sendCommand broadcasts it under ACTION in a tvStr extra. Paths under /live/tsfile/ serve files
 * from files/tsfile. start and stop only start and stop the service; the server opens in onCreate
 * and closes in onDestroy.
 */
package com.dalrorix.tvhd.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class ChannelService extends Service {
	private static final String TAG = "ChannelService";
	public static final String ACTION = "com.dalrorix.tvhd.service.ChannelService";
	public static final int PORT = 29191;
	/**
	 * The only key values that /cmd accepts; any other key yields no command.
	 */
	private static final List<String> KEYS = Arrays.asList("up", "down", "left", "right", "ok",
			"menu", "exit", "volume_up", "volume_down");

	/**
	 * Every form targets the iframe named r, so the plain-text answer shows there and the page
	 * stays put. The url, zdy and delete forms use POST, so serve must parse the body before it
	 * reads their parameters.
	 */
	private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width\"><title>遥控</title></head><body>"
			+ "<form action=\"/cmd\" target=\"r\" accept-charset=\"utf-8\">频道号 <input name=\"ch\" size=\"4\"> <button>换台</button></form>"
			+ "<form action=\"/cmd\" target=\"r\" accept-charset=\"utf-8\">"
			+ "<button name=\"key\" value=\"up\">上</button> <button name=\"key\" value=\"down\">下</button> "
			+ "<button name=\"key\" value=\"left\">左</button> <button name=\"key\" value=\"right\">右</button> "
			+ "<button name=\"key\" value=\"ok\">确定</button><br>"
			+ "<button name=\"key\" value=\"menu\">菜单</button> <button name=\"key\" value=\"exit\">返回</button> "
			+ "<button name=\"key\" value=\"volume_up\">音量+</button> <button name=\"key\" value=\"volume_down\">音量-</button></form>"
			+ "<form action=\"/cmd\" method=\"post\" target=\"r\" accept-charset=\"utf-8\">播放地址 <input name=\"url\" size=\"40\"> <button>播放</button></form>"
			+ "<form action=\"/cmd\" method=\"post\" target=\"r\" accept-charset=\"utf-8\">自定义列表<br>"
			+ "<textarea name=\"zdy\" rows=\"10\" cols=\"40\"></textarea><br><button>保存</button></form>"
			+ "<form action=\"/cmd\" method=\"post\" target=\"r\"><input type=\"hidden\" name=\"delete\" value=\"1\"><button>删除自定义列表</button></form>"
			+ "<iframe name=\"r\" height=\"40\"></iframe></body></html>";

	private Server server;

	public static void start(Context context) {
		context.startService(new Intent(context, ChannelService.class));
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, ChannelService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		server = new Server();
		try {
			// The second argument makes the server's threads daemon threads, so they do not keep
			// the process alive.
			server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			Log.i(TAG, "局域网服务已启动，端口" + PORT);
		} catch (IOException e) {
			Log.e(TAG, "局域网服务启动失败：" + e);
			// A failed start leaves server null, so onDestroy skips stopping it; the service keeps
			// running without a server.
			server = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With NOT_STICKY, the system does not recreate the service by itself after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (server != null) {
			server.stop();
			server = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private String toCommand(Map<String, String> parms) {
		if (!TextUtils.isEmpty(parms.get("tvStr"))) {
			return parms.get("tvStr");
		}
		String ch = parms.get("ch");
		if (ch != null && !ch.trim().isEmpty()) {
			return "kdsid://" + ch.trim();
		}
		String url = parms.get("url");
		if (url != null && !url.trim().isEmpty()) {
			return url.trim();
		}
		// Unlike ch and url, zdy is not trimmed, and whitespace-only text still counts because
		// TextUtils.isEmpty checks only null and length.
		if (!TextUtils.isEmpty(parms.get("zdy"))) {
			return "saveZdy://" + parms.get("zdy");
		}
		// delete only has to be present; its value is ignored.
		if (parms.containsKey("delete")) {
			return "deleteZdy://";
		}
		if (KEYS.contains(parms.get("key"))) {
			return "ykq://" + parms.get("key");
		}
		return null;
	}

	private void sendCommand(final String command) {
		// serve runs on a server thread, so the broadcast is posted to the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// setPackage limits delivery to receivers in this app's package.
				sendBroadcast(new Intent(ACTION).setPackage(getPackageName()).putExtra("tvStr", command));
			}
		});
	}

	private class Server extends NanoHTTPD {
		Server() {
			super(PORT);
		}

		@Override
		public Response serve(IHTTPSession session) {
			String uri = session.getUri();
			// Both / and /index.html return the remote page.
			if (uri.equals("/") || uri.equals("/index.html")) {
				return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", PAGE);
			}
			if (uri.equals("/cmd")) {
				// POST parameters can be read only after parseBody runs; the map would receive
				// file parts and is not used afterwards.
				if (session.getMethod() == Method.POST) {
					try {
						session.parseBody(new HashMap<String, String>());
					} catch (Exception e) {
						return text(Response.Status.BAD_REQUEST, "bad request");
					}
				}
				// For GET requests these are the query-string parameters.
				String command = toCommand(session.getParms());
				if (command == null) {
					return text(Response.Status.BAD_REQUEST, "missing command");
				}
				Log.i(TAG, "收到命令：" + command);
				sendCommand(command);
				return text(Response.Status.OK, "ok");
			}
			if (uri.startsWith("/live/tsfile/")) {
				// The rest of the path is taken as a file name under files/tsfile.
				return serveFile(uri.substring("/live/tsfile/".length()));
			}
			return text(Response.Status.NOT_FOUND, "not found");
		}

		private Response serveFile(String name) {
			try {
				// Both paths are made canonical, so ".." and links are resolved before the prefix
				// check. Only regular files inside tsfile are served, never the folder itself.
				File dir = new File(getFilesDir(), "tsfile").getCanonicalFile();
				File file = new File(dir, name).getCanonicalFile();
				if (!file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile()) {
					return text(Response.Status.NOT_FOUND, "not found");
				}
				// The MIME type follows the extension: .m3u8 as an HLS playlist, .ts as an MPEG
				// transport stream, anything else as octet-stream.
				String mime = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
						: name.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
				return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
			} catch (IOException e) {
				// Any IO error, including one from resolving the canonical paths, answers 404.
				return text(Response.Status.NOT_FOUND, "not found");
			}
		}

		/**
		 * Every plain answer, errors included, goes out as UTF-8 text through here.
		 */
		private Response text(Response.Status status, String msg) {
			return newFixedLengthResponse(status, "text/plain; charset=utf-8", msg);
		}
	}
}
