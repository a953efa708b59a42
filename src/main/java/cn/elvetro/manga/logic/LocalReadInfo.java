package cn.elvetro.manga.logic;

public class LocalReadInfo {
    public String fileName = "";
    public int page = 0;
    public String path = "";
}
