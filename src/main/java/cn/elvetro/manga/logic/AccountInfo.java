package cn.elvetro.manga.logic;

public class AccountInfo {
    public String nickname = "";
    public String token = "";
    public String username = "";
}
