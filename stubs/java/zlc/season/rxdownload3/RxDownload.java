// Stand-in for RxDownload3's zlc.season.rxdownload3.RxDownload: the entry point; missions are keyed by url.
// The work is done by core.RealMission (OkHttp download, status stream, mission list).
package zlc.season.rxdownload3;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import zlc.season.rxdownload3.core.Mission;
import zlc.season.rxdownload3.core.RealMission;
import zlc.season.rxdownload3.core.Status;
import zlc.season.rxdownload3.extension.Extension;

public final class RxDownload {
    private RxDownload() {
    }

    /** Status stream of the url's mission (registered with default name and path if new). */
    public static Flowable<Status> create(String url) {
        return create(new Mission(url), false);
    }

    public static Flowable<Status> create(Mission mission, boolean autoStart) {
        RealMission real = RealMission.of(mission);
        if (autoStart) real.start();
        return real.getFlowable();
    }

    public static Maybe<Object> start(String url) {
        return Maybe.fromCallable(() -> {
            RealMission.of(new Mission(url)).start();
            return url;
        });
    }

    public static Maybe<Object> stop(String url) {
        return Maybe.fromCallable(() -> {
            RealMission real = RealMission.find(url);
            if (real != null) real.stop();
            return url;
        });
    }

    public static Maybe<List<Mission>> getAllMission() {
        return Maybe.fromCallable(RealMission::all);
    }

    /** Runs the action of the url's extension of this type. */
    public static Maybe<Object> extension(String url, Class<? extends Extension> type) {
        return Maybe.defer(() -> {
            Extension extension = RealMission.of(new Mission(url)).getExtension(type);
            if (extension == null) return Maybe.error(new IllegalArgumentException("No extension " + type.getName()));
            return extension.action();
        });
    }
}
