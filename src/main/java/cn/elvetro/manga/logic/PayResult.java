package cn.elvetro.manga.logic;

public class PayResult {
    public String msg = "";
    public int retCode = 0;
}
