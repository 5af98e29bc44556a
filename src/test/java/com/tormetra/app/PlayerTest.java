/*
 * Drives the video player under Robolectric, from tapping a clip in the local list to the seek
 * bar, gestures, 3D filters, watch history and eye settings. A provider answers every MediaStore
 * query with three 60-second clips, and ShadowMediaPlayer is given their length and a 1280x720
 * picture. Each test calls start(), then play(), which builds the player activity from the intent
 * the row tap recorded. The static media and player fields are reset by the create listener for
 * each new MediaPlayer, so assertions read the newest one. Tests act through clicks, synthetic
 * drags and main-looper idling, and call surfaceChanged after every resume, as play() does after
 * setup.
 */
package com.tormetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daasuu.epf.filter.Gl3DFaceFilter;
import com.daasuu.epf.filter.Gl3DFilter;
import com.daasuu.epf.filter.GlFilter;
import com.facepp.demo.util.SharedUtil;
import com.tormetra.app.greendao.HistoryDaoUtil;
import com.tormetra.app.greendao.RecoderModel;
import com.tormetra.app.greendao.RecoderModelDao;
import com.tormetra.app.ui.LocalVideosFragment;
import com.tormetra.app.utils.Constant;
import com.tormetra.app.utils.TimesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The player and its settings run in landscape, as the manifest asks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayerTest {
    /**
     * Clip length in milliseconds, so 60000 ms shows as 01:00. The same value is the provider's
     * DURATION, the shadow's duration and the seek bar's expected max.
     */
    static final int LENGTH = 60000;
    /**
     * Shadow of the most recently created MediaPlayer, set by the create listener in media().
     */
    static ShadowMediaPlayer media;
    static android.media.MediaPlayer player;

    /**
     * Path of clip i, for example video(2) gives "/sdcard/Movies/clip2.mp4". The provider rows,
     * the shadow media keys and the history assertions all use this string, so they must match
     * exactly.
     */
    static String video(int i) {
        return "/sdcard/Movies/clip" + i + ".mp4";
    }

    /** The host's MediaStore: three videos. */
    public static class Media extends ContentProvider {
        /**
         * Returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection, arguments and sort order are all ignored, so any query the app
         * makes gets the same three rows in the same column order.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE});
            // Row i holds id i, title "clip"+i, path video(i), LENGTH and a size of 1000. The
            // history test expects the title "clip2" as the record's name.
            for (int i = 1; i <= 3; i++) c.addRow(new Object[]{i, "clip" + i, video(i), LENGTH, 1000L});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Inserts, deletes and updates change nothing, so the three rows stay the same for the
         * whole test.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The host's media: each video is 60 s of 1280x720. */
    @Before
    public void media() {
        // Registered under the MediaStore authority, so the app's resolver queries reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // MediaInfo(duration, preparation delay) gives each clip 60000 ms and a preparation delay
        // of 0.
        for (int i = 1; i <= 3; i++) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video(i)), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        // Runs for every MediaPlayer built. Its player parameter hides the static field, hence
        // PlayerTest.player on the assignment.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            media = shadow;
            PlayerTest.player = player;
            // The size fields are set by reflection, so the player reports 1280x720. The layout
            // and filter assertions expect those numbers.
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
    }

    /** Starts the app and waits for its database; each test is a new process, so the history DAO is the new one. */
    static LeduActivity start() throws Exception {
        LeduActivity main = AppHost.startApp();
        AppHost.idleUntil(() -> LDApplication.Companion.getInstance().getDaoInstance() != null);
        // The history helper's static DAO is pointed at the same DAO that dao() reads, so the rows
        // the history test counts are the ones the helper writes.
        ReflectionHelpers.setStaticField(HistoryDaoUtil.class, "recoderModelDao", dao());
        return main;
    }

    static RecoderModelDao dao() {
        return LDApplication.Companion.getInstance().getDaoInstance().getRecoderModelDao();
    }

    /** Taps row i of the local videos and opens the player it starts; the host hands over the render surface. */
    static ActivityController<SurfaceTextureActivity> play(LeduActivity main, int row) throws Exception {
        // Scans the activity's fragments for the local videos page. If there are several, the last
        // one wins. If there are none, rv stays null and the wait below throws a
        // NullPointerException.
        RecyclerView rv = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocalVideosFragment) rv = f.getView().findViewById(R.id.mRecyclerView);
        }
        // Effectively final copy, so the lambda can capture it.
        RecyclerView list = rv;
        // Waits until child index row exists; row 0 needs at least one child.
        AppHost.idleUntil(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        // Under Robolectric the click only records the started intent, so the test builds the
        // player from it.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SurfaceTextureActivity> c = Robolectric.buildActivity(SurfaceTextureActivity.class, next).setup();
        // The test calls the render callbacks itself: first a Surface over a new SurfaceTexture,
        // then the size through surfaceChanged.
        c.get().onRenderSurfaceCreated(new Surface(new SurfaceTexture(0)));
        surfaceChanged(c.get());
        return c;
    }

    static void surfaceChanged(SurfaceTextureActivity p) {
        // The surface is the same size as the video, 1280x720, which is why the first test finds a
        // layout width of 1280.
        p.onRenderSurfaceChanged(1280, 720);
        AppHost.idle();
    }

    /** The back button, then the lifecycle Android runs for a finished activity. */
    static void leave(ActivityController<SurfaceTextureActivity> c) {
        // After the finish check, the test drives pause, stop and destroy itself, because
        // Robolectric does not move a finishing activity through its lifecycle.
        c.get().findViewById(R.id.id_ib_return).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due. The shadow player's
     * position moves with that clock.
     */
    static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger put down at (x0,y0), moved to (x1,y1) and lifted. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        // All three events share the down time t and differ only in event time: the move is at
        // t+20 and the up at t+40. The looper is not advanced. Equal start and end points make the
        // drag a tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static String text(SurfaceTextureActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /**
     * Controls show their icon as their background, so the resource id the background was created
     * from identifies the icon.
     */
    static int icon(View v) {
        return Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static View video(SurfaceTextureActivity p) {
        // The first child of the video container is the view whose layout params the player sizes.
        return ((ViewGroup) p.findViewById(R.id.id_mw_video)).getChildAt(0);
    }

    @Test
    public void chosenVideoPlaysFollowsTheTimeAndResumesWhereItLeft() throws Exception {
        ActivityController<SurfaceTextureActivity> c = play(start(), 0);
        SurfaceTextureActivity p = c.get();
        // Setup plus the surface callbacks are enough for playback to reach STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        assertEquals(1280, video(p).getLayoutParams().width);
        SeekBar bar = p.findViewById(R.id.id_sb_time);
        // The bar's max is the duration, so its progress is a position in milliseconds.
        assertEquals(LENGTH, bar.getMax());
        AppHost.idleUntil(() -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() > 0);
        // The label is the current time, then "/", then the total; 60000 ms is shown as 01:00.
        assertEquals(TimesUtil.getTime(bar.getProgress()) + "/01:00", text(p, R.id.id_tv_cur));
        idle(2000);
        // Position after 2 more seconds, used to check that playback resumes from there rather
        // than from 0.
        int left = player.getCurrentPosition();
        c.pause().stop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, media.getState());
        // Full restart sequence; the surface size is then sent again, as a real surface would be.
        c.restart().start().resume();
        surfaceChanged(p);
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        assertTrue(player.getCurrentPosition() >= left);

        // A whole LENGTH of idling passes the end from any position, so completion must have
        // happened. Destroy then leaves the player in END.
        idle(LENGTH);
        assertEquals("completion stops", ShadowMediaPlayer.State.STOPPED, media.getState());
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
    }

    @Test
    public void controlsPauseResizeShowBarsOpenSettingsAndGoBack() throws Exception {
        SurfaceTextureActivity p = play(start(), 0).get();
        View pause = p.findViewById(R.id.id_ib_pause), copause = p.findViewById(R.id.id_ib_copause);
        // Pausing switches the icons of both the pause and copause controls;
        // copause.performClick() then restores both.
        pause.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        assertEquals(R.mipmap.videoplayer_play, icon(pause));
        assertEquals(R.mipmap.videoplayer_coplay, icon(copause));
        copause.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        assertEquals(R.mipmap.videoplayer_pause, icon(pause));
        assertEquals(R.mipmap.videoplayer_copause, icon(copause));

        View ratio = p.findViewById(R.id.id_ib_ratio);
        ratio.performClick();
        // Worked example: a 1280x720 video fitted into 470x320 is limited by width, so it is 470
        // wide and 470*720/1280 = 264.375 high, cut to 264.
        assertEquals("full screen keeps the ratio within 470x320 px", 470, video(p).getLayoutParams().width);
        assertEquals(264, video(p).getLayoutParams().height);
        assertEquals(R.mipmap.videoplayer_ratio_orig, icon(ratio));
        ratio.performClick();
        // A second click returns the video to its own 720 px height, and the icon goes back to
        // full.
        assertEquals(720, video(p).getLayoutParams().height);
        assertEquals(R.mipmap.videoplayer_ratio_full, icon(ratio));

        View top = p.findViewById(R.id.id_ctl_panel_top), bottom = p.findViewById(R.id.id_ctl_panel_bottom);
        View area = p.findViewById(R.id.id_mw_video);
        // A tap at one point; the bars are still visible at 4900 ms and gone at 5100 ms.
        drag(area, 100, 50, 100, 50);
        idle(4900);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        idle(200);
        assertEquals("bars hide 5 s after a tap", View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        // When the bars are hidden, a tap shows them; a second tap hides them again.
        drag(area, 100, 50, 100, 50);
        assertEquals(View.VISIBLE, top.getVisibility());
        drag(area, 100, 50, 100, 50);
        assertEquals(View.GONE, top.getVisibility());

        p.findViewById(R.id.id_ib_3d_setting).performClick();
        // Only the started intent's target is checked; the settings screen itself is tested below.
        Intent next = Shadows.shadowOf(p).getNextStartedActivity();
        assertEquals(EyeSettings.class.getName(), next.getComponent().getClassName());
        p.findViewById(R.id.id_ib_return).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void threeDButtonCyclesFiltersAndShowsWhenTheFaceFilterIsOn() throws Exception {
        SurfaceTextureActivity p = play(start(), 0).get();
        View button = p.findViewById(R.id.id_ib_3d);
        // Plain GlFilter until the button is first pressed; clicks then cycle 3D, 3D face, plain.
        assertEquals(GlFilter.class, p.mFilter.getClass());
        button.performClick();
        assertEquals(Gl3DFilter.class, p.mFilter.getClass());
        assertEquals(R.mipmap.videoplayer_3d_off, icon(button));
        // Each new filter is given the video's 1280x720 size, read here from its private fields.
        assertEquals(1280f, (float) ReflectionHelpers.getField(p.mFilter, "mVideoWidth"), 0);
        button.performClick();
        assertEquals(Gl3DFaceFilter.class, p.mFilter.getClass());
        assertEquals(R.mipmap.videoplayer_3d_on, icon(button));
        assertEquals(720f, (float) ReflectionHelpers.getField(p.mFilter, "mVideoHeight"), 0);
        button.performClick();
        assertEquals(GlFilter.class, p.mFilter.getClass());
        assertEquals(R.mipmap.videoplayer_3d_off, icon(button));
    }

    @Test
    public void seekBarSeeksOneAtATimeAndQueuesOnlyTheNewestTarget() throws Exception {
        SurfaceTextureActivity p = play(start(), 0).get();
        // Each seek now finishes only after 100 ms of looper time, so the later taps arrive while
        // one is running.
        media.setSeekDelay(100);
        SeekBar bar = p.findViewById(R.id.id_sb_time);
        int y = bar.getHeight() / 2;
        // A tap at 20% of the width sets the progress, and that progress becomes the one pending
        // seek.
        drag(bar, bar.getWidth() * 0.2f, y, bar.getWidth() * 0.2f, y);
        int first = bar.getProgress();
        assertEquals(first, media.getPendingSeek());
        drag(bar, bar.getWidth() * 0.5f, y, bar.getWidth() * 0.5f, y);
        // Two taps, at 50% and 80%, made while the first seek runs. Only the 80% target should be
        // kept.
        drag(bar, bar.getWidth() * 0.8f, y, bar.getWidth() * 0.8f, y);
        int newest = bar.getProgress();
        assertEquals("no second seek while one runs", first, media.getPendingSeek());
        // After 100 ms the first seek is done and the newest target is issued, skipping the 50%
        // one.
        idle(100);
        assertEquals("the middle target is dropped", newest, media.getPendingSeek());
        idle(100);
        // -1 means no seek is pending. The position is then at least the newest target.
        assertEquals(-1, media.getPendingSeek());
        assertTrue(player.getCurrentPosition() >= newest);
        drag(bar, bar.getWidth() * 0.2f, y, bar.getWidth() * 0.2f, y);
        assertEquals("a settled chain lets the next drag seek", bar.getProgress(), media.getPendingSeek());
    }

    @Test
    public void dragsSetBrightnessVolumeAndTimeWithinBounds() throws Exception {
        SurfaceTextureActivity p = play(start(), 0).get();
        View area = p.findViewById(R.id.id_mw_video);
        SeekBar bright = p.findViewById(R.id.id_sb_bright), volume = p.findViewById(R.id.id_sb_volume);
        // A vertical drag at x=50, 30 px upward, changes brightness and shows its panel.
        drag(area, 50, 90, 50, 60);
        assertEquals(View.VISIBLE, p.findViewById(R.id.id_rl_bright).getVisibility());
        // A 1910 px drag down bottoms out at 0, and one far up tops out at 255. The window's
        // screenBrightness follows as progress/255, so 0 gives 0f and 255 gives 1f.
        drag(area, 50, 90, 50, 2000);
        assertEquals(0, bright.getProgress());
        assertEquals(0f, p.getWindow().getAttributes().screenBrightness, 0);
        drag(area, 50, 90, 50, -2000);
        assertEquals(255, bright.getProgress());
        assertEquals(1f, p.getWindow().getAttributes().screenBrightness, 0);

        AudioManager audio = (AudioManager) p.getSystemService(android.content.Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A vertical drag at x=400 changes the music stream volume instead, clamped between 0 and
        // the stream's max.
        drag(area, 400, 90, 400, -2000);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max, volume.getProgress());
        assertEquals(View.VISIBLE, p.findViewById(R.id.id_rl_volume).getVisibility());
        drag(area, 400, 90, 400, 2000);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Waits past 2 s, so that a seek back to 0 shows in the position.
        AppHost.idleUntil(() -> player.getCurrentPosition() > 2000);
        SeekBar time = p.findViewById(R.id.id_sb_time);
        // A horizontal drag far to the left clamps the time at 0. 10 ms later the position is
        // below 100, so the player really seeked there.
        drag(area, 200, 90, -100000, 90);
        assertEquals("00:00/01:00", text(p, R.id.id_tv_ff));
        assertEquals(0, time.getProgress());
        idle(10);
        assertTrue(player.getCurrentPosition() < 100);
        // The time panel is hidden again within 2 s of the drag.
        idle(2000);
        assertEquals(View.GONE, p.findViewById(R.id.id_rl_ff).getVisibility());
        // A drag far to the right clamps at LENGTH, shown as 01:00/01:00.
        drag(area, 100, 90, 100000, 90);
        assertEquals("01:00/01:00", text(p, R.id.id_tv_ff));
        assertEquals(LENGTH, time.getProgress());
    }

    @Test
    public void pausingStoresOneHistoryRecordPerPath() throws Exception {
        // Row 1 is clip2, so path, name and duration below refer to video(2).
        ActivityController<SurfaceTextureActivity> c = play(start(), 1);
        AppHost.idleUntil(() -> player.getCurrentPosition() > 2000);
        // Pausing writes a record whose duration is the play position, which is over 2000 ms here.
        c.pause();
        AppHost.idleUntil(() -> dao().count() == 1);
        RecoderModel first = dao().loadAll().get(0);
        assertEquals(video(2), first.getPath());
        assertEquals("clip2", first.getName());
        assertTrue(first.getDuration() > 2000);
        c.stop().restart().start().resume();
        surfaceChanged(c.get());
        idle(3000);
        // A second pause, after 3 more seconds of play, updates the same record. load(video(2))
        // looks the record up by path, and the count stays at one.
        c.pause();
        AppHost.idleUntil(() -> dao().load(video(2)).getDuration() > first.getDuration() + 2000);
        assertTrue(dao().load(video(2)).getDuration() > first.getDuration() + 2000);
        assertEquals(1, dao().count());
    }

    @Test
    public void eyeSettingsStepsSaveTheTrimsThatReachTheFaceFilter() throws Exception {
        ActivityController<SurfaceTextureActivity> c = play(start(), 0);
        SurfaceTextureActivity p = c.get();
        p.findViewById(R.id.id_ib_3d_setting).performClick();
        Intent intent = Shadows.shadowOf(p).getNextStartedActivity();
        // The player is paused and stopped before the settings activity is built from the intent
        // it started, as would happen when the settings screen covers it.
        c.pause().stop();
        EyeSettings eye = Robolectric.buildActivity(EyeSettings.class, intent).setup().get();
        AppHost.idle();
        SharedUtil shared = SharedUtil.getInstance(eye);
        SeekBar bar = eye.findViewById(R.id.id_sb_set);
        TextView step = eye.findViewById(R.id.id_tv_step), value = eye.findViewById(R.id.id_tv_current);
        View next = eye.findViewById(R.id.id_bt_next), plus = eye.findViewById(R.id.id_ib_plus), minus = eye.findViewById(R.id.id_ib_minus);
        assertEquals("人眼校正-第一步", step.getText().toString());
        // The bar's centre, 100, stands for a trim of 0. A trim is progress minus 100, from -100
        // to +100.
        assertEquals(100, bar.getProgress());
        // Each minus stores one less, so the theta trim goes 0 → -1 → -2, and the label shows it.
        minus.performClick();
        minus.performClick();
        assertEquals(-2, shared.getIntValueByKey("mThetaMove"));
        assertEquals("-2", value.getText().toString());

        next.performClick();
        assertEquals("人眼校正-第二步", step.getText().toString());
        assertEquals("上一步", ((TextView) next).getText().toString());
        // A tap at 70% sets the second step's trim to shift = progress - 100. The plus click then
        // stores shift+1 under mXMove and leaves the theta trim alone.
        drag(bar, bar.getWidth() * 0.7f, bar.getHeight() / 2f, bar.getWidth() * 0.7f, bar.getHeight() / 2f);
        int shift = bar.getProgress() - 100;
        assertTrue(shift > 0);
        plus.performClick();
        assertEquals(shift + 1, shared.getIntValueByKey("mXMove"));
        assertEquals(-2, shared.getIntValueByKey("mThetaMove"));
        // On step two the button goes back: the bar shows step one's -2 as 100-2 = 98. Going
        // forward again shows 100+shift+1.
        next.performClick();
        assertEquals("previous step shows its value", 98, bar.getProgress());
        next.performClick();
        assertEquals(shift + 101, bar.getProgress());
        // Progress 200 is the +100 end, so plus keeps mXMove at 100.
        bar.setProgress(200);
        plus.performClick();
        assertEquals("trims end at +100", 100, shared.getIntValueByKey("mXMove"));
        eye.findViewById(R.id.id_bt_save).performClick();
        assertTrue(eye.isFinishing());

        c.restart().start().resume();
        surfaceChanged(p);
        // Two clicks reach the face filter, whose mT1 and mT2 are checked against the trims saved
        // above (theta -2, x +100).
        p.findViewById(R.id.id_ib_3d).performClick();
        p.findViewById(R.id.id_ib_3d).performClick();
        assertEquals(-0.002f, (float) ReflectionHelpers.getField(p.mFilter, "mT1"), 1e-6);
        assertEquals(1f, (float) ReflectionHelpers.getField(p.mFilter, "mT2"), 1e-6);
    }

    @Test
    public void faceTrackingStaysOffBehindTheRefusedLicence() throws Exception {
        LeduActivity main = start();
        // The face setting is on while the licence flag is false. The face view stays hidden, the
        // eye icon shows off, and playback is not held back.
        assertTrue("face tracking is switched on", SharedUtil.getInstance(main).getBooleanValueByKey("isFaceOpen_ld"));
        assertFalse(Constant.isAuthFaceSuccess);
        SurfaceTextureActivity p = play(main, 0).get();
        assertEquals(View.GONE, p.findViewById(R.id.face_glview).getVisibility());
        assertEquals(R.mipmap.videoplayer_eye_off, icon(p.findViewById(R.id.id_ib_eye_status)));
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        EyeSettings eye = Robolectric.buildActivity(EyeSettings.class).setup().get();
        // Started without an intent, from a theta trim of 0. Plus gives 1, and two minus clicks
        // leave -1.
        eye.findViewById(R.id.id_ib_plus).performClick();
        assertEquals(1, SharedUtil.getInstance(eye).getIntValueByKey("mThetaMove"));
        for (int i = 0; i < 2; i++) eye.findViewById(R.id.id_ib_minus).performClick();
        // A new settings screen reads the saved -1 as 99. The next step's trim is still 0, so the
        // bar shows 100.
        eye = Robolectric.buildActivity(EyeSettings.class).setup().get();
        SeekBar bar = eye.findViewById(R.id.id_sb_set);
        assertEquals(99, bar.getProgress());
        eye.findViewById(R.id.id_bt_next).performClick();
        assertEquals(100, bar.getProgress());
    }
}
