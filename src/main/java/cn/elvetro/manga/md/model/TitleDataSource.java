package cn.elvetro.manga.md.model;

/**
 * What the header of a user's page shows: the "info" object of the user center reply.
 */
public class TitleDataSource {
    public int userId;
    public String banner = "";
    public String head = "";
    public String name = "";
    public String intro = "";
    public int following;
    public int followers;
    public int gender;
    public String birthday = "";
    public String area = "";
    public int vipStatus;
    public String vipActor = "";
    public boolean verified;
    public String verifiedText = "";
    public boolean isCancelAccount;
}
