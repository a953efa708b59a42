/*
 * Turns an OrderInfo into a PayRequest, runs it through a new PayDispatcher, and translates the
 * handler's PayResultInfo status into a PayResult for this launcher's listener. The last OrderInfo
 * is kept so that a status of 4 can restart the same payment. release stops the dispatcher and
 * clears the activity, listener and order, after which no result is forwarded.
 */
package app.pay;

import android.app.Activity;

public class PayLauncher extends BasePayLauncher implements BasePayHandler.PayHandlerListener {
    private PayDispatcher dispatcher;
    private boolean enabled ;
    private OrderInfo orderInfo;

    public PayLauncher(Activity context){
        super(context);
        enabled = true;
    }
    public PayLauncher(Activity context,boolean progres){
        super(context);
        // The flag reaches only BalancePayHandler, where it decides whether a progress dialog is
        // shown; the one-argument constructor turns it on.
        enabled = progres;
    }

    @Override
    public void startPay(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        PayRequest request = new PayRequest();
        // payKey, not payId, becomes the order number the handlers send.
        request.orderNo = orderInfo.payKey;
        request.amount = orderInfo.amount;
        //0余额支付 1卡密支付 2微信sdk支付 5qq支付 8图书馆支付
        request.payType = orderInfo.payWay;
        request.orderType = orderInfo.orderType;
        request.extra = orderInfo.extra;
        // Each call, retries included, makes a fresh dispatcher; the previous one is not released
        // here.
        dispatcher = new PayDispatcher(activity,enabled);
        dispatcher.startPay(request,this);
    }

    @Override
    public void release() {
        activity = null;
        listener = null;
        if(dispatcher!=null)dispatcher.release();
        dispatcher = null;
        orderInfo = null;
    }

    @Override
    public void onPayResult(PayResultInfo resultInfo) {
        if(resultInfo==null)return;

        // Status 4 re-runs startPay with the stored order instead of reporting, using a new
        // dispatcher every time it arrives.
        if (resultInfo.status == 4) {
            // 重新发起支付
            startPay(orderInfo);
        } else {
            PayResult result = new PayResult();
            // For example, status 6 from the balance handler's retCode 228 becomes ResultLogin
            // (10), while status 0 or any unlisted value becomes ResultFail (0).
            switch (resultInfo.status) {
                case 3: result.resultCode = PayResult.ResultUserCancel;  break;
                case 1:result.resultCode = PayResult.ResultOk;break;
                case 2:result.resultCode = PayResult.ResultPayingShow;break;
                case 6:result.resultCode = PayResult.ResultLogin;break;
                default: result.resultCode = PayResult.ResultFail;break;
            }
            result.message = resultInfo.message;
            if (listener != null) {
                listener.onPayResult(result);
            }
        }
    }
}
