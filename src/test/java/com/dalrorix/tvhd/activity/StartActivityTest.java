/*
 * Launches StartActivity through AppTestBase's startApp and checks where startup ends: the
 * official player, the custom player, or a dialog. Each test sets preferences or ApiStandIn
 * answers before launch, because startApp reads them at that point. It then waits on the main
 * looper for the activity or dialog it expects. waitForDialog lets one run step past a dialog it
 * has already seen, so chained dialogs can be told apart.
 */
package com.dalrorix.tvhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.dalrorix.tvhd.AppTestBase;
import com.dalrorix.tvhd.R;
import com.dalrorix.tvhd.db.DBHelper;
import com.dalrorix.tvhd.utils.SharedPreferencesUtils;
import com.dalrorix.tvhd.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import standin.ApiStandIn;

public class StartActivityTest extends AppTestBase {

    @Test
    public void firstStartImportsChannelsAndEntersOfficialPlayerOnLastEname() {
        SharedPreferencesUtils.setParam(app, "lastEname", "hunanws");
        startApp();
        GovIjkPlayerActivity player = waitFor(GovIjkPlayerActivity.class);
        // With lastEname set to hunanws, the player must open on channel 3, the import must give
        // six gov channels, and encrypt_root.js must be written.
        assertEquals(3, player.chid);
        assertEquals(6, new DBHelper(app).getChNum("gov"));
        assertTrue(new File(app.getFilesDir(), "encrypt_root.js").exists());
    }

    @Test
    public void allApiHostsFailingTriesTheIpList() {
        ApiStandIn.failHosts("tvapi");
        startApp();
        waitFor(GovIjkPlayerActivity.class);
        // With every tvapi host failing, the status request to tvapi is still logged, and fastHead
        // ends up as an address from the 203.0.113 list.
        assertTrue(ApiStandIn.requests().contains("tvapi.example /api/get_status2024.php"));
        assertTrue(((String) SharedPreferencesUtils.getParam(app, "fastHead", "")).startsWith("http://203.0.113."));
    }

    @Test
    public void slowApiHostsDoNotBlockTheMainThread() {
        ApiStandIn.delayStatus(2000);
        startApp();
        long start = System.currentTimeMillis();
        // The status answer is held for 2000 ms, yet idling one simulated second must take under
        // 1.5 real seconds; this fails if the request blocks the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(System.currentTimeMillis() - start < 1500);
        waitFor(GovIjkPlayerActivity.class);
    }

    @Test
    public void apiHostsAndIpsAllFailingGoOnWithTheStoredConfig() {
        ApiStandIn.failHosts("tvapi", "203.0.113");
        startApp();
        AlertDialog failed = waitForDialog(null);
        assertEquals("无法连接服务器", shadowOf(failed).getMessage().toString());
        // The positive button of the connection-failure dialog must let startup go on to the
        // player with the config already stored.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(GovIjkPlayerActivity.class);
    }

    @Test
    public void wrongZipPasswordEndsInUnzipFailedDialog() {
        ApiStandIn.zipPassword("wrong");
        startApp();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        assertEquals("资源解压失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void reimportKeepsFavouritesAndLastUrls() {
        startApp();
        waitFor(GovIjkPlayerActivity.class).finish();
        DBHelper db = new DBHelper(app);
        db.editSaveCh("bjws", "add");
        db.insertLasturl("http://kept.example/bj.m3u8", "bjws");
        // Raising sourceVersion forces a second import. The favourite and last URL set on bjws
        // (channel 4) between the two runs must survive it.
        ApiStandIn.put("sourceData.sourceVersion", 20250101);
        startApp();
        waitFor(GovIjkPlayerActivity.class);
        assertEquals(20250101, SharedPreferencesUtils.getParam(app, "sourceVersion", 0));
        db = new DBHelper(app);
        assertTrue(db.isEnameInSave("bjws"));
        assertEquals("http://kept.example/bj.m3u8", db.getChannelByChId(4).lasturl);
    }

    @Test
    public void newerApkVersionOffersUpdate() {
        SharedPreferencesUtils.setParam(app, "sourceVersion", 20241121);
        ApiStandIn.put("updateData.apkVersion", 200);
        startApp();
        AlertDialog update = waitForDialog(null);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !otherIntents.isEmpty(), 20000);
        Intent install = otherIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved under Download/com.dalrorix.tvhd, named by version 200, and must be 20
        // × 1024 = 20480 bytes.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/com.dalrorix.tvhd/kdshd-200.apk");
        assertEquals(20 * 1024, apk.length());

        // The progress dialog is kept so that, after the relaunch, waitForDialog waits for a newer
        // dialog. That dialog's negative button must let startup go on to the player.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        startApp();
        waitForDialog(progress).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(GovIjkPlayerActivity.class);
    }

    @Test
    public void splashAdShowsAndBackSkipsItOnceAllowed() {
        ApiStandIn.put("startAd.startAd", true);
        ApiStandIn.put("startAd.time", 300);
        StartActivity start = startApp();
        FrameLayout ad = start.findViewById(R.id.splash_container);
        waitUntil(() -> ad.getChildCount() > 0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the ad is in place and a second has passed, DPAD_CENTER must not finish the
        // activity. BACK must remove the ad view and let startup continue.
        start.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(start.isFinishing());
        start.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, ad.getChildCount());
        waitFor(GovIjkPlayerActivity.class);
    }

    @Test
    public void zdyLocalWithListEntersCustomPlayer() {
        ApiStandIn.put("userConfigData.zdy", true);
        ApiStandIn.put("userConfigData.zdyType", "local");
        // A one-line list in kdshd points at ApiStandIn's own live URL. Together with zdyType
        // local, it must open DefIjkPlayerActivity with deftype local.
        Utils.writeTxtToFile("测试|测试台," + ApiStandIn.self() + "/live/t.m3u8\n",
                Environment.getExternalStorageDirectory() + "/kdshd", "tvlist.txt");
        startApp();
        DefIjkPlayerActivity player = waitFor(DefIjkPlayerActivity.class);
        assertEquals("local", player.getIntent().getStringExtra("deftype"));
    }

    /**
     * ShadowAlertDialog keeps returning the last dialog shown. Passing an earlier dialog therefore
     * waits up to 20 seconds for a different one, while null accepts any dialog.
     */
    private AlertDialog waitForDialog(AlertDialog previous) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous, 20000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
