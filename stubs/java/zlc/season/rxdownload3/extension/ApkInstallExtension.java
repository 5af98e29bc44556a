// Stand-in for RxDownload3's zlc.season.rxdownload3.extension.ApkInstallExtension: only its Installed status
// is used by the app (no install action is provided).
package zlc.season.rxdownload3.extension;

import zlc.season.rxdownload3.core.Status;

public class ApkInstallExtension {
    public static class Installed extends Status {
        public Installed(Status status) {
            super(status);
        }
    }
}
