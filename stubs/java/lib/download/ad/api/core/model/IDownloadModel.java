// Stand-in for the ByteDance ad-download SDK API (lib.download.ad): the interfaces that the app's download models implement.
package lib.download.ad.api.core.model;

import lib.download.ad.api.core.config.DiffConfig;
import lib.download.ad.api.core.config.EventConfig;
import lib.download.ad.impl.core.listener.DownloadCallback;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public interface IDownloadModel {
    String getLogExtra();

    List<String> getUrlList();

    String getExtraValue();

    long getModelId();

    EventConfig getEventConfig();

    long getFileLength();

    long getCreateTime();

    String getMimeType();

    String getDownloadUrl();

    String getExtraInfo();

    Map<String, String> getHeaders();

    boolean isVisible();

    boolean isEnabled();

    boolean isAutoInstall();

    String getExtraName();

    String getExtraTag();

    JSONObject getExtraSettings();

    boolean isNeedWifi();

    int getMaxRetry();

    String getSource();

    boolean isValid();

    String getAppName();

    String getPackageName();

    String getIconUrl();

    int getVersionType();

    DiffConfig getDiffConfig();

    boolean isStable();

    DownloadCallback getDownloadCallback();

    boolean matchesDownloadUrl();

    List<String> getExtraUrlList();

    int getStatus();

    JSONObject getExtraJson();
}
