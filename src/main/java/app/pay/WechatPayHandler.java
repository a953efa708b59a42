/*
 * Runs a WeChat payment. startRequest builds a PayOrder from the order's cover string, keeps it as
 * pending, registers a local receiver for "action_weixin_pay_response", and sends a PayReq copied
 * from the order. The receiver removes itself on the first broadcast and rebuilds a PayResp from
 * the extras. Only when the prepay id matches the pending order does it report a status and a JSON
 * copy of the response through notifyResult. stop unregisters and nulls the receiver and manager,
 * so startRequest must not follow stop.
 */
package app.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.support2.WeChatShare;

import cn.elvetro.manga.logic.DetailResult;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayHandler extends BasePayHandler {
    private LocalBroadcastManager broadcastManager;
    private IntentFilter responseFilter;
    private PayResponseReceiver responseReceiver;
    /**
     * Kept so that a response can be matched to this request by prepayId.
     */
    private PayOrder pendingOrder;

    public WechatPayHandler(Activity activity) {
        super(activity);
        responseReceiver = new PayResponseReceiver();
        responseFilter = new IntentFilter("action_weixin_pay_response");
        broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void stop() {
        super.stop();
        // Unregisters here too, covering the case where no response broadcast ever arrived.
        if (broadcastManager != null && responseReceiver != null) {
            broadcastManager.unregisterReceiver(responseReceiver);
        }
        pendingOrder = null;
        responseFilter = null;
        responseReceiver = null;
        broadcastManager = null;
    }

    @Override
    protected void startRequest(DetailResult order) {
        PayOrder payOrder = new PayOrder(order.cover);
        pendingOrder = payOrder;
        broadcastManager.registerReceiver(responseReceiver, responseFilter);

        WeChatShare api = new WeChatShare(activity);
        PayReq req = new PayReq();
        req.appId = payOrder.appId;
        req.partnerId = payOrder.partnerId;
        req.prepayId = payOrder.prepayId;
        req.packageValue = payOrder.packageValue;
        req.nonceStr = payOrder.nonceStr;
        req.timeStamp = payOrder.timeStamp;
        req.sign = payOrder.sign;
        api.sendRequest(req);
    }

    class PayResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only one broadcast per request; the next startRequest registers the receiver
            // again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            PayResp resp = new PayResp();
            resp.fromBundle(intent.getExtras());
            // Only handle the response that belongs to the pending order
            if (pendingOrder != null && pendingOrder.prepayId.equals(resp.prepayId)) {
                JSONObject orderRet = new JSONObject();
                try {
                    orderRet.put("errCode", resp.errCode);
                    orderRet.put("errStr", resp.errStr);
                    orderRet.put("openId", resp.openId);
                    orderRet.put("transaction", resp.transaction);
                    orderRet.put("prepayId", resp.prepayId);
                    orderRet.put("returnKey", resp.returnKey);
                    orderRet.put("extData", resp.extData);
                } catch (JSONException ignored) {
                }

                PayResultInfo payResult = new PayResultInfo();
                // ERR_OK maps to 1, ERR_USER_CANCEL to 3, and every other code to 0.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        payResult.status = 1;
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        payResult.status = 3;
                        break;
                    default:
                        payResult.status = 0;
                        break;
                }

                notifyResult(payResult, orderRet.toString());
            }
        }
    }
}
