/*
 * Holds one payment's order number, amount, type and extras for PayDispatcher; the string fields
 * start as empty rather than null.
 */
package app.pay;

public class PayRequest {
    public String userId = "";
    public String orderNo = "";
    public int amount;
    public int payType;//支付类型： 0:账户余额 1:卡密 5:qq支付
    public String orderType = "";
    public String extra = "";

    public PayRequest() {
    }
}
