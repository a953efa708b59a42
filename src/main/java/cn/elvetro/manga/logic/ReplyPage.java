package cn.elvetro.manga.logic;

public class ReplyPage {
    public int code = 0;
    public boolean hasMore = false;
    public boolean replies = false;
    public ReplyItem[] replyItems;
}
