package cn.elvetro.common.payment;

/**
 * Told how a payment ended.
 */
public interface PaymentListener {
    void onPaymentResult(PaymentResult result);
}
