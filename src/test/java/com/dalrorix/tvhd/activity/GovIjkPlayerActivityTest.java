/*
 * Exercises GovIjkPlayerActivity, the official-channel player, started from StartActivity with the
 * channel data ApiStandIn serves. Tests read the playing source from the MediaPlayer shadow behind
 * AndroidMediaPlayer and each channel's stored last url from DBHelper. They drive the player with
 * key events and list clicks.
 */
package com.dalrorix.tvhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.dalrorix.tvhd.AppTestBase;
import com.dalrorix.tvhd.R;
import com.dalrorix.tvhd.bean.ZdyBean;
import com.dalrorix.tvhd.db.DBHelper;
import com.dalrorix.tvhd.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ApiStandIn;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

public class GovIjkPlayerActivityTest extends AppTestBase {

    private static String live(String name) {
        return ApiStandIn.self() + "/live/" + name + ".m3u8";
    }

    private static DataSource played(GovIjkPlayerActivity player) {
        try {
            // The field is looked up on DefIjkPlayerActivity and read from the Gov player
            // instance.
            Field f = DefIjkPlayerActivity.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            AndroidMediaPlayer mp = (AndroidMediaPlayer) f.get(player);
            // Returns null while no player exists, and null never equals an expected DataSource.
            return mp == null ? null : shadowOf(mp.getInternalMediaPlayer()).getDataSource();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String lasturl(int chid) {
        // Opens and closes a DBHelper on every call, because waitUntil polls this while the player
        // stores the url.
        DBHelper db = new DBHelper(app);
        String url = db.getChannelByChId(chid).lasturl;
        db.close();
        return url;
    }

    private void key(GovIjkPlayerActivity player, int code) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        pump();
    }

    @Test
    public void playsFirstSourceAndStoresItAsLastUrl() throws Exception {
        startApp();
        GovIjkPlayerActivity player = waitFor(GovIjkPlayerActivity.class);
        assertEquals(DataSource.toDataSource(live("cctv1hd-1")), played(player));
        // The last url is polled rather than asserted at once, giving the player time to store it
        // after playback starts.
        waitUntil(() -> live("cctv1hd-1").equals(lasturl(1)), 5000);

        key(player, KeyEvent.KEYCODE_DPAD_UP);
        // cctv2: the user's isp (lt) source comes before the better scored dx one
        assertEquals(DataSource.toDataSource(live("cctv2-2")), played(player));
        // lastEname must hold the short name of the channel switched to, here cctv2.
        assertEquals("cctv2", SharedPreferencesUtils.getParam(app, "lastEname", ""));
        waitUntil(() -> live("cctv2-2").equals(lasturl(2)), 5000);
    }

    @Test
    public void lastUrlOfTheChidChannelPlaysFirst() throws Exception {
        AtomicInteger lastUrlPlays = new AtomicInteger();
        // cctv5-2 fails 1000 ms into playback. The counter must end at 1, so the failing url is
        // opened once and not retried.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3_600_000, 10);
            if (source.equals(DataSource.toDataSource(live("cctv5-2")))) {
                lastUrlPlays.incrementAndGet();
                info.scheduleErrorAtOffset(1000, 1, 0);
            }
            return info;
        });
        startApp();
        waitFor(GovIjkPlayerActivity.class);
        DBHelper db = new DBHelper(app);
        // Storing cctv5-2 as cctv5's last url before the second player is built makes it the first
        // url played for chid 5.
        db.insertLasturl(live("cctv5-2"), "cctv5");
        db.close();
        Intent intent = new Intent(app, GovIjkPlayerActivity.class).putExtra("chid", "5");
        activities.add(Robolectric.buildActivity(GovIjkPlayerActivity.class, intent).setup());
        GovIjkPlayerActivity player = waitFor(GovIjkPlayerActivity.class);
        assertEquals(5, player.chid);
        assertEquals(DataSource.toDataSource(live("cctv5-2")), played(player));
        assertEquals("cctv5", SharedPreferencesUtils.getParam(app, "lastEname", ""));
        // a failing last url falls back to the first source
        waitUntil(() -> DataSource.toDataSource(live("cctv5-1")).equals(played(player)), 5000);
        assertEquals(1, lastUrlPlays.get());
    }

    @Test
    public void upAndDownSkipHiddenChannelAndWrap() {
        startApp();
        GovIjkPlayerActivity player = waitFor(GovIjkPlayerActivity.class);
        // channel 4 (work bjdx) is hidden by the work filter of the stand-in's provIsp
        int[][] steps = {{KeyEvent.KEYCODE_DPAD_DOWN, 6}, {KeyEvent.KEYCODE_DPAD_UP, 1},
                {KeyEvent.KEYCODE_DPAD_UP, 2}, {KeyEvent.KEYCODE_DPAD_UP, 3},
                {KeyEvent.KEYCODE_DPAD_UP, 5}, {KeyEvent.KEYCODE_DPAD_DOWN, 3}};
        // Each pair is a key and the chid expected after it. DOWN from 1 wraps to 6, UP goes 1, 2,
        // 3 and then skips 4 to reach 5, and DOWN from 5 skips 4 back to 3.
        for (int[] step : steps) {
            key(player, step[0]);
            assertEquals(step[1], player.chid);
        }
    }

    @Test
    public void favouriteToggledInListAppearsUnderSavedAndGoes() {
        startApp();
        GovIjkPlayerActivity player = waitFor(GovIjkPlayerActivity.class);
        // CENTER opens the lists. 收藏 must be the first group, and a long press on a channel row
        // toggles its favourite and shows a toast.
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        ListView prov = player.findViewById(R.id.listview_prov);
        ListView ch = player.findViewById(R.id.listview_ch);
        assertEquals(0, player.provList.indexOf("收藏"));
        prov.performItemClick(null, player.provList.indexOf("央视"), 0);
        assertEquals("1", ((ZdyBean) ch.getAdapter().getItem(0)).id);
        ch.getOnItemLongClickListener().onItemLongClick(ch, null, 0, 0);
        assertEquals("CCTV-1 高清 已收藏", ShadowToast.getTextOfLatestToast());

        // Under 收藏 the saved channel is the only row. A second long press removes it from the
        // adapter and from DBHelper's 收藏 group.
        prov.performItemClick(null, 0, 0);
        assertEquals(1, ch.getAdapter().getCount());
        assertEquals("CCTV-1 高清", ((ZdyBean) ch.getAdapter().getItem(0)).name);
        ch.getOnItemLongClickListener().onItemLongClick(ch, null, 0, 0);
        assertEquals("CCTV-1 高清 已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ch.getAdapter().getCount());
        assertTrue(new DBHelper(app).getChByProv1("收藏").isEmpty());
    }
}
