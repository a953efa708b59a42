package app.pay;

import android.app.Activity;

/**
 * Starts the payment of an order and reports one PayResult to its listener.
 */
public abstract class BasePayLauncher {
    protected Activity activity;
    public PayLauncherListener listener;

    public BasePayLauncher(Activity activity) {
        this.activity = activity;
    }

    public abstract void startPay(OrderInfo orderInfo);

    public abstract void release();

    /**
     * The status listener hears 0 for a paid order and the PayResult code otherwise (-1 for a
     * plain failure), with the result's message.
     */
    public void setPayStatusListener(final PayStatusListener statusListener) {
        listener = new PayLauncherListener() {
            @Override
            public void onPayResult(PayResult payResult) {
                int code = payResult.resultCode == PayResult.ResultOk ? 0
                        : payResult.resultCode == PayResult.ResultFail ? -1 : payResult.resultCode;
                statusListener.onPayResult(code, payResult.message);
            }
        };
    }

    public interface PayLauncherListener {
        void onPayResult(PayResult payResult);
    }

    public interface PayStatusListener {
        void onPayResult(int resultCode, String resultString);
    }
}
