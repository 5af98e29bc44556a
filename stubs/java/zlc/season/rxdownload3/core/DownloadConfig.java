// Stand-in for RxDownload3's zlc.season.rxdownload3.core.DownloadConfig: global download settings set once
// at app start through a Builder.
package zlc.season.rxdownload3.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zlc.season.rxdownload3.extension.Extension;

public class DownloadConfig {
    public static Context context;
    /** Log output from the helper logd/loge. */
    public static boolean debug;
    static boolean enableDb;
    static final List<Class<? extends Extension>> extensions = new ArrayList<>();

    public static void init(Builder builder) {
        context = builder.context;
        debug = builder.debug;
        enableDb = builder.enableDb;
        extensions.clear();
        extensions.addAll(builder.extensions);
    }

    /** Save folder for missions created without one. */
    static String defaultSavePath() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = new File(context.getFilesDir(), "downloads");
        return dir.getPath();
    }

    public static class Builder {
        private final Context context;
        private boolean debug;
        private boolean enableDb;
        private final List<Class<? extends Extension>> extensions = new ArrayList<>();

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }

        public Builder enableDb(boolean enable) {
            enableDb = enable;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Accepted and ignored: this stand-in shows no notifications. */
        public Builder enableNotification(boolean enable) {
            return this;
        }

        public Builder addExtension(Class<? extends Extension> extension) {
            extensions.add(extension);
            return this;
        }
    }
}
