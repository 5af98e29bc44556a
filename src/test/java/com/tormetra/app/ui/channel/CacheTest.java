/*
 * Robolectric tests that drive the channel detail page, the two cache list screens and the
 * download missions against the shared test server in AppHost, checking button labels, started
 * player intents, poster pixels, downloaded bytes and the cache records. Each test starts from an
 * empty cache table. The helpers share Robolectric's queue of started activity intents: drain()
 * empties it so that the next() after a tap returns the intent that tap started. Downloads are
 * judged by comparing the cached file with the media file the server sends, and resumed downloads
 * by the Range headers a local server receives.
 */
package com.tormetra.app.ui.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tormetra.app.AppHost;
import com.tormetra.app.LDApplication;
import com.tormetra.app.LeduActivity;
import com.tormetra.app.R;
import com.tormetra.app.SurfaceTextureActivity;
import com.tormetra.app.greendao.CacheModel;
import com.tormetra.app.greendao.DownLoadDaoUtil;
import com.tormetra.app.ui.mine.MyCacheActivity;
import com.tormetra.app.ui.mine.MyCacheNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import zlc.season.rxdownload3.RxDownload;

/** The detail page's play and cache buttons, the cache lists and DownExtension, over real downloads. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Waits until the application has built its DAO, so the query and delete below reach the
     * database.
     */
    @Before
    public void emptyCacheTable() throws Exception {
        // the DAO helper keeps the first test's database for the whole run: start each test without records
        AppHost.idleUntil(() -> LDApplication.Companion.getInstance().getDaoInstance() != null);
        // Deletes exactly the records listed now; with an empty table both calls work on an empty
        // list.
        DownLoadDaoUtil.INSTANCE.deleteCacheByList(DownLoadDaoUtil.INSTANCE.getAllCacheList());
    }

    /**
     * Removes and returns the oldest activity intent the app has started, or null when none is
     * queued; each call consumes one.
     */
    static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Empties that queue, so an intent left by startup or an earlier screen can't be mistaken for
     * the one the next tap starts.
     */
    static void drain() {
        while (next() != null) ;
    }

    /**
     * Cached files live in the app's video cache dir under the URL's file name; an unfinished
     * download uses the name plus ".download".
     */
    static File cached(String name) {
        return new File(LDApplication.Companion.getInstance().getVideoCacheDir(), name);
    }

    /**
     * Reads the exact bytes the server sends for a media file, as the reference for downloaded
     * copies.
     */
    static byte[] media(String name) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/server/media", name));
    }

    /** On the channel tab: tap the grid's cell i, the detail page opens. */
    static ChannelInfoActivity openVideo(LeduActivity main, int i) throws Exception {
        RecyclerView grid = main.findViewById(R.id.channel_recycleview);
        // The server's list has three videos, in the order sea, forest, city, so cell 0 is sea, 1
        // forest and 2 city.
        AppHost.idleUntil(() -> grid.getChildCount() == 3);
        drain();
        grid.getChildAt(i).performClick();
        // The detail page is built from the intent the click started, so its extras come from the
        // app's grid code.
        return Robolectric.buildActivity(ChannelInfoActivity.class, next()).setup().get();
    }

    /**
     * Builds the detail page's intent by hand, with the extras it reads, for a URL that the grid
     * doesn't list.
     */
    static ChannelInfoActivity openUrl(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelInfoActivity.class)
                .putExtra("title", "clip").putExtra("url", url).putExtra("poster", AppHost.SERVER.base() + "media/sea_poster.png").putExtra("desc", "");
        return Robolectric.buildActivity(ChannelInfoActivity.class, intent).setup().get();
    }

    static String label(Activity info) {
        return ((Button) info.findViewById(R.id.bt_cache)).getText().toString();
    }

    /**
     * Asserts after the wait so that, if the label never matches, the failure shows the text
     * actually on the button.
     */
    static void awaitLabel(Activity info, String text) throws Exception {
        AppHost.idleUntil(() -> label(info).equals(text));
        assertEquals(text, label(info));
    }

    /**
     * Records every text the cache button takes from now on, in order; texts shown before the call
     * are not seen.
     */
    static List<String> labels(Activity info) {
        List<String> seen = new CopyOnWriteArrayList<>();
        ((Button) info.findViewById(R.id.bt_cache)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        return seen;
    }

    /**
     * Consumes the next started intent and expects the player activity with the given URL or file
     * path; if no intent is queued, play is null and this throws.
     */
    static void assertPlays(String url) {
        Intent play = next();
        assertEquals(SurfaceTextureActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("ledu.media.url"));
    }

    /**
     * Reads an ARGB colour from the loaded bitmap, for example 0xff1e5a28 for the forest poster's
     * green.
     */
    static int pixel(ImageView view, int x, int y) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    /**
     * The resource id that the row's status image background was created from, compared below with
     * the start and loading icons.
     */
    static int statusIcon(View row) {
        return Shadows.shadowOf(row.findViewById(R.id.cache_item_status_img).getBackground()).getCreatedFromResId();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to see the poster
    public void detailPageShowsVideoPlaysItAndCachesIt() throws Exception {
        ChannelInfoActivity info = openVideo(ChannelTest.openChannelTab(), 1);
        String url = AppHost.SERVER.base() + "media/forest.mp4";
        assertEquals("森林", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals("林中的一棵高树。", ((TextView) info.findViewById(R.id.channel_info_desc)).getText().toString());
        ImageView poster = info.findViewById(R.id.channel_info_poster);
        // The poster loads asynchronously, so wait until its corner shows the green background.
        AppHost.idleUntil(() -> pixel(poster, 20, 20) == 0xff1e5a28);
        assertEquals(0xff1e5a28, pixel(poster, 20, 20)); // forest_poster.png: a light triangle on green
        assertEquals(0xffe6e6e6, pixel(poster, poster.getWidth() / 2, poster.getHeight() / 2));
        // Both the play button and bt_exit start the player with the remote URL while no local
        // copy exists.
        info.findViewById(R.id.channel_info_play).performClick();
        assertPlays(url);
        info.findViewById(R.id.bt_exit).performClick();
        assertPlays(url);

        // The cache button shows 本地播放 once the download has finished.
        awaitLabel(info, "本地播放");
        assertArrayEquals(media("forest.mp4"), Files.readAllBytes(cached("forest.mp4").toPath()));
        // One record per downloaded video, titled by file name, pointing at the cached file and
        // keeping the poster URL.
        List<CacheModel> models = DownLoadDaoUtil.INSTANCE.getAllCacheList();
        assertEquals(1, models.size());
        assertEquals("forest.mp4", models.get(0).getTitle());
        assertEquals(cached("forest.mp4").getPath(), models.get(0).getPath());
        assertEquals(AppHost.SERVER.base() + "media/forest_poster.png", models.get(0).getPosterUrl());

        // With a finished copy the cache button plays the local path instead of downloading.
        info.findViewById(R.id.bt_cache).performClick();
        assertPlays(cached("forest.mp4").getPath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cacheListsShowTheDownloadAndPlayTheLocalCopy() throws Exception {
        LeduActivity main = ChannelTest.openChannelTab();
        awaitLabel(openVideo(main, 0), "本地播放");
        ((ViewGroup) main.findViewById(R.id.mBootomBar)).getChildAt(3).performClick();
        AppHost.idle();
        drain();
        main.findViewById(R.id.mine_cache_lay).performClick();
        MyCacheActivity list = Robolectric.buildActivity(MyCacheActivity.class, next()).setup().get();
        RecyclerView rows = list.findViewById(R.id.my_cache_recyclerview);
        AppHost.idleUntil(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        ImageView poster = row.findViewById(R.id.cache_item_list_img);
        // x = 4 lies on the blue background, left of the yellow disc.
        AppHost.idleUntil(() -> pixel(poster, 4, poster.getHeight() / 2) == 0xff143c78);
        assertEquals(0xff143c78, pixel(poster, 4, poster.getHeight() / 2)); // sea_poster.png: a yellow disc on blue
        assertEquals(0xfffac83c, pixel(poster, poster.getWidth() / 2, poster.getHeight() / 2));
        assertEquals("sea.mp4", ((TextView) row.findViewById(R.id.cache_item_list_name)).getText().toString());
        // A finished mission shows 100.00% and the start icon; tapping it plays the local file.
        assertEquals("100.00%", ((TextView) row.findViewById(R.id.cache_item_list_desc)).getText().toString());
        assertEquals(R.mipmap.mine_cache_start_big_icon, statusIcon(row));
        row.findViewById(R.id.cache_item_status_img).performClick();
        assertPlays(cached("sea.mp4").getPath());

        // Built without an intent, this screen lists the cache records rather than the download
        // missions.
        MyCacheNewActivity records = Robolectric.buildActivity(MyCacheNewActivity.class).setup().get();
        RecyclerView recordRows = records.findViewById(R.id.my_cache_recyclerview);
        AppHost.idleUntil(() -> recordRows.getChildCount() == 1);
        assertEquals("sea.mp4", ((TextView) recordRows.getChildAt(0).findViewById(R.id.cache_item_list_title)).getText().toString());
    }

    @Test
    public void aMissionWithoutItsRecordIsStillListed() throws Exception {
        // Only creates the mission; nothing is downloaded and no record is stored, yet the list
        // shows a row named by the URL's last segment.
        RxDownload.create("http://127.0.0.1/orphan.mp4");
        MyCacheActivity list = Robolectric.buildActivity(MyCacheActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.my_cache_recyclerview);
        AppHost.idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("orphan.mp4", ((TextView) rows.getChildAt(0).findViewById(R.id.cache_item_list_name)).getText().toString());
    }

    @Test
    public void pauseAndResumeContinueFromTheBytesWritten() throws Exception {
        // Seed 7 gives the same 40000 bytes each run; more than 16384, so the first response
        // stalls.
        byte[] data = new byte[40000];
        new Random(7).nextBytes(data);
        // No permits until finally: every response stalls after its first 16 KB and waits up to 20
        // s before sending the rest.
        Semaphore hold = new Semaphore(0);
        List<String> ranges = new CopyOnWriteArrayList<>();
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool, so a stalled handler does not block the resume request.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", ex -> { // honours a Range; sends 16 KB of it, then stalls (until the test ends)
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Keeps the digits only, so "bytes=16384-" gives 16384; no Range starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            int now = Math.min(16384, data.length - from);
            // Declares the whole remaining length, so the client keeps waiting during the stall.
            ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, from, now);
                out.flush();
                if (from + now < data.length && hold.tryAcquire(20, TimeUnit.SECONDS)) out.write(data, from + now, data.length - from - now);
            } catch (Exception gone) {
                // the app hung up
            }
        });
        slow.start();
        try {
            ChannelInfoActivity info = openUrl("http://127.0.0.1:" + slow.getAddress().getPort() + "/clip.mp4");
            AppHost.idleUntil(() -> label(info).endsWith("%"));
            // Two decimals, for example 16384 of 40000 bytes gives "40.96%".
            assertTrue(label(info), label(info).matches("\\d+\\.\\d\\d%"));
            info.findViewById(R.id.bt_cache).performClick(); // Downloading: a tap pauses
            awaitLabel(info, "已暂停");
            // What the paused download has written so far; the resume must ask the server from
            // here.
            long first = cached("clip.mp4.download").length();

            MyCacheActivity list = Robolectric.buildActivity(MyCacheActivity.class).setup().get();
            RecyclerView rows = list.findViewById(R.id.my_cache_recyclerview);
            AppHost.idleUntil(() -> rows.getChildCount() == 1);
            View row = rows.getChildAt(0);
            TextView percent = row.findViewById(R.id.cache_item_list_desc);
            AppHost.idleUntil(() -> percent.getText().length() > 0);
            String paused = percent.getText().toString();
            assertEquals(R.mipmap.mine_cache_start_big_icon, statusIcon(row));
            row.findViewById(R.id.cache_item_status_img).performClick(); // Suspend: resume
            // A changed percentage proves new bytes arrived after resuming from the list.
            AppHost.idleUntil(() -> !percent.getText().toString().equals(paused));
            assertEquals(R.mipmap.mine_cache_stop_big_loading, statusIcon(row));
            row.findViewById(R.id.cache_item_status_img).performClick(); // Downloading: pause
            // The pause from the list also changes the detail page's label, so both screens follow
            // the same mission.
            AppHost.idleUntil(() -> label(info).equals("已暂停"));
            long second = cached("clip.mp4.download").length();
            assertEquals(R.mipmap.mine_cache_start_big_icon, statusIcon(row));
            // If each stall came after 16384 bytes, first is 16384 and second 32768; the third
            // request's 7232 bytes fit in one send, so the download finishes without stalling.
            row.findViewById(R.id.cache_item_status_img).performClick();
            awaitLabel(info, "本地播放");

            // One request without Range, then each resume asks from the bytes on disk.
            assertEquals(List.of("null", "bytes=" + first + "-", "bytes=" + second + "-"), ranges);
            assertTrue(0 < first && first < second && second < data.length);
            assertArrayEquals(data, Files.readAllBytes(cached("clip.mp4").toPath()));
            assertEquals(1, DownLoadDaoUtil.INSTANCE.getAllCacheList().size()); // each start stores the record once
        } finally {
            // Lets any handler still waiting on hold finish before the server stops at once.
            hold.release(9);
            slow.stop(0);
        }
    }

    @Test
    public void aDownloadLeftUnfinishedContinuesFromItsBytesOnDisk() throws Exception {
        LeduActivity main = ChannelTest.openChannelTab();
        File part = cached("sea.mp4.download");
        // True only while the cache dir does not exist yet, so the partial file is the first thing
        // in it.
        assertTrue(part.getParentFile().mkdirs());
        // Had the download restarted from 0, these zeros would be overwritten and the next check
        // would fail.
        Files.write(part.toPath(), new byte[10000]); // zeros: kept only if the server is asked for the rest
        awaitLabel(openVideo(main, 0), "本地播放");
        byte[] sea = media("sea.mp4"), got = Files.readAllBytes(cached("sea.mp4").toPath());
        assertArrayEquals(new byte[10000], Arrays.copyOf(got, 10000));
        assertArrayEquals(Arrays.copyOfRange(sea, 10000, sea.length), Arrays.copyOfRange(got, 10000, got.length));
    }

    @Test
    public void failedDownloadAndMissingFileShowFailedAndRetry() throws Exception {
        LeduActivity main = ChannelTest.openChannelTab();
        ChannelInfoActivity missing = openUrl(AppHost.SERVER.base() + "media/none.mp4");
        awaitLabel(missing, "失败");
        // Starts recording after the first failure, so only the retry's texts are seen.
        List<String> seen = labels(missing);
        missing.findViewById(R.id.bt_cache).performClick(); // Failed: a tap tries again
        // The retry passes through 等待中 and fails again on the missing file.
        AppHost.idleUntil(() -> seen.size() == 2);
        assertEquals(List.of("等待中", "失败"), seen);

        ChannelInfoActivity info = openVideo(main, 2);
        awaitLabel(info, "本地播放");
        assertTrue(cached("city.mp4").delete());
        // Clears the intents from opening the page, so assertNull below proves the failed tap
        // started no player.
        drain();
        info.findViewById(R.id.bt_cache).performClick(); // DownExtension finds no file: the mission fails
        awaitLabel(info, "失败");
        assertNull(next());
        // A tap on the failed mission downloads the file again.
        info.findViewById(R.id.bt_cache).performClick();
        awaitLabel(info, "本地播放");
        assertArrayEquals(media("city.mp4"), Files.readAllBytes(cached("city.mp4").toPath()));
    }
}
