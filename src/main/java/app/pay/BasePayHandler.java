package app.pay;

import android.app.Activity;

import cn.elvetro.manga.logic.DetailResult;

/**
 * One pay channel. start hands the order to startRequest: its number as name and the order data
 * the server gave for the channel (PayRequest.extra) as cover. Each channel reports its outcome
 * once through notifyResult.
 */
public abstract class BasePayHandler {
    protected Activity activity;
    protected PayRequest payRequest;
    PayHandlerListener listener;

    public BasePayHandler(Activity activity) {
        this.activity = activity;
    }

    public BasePayHandler(Activity activity, boolean progress) {
        this(activity);
    }

    public void start(PayRequest request) {
        payRequest = request;
        DetailResult order = new DetailResult();
        order.name = request.orderNo;
        order.cover = request.extra;
        startRequest(order);
    }

    protected abstract void startRequest(DetailResult order);

    public void onDetach() {
    }

    public void stop() {
        listener = null;
    }

    protected void notifyResult(PayResultInfo resultInfo, String response) {
        if (listener != null) {
            listener.onPayResult(resultInfo);
        }
    }

    public interface PayHandlerListener {
        void onPayResult(PayResultInfo resultInfo);
    }
}
