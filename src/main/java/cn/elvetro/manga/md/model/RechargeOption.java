package cn.elvetro.manga.md.model;

/**
 * One recharge package offered on the chapter payment screen: bukaAmount coins (in thousandths)
 * for priceRmb (in fen).
 */
public class RechargeOption {
    public int id;
    public int bukaAmount;
    public int priceRmb;
    public String desc;
}
