package cn.elvetro.manga.logic;

public class SearchFunction {
    public int func = 0;
    public String logoUrl = "";
    public String param = "";
    public String supportSort = "";
    public String title = "";
}
