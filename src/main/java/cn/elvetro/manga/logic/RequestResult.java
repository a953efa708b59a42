package cn.elvetro.manga.logic;

public class RequestResult {
    public int code = 0;
}
