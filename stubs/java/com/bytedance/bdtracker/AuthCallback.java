// Stand-in for the one-click login SDK's internals, kept under com.bytedance.bdtracker as the app names them: there is no operator sign-in here.
package com.bytedance.bdtracker;

public interface AuthCallback {
    void onResult(boolean result, String resultCode, String resultDesc, String authType, String account, String uri,
                  String capaIds, String errorDesc, String cachedAccount, String cachedPhone, String gateway,
                  String keepAliveInterval, String signature, String grayLog);
}
