// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Downloading status: bytes are being received.
package zlc.season.rxdownload3.core;

public class Downloading extends Status {
    public Downloading(Status status) {
        super(status);
    }
}
