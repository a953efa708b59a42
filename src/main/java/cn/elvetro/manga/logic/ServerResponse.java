package cn.elvetro.manga.logic;

/**
 * The user's profile as func_usergetinfo_ex returns it.
 */
public class ServerResponse extends BaseResponse {
    public String area = "";
    public String authorName = "";
    public String banner = "";
    public String bannerUrl = "";
    public String birthday = "";
    public int chapterCount = 0;
    public int code = 0;
    public String extraNote = "";
    public int gender = 0;
    public String head = "";
    public String iconUrl = "";
    public String intro = "";
    public int level = 0;
    public int mask = 0;
    public String mobPhone = "";
    public String name = "";
    public String note = "";
    public int pageNo = 0;
    public int pageSize = 0;
    public String remark = "";
    public int replyImageNum = 0;
    public String shareUrl = "";
    public int status = 0;
    public String tagLine = "";
    public int topicImageNum = 0;
    public int total = 0;
    public int uid = 0;
    public int userId = 0;
    public String vipActor = "";
    public int vipStatus = 0;
}
