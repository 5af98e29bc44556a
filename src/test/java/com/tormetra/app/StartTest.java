/*
 * Checks the app's start and main screen. startApp reaches the main activity with a four-item
 * bottom bar and four root fragments, and only the local container fragment is visible. Tab clicks
 * show the matching fragment and hide the others. The back key warns with a toast the first time
 * and finishes the activity on a second press straight after.
 */
package com.tormetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tormetra.app.ui.ChannelFragment;
import com.tormetra.app.ui.LocalContainerFragment;
import com.tormetra.app.ui.local.video.JLocalVideoFragment;
import com.tormetra.app.ui.MineFragment;
import com.tormetra.app.ui.NeighborFragment;
import com.tormetra.app.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Each test starts the app again through startApp and works on the returned main activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesMainScreenWithFourTabsAndLocalShowing() throws Exception {
        LeduActivity main = AppHost.startApp();
        assertFalse("the licence stand-in refuses, so face tracking stays off", Constant.isAuthFaceSuccess);
        AppHost.idleUntil(() -> LDApplication.Companion.getInstance().getDaoInstance() != null);
        assertNotNull(LDApplication.Companion.getInstance().getDaoInstance());
        ViewGroup bar = main.findViewById(R.id.mBootomBar);
        // Four bar items match the four root fragments; the order array in the next test has the
        // same positions.
        assertEquals(4, bar.getChildCount());
        List<Fragment> roots = roots(main);
        assertEquals(4, roots.size());
        for (Fragment f : roots) {
            // The fragment's class name is the message, so a failure names the page whose
            // visibility is wrong.
            assertEquals(f.getClass().getSimpleName(), f instanceof LocalContainerFragment, !f.isHidden());
        }
        // The local video page is not started at launch.
        assertNull(main.findFragment(JLocalVideoFragment.class)); // not on the stack
    }

    @Test
    public void eachTabShowsItsFragmentAndHidesThePreviousOne() throws Exception {
        LeduActivity main = AppHost.startApp();
        ViewGroup bar = main.findViewById(R.id.mBootomBar);
        Class<?>[] order = {LocalContainerFragment.class, ChannelFragment.class, NeighborFragment.class, MineFragment.class};
        // Visits tabs 1, 2 and 3, then returns to 0, so moving from the last tab back to the first
        // is covered too. The tab index is both the bar child and the position in order.
        for (int tab : new int[]{1, 2, 3, 0}) {
            bar.getChildAt(tab).performClick();
            AppHost.idle();
            for (Fragment f : roots(main)) {
                assertEquals(f.getClass().getSimpleName(), order[tab].isInstance(f), !f.isHidden());
            }
        }
    }

    /** The four tab fragments (the local and neighbour tabs' pages share the activity's fragment manager). */
    static List<Fragment> roots(LeduActivity main) {
        List<Fragment> roots = new java.util.ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments placed in the content container count as tab roots.
            if (f.getId() == R.id.contentContainer) roots.add(f);
        }
        return roots;
    }

    @Test
    public void backOnceWarnsAndBackTwiceWithinTwoSecondsExits() throws Exception {
        LeduActivity main = AppHost.startApp();
        // The first back press keeps the activity open and shows the exit prompt as a toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.exit_again_str), ShadowToast.getTextOfLatestToast());
        // Nothing advances the clock between the two presses, so the second comes within the
        // two-second window and finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
