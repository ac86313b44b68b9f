/*
 * Sends real HTTP requests to the command server on port 29191 and watches the player react
 * through its views and fields. startPlayer launches the app and waits for GovIjkPlayerActivity
 * before each test, so commands have a player to act on. call folds status and body into one
 * string, so each assertion covers both.
 */
package com.dalrorix.tvhd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dalrorix.tvhd.AppTestBase;
import com.dalrorix.tvhd.R;
import com.dalrorix.tvhd.activity.DefIjkPlayerActivity;
import com.dalrorix.tvhd.activity.GovIjkPlayerActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ChannelServiceTest extends AppTestBase {
    private GovIjkPlayerActivity player;

    @Before
    public void startPlayer() {
        startApp();
        player = waitFor(GovIjkPlayerActivity.class);
    }

    /**
     * A form turns the request into a POST with the form as its body. Statuses of 400 and up are
     * read from the error stream, because getInputStream throws for them.
     */
    private String call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:29191" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return c.getResponseCode() + " " + new String(in.readAllBytes(), UTF_8);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void channelNumberSwitchesChannel() throws Exception {
        assertEquals("200 ok", call("/cmd?ch=5", null));
        waitUntil(() -> text(R.id.chid).equals("5"), 5000);
        assertEquals("CCTV-5 体育", text(R.id.tvname));
    }

    @Test
    public void remoteKeysDriveThePlayer() throws Exception {
        call("/cmd?key=up", null);
        // Key up is expected to land on channel 2, and ok is expected to show the province list.
        waitUntil(() -> text(R.id.chid).equals("2"), 5000);
        call("/cmd?key=ok", null);
        waitUntil(() -> player.findViewById(R.id.provlist).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void urlIsPlayed() throws Exception {
        String u = "http://127.0.0.1:18931/live/x.m3u8";
        call("/cmd?url=" + URLEncoder.encode(u, "UTF-8"), null);
        // url is private in DefIjkPlayerActivity, so it is read by reflection. get works on player
        // because GovIjkPlayerActivity is a subclass.
        Field f = DefIjkPlayerActivity.class.getDeclaredField("url");
        f.setAccessible(true);
        waitUntil(() -> {
            try {
                return u.equals(f.get(player));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 5000);
    }

    @Test
    public void customListIsSavedAndDeleted() throws Exception {
        String list = "新闻|测试台,http://127.0.0.1:18931/live/t.m3u8";
        File file = new File(Environment.getExternalStorageDirectory(), "91kds/tvlist.txt");
        assertEquals("200 ok", call("/cmd", "zdy=" + URLEncoder.encode(list, "UTF-8")));
        // The POSTed list must appear byte for byte in 91kds/tvlist.txt, and delete=1 must remove
        // the file.
        waitUntil(file::exists, 5000);
        assertEquals(list, new String(Files.readAllBytes(file.toPath()), UTF_8));
        call("/cmd?delete=1", null);
        waitUntil(() -> !file.exists(), 5000);
    }

    @Test
    public void servesTsFilesOnlyFromTsfile() throws Exception {
        File dir = new File(app.getFilesDir(), "tsfile");
        dir.mkdirs();
        Files.write(new File(dir, "index.m3u8").toPath(), "#EXTM3U\n".getBytes(UTF_8));
        Files.write(new File(app.getFilesDir(), "secret.txt").toPath(), "x".getBytes(UTF_8));
        assertEquals("200 #EXTM3U\n", call("/live/tsfile/index.m3u8", null));
        // An encoded ../ must not leave tsfile: secret.txt one level up answers 404, the same as a
        // missing segment.
        assertEquals("404 not found", call("/live/tsfile/..%2Fsecret.txt", null));
        assertEquals("404 not found", call("/live/tsfile/none.ts", null));
    }

    @Test
    public void servesPageAndRefusesUnknownRequests() throws Exception {
        assertTrue(call("/", null).startsWith("200 <!DOCTYPE html>"));
        // An unknown key value gets 400, and an unmapped path such as /other gets 404.
        assertEquals("400 missing command", call("/cmd?key=jump", null));
        assertEquals("404 not found", call("/other", null));
    }
}
