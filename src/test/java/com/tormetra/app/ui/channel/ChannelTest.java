/*
 * Robolectric tests of the channel tab against the shared test server in AppHost: the grid of the
 * server's three videos, the banner and its dots, pull to refresh, and the multi-state view's
 * empty and error states with retry. openChannelTab() and name() are shared with CacheTest. One
 * test swaps the shared server for a failing ApiServer on the same port and restores it in all
 * cases, so later tests keep a working server.
 */
package com.tormetra.app.ui.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kennyc.view.MultiStateView;
import com.tormetra.app.AppHost;
import com.tormetra.app.LeduActivity;
import com.tormetra.app.R;
import com.tormetra.app.ui.ChannelFragment;
import com.tormetra.app.ui.widget.banner.LeduBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import apiserver.ApiServer;

/** The channel tab: the server's video grid, the banner, the error state and retry. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /**
     * Starts the app, taps bottom bar child 1 for the channel tab and runs the main looper once.
     */
    static LeduActivity openChannelTab() throws Exception {
        LeduActivity main = AppHost.startApp();
        ((ViewGroup) main.findViewById(R.id.mBootomBar)).getChildAt(1).performClick();
        AppHost.idle();
        return main;
    }

    static String name(RecyclerView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void channelTabShowsBannerAndServerVideosAndRefreshes() throws Exception {
        LeduActivity main = openChannelTab();
        RecyclerView grid = main.findViewById(R.id.channel_recycleview);
        // The server lists three videos, shown in three columns, with one banner dot per item.
        AppHost.idleUntil(() -> grid.getChildCount() == 3);
        assertEquals(Arrays.asList("大海", "森林", "城市"), Arrays.asList(name(grid, 0), name(grid, 1), name(grid, 2)));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.banner_layout_dotLayout)).getChildCount());

        SwipeRefreshLayout refresh = main.findViewById(R.id.mchannel_refresh_layout);
        pullListener(refresh).onRefresh(); // what a pull calls once its spinner is up
        AppHost.idle();
        // After a refresh the spinner stops and the content state stays with the same three items.
        assertFalse(refresh.isRefreshing());
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, ((MultiStateView) main.findViewById(R.id.mchannelSimpleMultiStateView)).getViewState());
        assertEquals(3, grid.getAdapter().getItemCount());
        // showNoNet switches the view to its empty state.
        main.findFragment(ChannelFragment.class).showNoNet();
        assertEquals(MultiStateView.VIEW_STATE_EMPTY, ((MultiStateView) main.findViewById(R.id.mchannelSimpleMultiStateView)).getViewState());
    }

    /** The app's pull listener (Robolectric draws no frames, so the spinner's animation never ends to call it). */
    static SwipeRefreshLayout.OnRefreshListener pullListener(SwipeRefreshLayout layout) throws Exception {
        // Reads the support library's private listener field by name; a rename in that library
        // breaks this lookup.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    @Test
    public void serverFailureAndEmptyListShowErrorUntilRetrySucceeds() throws Exception {
        // The app's base URL keeps this port, so the failing server must take over the same port.
        int port = URI.create(AppHost.SERVER.base()).getPort();
        Path dir = Files.createTempDirectory("videos");
        ApiServer broken = new ApiServer(dir); // no videos.json: the list call answers a failure
        AppHost.SERVER.stop();
        broken.start(port);
        // Tells finally whether the shared server is already back, so it is not started twice.
        boolean restored = false;
        try {
            LeduActivity main = openChannelTab();
            MultiStateView state = main.findViewById(R.id.mchannelSimpleMultiStateView);
            AppHost.idleUntil(() -> state.getViewState() == MultiStateView.VIEW_STATE_ERROR);
            assertEquals(MultiStateView.VIEW_STATE_ERROR, state.getViewState());

            // An empty list is treated as an error too.
            Files.write(dir.resolve("videos.json"), "[]".getBytes());
            View retry = state.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry_bt);
            retry.performClick();
            // The retry shows the loading state at once, before any answer arrives.
            assertEquals(MultiStateView.VIEW_STATE_LOADING, state.getViewState());
            AppHost.idleUntil(() -> state.getViewState() == MultiStateView.VIEW_STATE_ERROR);
            assertEquals(MultiStateView.VIEW_STATE_ERROR, state.getViewState());

            // With no server on the port the requests fail to connect, and the view stays in the
            // error state.
            broken.stop();
            retry.performClick();
            for (int i = 0; i < 4; i++) AppHost.idleUntil(() -> state.getViewState() == MultiStateView.VIEW_STATE_ERROR);
            assertEquals(MultiStateView.VIEW_STATE_ERROR, state.getViewState());
            AppHost.SERVER.start(port);
            restored = true;
            retry.performClick();
            RecyclerView grid = main.findViewById(R.id.channel_recycleview);
            AppHost.idleUntil(() -> grid.getChildCount() == 3);
            assertEquals(MultiStateView.VIEW_STATE_CONTENT, state.getViewState());
            // After restarting the shared server, a retry brings back the grid, with city in cell
            // 2.
            assertEquals("城市", name(grid, 2));
        } finally {
            if (!restored) {
                broken.stop();
                AppHost.SERVER.start(port);
            }
        }
    }

    @Test
    public void bannerLoopsAndAutoScrollsOnlyWithMoreThanTwoItems() throws Exception {
        LeduActivity main = openChannelTab();
        LeduBannerView banner = main.findViewById(R.id.banner_layout_bannerView);
        ViewGroup dots = main.findViewById(R.id.banner_layout_dotLayout);
        // With three items the banner loops: its adapter reports Integer.MAX_VALUE pages.
        assertTrue(banner.isLooperHandler);
        assertEquals(Integer.MAX_VALUE, banner.getAdapter().getItemCount());
        int first = banner.getCurrentItem();
        assertTrue(dots.getChildAt(0).isSelected());
        // Auto-scroll advances one page, and the selected dot moves with it.
        AppHost.idleUntil(() -> banner.getCurrentItem() != first);
        assertEquals(first + 1, banner.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        // With two items, looping and auto-scroll stop: the count is 2 and eight idle passes leave
        // the page unchanged.
        banner.setAdapter(new ChannelAdapter(Arrays.asList("a", "b")), true, true);
        assertFalse(banner.isLooperHandler);
        assertEquals(2, banner.getAdapter().getItemCount());
        int still = banner.getCurrentItem();
        for (int i = 0; i < 8; i++) AppHost.idle();
        assertEquals(still, banner.getCurrentItem());
    }
}
