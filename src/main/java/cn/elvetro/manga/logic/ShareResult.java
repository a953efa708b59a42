package cn.elvetro.manga.logic;

public class ShareResult {
    public String secret = "";
    public String token = "";
}
