// Stand-in for RxDownload3's zlc.season.rxdownload3.core.RealMission: a Mission being downloaded over OkHttp.
// It keeps the status stream, resumes from the bytes already written with an HTTP Range request, writes to
// "<saveName>.download" and renames it to saveName when complete. The static part is the mission list:
// in memory, and with DownloadConfig enableDb also in SharedPreferences "rxdownload3" so it survives restarts;
// it belongs to DownloadConfig's context and is loaded again when init gives another one.
package zlc.season.rxdownload3.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import zlc.season.rxdownload3.extension.Extension;

public class RealMission {
    private static final int MAX_MISSIONS = 3; // more started missions wait (Waiting)
    private static final long PROGRESS_INTERVAL_MS = 300;
    private static final Map<String, RealMission> missions = new LinkedHashMap<>();
    private static Context loadedFor; // the context whose mission list is loaded
    private static ExecutorService executor;
    private static OkHttpClient client;

    private final Mission mission;
    private final FlowableProcessor<Status> processor = BehaviorProcessor.<Status>create().toSerialized();
    private final List<Extension> extensions = new ArrayList<>();
    private volatile long totalSize = -1;
    private volatile Object run; // the current download run, null when not started
    private final Object fileLock = new Object(); // one run at a time writes the file
    private volatile Call call;

    private RealMission(Mission mission, long totalSize) {
        this.mission = mission;
        this.totalSize = totalSize;
        if (mission.getSaveName() == null || mission.getSaveName().isEmpty()) {
            String name = mission.getUrl().replaceFirst("[?#].*$", "");
            mission.setSaveName(name.substring(name.lastIndexOf('/') + 1));
        }
        if (mission.getSavePath() == null || mission.getSavePath().isEmpty()) {
            mission.setSavePath(DownloadConfig.defaultSavePath());
        }
        File target = target();
        if (target.exists()) {
            emit(new Succeed(new Status(target.length(), target.length())));
        } else if (temp().exists()) {
            emit(new Suspend(new Status(temp().length(), totalSize)));
        } else {
            emit(new Normal(new Status(0, totalSize)));
        }
        for (Class<? extends Extension> type : DownloadConfig.extensions) {
            try {
                Extension extension = type.getDeclaredConstructor().newInstance();
                extension.init(this);
                extensions.add(extension);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create extension " + type.getName(), e);
            }
        }
    }

    // ---- mission list ----

    /** The registered mission with this mission's url, or a new one registered from it. */
    public static synchronized RealMission of(Mission mission) {
        load();
        RealMission real = missions.get(mission.getUrl());
        if (real == null) {
            real = new RealMission(mission, -1);
            missions.put(mission.getUrl(), real);
            save();
        }
        return real;
    }

    /** The registered mission for url, or null. */
    public static synchronized RealMission find(String url) {
        load();
        return missions.get(url);
    }

    public static synchronized List<Mission> all() {
        load();
        List<Mission> list = new ArrayList<>();
        for (RealMission real : missions.values()) list.add(real.mission);
        return list;
    }

    private static SharedPreferences prefs() {
        return DownloadConfig.enableDb && DownloadConfig.context != null
                ? DownloadConfig.context.getSharedPreferences("rxdownload3", Context.MODE_PRIVATE) : null;
    }

