// Stand-in for the download-URL check that the ad-download SDK keeps under com.meizu.cloud.pushsdk.base.util (name as the app uses it).
package com.meizu.cloud.pushsdk.base.util;

import lib.download.ad.impl.core.setting.DownloadSettings;

public class CheckUtils {
    // whether the settings mark the url for special handling; no setting is made here
    public static boolean check(DownloadSettings settings, String url) {
        return false;
    }
}
