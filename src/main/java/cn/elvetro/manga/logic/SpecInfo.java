package cn.elvetro.manga.logic;

public class SpecInfo {
    public String name = "";
}
