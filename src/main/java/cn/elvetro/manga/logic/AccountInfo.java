package cn.elvetro.manga.logic;

/**
 * An account a third-party login reported, before it is attached.
 */
public class AccountInfo {
    public String nickname = "";
    public String token = "";
    public String username = "";
}
