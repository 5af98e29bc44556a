// Stand-in for RxDownload3's zlc.season.rxdownload3.extension.Extension: a per-mission add-on. Classes given to
// DownloadConfig.Builder.addExtension are created (no-arg constructor) for each mission and handed it in init;
// RxDownload.extension(url, type) runs action.
package zlc.season.rxdownload3.extension;

import io.reactivex.Maybe;
import zlc.season.rxdownload3.core.RealMission;

public interface Extension {
    void init(RealMission mission);

    Maybe<Object> action();
}
