// Stand-in for the ByteDance ad-download SDK API (lib.download.ad): the interfaces that the app's download models implement.
package lib.download.ad.api.core.model;

public interface IDownloadStatus {
    int getDownloadId();

    int getProgress();

    boolean isCompleted();

    boolean isPaused();
}
