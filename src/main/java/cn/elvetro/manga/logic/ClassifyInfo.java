package cn.elvetro.manga.logic;

public class ClassifyInfo {
    public int id = 0;
    public String name = "";
}
