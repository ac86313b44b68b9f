/*
 * Tests FileDownloaderWithCustomDns, NetworkThread, FileUtil.readZipFile and MD5Utils. The network
 * parts run against a local HttpServer that answers with the request path as the body, and gives
 * 404 with no body to any path containing bad. Download callbacks push event names, or the partial
 * playlist text, into events, which tests read in order with a ten-second wait. paths records
 * every path the server received, so a test can also prove a segment was never requested.
 */
package com.dalrorix.tvhd.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Synchronized, because server handler threads append to it while the test thread reads it.
     */
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final File dir = new File(ctx.getFilesDir(), "tsfile");
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        dir.mkdirs();
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            paths.add(p);
            byte[] body = p.getBytes(UTF_8);
            boolean bad = p.contains("bad");
            // Length -1 means no body, so a bad path yields a 404 with nothing to save.
            ex.sendResponseHeaders(bad ? 404 : 200, bad ? -1 : body.length);
            if (!bad) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Nothing listens on 127.0.0.5: only the CustomDns entry 127.0.0.5 → 127.0.0.1 reaches the server. */
    private String url(String name) {
        return "http://127.0.0.5:" + server.getAddress().getPort() + "/" + name;
    }

    private FileDownloaderWithCustomDns.DownloadCallback recorder() {
        return new FileDownloaderWithCustomDns.DownloadCallback() {
            public void onDownloadComplete() { events.add("complete"); }
            public void onDownloadFailed(String m) { events.add("failed"); }
            public void onDownloadStopped() { events.add("stopped"); }
            public void onPartialDownloadComplete(String m3u8) { events.add(m3u8); }
        };
    }

    private String next() throws InterruptedException {
        // Returns null after ten seconds, so a missing callback fails the assertion instead of
        // hanging.
        return events.poll(10, SECONDS);
    }

    @Test
    public void downloadFilesReportsEachFailureThenComplete() throws Exception {
        new FileDownloaderWithCustomDns().downloadFiles(Arrays.asList(url("a.ts?k=1"), url("bad.ts"), url("c.ts")),
                "127.0.0.5", "127.0.0.1", dir.getPath(), recorder());
        assertEquals("failed", next());
        assertEquals("complete", next());
        // bad.ts is reported as failed, yet the run still ends with complete. a.ts is saved
        // without its query string and holds the served path /a.ts.
        assertEquals("/a.ts", new String(Files.readAllBytes(new File(dir, "a.ts").toPath()), UTF_8));
        assertTrue(new File(dir, "c.ts").exists());
        assertFalse(new File(dir, "bad.ts").exists());

        // An empty list completes at once, with no host mapping needed.
        new FileDownloaderWithCustomDns().downloadFiles(Collections.emptyList(), "", "", dir.getPath(), recorder());
        assertEquals("complete", next());
    }

    @Test
    public void sequentialSkipsPresentSegmentsAndEndsAtFailure() throws Exception {
        FileDownloaderWithCustomDns d = new FileDownloaderWithCustomDns();
        d.downloadFilesSequentially(ctx, Arrays.asList(url("b.ts")), "#EXTM3U\nb.ts\n", "127.0.0.5", "127.0.0.1", dir.getPath(), recorder());
        // b.ts has no #EXTINF line before it, and this call fails without making a request: paths
        // below holds only the second call's fetches.
        assertEquals("failed", next());

        new FileOutputStream(new File(dir, "old.ts")).close();
        String m3u8 = "#EXTM3U\n #EXT-X-TARGETDURATION:10 \n#EXTINF:10,\nhttp://h/x/old.ts\n#EXTINF:10,\nb.ts\n"
                + "#EXTINF:10,\nbad.ts\n#EXTINF:10,\nd.ts\n";
        d.downloadFilesSequentially(ctx, Arrays.asList(url("old.ts"), url("b.ts"), url("bad.ts"), url("d.ts")), m3u8,
                "127.0.0.5", "127.0.0.1", dir.getPath(), recorder());
        // old.ts already exists, so it is not fetched. The first partial already covers old.ts and
        // b.ts, with tag lines trimmed and URLs cut to file names.
        assertEquals("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nold.ts\n#EXTINF:10,\nb.ts\n", next());
        assertEquals("failed", next());
        // bad.ts ends the run: nothing follows failed, and d.ts is never requested.
        assertNull(events.poll(300, MILLISECONDS));
        assertEquals(Arrays.asList("/b.ts", "/bad.ts"), paths);

        d.stopAllDownloads();
        d.downloadFilesSequentially(ctx, Arrays.asList(url("d.ts")), m3u8, "127.0.0.5", "127.0.0.1", dir.getPath(), recorder());
        // stopAllDownloads outlasts the run it stopped: the next call reports stopped without
        // fetching d.ts.
        assertEquals("stopped", next());
        assertEquals(2, paths.size());
    }

    @Test
    public void sequentialPairsSegmentsPastBlankLinesAndTags() throws Exception {
        String m3u8 = "#EXTM3U\n#EXTINF:10,\nb.ts\n\n#EXT-X-DISCONTINUITY\n#EXTINF:10,\nhttp://h/x/d.ts\n";
        new FileDownloaderWithCustomDns().downloadFilesSequentially(ctx, Arrays.asList(url("b.ts"), url("d.ts")), m3u8,
                "127.0.0.5", "127.0.0.1", dir.getPath(), recorder());
        // The blank line and #EXT-X-DISCONTINUITY are left out. Each fetched segment emits a
        // longer partial playlist before complete.
        assertEquals("#EXTM3U\n#EXTINF:10,\nb.ts\n", next());
        assertEquals("#EXTM3U\n#EXTINF:10,\nb.ts\n#EXTINF:10,\nd.ts\n", next());
        assertEquals("complete", next());
    }

    @Test
    public void networkThreadAnswersOnMainLooper() throws Exception {
        List<String> got = new ArrayList<>();
        NetworkThread.NetworkCallback cb = new NetworkThread.NetworkCallback() {
            // Records off main when a callback runs on another thread, so the result proves both
            // the value and the thread.
            public void onSuccess(String r) { got.add(Looper.myLooper() == Looper.getMainLooper() ? r : "off main"); }
            public void onFailure(IOException e) { got.add(Looper.myLooper() == Looper.getMainLooper() ? "failed" : "off main"); }
        };
        new NetworkThread(url("ok"), "127.0.0.5", "127.0.0.1", cb).start();
        new NetworkThread(url("bad"), "127.0.0.5", "127.0.0.1", cb).start();
        // Results are posted to the main looper, so it is idled repeatedly until both arrive or
        // ten seconds pass.
        for (long end = System.currentTimeMillis() + 10000; got.size() < 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Sorted, because the two threads can finish in either order.
        Collections.sort(got);
        assertEquals(Arrays.asList("/ok", "failed"), got);
    }

    @Test
    public void readZipFileJoinsLinesOfExactEntry() throws Exception {
        File zip = new File(dir, "t.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("js/"));
            z.putNextEntry(new ZipEntry("js/a.json"));
            z.write("{\"a\":\r\n1}\n".getBytes(UTF_8));
        }
        // The entry's lines are joined with no separator and both CR and LF are dropped, so the
        // JSON reads {"a":1}.
        assertEquals("{\"a\":1}", FileUtil.readZipFile(zip.getPath(), "js/a.json"));
        // Only the exact entry name matches; a name equal to the entry's tail returns an empty
        // string.
        assertEquals("", FileUtil.readZipFile(zip.getPath(), "a.json"));
        // Counting /proc/self/fd before and after twenty reads shows whether each read closes its
        // file. The margin of 10 absorbs unrelated descriptors.
        int open = openFiles();
        for (int i = 0; i < 20; i++) {
            FileUtil.readZipFile(zip.getPath(), "js/a.json");
        }
        assertTrue(openFiles() < open + 10);
    }

    @Test
    public void md5ChecksFileAndString() throws Exception {
        File f = new File(dir, "m");
        Files.write(f.toPath(), "abc".getBytes(UTF_8));
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        assertTrue(MD5Utils.check(f, md5));
        assertTrue(MD5Utils.check("abc", md5));
        // A different digest for the file and a changed last letter in the string must both fail.
        assertFalse(MD5Utils.check(f, "d41d8cd98f00b204e9800998ecf8427e"));
        assertFalse(MD5Utils.check("abd", md5));
        int open = openFiles();
        for (int i = 0; i < 20; i++) {
            MD5Utils.getFileMD5String(f);
        }
        assertTrue(openFiles() < open + 10);
    }

    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }
}
