// Stand-in for the ByteDance ad-download SDK API (lib.download.ad): the interfaces that the app's download models implement.
package lib.download.ad.api.core.model;

import org.json.JSONObject;

public interface IAppDownloadInfo {
    String getRemark();

    String getEventTag();

    String getMimeType();

    String getName();

    String getUrl();

    String getTitle();

    Object getExtraObject();

    String getFilePath();

    String getExtra();

    String getLogExtra();

    int getVersionCode();

    boolean isEnableBackground();

    boolean isEnableMonitor();

    JSONObject getExtraJson();
}
