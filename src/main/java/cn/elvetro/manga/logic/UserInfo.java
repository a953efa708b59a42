package cn.elvetro.manga.logic;

/**
 * The account a third-party login found, shown before it is bound.
 */
public class UserInfo {
    public String userKey = "";
    public String userName = "";
}
