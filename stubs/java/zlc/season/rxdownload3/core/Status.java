// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Status: a download state with its byte counts.
package zlc.season.rxdownload3.core;

import java.util.Locale;

public class Status {
    long downloadSize;
    long totalSize; // -1 or 0 when unknown

    public Status() {
    }

    Status(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public Status(Status status) {
        this(status.downloadSize, status.totalSize);
    }

    /** Progress as text, e.g. "42.50%". */
    public String percent() {
        double p = totalSize > 0 ? downloadSize * 100.0 / totalSize : 0;
        return String.format(Locale.US, "%.2f%%", p);
    }
}
