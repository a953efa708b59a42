package cn.elvetro.manga.logic;

import java.util.ArrayList;

import cn.elvetro.manga.md.model.OrderPayWay;
import cn.elvetro.manga.md.model.RechargeItem;

/**
 * The recharge packages of the wallet, the balance and the pay ways.
 */
public class RechargeInfo {
    public int balance = 0;
    public ArrayList<RechargeItem> items = new ArrayList<RechargeItem>();
    public ArrayList<OrderPayWay> payExtras = new ArrayList<OrderPayWay>();
    public boolean payOptions = false;
}
