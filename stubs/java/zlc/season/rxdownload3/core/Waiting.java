// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Waiting status: queued, waiting for a free download slot.
package zlc.season.rxdownload3.core;

public class Waiting extends Status {
    public Waiting(Status status) {
        super(status);
    }
}
