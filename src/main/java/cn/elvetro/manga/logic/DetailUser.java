package cn.elvetro.manga.logic;

public class DetailUser {
    public String avatar = "";
    public String name = "";
}
