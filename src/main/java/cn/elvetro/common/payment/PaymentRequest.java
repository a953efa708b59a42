package cn.elvetro.common.payment;

/**
 * One payment: who pays, what the order is called, and the chosen price and payment channel
 * (indices into the price list and the channel list).
 */
public class PaymentRequest {
    public int userId;
    public String title;
    public String content;
    public int priceIndex;
    public int payTypeIndex;
}
