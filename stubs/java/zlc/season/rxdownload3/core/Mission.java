// Stand-in for RxDownload3's zlc.season.rxdownload3.core.Mission: what to download (url) and where to
// (saveName in savePath). Empty saveName/savePath are filled in by RealMission.
package zlc.season.rxdownload3.core;

public class Mission {
    private String url;
    private String saveName;
    private String savePath;
    private boolean rangeFlag; // resume with an HTTP Range request

    public Mission(String url) {
        this(url, "", "", true);
    }

    public Mission(String url, String saveName, String savePath, boolean rangeFlag) {
        this.url = url;
        this.saveName = saveName;
        this.savePath = savePath;
        this.rangeFlag = rangeFlag;
    }

    public Mission(Mission mission) {
        this(mission.url, mission.saveName, mission.savePath, mission.rangeFlag);
    }

    public String getUrl() {
        return url;
    }

    public String getSaveName() {
        return saveName;
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean getRangeFlag() {
        return rangeFlag;
    }

    void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
