/*
 * Registers with the Meizu push SDK only when MzSystemUtils reports a Meizu device, using the
 * application context; disconnect does nothing.
 */
package app.push;

import android.content.Context;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

public class MeizuPushProvider implements PushProvider {
    @Override
    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (MzSystemUtils.isBrandMeizu(appContext)) {
            PushManager.register(appContext, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
        }
    }

    @Override
    public void disconnect() {

    }
}
