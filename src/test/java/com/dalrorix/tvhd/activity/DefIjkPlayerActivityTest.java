/*
 * Exercises DefIjkPlayerActivity, the custom-list player. Most tests build the player straight
 * from a local list file, feed it urls through the broadcast the LAN control uses, and press keys.
 * They then inspect the private mMediaPlayer field by reflection. plays compares a url with what
 * the current player was given: for IjkMediaPlayer it reads the data source directly, and for
 * AndroidMediaPlayer it reads the Robolectric MediaPlayer shadow behind it. ApiStandIn serves the
 * live urls, list files and pages, and its request log shows which hosts and paths the app
 * fetched.
 */
package com.dalrorix.tvhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dalrorix.tvhd.AppTestBase;
import com.dalrorix.tvhd.R;
import com.dalrorix.tvhd.bean.StartBean;
import com.dalrorix.tvhd.utils.SharedPreferencesUtils;
import com.dalrorix.tvhd.utils.WebAppInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.ApiStandIn;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class DefIjkPlayerActivityTest extends AppTestBase {
    /**
     * This is the local address the player is expected to play once an shjd stream has been
     * fetched into the tsfile folder.
     */
    private static final String TS_PLAY = "http://127.0.0.1:29191/live/tsfile/index.m3u8";

    private static String live(String name) {
        return ApiStandIn.self() + "/live/" + name + ".m3u8";
    }

    /**
     * Data files come from the standin.data directory, which defaults to stubs/data.
     */
    private static Path data(String name) {
        return Path.of(System.getProperty("standin.data", "stubs/data"), name);
    }

    /** The player as StartActivity.goZdyAct starts it for a local list in kdshd/tvlist.txt. */
    private DefIjkPlayerActivity local(String... lines) throws IOException {
        // Setting startBean directly makes Utils.getStartBean return this config without a
        // start-up request. userConfigData selects a local custom list.
        StartActivity.startBean = StartBean.fromJSONData("{\"updateData\":{},\"sourceData\":{},\"adData\":{},"
                + "\"startAd\":{},\"userConfigData\":{\"zdy\":true,\"zdyType\":\"local\"}}");
        File list = new File(Environment.getExternalStorageDirectory(), "kdshd/tvlist.txt");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(app, DefIjkPlayerActivity.class).putExtra("deftype", "local").putExtra("chid", "1");
        ActivityController<DefIjkPlayerActivity> c = Robolectric.buildActivity(DefIjkPlayerActivity.class, intent).setup();
        activities.add(c);
        // Pumping after setup lets the first channel start before the caller inspects the player.
        pump();
        return c.get();
    }

    private static Object field(DefIjkPlayerActivity p, String name) {
        try {
            // getDeclaredField finds only fields declared on DefIjkPlayerActivity itself, not
            // inherited ones.
            Field f = DefIjkPlayerActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(p);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object player(DefIjkPlayerActivity p) {
        return field(p, "mMediaPlayer");
    }

    private static boolean plays(DefIjkPlayerActivity p, String url) {
        Object mp = player(p);
        if (mp instanceof IjkMediaPlayer) {
            return url.equals(((IjkMediaPlayer) mp).getDataSource());
        }
        // The url is wrapped with DataSource.toDataSource so that it compares equal to what the
        // shadow recorded. A null player never matches.
        return mp != null && DataSource.toDataSource(url)
                .equals(shadowOf(((AndroidMediaPlayer) mp).getInternalMediaPlayer()).getDataSource());
    }

    private void playing(DefIjkPlayerActivity p, String url) {
        waitUntil(() -> plays(p, url), 10000);
    }

    /** What the LAN control sends the player for a url. */
    private void send(String tvStr) {
        // The action is the ChannelService name, and setPackage limits delivery to this app. The
        // pump that follows runs the receiver before send returns.
        app.sendBroadcast(new Intent("com.dalrorix.tvhd.service.ChannelService")
                .setPackage(app.getPackageName()).putExtra("tvStr", tvStr));
        pump();
    }

    private void key(DefIjkPlayerActivity p, int code) {
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        pump();
    }

    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void onlineListFromStartUpPlaysWithMergedSources() {
        ApiStandIn.put("userConfigData.zdy", true);
        startApp();
        DefIjkPlayerActivity p = waitFor(DefIjkPlayerActivity.class);
        playing(p, live("zdy-cctv1-1"));
        // A request log entry is host:port, a space, then the path.
        assertTrue(ApiStandIn.requests().contains("127.0.0.1:" + Integer.getInteger("http.proxyPort") + " /zdy/tvlist.txt"));
        assertEquals(4, p.chnum);
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(plays(p, live("zdy-cctv1-2")));
        send("kdsid://3");
        playing(p, live("zdy-hunan-1"));
        key(p, KeyEvent.KEYCODE_DPAD_UP);
        playing(p, live("zdy-test-1"));
    }

    @Test
    public void localListMergesAdjacentNamesAndSwitchesSources() throws Exception {
        DefIjkPlayerActivity p = local("测试|A台," + live("a1"), "测试|A台," + live("a2"),
                "B台," + live("b1"), "B台," + live("b2"));
        // The test expects adjacent lines with the same name to join into one channel with several
        // sources, so four lines give two channels. A prefix before | names a group, and a line
        // without one is filed under 未分类.
        assertEquals(Arrays.asList("测试", "未分类"), p.provList);
        assertEquals(2, p.chnum);
        assertTrue(plays(p, live("a1")));
        key(p, KeyEvent.KEYCODE_DPAD_LEFT);
        // LEFT on the first source does not wrap; it only shows a toast.
        assertEquals("当前是第一个源哦！", ShadowToast.getTextOfLatestToast());
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(plays(p, live("a2")));
        assertEquals("切换到第2个源！", ShadowToast.getTextOfLatestToast());
        key(p, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(plays(p, live("a1")));
        // UP moves to channel B and starts at its first source, b1.
        key(p, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(plays(p, live("b1")));
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(plays(p, live("b2")));
    }

    @Test
    public void httpHeadersAreCutFromUrlAndDecoderFollowsUrlSwitches() throws Exception {
        DefIjkPlayerActivity p = local("C台," + live("c"));
        // The part between @@ markers carries options. kdsplayer=ijk0 picks IjkMediaPlayer with
        // mediacodec 0, and the @-separated Referer and X-Token entries become headers. Only the
        // first = splits each entry, so X-Token=a=b gives the value a=b.
        send(live("h") + "?id=1&kdsplayer=ijk0@@Referer=http://ref.example/@X-Token=a=b@@");
        IjkMediaPlayer ijk = (IjkMediaPlayer) player(p);
        assertEquals(live("h") + "?id=1", ijk.getDataSource());
        Map<String, String> headers = ijk.getHeaders();
        assertEquals("http://ref.example/", headers.get("Referer"));
        assertEquals("a=b", headers.get("X-Token"));
        // A User-Agent header is present even though the url gave none.
        assertTrue(headers.get("User-Agent").startsWith("AppleCoreMedia/"));
        assertEquals("0", ijk.getOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec"));

        // kdsipsign is the Base64 of host:port encrypted with AES in ECB mode with PKCS5 padding.
        // The check expects the parameter to be removed, the other parameters kept in order, and
        // the decoded address set as http_proxy.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"));
        String sign = Base64.getEncoder().encodeToString(aes.doFinal("10.1.2.3:8080".getBytes(StandardCharsets.UTF_8)));
        send(live("p") + "?id=2&kdsipsign=" + sign + "&t=1");
        ijk = (IjkMediaPlayer) player(p);
        assertEquals(live("p") + "?id=2&t=1", ijk.getDataSource());
        assertEquals("http://10.1.2.3:8080", ijk.getOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_proxy"));
        assertEquals("1", ijk.getOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec"));
        // the proxy as the last parameter
        send(live("p") + "?id=4&kdsipsign=" + sign);
        ijk = (IjkMediaPlayer) player(p);
        assertEquals("http://10.1.2.3:8080", ijk.getOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_proxy"));

        // The stored DECODE asks for ijk1, yet kdsplayer=media in the url selects
        // AndroidMediaPlayer, and the option is stripped from the url.
        SharedPreferencesUtils.setParam(app, "DECODE", "ijk1");
        send(live("m") + "?id=3&kdsplayer=media");
        assertTrue(player(p) instanceof AndroidMediaPlayer);
        assertTrue(plays(p, live("m") + "?id=3"));
    }

    @Test
    public void kdsvodPlaysFirstParsedUrlAndMissingResultMovesToNextSource() throws Exception {
        // encrypt_root.js is copied into the files folder, the folder Utils.getSourceStr reads
        // from, before the player starts.
        Files.copy(data("encrypt_root.js"), new File(app.getFilesDir(), "encrypt_root.js").toPath());
        DefIjkPlayerActivity p = local("K台,kdsvod://none", "K台," + live("k2"));
        playing(p, live("k2"));
        assertEquals(1, p.curPosition);
        send("kdsvod://" + live("k1"));
        playing(p, live("k1"));
    }

    @Test
    public void rtmpAndTviePlayWhatTheirServerAnswers() throws Exception {
        DefIjkPlayerActivity p = local("C台," + live("c"));
        // For rtmphtml the address after the scheme is asked for the stream, and the answer is
        // expected to be live("rtmp").
        send("rtmphtml://" + ApiStandIn.self() + "/stream/rtmp");
        playing(p, live("rtmp"));

        SharedPreferencesUtils.setParam(app, "DECODE", "ijk1");
        send("tviehtml://http://tvie.example/stream/tvie&" + live("tvie"));
        playing(p, live("tvie"));
        assertEquals("sid=tvie123", ((IjkMediaPlayer) player(p)).getHeaders().get("Cookie"));
        // no cookie from the drm address: the next source plays
        send("tviehtml://" + live("x") + "&" + live("tvie"));
        playing(p, live("c"));
    }

    @Test
    public void shjdFetchesPlaylistAndSegmentsIntoTsfileAndPlaysLocalAddress() throws Exception {
        DefIjkPlayerActivity p = local("C台," + live("c"));
        File ts = new File(app.getFilesDir(), "tsfile");
        send("shjd://http://shjd.example/shjd/index.m3u8@shjd.example@127.0.0.1");
        playing(p, TS_PLAY);
        for (String name : new String[] {"seg1.ts", "seg-ts2.ts"}) {
            assertTrue(name, new File(ts, name).exists());
        }
        // The saved index must match exactly, with segment lines reduced to bare file names even
        // though the second segment was fetched from /shjd/part/.
        String index = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:5\n#EXT-X-MEDIA-SEQUENCE:1\n"
                + "#EXTINF:5.000,\nseg1.ts\n#EXTINF:5.000,\nseg-ts2.ts\n";
        assertEquals(index, read(new File(ts, "index.m3u8")));
        assertTrue(ApiStandIn.requests().contains("shjd.example /shjd/part/seg-ts2.ts"));

        // 127.0.0.9 goes direct, past the proxy; only the CustomDns mapping leads it to the stand-in
        String mapped = ApiStandIn.self().replace("127.0.0.1", "127.0.0.9");
        Object before = player(p);
        send("shjd1://" + mapped + "/shjd/index.m3u8@127.0.0.9@127.0.0.1");
        // The player object must change, not only the url, because TS_PLAY is the same address for
        // every shjd stream.
        waitUntil(() -> player(p) != before && plays(p, TS_PLAY), 10000);
        waitUntil(() -> index.equals(read(new File(ts, "index.m3u8"))), 10000);
        assertTrue(ApiStandIn.requests().contains(mapped.substring(7) + " /shjd/part/seg-ts2.ts"));
        send(live("c"));
        // Playing a plain url empties the tsfile folder.
        assertEquals(0, ts.list().length);
    }

    @Test
    public void htmlplayMatchesWithItsOwnCountAndASwitchCancelsItsTimeout() throws Exception {
        DefIjkPlayerActivity p = local("C台," + live("c"));
        WebView wv = p.findViewById(R.id.wv_gov_player);
        String page = ApiStandIn.self() + "/web/page.html";
        send("htmlplay://" + page + "@@matchTime=2@@");
        // The second htmlplay has no matchTime, and one matching resource load is expected to
        // trigger showMediaUrl, so the earlier matchTime=2 does not carry over.
        send("htmlplay://" + page);
        shadowOf(wv).getWebViewClient().onLoadResource(wv, live("h") + "?t=1");
        assertEquals("javascript:window.android.showMediaUrl()", shadowOf(wv).getLastLoadedUrl());

        send("htmlplay://" + page);
        // Eleven seconds of looper time then pass after a plain url, and c must still play, so the
        // htmlplay timeout must not replace it.
        send(live("c"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(plays(p, live("c")));
    }

    @Test
    public void completedStreamIsReleasedBeforeItOpensAgain() throws Exception {
        // A 1000 ms stream completes soon, and the player opens a new one. The first player must
        // be released, reaching state END.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        DefIjkPlayerActivity p = local("C台," + live("c"));
        AndroidMediaPlayer first = (AndroidMediaPlayer) player(p);
        waitUntil(() -> player(p) != first, 10000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first.getInternalMediaPlayer()).getState());
    }

    @Test
    public void destroyedPlayerStopsItsNetSpeedTask() throws Exception {
        DefIjkPlayerActivity p = local("C台," + live("c"));
        // The controller added last by local is the player's own, and destroying it must remove
        // mNetTask from the handler.
        activities.get(activities.size() - 1).pause().stop().destroy();
        assertFalse(((Handler) field(p, "mNetSpeedHandler")).hasCallbacks((Runnable) field(p, "mNetTask")));
    }

    @Test
    public void failedOnlineListGoesToOfficialChannels() {
        ApiStandIn.put("userConfigData.zdy", true);
        // zdyOnlineUrl points at a file ApiStandIn does not have, so the app is expected to show a
        // toast and open GovIjkPlayerActivity.
        ApiStandIn.put("userConfigData.zdyOnlineUrl", ApiStandIn.self() + "/zdy/missing.txt");
        startApp();
        waitFor(GovIjkPlayerActivity.class);
        assertEquals("在线自定义频道获取失败，即将进入官方频道", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webplayLoadsPageWithScriptFromWebPlayInfoAndPlaysSniffedUrl() throws Exception {
        DefIjkPlayerActivity p = local("C台," + live("c"));
        // fastHead is the API base, which is why the request log must show get_web_play_info.php
        // under tvapi.example /api/.
        SharedPreferencesUtils.setParam(app, "fastHead", "http://tvapi.example/api/");
        SharedPreferencesUtils.setParam(app, "DECODE", "ijk1");
        String page = ApiStandIn.self() + "/web/page.html";
        // webPlayId=7 fetches the play info, UA=pc gives a user agent containing Chrome/122, and
        // the page loads in web_play_view.
        send("webplay://" + page + "@@webPlayId=7@UA=pc@webViewPlayAction=play@@");
        WebView wv = p.findViewById(R.id.web_play_view);
        waitUntil(() -> page.equals(shadowOf(wv).getLastLoadedUrl()), 10000);
        assertTrue(ApiStandIn.requests().contains("tvapi.example /api/get_web_play_info.php"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.web_play).getVisibility());
        assertTrue(wv.getSettings().getUserAgentString().contains("Chrome/122"));

        shadowOf(wv).getWebViewClient().onPageFinished(wv, page);
        // After onPageFinished, two seconds of looper time must pass before web_play.js is loaded
        // as a javascript: url.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("javascript:" + Files.readString(data("web_play.js")), shadowOf(wv).getLastLoadedUrl());

        ((WebAppInterface) shadowOf(wv).getJavascriptInterface("Android")).sendDataToJava(live("web-1"));
        IjkMediaPlayer ijk = (IjkMediaPlayer) player(p);
        assertEquals(live("web-1"), ijk.getDataSource());
        assertEquals(page, ijk.getHeaders().get("Referer"));
    }
}
