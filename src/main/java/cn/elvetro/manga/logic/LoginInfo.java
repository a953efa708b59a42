package cn.elvetro.manga.logic;

/**
 * The account data a third-party login returned.
 */
public class LoginInfo {
    public String accessToken = "";
    public String account = "";
    public String avatarUrl = "";
    public int channel = 0;
    public long expiresAt = 0;
    public String extra = "";
    public int gender = 0;
    public String location = "";
    public String logoUrl = "";
    public String nickName = "";
    public String nickname = "";
    public String openId = "";
    public String token = "";
    public String unionId = "";
    public long updateTime = 0;
    public String userId = "";
    public String userLogo = "";
    public String userName = "";
    public String userNick = "";
}
