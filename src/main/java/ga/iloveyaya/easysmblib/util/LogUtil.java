package ga.iloveyaya.easysmblib.util;

import java.io.File;

/**
 * Prepares the folder of the library's log file.
 */
public class LogUtil {
    /**
     * A relative logPath is placed under cacheDirPath; its folder is created. Returns whether the
     * folder exists.
     */
    public static boolean init(String logPath, String cacheDirPath) {
        File file = new File(logPath);
        if (!file.isAbsolute()) {
            file = new File(cacheDirPath, logPath);
        }
        File dir = file.getParentFile();
        return dir.isDirectory() || dir.mkdirs();
    }
}
