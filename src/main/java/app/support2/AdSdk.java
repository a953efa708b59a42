/*
 * Sets up the TTAdSdk ad library once per process and hands out its ad manager only after that
 * setup has run. Callers must call init with a Context before getAdManager, and later init calls
 * do nothing because the static flag is already set.
 */
package app.support2;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.R;

public class AdSdk {

    /**
     * Set to true only after TTAdSdk.init has returned, and never reset.
     */
    private static boolean initialized = false;

    /**
     * Throws a RuntimeException rather than returning a manager from an SDK that was never
     * configured.
     */
    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (!initialized) {
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId("YOUR_APP_ID")
                    .useTextureView(true)
                    .appName(context.getString(R.string.app_name))
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(false)
                    .debug(true)
                    .directDownloadNetworkType(4, 3)
                    .supportMultiProcess(false)
                    .build();
            TTAdSdk.init(context, config);
            initialized = true;
        }
    }
}
