// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): WeChat is never installed here.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalled();
    }

    // WeChat is not installed: registration fails and no request is sent
    static class NotInstalled implements IWXAPI {
        public boolean registerApp(String appId) {
            return false;
        }

        public boolean isWXAppInstalled() {
            return false;
        }

        public int getWXAppSupportAPI() {
            return 0;
        }

        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
