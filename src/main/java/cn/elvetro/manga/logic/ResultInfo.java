package cn.elvetro.manga.logic;

public class ResultInfo {
    public String message = "";
}
