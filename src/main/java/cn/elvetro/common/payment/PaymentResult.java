package cn.elvetro.common.payment;

/**
 * How a payment ended: code 1 paid, 0 failed, 2 cancelled, 4 to be started again; request is the
 * payment it answers.
 */
public class PaymentResult {
    public int code;
    public PaymentRequest request;
}
