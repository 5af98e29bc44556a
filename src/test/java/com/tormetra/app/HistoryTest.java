/*
 * Robolectric tests of the viewing history. Videos are played through PlayerTest's helpers so that
 * records land in the history DAO. The tests then check the horizontal strip on the mine tab, the
 * edit-and-delete flow on the history screen, and paging, same-path replacement and list deletion
 * in HistoryDaoUtil. playThree is the shared setup for the first two tests. After each play it
 * waits until the DAO count matches the number of videos played so far, so the next play never
 * starts before the previous record is stored.
 */
package com.tormetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tormetra.app.greendao.HistoryDaoUtil;
import com.tormetra.app.greendao.RecoderModel;
import com.tormetra.app.ui.mine.MyHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Before
    public void media() {
        // Delegates per-test setup to a fresh PlayerTest instance, so these tests start from
        // whatever media that method prepares; @Before makes it run before every test here.
        new PlayerTest().media();
    }

    /** Plays the three local videos one after another, going back from each; the main screen pauses meanwhile. */
    static LeduActivity playThree() throws Exception {
        LeduActivity main = PlayerTest.start();
        Instrumentation home = new Instrumentation();
        for (int i = 0; i < 3; i++) {
            ActivityController<SurfaceTextureActivity> player = PlayerTest.play(main, i);
            // Pausing the main screen before leaving the player and resuming it afterwards gives
            // it the same pause and resume it would get when another activity covers it and then
            // closes.
            home.callActivityOnPause(main);
            PlayerTest.leave(player);
            home.callActivityOnResume(main);
            // i is copied into an effectively final local because the lambda cannot capture the
            // changing loop variable; the wait then ends at counts 1, 2 and 3 in turn.
            int n = i + 1;
            AppHost.idleUntil(() -> PlayerTest.dao().count() == n);
        }
        ((ViewGroup) main.findViewById(R.id.mBootomBar)).getChildAt(3).performClick();
        // Lets the click on the fourth bottom-bar entry, index 3, take effect before the caller
        // reads the mine tab's views.
        AppHost.idle();
        return main;
    }

    /**
     * Reads the text of view id inside the row-th child currently attached to the list, so row
     * counts attached views rather than adapter positions.
     */
    static String title(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsTheRecordsOfPlayedVideos() throws Exception {
        LeduActivity main = playThree();
        RecyclerView strip = main.findViewById(R.id.history_recyclerview);
        // Waits for all three records to be bound; clip1 in row 0 and clip3 in row 2 show the
        // strip follows play order, first played first.
        AppHost.idleUntil(() -> strip.getChildCount() == 3);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) strip.getLayoutManager()).getOrientation());
        assertEquals("clip1", title(strip, 0, R.id.h_video_title));
        assertEquals("clip3", title(strip, 2, R.id.h_video_title));
    }

    @Test
    public void historyScreenEditsAndDeletesTheCheckedRecords() throws Exception {
        LeduActivity main = playThree();
        main.findViewById(R.id.mine_history_lay).performClick();
        // Under Robolectric the click only records the started intent, so the history activity is
        // built by hand from that intent.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MyHistoryActivity history = Robolectric.buildActivity(MyHistoryActivity.class, next).setup().get();
        RecyclerView list = history.findViewById(R.id.my_history_recyclerview);
        AppHost.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("clip2", title(list, 1, R.id.local_item_list_title));
        TextView edit = history.getMViewTitleBar().findViewById(R.id.tv_title_right);
        assertTrue("编辑 shows in the title bar", edit.isShown());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.local_item_list_checkbox).getVisibility());

        // The first tap enters edit mode: the label changes to 删除 and each row's checkbox, GONE
        // before, becomes visible.
        edit.performClick();
        AppHost.idle();
        assertEquals("删除", edit.getText().toString());
        // Checks rows 0 and 1, clip1 and clip2, and leaves clip3 unchecked.
        for (int row = 0; row < 2; row++) {
            CheckBox box = list.getChildAt(row).findViewById(R.id.local_item_list_checkbox);
            assertTrue(box.isShown());
            box.performClick();
        }
        // The second tap deletes the checked rows and leaves edit mode; afterwards the DAO holds
        // only the third video's path.
        edit.performClick();
        AppHost.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("编辑", edit.getText().toString());
        assertEquals("clip3", title(list, 0, R.id.local_item_list_title));
        CheckBox left = list.getChildAt(0).findViewById(R.id.local_item_list_checkbox);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(PlayerTest.video(3), PlayerTest.dao().loadAll().get(0).getPath());
        assertEquals(1, PlayerTest.dao().count());
        // Entering edit mode again shows the one remaining row unchecked, so the checked state of
        // the deleted rows is not carried onto the row now at position 0.
        edit.performClick();
        AppHost.idle();
        left = list.getChildAt(0).findViewById(R.id.local_item_list_checkbox);
        assertTrue(left.isShown());
        assertFalse("the kept record is not shown as checked", left.isChecked());
    }

    @Test
    public void recordsPageFromZeroReplaceTheSamePathAndDeleteByList() throws Exception {
        PlayerTest.start();
        HistoryDaoUtil dao = HistoryDaoUtil.INSTANCE;
        // Twelve records, /v/0 to /v/11 with durations 0 to 11, then /v/3 again with duration
        // 3000: the count stays 12 and /v/3 loads with 3000, so an insert with an existing path
        // replaces that record.
        for (int i = 0; i < 12; i++) dao.insertItemToDB(new RecoderModel("/v/" + i, "v" + i, i));
        dao.insertItemToDB(new RecoderModel("/v/3", "v3", 3000));
        assertEquals(12, dao.getRecordCount());
        // Page 0 of size 10 gives 10 records and page 1 the remaining 2; twelve distinct paths
        // across both show that pages count from zero and do not overlap.
        List<RecoderModel> first = dao.getRecordListByPage(0, 10), second = dao.getRecordListByPage(1, 10);
        assertEquals(10, first.size());
        assertEquals(2, second.size());
        Set<String> paths = new HashSet<>();
        for (RecoderModel m : first) paths.add(m.getPath());
        for (RecoderModel m : second) paths.add(m.getPath());
        assertEquals(12, paths.size());
        assertEquals(3000, PlayerTest.dao().load("/v/3").getDuration());
        // Deleting the second page's two records leaves 10, and the second of them can no longer
        // be loaded by its path.
        dao.deleteRecordByList(second);
        assertEquals(10, dao.getRecordCount());
        assertNull(PlayerTest.dao().load(second.get(1).getPath()));
    }
}
