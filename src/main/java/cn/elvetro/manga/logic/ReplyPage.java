package cn.elvetro.manga.logic;

/**
 * A page of replies to the user's comments: replyItems are the replies, replies the same
 * entries kept for finding a reply by pid and disId.
 */
public class ReplyPage {
    public int code = 0;
    public boolean hasMore = false;
    public ReplyItem[] replyItems;
    public ReplyItem[] replies;
}
