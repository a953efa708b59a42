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
     * The status listener hears the launcher's PayResult as it is.
     */
    public void setPayStatusListener(final PayStatusListener statusListener) {
        listener = new PayLauncherListener() {
            @Override
            public void onPayResult(PayResult payResult) {
                statusListener.onPayStatus(payResult);
            }
        };
    }

    public interface PayLauncherListener {
        void onPayResult(PayResult payResult);
    }

    public interface PayStatusListener {
        void onPayStatus(PayResult result);
    }
}
