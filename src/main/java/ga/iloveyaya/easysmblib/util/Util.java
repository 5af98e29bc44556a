package ga.iloveyaya.easysmblib.util;

/**
 * Library constants.
 */
public class Util {
    /** Streamer log file, relative to the folder LogUtil.init is given. */
    public static String streamer_log_path = "easysmb/streamer.log";
}