    /**
     * With enableDb, the mission list is kept here as one JSON string in SharedPreferences, where
     * RxDownload3 keeps its missions in an SQLite database.
     */
    private static void load() {
        if (loadedFor == DownloadConfig.context) return;
        loadedFor = DownloadConfig.context;
        missions.clear();
        SharedPreferences prefs = prefs();
        if (prefs == null) return;
        try {
            JSONArray array = new JSONArray(prefs.getString("missions", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Mission m = new Mission(o.getString("url"), o.getString("saveName"),
                        o.getString("savePath"), o.getBoolean("rangeFlag"));
                missions.put(m.getUrl(), new RealMission(m, o.getLong("totalSize")));
            }
        } catch (JSONException e) {
            missions.clear();
        }
    }

    private static synchronized void save() {
        SharedPreferences prefs = prefs();
        if (prefs == null) return;
        JSONArray array = new JSONArray();
        try {
            for (RealMission real : missions.values()) {
                Mission m = real.mission;
                array.put(new JSONObject().put("url", m.getUrl()).put("saveName", m.getSaveName())
                        .put("savePath", m.getSavePath()).put("rangeFlag", m.getRangeFlag())
                        .put("totalSize", real.totalSize));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString("missions", array.toString()).apply();
    }

    // ---- one mission ----

    public Mission getMission() {
        return mission;
    }

    /** The finished file, or null while it is not complete. */
    public File getFile() {
        File target = target();
        return target.exists() ? target : null;
    }

    /** Status stream: the current status first, then every change. */
    public Flowable<Status> getFlowable() {
        return processor.onBackpressureLatest();
    }

    /**
     * This only emits the status and shows no notification, while RxDownload3 also updates the
     * mission's notification when notifications are enabled.
     */
    public void emitStatusWithNotification(Status status) {
        emit(status);
    }

    /** The registered extension of this type, or null. */
    public Extension getExtension(Class<? extends Extension> type) {
        for (Extension extension : extensions) if (type.isInstance(extension)) return extension;
        return null;
    }

    public synchronized void start() {
        if (run != null || target().exists()) return;
        Object thisRun = new Object();
        run = thisRun;
        emit(new Waiting(new Status(temp().exists() ? temp().length() : 0, totalSize)));
        synchronized (RealMission.class) {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(MAX_MISSIONS);
                client = new OkHttpClient();
            }
        }
        executor.execute(() -> download(thisRun));
    }

    public synchronized void stop() {
        if (run == null) return;
        run = null;
        Call c = call;
        if (c != null) c.cancel();
    }

    private File target() {
        return new File(mission.getSavePath(), mission.getSaveName());
    }

    private File temp() {
        return new File(mission.getSavePath(), mission.getSaveName() + ".download");
    }

    private void emit(Status status) {
        processor.onNext(status);
    }

    /**
     * Each run fetches the file as a single stream in one request, unlike RxDownload3, which can
     * split a download from a server that supports Range into several ranges fetched at the same
     * time.
     */
    private void download(Object thisRun) {
        synchronized (fileLock) {
            File tmp = temp();
            long done = mission.getRangeFlag() && tmp.exists() ? tmp.length() : 0;
            try {
                if (run != thisRun) throw new IOException("stopped");
                File dir = tmp.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
                Request.Builder request = new Request.Builder().url(mission.getUrl());
                if (done > 0) request.header("Range", "bytes=" + done + "-");
                Call c = client.newCall(request.build());
                call = c;
                if (run != thisRun) c.cancel();
                try (Response response = c.execute()) {
                    if (response.code() == 416 && done > 0) {
                        totalSize = done; // the partial file already holds everything
                    } else {
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        if (response.code() != 206) done = 0;
                        ResponseBody body = response.body();
                        long length = body.contentLength();
                        totalSize = length < 0 ? -1 : done + length;
                        save();
                        long last = 0;
                        try (InputStream in = body.byteStream();
                             OutputStream out = new FileOutputStream(tmp, done > 0)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                if (run != thisRun) throw new IOException("stopped");
                                out.write(buffer, 0, n);
                                done += n;
                                long now = System.currentTimeMillis();
                                if (now - last >= PROGRESS_INTERVAL_MS) {
                                    last = now;
                                    emit(new Downloading(new Status(done, totalSize)));
                                }
                            }
                        }
                        if (totalSize < 0) totalSize = done;
                    }
                }
                if (!tmp.renameTo(target())) throw new IOException("Cannot rename " + tmp);
                save();
                finish(thisRun);
                emit(new Succeed(new Status(done, done)));
            } catch (IOException e) {
                Status now = new Status(tmp.exists() ? tmp.length() : 0, totalSize);
                if (finish(thisRun)) {
                    emit(new Failed(now, e));
                } else if (run == null) {
                    emit(new Suspend(now));
                } // else a newer run owns the status
            } finally {
                call = null;
            }
        }
    }

    /** Ends thisRun if it is still the current run; true if it was. */
    private synchronized boolean finish(Object thisRun) {
        if (run != thisRun) return false;
        run = null;
        return true;
    }
}
