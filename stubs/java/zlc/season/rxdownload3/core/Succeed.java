// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Succeed status: file complete at the mission's save path.
package zlc.season.rxdownload3.core;

public class Succeed extends Status {
    public Succeed(Status status) {
        super(status);
    }
}
