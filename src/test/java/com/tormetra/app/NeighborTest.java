/*
 * Robolectric tests of the neighbourhood tab against an SMB server on 127.0.0.1. They cover
 * adding, cancelling, scanning and clearing saved servers, browsing a share in FileListActivity,
 * and a failed logon. Class setup runs the server script only when port 445 refuses a connection.
 * The static helpers chain together: neighbourTab selects the tab, addServer fills the input panel
 * and returns the server ListView, and openServer taps a server and builds the activity it starts.
 * open, list and names then drive and read that activity's listing.
 */
package com.tormetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.app.ui.NeighborFragment;
import com.tormetra.app.ui.neighbor.FileListActivity;

import ga.iloveyaya.easysmblib.dao.ServerDao;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** The neighbourhood tab against the local samba server (tools/samba.sh: share ledu, user ledu / ledu123). */
@RunWith(RobolectricTestRunner.class)
public class NeighborTest {

    /** Starts samba when nothing answers on 127.0.0.1:445. */
    @BeforeClass
    public static void samba() throws Exception {
        // A one-second connect probe; if it succeeds a server already listens, and the script is
        // skipped.
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 445), 1000);
        } catch (java.io.IOException down) {
            // Any connect failure runs the start script, and class setup fails unless the script
            // exits with status 0.
            assertEquals(0, new ProcessBuilder("bash", "tools/samba.sh", "start").inheritIO().start().waitFor());
        }
    }

    @Test
    public void addCancelScanAndCleanOnTheNeighbourTab() throws Exception {
        View tab = neighbourTab(AppHost.startApp());
        View panel = tab.findViewById(R.id.frg_neighbor_input_lay);
        tab.findViewById(R.id.ib_add).performClick();
        assertTrue(panel.isShown());
        assertFalse(tab.findViewById(R.id.vp_content).isShown());
        tab.findViewById(R.id.frg_neighbor_cancel_btn).performClick();
        assertFalse(panel.isShown());
        // Cancelling saves nothing, so the server list is still empty.
        assertEquals(0, servers(tab).getCount());

        ListView list = addServer(tab, "ledu123");
        assertFalse(panel.isShown());
        assertTrue(list.isShown());
        assertEquals(1, list.getCount());
        // The list item is the host string as entered, and the stored server's share is / because
        // no share was entered.
        assertEquals("127.0.0.1", list.getItemAtPosition(0));
        assertEquals("/", ServerDao.getServers().get(0).getShare());
        tab.findViewById(R.id.bt_scan).performClick();
        assertTrue(list.isShown());

        // Clean empties both the list and storage; afterwards ServerDao returns null rather than
        // an empty list.
        tab.findViewById(R.id.bt_clean).performClick();
        assertEquals(0, list.getCount());
        assertNull(ServerDao.getServers());
    }

    @Test
    public void openTheServerWalkIntoAFolderRefreshAndBackOut() throws Exception {
        FileListActivity files = openServer(addServer(neighbourTab(AppHost.startApp()), "ledu123"));
        assertEquals("127.0.0.1", ((TextView) files.findViewById(R.id.tv_servername)).getText().toString());
        assertEquals(List.of("ledu/"), names(files));
        open(files, "ledu/");
        assertEquals(List.of("movies/", "readme.txt"), names(files));
        open(files, "movies/");
        assertEquals(List.of("clip.mp4"), names(files));

        // Creates a file on the share directly through jcifs with the same credentials; finally
        // deletes it so later runs see the share's original contents.
        SmbFile added = new SmbFile("smb://127.0.0.1/ledu/movies/added.mp4", new NtlmPasswordAuthentication(null, "ledu", "ledu123"));
        added.createNewFile();
        try {
            files.findViewById(R.id.ib_refresh).performClick();
            AppHost.idleUntil(() -> names(files).size() == 2);
            assertEquals(List.of("added.mp4", "clip.mp4"), names(files));
        } finally {
            added.delete();
        }

        // ib_ret and system back each go up one level; back at the share list does not finish the
        // activity, and only the next back does.
        files.findViewById(R.id.ib_ret).performClick();
        AppHost.idleUntil(() -> !names(files).isEmpty());
        assertEquals(List.of("movies/", "readme.txt"), names(files));
        files.onBackPressed();
        AppHost.idleUntil(() -> !names(files).isEmpty());
        assertEquals(List.of("ledu/"), names(files));
        assertFalse(files.isFinishing());
        files.onBackPressed();
        assertTrue(files.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusalAndNoEntries() throws Exception {
        FileListActivity files = openServer(addServer(neighbourTab(AppHost.startApp()), "wrong"));
        // The list's empty view serves as the status line, where the server's logon error text
        // appears.
        TextView status = (TextView) list(files).getEmptyView();
        AppHost.idleUntil(() -> status.getText().toString().contains("Logon failure"));
        assertTrue(status.getText().toString(), status.getText().toString().contains("Logon failure"));
        assertTrue(names(files).isEmpty());
    }

    static View neighbourTab(LeduActivity main) {
        ((ViewGroup) main.findViewById(R.id.mBootomBar)).getChildAt(2).performClick();
        // Index 2 of the bottom bar selects the neighbourhood tab; after idling, its view is taken
        // from the NeighborFragment among the fragments that StartTest.roots returns.
        AppHost.idle();
        for (Fragment f : StartTest.roots(main)) if (f instanceof NeighborFragment) return f.getView();
        throw new AssertionError("no neighbour tab");
    }

    static ListView servers(View tab) {
        // The server list is the first child of vp_content.
        return (ListView) ((ViewGroup) tab.findViewById(R.id.vp_content)).getChildAt(0);
    }

    /** Adds 127.0.0.1 as user ledu through the "+" panel; returns the server list. */
    static ListView addServer(View tab, String password) {
        tab.findViewById(R.id.ib_add).performClick();
        ((EditText) tab.findViewById(R.id.frg_neighbor_input_server_edit)).setText("127.0.0.1");
        ((EditText) tab.findViewById(R.id.frg_neighbor_input_user_edit)).setText("ledu");
        ((EditText) tab.findViewById(R.id.frg_neighbor_input_psw_edit)).setText(password);
        tab.findViewById(R.id.frg_neighbor_confirm_btn).performClick();
        AppHost.idle();
        return servers(tab);
    }

    /** Taps the first server and starts the activity that opens; waits for its first listing. */
    static FileListActivity openServer(ListView servers) throws Exception {
        Shadows.shadowOf(servers).performItemClick(0);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), next.getComponent().getClassName());
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class, next).setup().get();
        TextView status = (TextView) list(files).getEmptyView();
        // The first listing counts as done once entries appear or the status text is no longer
        // 加载中...; a refused logon ends the wait the second way.
        AppHost.idleUntil(() -> !names(files).isEmpty() || !status.getText().toString().equals("加载中..."));
        return files;
    }

    static void open(FileListActivity files, String name) throws Exception {
        // Taps the row at that name's index in the adapter; indexOf gives -1 for a name that is
        // not listed.
        Shadows.shadowOf(list(files)).performItemClick(names(files).indexOf(name));
        AppHost.idleUntil(() -> !names(files).isEmpty());
    }

    static ListView list(FileListActivity files) {
        // The listing is the first child of the view of the fragment placed in R.id.container.
        return (ListView) ((ViewGroup) files.getSupportFragmentManager().findFragmentById(R.id.container).getView()).getChildAt(0);
    }

    static List<String> names(FileListActivity files) {
        List<String> names = new ArrayList<>();
        // Reads adapter items rather than attached views, so entries scrolled out of view are
        // counted too.
        for (int i = 0; i < list(files).getCount(); i++) names.add((String) list(files).getItemAtPosition(i));
        return names;
    }
}
