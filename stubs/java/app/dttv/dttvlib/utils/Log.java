// Stand-in for the dttv library's app.dttv.dttvlib.utils.Log: hands on to android.util.Log.
package app.dttv.dttvlib.utils;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
