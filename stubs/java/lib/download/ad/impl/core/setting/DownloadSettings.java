// Stand-in for the ByteDance ad-download SDK API (lib.download.ad): the interfaces that the app's download models implement.
package lib.download.ad.impl.core.setting;

import android.content.Context;

// The download settings of a context; none are set here.
public class DownloadSettings {
    public static DownloadSettings obtain(Context context) {
        return new DownloadSettings();
    }
}
