package cn.elvetro.common.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the payment channel: there is no billing service to reach, so every payment
 * answers unpaid (code 0), on the main thread, as the channel's callback would.
 */
public class PaymentManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PaymentManager(Context context) {
        this.context = context;
    }

    public void pay(final PaymentRequest request, final PaymentListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PaymentResult result = new PaymentResult();
                result.code = 0;
                result.request = request;
                listener.onPaymentResult(result);
            }
        });
    }
}
