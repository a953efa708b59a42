package cn.elvetro.manga.logic;

/**
 * The message a request returned.
 */
public class ResultInfo {
    public String message = "";
}
