package app.pay;

/**
 * Filled by WechatPayHandler: status 1 success, 3 cancelled, 0 otherwise.
 */
public class PayResultInfo {
    public int status = 0;
    public String message = "";
}
