/*
 * Checks how ServerDao stores servers in shared preferences. A second put with the same host and
 * share does not replace the first entry, whose name and credentials are kept. A different share
 * is added after it, in insertion order. An empty store, a stored "[]" and a store after
 * cleanServer all read back as null rather than an empty list.
 */
package com.tormetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ga.iloveyaya.easysmblib.dao.ServerDao;
import ga.iloveyaya.easysmblib.dao.model.PasswordCredential;
import ga.iloveyaya.easysmblib.dao.model.Server;
import ga.iloveyaya.easysmblib.helper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** ServerDao's rules over the store the application sets up (EasyLibSDK). */
@RunWith(RobolectricTestRunner.class)
public class ServerDaoTest {

    @Test
    public void sameHostAndShareIsStoredOnceAnotherShareIsAdded() {
        ServerDao.putServer(new Server("nas", "/", "first", new PasswordCredential("u", "p")));
        // Same host and share as the first put, so it is ignored; only the "movies" share adds a
        // second entry.
        ServerDao.putServer(new Server("nas", "/", "second", new PasswordCredential("v", "q")));
        ServerDao.putServer(new Server("nas", "movies", "third", new PasswordCredential("u", "p")));
        List<Server> servers = ServerDao.getServers();
        assertEquals(2, servers.size());
        Server first = servers.get(0);
        // The first entry keeps the first put's name and credentials, not "second v q".
        assertEquals("nas / first u p", first.getHost() + " " + first.getShare() + " " + first.getName() + " "
                + first.getCredential().getUser() + " " + first.getCredential().getPassword());
        assertEquals("movies", servers.get(1).getShare());
    }

    @Test
    public void anEmptyStoreAndACleanedStoreReadAsNone() {
        // Nothing has been stored yet, so the list comes back as null.
        assertNull(ServerDao.getServers());
        // Writes the servers key directly, to show that a stored empty array also reads as null.
        PreferenceHelper.getPreferences().edit().putString("servers", "[]").apply();
        assertNull(ServerDao.getServers());
        ServerDao.putServer(new Server("nas", "/", "nas", new PasswordCredential("u", "p")));
        ServerDao.cleanServer();
        assertNull(ServerDao.getServers());
    }
}
