// Stand-in for the QQ wallet OpenPay SDK (com.tencent.mobileqq.openpay): QQ is never installed here, so no payment is made.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public class OpenApiFactory {
    public static IOpenApi getInstance(Context context, String appId) {
        return new NotInstalled();
    }

    // QQ is not installed: no request is sent and no pay result ever comes back
    static class NotInstalled implements IOpenApi {
        public boolean isMobileQQInstalled() {
            return false;
        }

        public boolean isMobileQQSupportApi(String api) {
            return false;
        }

        public boolean execApi(BaseApi api) {
            return false;
        }

        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            listener.onOpenResponse(null);
            return false;
        }
    }
}
