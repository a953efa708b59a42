package cn.elvetro.manga.logic;

public class RechargeInfo {
    public int balance = 0;
    public String items = "";
    public String payExtras = "";
    public String payOptions = "";
}
