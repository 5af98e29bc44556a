// Stand-in for the dttv library's app.priteren.dttvlib.utils.Log: hands on to android.util.Log.
package app.priteren.dttvlib.utils;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
