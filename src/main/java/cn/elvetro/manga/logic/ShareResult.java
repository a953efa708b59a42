package cn.elvetro.manga.logic;

/**
 * The token and secret a share channel gave.
 */
public class ShareResult {
    public String secret = "";
    public String token = "";
}
