package app.pay;

public class OrderInfo {
    public int userId;
    public String payId;
    public String payKey;
    public int amount;
    public int payWay;  //0余额支付 1卡密支付 2微信sdk支付 5qq支付 8图书馆支付
    public String orderType;
    public String extra;
}
