/*
 * Connects to Huawei Mobile Services push and asks for a push token once the connection is up.
 * init builds a client with the push API and registers this object for both connection callbacks,
 * then connects through the Activity. onConnected requests the token and hands the pending result
 * to a TokenCallback. disconnect closes the client only if init created one.
 */
package app.push;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

public class HuaweiPushProvider implements PushProvider, HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {
    private HuaweiApiClient client;

    @Override
    public void init(Context context) {
        // Only an Activity can start the connection, so any other context leaves client null and
        // makes disconnect a no-op.
        if (context == null || !(context instanceof Activity)) return;

        client = new HuaweiApiClient.Builder(context).addApi(HuaweiPush.PUSH_API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        client.connect((Activity)context);
    }

    @Override
    public void disconnect() {
        if (client != null) {
            client.disconnect();
        }
    }

    @Override
    public void onConnected() {
        // Checks the client state again, so no token request is made if the connection dropped
        // before this callback ran.
        if (client.isConnected()) {
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
            tokenResult.setResultCallback(new TokenCallback(this));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        connectionResult.getErrorCode();
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
            connectionResult.getErrorCode();
        }
    }
}
