/*
 * Maps a PayRequest's payType to a concrete pay handler, attaches the caller's listener and starts
 * it. Only the most recent handler is kept, so release stops that one and then drops the Activity
 * reference.
 */
package app.pay;

import android.app.Activity;

public class PayDispatcher {
    private boolean showProgress ;

    private Activity activity;
    private BasePayHandler handler;
    public PayDispatcher(Activity activity,boolean progress) {
        this.activity = activity;
        this.showProgress = progress;
    }

    public void startPay(PayRequest request,BasePayHandler.PayHandlerListener listener) {
        // Cleared first so that an unsupported payType leaves no earlier handler for release to
        // stop.
        handler = null;

        //0余额支付 1卡密支付 2微信sdk支付 5qq支付 8图书馆支付
        switch (request.payType) {
        case 0: handler = new BalancePayHandler(activity,showProgress); break;
        case 1: handler = new CardPayHandler(activity); break;
        case 2: handler = new WechatPayHandler(activity); break;
        case 5: handler = new QqPayHandler(activity); break;
        case 8: handler = new LibraryPayHandler(activity); break;
        // An unknown type leaves handler null, so no payment starts and the listener is never
        // called.
        default: break;
        }

        if (handler != null) {
            handler.onDetach();
            handler.listener = listener;
            handler.start(request);
        }
    }

    public void release() {
        if (handler != null) {
            handler.stop();
        }

        activity    = null;
    }
}
