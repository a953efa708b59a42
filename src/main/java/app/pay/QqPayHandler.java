/*
 * Runs a payment through the QQ pay open API. startRequest reads the order fields from the JSON in
 * result.cover and registers a local receiver for action_qq_pay_response. It then signs the PayApi
 * with HMAC-SHA1 and executes it if checkParams passes. The receiver accepts a response only when
 * it was not paid by WeChat and its serialNumber matches this request's elapsedRealtime stamp. It
 * then maps retCode to a PayResultInfo and reports every bundle extra as JSON-like text.
 */
package app.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.DetailResult;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class QqPayHandler extends BasePayHandler {
    private LocalBroadcastManager broadcastManager;
    private IOpenApi openApi;
    private ResultReceiver resultReceiver = new ResultReceiver();
    private IntentFilter resultFilter = new IntentFilter("action_qq_pay_response");
    private long requestTime;

    public QqPayHandler(Activity activity) {
        super(activity);
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        openApi = OpenApiFactory.getInstance(activity, "QQ_APP_ID_PLACEHOLDER");
    }

    @Override
    protected void startRequest(DetailResult result) {
        String appId = null;
        String nonce = null;
        long timeStamp = 0;
        String tokenId = null;
        String pubAcc = null;
        String pubAccHint = null;
        String bargainorId = null;
        String sig = null;
        String sigType = null;
        try {
            // Malformed cover JSON stops the reads, leaving the remaining fields null or 0, but
            // signing and checkParams still run afterwards.
            JSONObject json = new JSONObject(result.cover);
            appId = BukaUtils.optString(json, "appId", "");
            nonce = BukaUtils.optString(json, "nonce", "");
            timeStamp = BukaUtils.optLong(json, "timeStamp", 0);
            tokenId = BukaUtils.optString(json, "tokenId", "");
            pubAcc = BukaUtils.optString(json, "pubAcc", "");
            pubAccHint = BukaUtils.optString(json, "pubAccHint", "");
            bargainorId = BukaUtils.optString(json, "bargainorId", "");
            sigType = BukaUtils.optString(json, "sigType", "");
            sig = BukaUtils.optString(json, "sig", "");
        } catch (JSONException ignore) {
        }

        // Registered before execApi so the response broadcast is caught; if checkParams fails, the
        // receiver stays registered until stop.
        broadcastManager.registerReceiver(resultReceiver, resultFilter);
        // The elapsedRealtime value doubles as the serial number the receiver matches against, so
        // two requests in the same millisecond would share it.
        requestTime = SystemClock.elapsedRealtime();

        PayApi api = new PayApi();
        api.appId                = appId;
        api.serialNumber         = Long.toString(requestTime);//请求序列号，用于识别这次请求（由APP自定义，不同请求不能重复）
        api.callbackScheme       = "qwalletQQ_APP_ID_PLACEHOLDER_pay";
        api.tokenId              = tokenId;
        api.pubAcc               = pubAcc;
        api.pubAccHint           = pubAccHint;
        api.nonce                = nonce;  //随机串，防重发
        api.timeStamp            = timeStamp;  //时间戳，防重发
        api.bargainorId          = bargainorId;  //财付通商户号
        api.sig                  = sig;
        api.sigType              = sigType;

        try {
            // Replaces the sig and sigType read from the JSON; if signing throws, the JSON values
            // remain.
            signRequest(api);
        } catch (Exception e) {
        }

        // 发起支付请求
        if (api.checkParams()) {
            openApi.execApi(api);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (resultReceiver != null) {
            // Runs even if the receiver already removed itself after a response;
            // LocalBroadcastManager ignores a receiver that is not registered.
            broadcastManager.unregisterReceiver(resultReceiver);
        }
    }

    private static final String key = "QQ_PAY_SIGN_KEY_PLACEHOLDER";

    // HMAC-SHA1 签名：appId、bargainorId、nonce、pubAcc(空)、tokenId

    public void signRequest(PayApi api) throws Exception {
        // Fields are joined as key=value pairs with & in a fixed key order, so appId A,
        // bargainorId B, nonce N and tokenId T give
        // appId=A&bargainorId=B&nonce=N&pubAcc=&tokenId=T. A null field is appended as the text
        // null.
        StringBuilder sb = new StringBuilder();
        sb.append("appId=");
        sb.append(api.appId);
        sb.append("&bargainorId=");
        sb.append(api.bargainorId);
        sb.append("&nonce=");
        sb.append(api.nonce);
        sb.append("&pubAcc=");
        sb.append("");
        sb.append("&tokenId=");
        sb.append(api.tokenId);

        byte[] keyBytes = key.getBytes("UTF-8");
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(sb.toString().getBytes("UTF-8"));
        // The 20-byte HMAC-SHA1 digest becomes a 28-character Base64 string with no line breaks
        // (NO_WRAP).
        api.sig = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        api.sigType = "HMAC-SHA1";
    }

    private class ResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("qqpay","onReceive");
            // Unregisters before checking the response, so only the first broadcast after a
            // request is examined.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            Bundle bundle = intent.getExtras();

            PayResponse qqResponse = new PayResponse();
            qqResponse.fromBundle(bundle);

            // A WeChat-paid response or one whose serial number differs from this request is
            // dropped without notifying anyone.
            if (qqResponse.isPayByWeChat() || !qqResponse.serialNumber.equals(Long.toString(requestTime))) {
                return;
            }

            Log.d("qqpay","onReceive pay success");

            PayResultInfo resultInfo = new PayResultInfo();
            // For example, retCode -2 falls to the default and reports status 0.
            switch (qqResponse.retCode) {
            case 0: resultInfo.status = 1; break;
            case -1: resultInfo.status = 3;break;
            default: resultInfo.status = 0;break;
            }

            // Every value is written as a quoted string, and a null value is written as an empty
            // one, for instance {"k1":"v1","k2":""}.
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            int i = 0;
            for (String key: bundle.keySet()) {
                // i only decides whether a comma goes before the next pair.
                if (i!=0) {
                    sb.append(",");
                }
                sb.append("\"");
                sb.append(key);
                sb.append("\":\"");
                try {
                    sb.append(bundle.get(key).toString());
                } catch (NullPointerException e) {}
                sb.append("\"");
                i++;
            }
            sb.append("}");

            notifyResult(resultInfo, sb.toString());
        }
    }
}
