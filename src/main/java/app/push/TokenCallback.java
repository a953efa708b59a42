/*
 * Receives the result of the Huawei token request that HuaweiPushProvider.onConnected starts and
 * casts it to TokenResult; the provider argument is not stored.
 */
package app.push;

import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.TokenResult;

class TokenCallback implements ResultCallback {
    TokenCallback(HuaweiPushProvider provider) {
    }

    @Override
    public void onResult(Object result) {
        TokenResult tokenResult = (TokenResult) result;
    }
}
