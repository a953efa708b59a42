// Stand-in for the Huawei HMS push SDK (com.huawei.hms): there are no Huawei mobile services here, so nothing connects, registers or is delivered.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {
    public static final Api PUSH_API = new Api();

    public static class HuaweiPushApi {
        // no token is ever issued
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>();
        }
    }
}
