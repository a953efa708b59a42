/*
 * Initializes the vivo push client and turns push on. When the state callback reports 0, it passes
 * the client's registration id to PushRegistry.saveToken; disconnect does nothing.
 */
package app.push;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoPushProvider implements PushProvider {
    @Override
    public void init(Context context) {
        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 0) {
                    PushClient.getInstance(context).getRegId();
                    // A non-zero state saves nothing, and the id is read again here for saveToken.
                    PushRegistry.getInstance().saveToken(context, PushClient.getInstance(context).getRegId());
                }
            }
        });
    }

    @Override
    public void disconnect() {

    }
}
