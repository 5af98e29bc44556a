package ga.iloveyaya.easysmblib.util;

/**
 * Settings of the jcifs SMB client. They must be in place before the first SMB access, because
 * jcifs reads them when its classes load.
 */
public class SmbUtils {

    public static void init() {
        // Host names by DNS only (no WINS or broadcast lookups); addresses are used as given.
        jcifs.Config.setProperty("jcifs.resolveOrder", "DNS");
        // Give up on an unanswered request or a silent socket after 10 s.
        jcifs.Config.setProperty("jcifs.smb.client.responseTimeout", "10000");
        jcifs.Config.setProperty("jcifs.smb.client.soTimeout", "10000");
    }
}
