package cn.elvetro.manga.md.model;

/**
 * One coin package of the recharge screen; coins and price are in hundredths.
 */
public class RechargeItem {
    public int id;
    public int coins;
    public int price;
}
