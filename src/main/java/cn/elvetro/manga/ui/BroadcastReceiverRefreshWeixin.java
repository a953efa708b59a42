/*
 * On any broadcast it receives, creates a WeChat API object for the app id from DocumentUtils and
 * registers the app under that same id.
 */
package cn.elvetro.manga.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.support2.DocumentUtils;

public class BroadcastReceiverRefreshWeixin extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used because the receiver's context lasts only for this call.
        context = context.getApplicationContext();
        IWXAPI api = WXAPIFactory.createWXAPI(context, DocumentUtils.getWxAppId(), false);
        api.registerApp(DocumentUtils.getWxAppId());
    }
}
