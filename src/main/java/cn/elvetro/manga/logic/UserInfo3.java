package cn.elvetro.manga.logic;

/**
 * Another user's public profile.
 */
public class UserInfo3 {
    public String area = "";
    public String avatarUrl = "";
    public String badge = "";
    public String birthday = "";
    public int collectionCount = 0;
    public int commentCount = 0;
    public int discount = 0;
    public int favorCount = 0;
    public int flags = 0;
    public int gender = 0;
    public String head = "";
    public String headUrl = "";
    public int hideFlags = 0;
    public String intro = "";
    public String location = "";
    public int mask = 0;
    public String name = "";
    public String nickname = "";
    public int resultCode = 0;
    public int retCode = 0;
    public String signature = "";
    public int status = 0;
    public int uid = 0;
    public int userId = 0;
}
