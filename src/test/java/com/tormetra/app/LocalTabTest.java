/*
 * Robolectric tests of the local tab's three pages, for videos, music and files, and of the folder
 * screen. Data comes from an in-memory MediaStore and from real files under the external storage
 * directory. setUp registers Media for the MediaStore authority, so the app's queries read SQLite
 * tables filled by the video and music helpers, and it creates the storage root. Each test seeds
 * rows and files first, then starts the app through AppHost and finds the page fragments in the
 * activity's fragment manager. It then waits with idleUntil until the list children appear,
 * because rows show only after queued work has run on the main looper.
 */
package com.tormetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kennyc.view.MultiStateView;
import com.tormetra.app.ui.FilesManagerFragment;
import com.tormetra.app.ui.LocalAudioFragment;
import com.tormetra.app.ui.LocalContainerFragment;
import com.tormetra.app.ui.LocalVideosFragment;
import com.tormetra.app.ui.widget.LeduRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalTabTest {

    /** The device's MediaStore as the host provides it: video and audio tables that answer SQL selections. */
    public static class Media extends ContentProvider {
        /**
         * Each provider instance owns its own database; setUp registers a new provider before
         * every test, so each test starts with empty tables.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so nothing reaches disk.
            // Only the columns listed here exist, and a query that projects or selects any other
            // column throws from SQLite.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, duration INTEGER, _size INTEGER)");
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT, title_key TEXT,"
                    + " duration INTEGER, artist TEXT, album TEXT, year INTEGER, mime_type TEXT, _size INTEGER, _data TEXT, is_music INTEGER)");
            return true;
        }

        /**
         * MediaStore content URIs carry external/video/media or external/audio/media after the
         * authority, so path segment 1 is video or audio, which are exactly the table names
         * created in onCreate.
         */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Passes the caller's projection, selection, arguments and sort order straight to
            // SQLite, so the app's selection clauses run as real SQL against these columns.
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the given URI, as a content provider's insert normally
            // returns; db.insert gives -1 on failure, which would then end the returned URI.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File root;

    @Before
    public void setUp() {
        // Registers the provider under the real MediaStore authority, so the app's ContentResolver
        // queries on MediaStore URIs reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        root = Environment.getExternalStorageDirectory();
        // Ensures the root exists so that file() can create entries in it and the files page has a
        // real directory to list.
        root.mkdirs();
    }

    /**
     * Inserts one video row with duration in milliseconds and size in bytes; for example, 65_000
     * ms and 2_000_000 bytes render as 01:05/2.00 MB in the list.
     */
    private static void video(String title, File file, int duration, long size) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("_data", file.getPath());
        v.put("duration", duration);
        v.put("_size", size);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Inserts an audio row whose display name, title and title key all equal name, with a fixed
     * size of 3_000_000 bytes, shown as 3.00 MB; isMusic 0 marks a non-music sound.
     */
    private static void music(String name, File file, int duration, int isMusic) {
        ContentValues v = new ContentValues();
        v.put("_display_name", name);
        v.put("title", name);
        v.put("title_key", name);
        v.put("duration", duration);
        v.put("_size", 3_000_000);
        v.put("_data", file.getPath());
        v.put("is_music", isMusic);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Creates dir and an empty file inside it; createNewFile only returns false for a file that
     * already exists, so repeating a name keeps one file.
     */
    private static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        f.createNewFile();
        return f;
    }

    /**
     * Returns the first fragment of the requested class in the activity's support fragment
     * manager, and fails the test with the class's simple name when there is none.
     */
    private static <T extends Fragment> T page(LeduActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getSimpleName());
    }

    /**
     * Collects the text of view id from each attached row in layout order, so assertions compare
     * the order the list actually displays.
     */
    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns the attached row whose name text equals name exactly, and fails with that name when
     * no row matches.
     */
    private static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.local_item_list_name);
            if (name.equals(t.getText().toString())) return rv.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    private static RecyclerView list(LeduActivity main, Class<? extends Fragment> page, int id) {
        return page(main, page).getView().findViewById(id);
    }

    @Test
    public void tabsInOrderAndToolbarSwitchesStyleAndReloadsAllThree() throws Exception {
        // Two videos and two tracks, each with a real file in the root and no folders, so the
        // files page later lists all four files: the expected counts are 2, 2 and 4.
        video("Alpha", file(root, "alpha.mp4"), 65_000, 2_000_000);
        video("Beta", file(root, "beta.mp4"), 70_000, 2_000_000);
        music("one.mp3", file(root, "one.mp3"), 120_000, 1);
        music("two.mp3", file(root, "two.mp3"), 120_000, 1);
        LeduActivity main = AppHost.startApp();
        View local = page(main, LocalContainerFragment.class).getView();
        ViewGroup tabs = local.findViewById(R.id.container_TabLayout);
        ViewPager pager = local.findViewById(R.id.container_ViewPager);
        Class<?>[] pages = {LocalVideosFragment.class, LocalAudioFragment.class, FilesManagerFragment.class};
        for (int i = 0; i < 3; i++) {
            // Tab labels and pager pages must match index by index: videos at 0, music at 1, files
            // at 2.
            assertEquals(new String[]{"视频", "音乐", "文件"}[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            assertTrue(pages[i].isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
        }
        // The assertion follows the tap with no idle, so selecting the third tab moves the pager
        // to page 2 at once.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        RecyclerView[] lists = {list(main, LocalVideosFragment.class, R.id.mRecyclerView),
                list(main, LocalAudioFragment.class, R.id.local_audio_recycleview),
                list(main, FilesManagerFragment.class, R.id.mRecyclerView)};
        // Waits until every page has loaded its seeded rows before the style toggle is tried.
        AppHost.idleUntil(() -> lists[0].getChildCount() == 2 && lists[1].getChildCount() == 2 && lists[2].getChildCount() == 4);

        ImageView style = local.findViewById(R.id.local_child_show_img);
        // One tap switches all three lists to a two-column grid that uses grid item layouts; the
        // wait watches only the files list, then the loop checks every page.
        style.performClick();
        AppHost.idleUntil(() -> lists[2].getLayoutManager() instanceof GridLayoutManager);
        for (RecyclerView rv : lists) {
            assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
            assertNotNull(rv.getChildAt(0).findViewById(R.id.local_item_grid_name));
        }
        // In grid mode the toggle's background is the list-style drawable, and after the second
        // tap it returns to the grid-style drawable.
        assertEquals(R.mipmap.local_style_list_normal, Shadows.shadowOf(style.getBackground()).getCreatedFromResId());
        style.performClick();
        AppHost.idleUntil(() -> !(lists[2].getLayoutManager() instanceof GridLayoutManager));
        for (RecyclerView rv : lists) {
            assertFalse(rv.getLayoutManager() instanceof GridLayoutManager);
            assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) rv.getLayoutManager()).getOrientation());
        }
        assertEquals(R.mipmap.local_style_grid_normal, Shadows.shadowOf(style.getBackground()).getCreatedFromResId());

        // A third track and its file are added before the refresh tap: music then shows 3 rows and
        // files 5, while videos stay at 2, so one tap reloads every page.
        music("three.mp3", file(root, "three.mp3"), 120_000, 1);
        local.findViewById(R.id.local_child_refresh_img).performClick();
        AppHost.idleUntil(() -> lists[1].getChildCount() == 3 && lists[2].getChildCount() == 5);
        assertEquals(3, lists[1].getChildCount());
        assertEquals(5, lists[2].getChildCount());
        assertEquals(2, lists[0].getChildCount());
    }

    @Test
    public void videosShowTitleDurationSizeRefreshAndTapPlays() throws Exception {
        // Expected descriptions, traced: 65_000 ms is 01:05 and 2_000_000 bytes is 2.00 MB;
        // 3_725_000 ms is 1 h 2 min 5 s, shown as 01:02:05, and 1_500 bytes is 1.50 kB, so sizes
        // are divided by 1000 per unit.
        video("Alpha", file(root, "alpha.mp4"), 65_000, 2_000_000);
        video("Beta", file(root, "beta.mp4"), 3_725_000, 1_500);
        LeduActivity main = AppHost.startApp();
        RecyclerView rv = list(main, LocalVideosFragment.class, R.id.mRecyclerView);
        AppHost.idleUntil(() -> rv.getChildCount() == 2);
        assertEquals(List.of("Alpha", "Beta"), texts(rv, R.id.local_item_list_name));
        assertEquals(List.of("01:05/2.00 MB", "01:02:05/1.50 kB"), texts(rv, R.id.local_item_list_desc));

        LeduRefreshLayout pull = page(main, LocalVideosFragment.class).getView().findViewById(R.id.mfile_refresh_layout);
        // Adds a third row that reuses alpha.mp4's path under the title G; the refreshed list then
        // has 3 rows, so rows are not merged by file path.
        video("G", file(root, "alpha.mp4"), 1, 1);
        // autoRefresh sets the refreshing state at once; it clears only after the reload has run
        // on the looper.
        pull.autoRefresh();
        assertTrue(pull.isRefreshing());
        AppHost.idleUntil(() -> !pull.isRefreshing());
        assertFalse(pull.isRefreshing());
        assertEquals(3, rv.getChildCount());

        // Tapping a row starts SurfaceTextureActivity with the row's file path and title as the
        // ledu.media.url and ledu.media.name extras.
        row(rv, "Beta").performClick();
        Intent play = nextStarted();
        assertEquals(SurfaceTextureActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(root, "beta.mp4").getPath(), play.getStringExtra("ledu.media.url"));
        assertEquals("Beta", play.getStringExtra("ledu.media.name"));
    }

    @Test
    public void musicKeepsTracksLongerThanAMinuteWhoseFileExists() throws Exception {
        // Six tracks against the music filter: b (61 s) and a (180 s) stay; minute.mp3 at exactly
        // 60_000 ms is dropped, so only tracks strictly longer than a minute pass; short.mp3 is
        // too short, gone.mp3 has no file on disk and ring.ogg has is_music 0. a.mp3 is listed
        // before b.mp3 although it was inserted after it.
        music("b.mp3", file(root, "b.mp3"), 61_000, 1);
        music("a.mp3", file(root, "a.mp3"), 180_000, 1);
        music("minute.mp3", file(root, "minute.mp3"), 60_000, 1);
        music("short.mp3", file(root, "short.mp3"), 30_000, 1);
        music("gone.mp3", new File(root, "gone.mp3"), 240_000, 1);
        music("ring.ogg", file(root, "ring.ogg"), 180_000, 0);
        LeduActivity main = AppHost.startApp();
        RecyclerView rv = list(main, LocalAudioFragment.class, R.id.local_audio_recycleview);
        AppHost.idleUntil(() -> rv.getChildCount() > 0);
        assertEquals(List.of("a.mp3", "b.mp3"), texts(rv, R.id.local_item_list_name));
        // 180_000 ms shows as 03:00 and 61_000 ms as 01:01, and both sizes come from the fixed
        // 3_000_000 bytes set in music().
        assertEquals(List.of("03:00/3.00 MB", "01:01/3.00 MB"), texts(rv, R.id.local_item_list_desc));
        row(rv, "a.mp3").performClick();
        assertTrue(nextStarted().getStringExtra("ledu.media.url").endsWith("/a.mp3"));
    }

    @Test
    public void emptyDeviceShowsErrorStateAndEmptyPageOnEachTab() throws Exception {
        // With no rows inserted and an empty storage root, every page ends in the MultiStateView
        // error state with its empty page visible.
        LeduActivity main = AppHost.startApp();
        Class<?>[] pages = {LocalVideosFragment.class, LocalAudioFragment.class, FilesManagerFragment.class};
        List<View> empty = new ArrayList<>();
        for (Class<?> c : pages) {
            // Each page's root view is itself the MultiStateView, hence the casts of v below; the
            // empty page views are kept so they can be checked after the refresh.
            View v = page(main, c.asSubclass(Fragment.class)).getView();
            empty.add(v.findViewById(R.id.id_empty_page));
            AppHost.idleUntil(() -> ((MultiStateView) v).getViewState() == MultiStateView.VIEW_STATE_ERROR);
            assertEquals(c.getSimpleName(), MultiStateView.VIEW_STATE_ERROR, ((MultiStateView) v).getViewState());
            assertEquals(View.VISIBLE, v.findViewById(R.id.id_empty_page).getVisibility());
        }
        // After one video and one track are added, with their files, a single tap on the refresh
        // button hides the empty page on all three tabs.
        video("A", file(root, "a.mp4"), 1, 1);
        music("a.mp3", file(root, "a.mp3"), 120_000, 1);
        main.findViewById(R.id.local_child_refresh_img).performClick();
        for (View e : empty) {
            AppHost.idleUntil(() -> e.getVisibility() == View.GONE);
            assertEquals(View.GONE, e.getVisibility());
        }
    }

    @Test
    public void filesTabListsStorageFoldersFirstByNameWithIconsAndOpensFolders() throws Exception {
        // Expected order Books, movies, a.mp4, b.TXT, C.mp3: folders come first, then files, and
        // each group is sorted by name ignoring case; a case-sensitive order would put C.mp3
        // before a.mp4.
        new File(root, "movies").mkdirs();
        new File(root, "Books").mkdirs();
        file(root, "b.TXT");
        file(root, "C.mp3");
        file(root, "a.mp4");
        LeduActivity main = AppHost.startApp();
        RecyclerView rv = list(main, FilesManagerFragment.class, R.id.mRecyclerView);
        AppHost.idleUntil(() -> rv.getChildCount() == 5);
        assertEquals(List.of("Books", "movies", "a.mp4", "b.TXT", "C.mp3"), texts(rv, R.id.local_item_list_name));
        for (int i = 0; i < 5; i++) {
            ImageView icon = rv.getChildAt(i).findViewById(R.id.local_item_list_img);
            // The first two rows, the folders, show ic_folder, and every file row shows ic_file.
            assertEquals(i < 2 ? R.drawable.ic_folder : R.drawable.ic_file, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Tapping a file on the files page starts no activity, while tapping a folder opens
        // FolderActivity with the folder's path in the key_to_current_path extra.
        row(rv, "a.mp4").performClick();
        assertNull(nextStarted());
        row(rv, "movies").performClick();
        Intent open = nextStarted();
        assertEquals(FolderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(new File(root, "movies").getPath(), open.getStringExtra("key_to_current_path"));
    }

    @Test
    public void folderScreenOpensSubFoldersPlaysFilesAndBackWalksUpToRoot() throws Exception {
        File movies = new File(root, "movies");
        // movies holds a sub-folder 2019 containing old.mp4, plus the file clip.mp4; the root
        // holds only movies, hence one row on the files page and two in the folder screen, with
        // the folder listed first.
        file(new File(movies, "2019"), "old.mp4");
        file(movies, "clip.mp4");
        LeduActivity main = AppHost.startApp();
        RecyclerView files = list(main, FilesManagerFragment.class, R.id.mRecyclerView);
        AppHost.idleUntil(() -> files.getChildCount() == 1);
        row(files, "movies").performClick();
        // Built from the recorded intent, because Robolectric only records the launch.
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, nextStarted()).setup().get();
        TextView path = folder.findViewById(R.id.folder_index_show);
        RecyclerView rv = folder.findViewById(R.id.mRecyclerView);
        AppHost.idleUntil(() -> rv.getChildCount() == 2);
        assertEquals(movies.getPath(), path.getText().toString());
        assertEquals(List.of("2019", "clip.mp4"), texts(rv, R.id.local_item_list_name));

        // Opening a sub-folder reloads the same screen's list and updates the path label, so rv
        // and path are read again without building another activity.
        row(rv, "2019").performClick();
        AppHost.idleUntil(() -> rv.getChildCount() == 1);
        assertEquals(new File(movies, "2019").getPath(), path.getText().toString());
        row(rv, "old.mp4").performClick();
        Intent play = nextStarted();
        assertEquals(SurfaceTextureActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(movies, "2019/old.mp4").getPath(), play.getStringExtra("ledu.media.url"));
        assertEquals("old.mp4", play.getStringExtra("ledu.media.name"));

        // The on-screen back button goes up one level, back to movies.
        folder.findViewById(R.id.ibtnBack).performClick();
        AppHost.idleUntil(() -> rv.getChildCount() == 2);
        assertEquals(movies.getPath(), path.getText().toString());
        // Each system back moves the path label one parent up, from the parent of movies to the
        // file-system root, without finishing; only the back pressed at / finishes the activity.
        for (File up = movies.getParentFile(); up != null; up = up.getParentFile()) {
            folder.onBackPressed();
            AppHost.idle();
            assertEquals(up.getPath(), path.getText().toString());
            assertFalse(folder.isFinishing());
        }
        assertEquals("/", path.getText().toString());
        folder.onBackPressed();
        assertTrue(folder.isFinishing());
    }
}
