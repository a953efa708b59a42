package cn.elvetro.manga.logic;

/**
 * A reply to one of the user's comments.
 */
public class ReplyItem {
    public String content = "";
    public boolean deleted = false;
    public String deletedMessage = "";
    public int disId = 0;
    public int linkCount = 0;
    public CharSequence parsedContent = "";
    public int pid = 0;
    public String tag = "";
    public int userId = 0;
    public String userName = "";
}
