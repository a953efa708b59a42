/*
 * Summary shown before a purchase: title, message, buy options, balance, auto-pay flag and pay
 * ways.
 */
package cn.elvetro.manga.md.model;

import java.util.ArrayList;
import java.util.List;

public class PurchaseSummary {
    public String title;
    public String message;
    /**
     * Both lists start empty; autoPay starts false.
     */
    public List<BuyOption> options = new ArrayList<BuyOption>();
    public int balance;
    public boolean autoPay = false;

    // 支付方式列表
    public ArrayList<OrderPayWay> payWays;
    public PurchaseSummary() {
        payWays = new ArrayList<OrderPayWay>();
    }
}
