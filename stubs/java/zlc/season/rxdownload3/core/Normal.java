// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Normal status: no download started yet.
package zlc.season.rxdownload3.core;

public class Normal extends Status {
    public Normal(Status status) {
        super(status);
    }
}
