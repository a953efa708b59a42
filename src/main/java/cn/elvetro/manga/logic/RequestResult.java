package cn.elvetro.manga.logic;

/**
 * The ret code of a simple request.
 */
public class RequestResult {
    public int code = 0;
}
