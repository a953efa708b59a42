/*
 * Wraps the WeChat SDK API for sending requests. The constructor creates the API with the app id
 * from DocumentUtils and registers it once. sendRequest forwards a request only when that
 * registration succeeded; otherwise it shows a toast and returns false.
 */
package app.support2;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare {
    private boolean registered = false;
    private IWXAPI api;
    private Context context;

    public WeChatShare(Context context) {
        this.context = context;

        String appid = DocumentUtils.getWxAppId();
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appid, false);

        registered = api.registerApp(appid);
    }

    public synchronized boolean sendRequest(BaseReq req) {
        if (!registered) {
            Toast.makeText(context, R.string.error_wxnotinstall, Toast.LENGTH_SHORT).show();
        }

        if (!registered) {
            return false;
        }

        return api.sendReq(req);
    }
}
