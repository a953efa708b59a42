package cn.elvetro.manga.logic;

/**
 * Plain data holder for a like or action entry.
 */
public class ActionItem {
    //用户id
    public int userId;
    //漫画id
    public int mangaId;
    //昵称
    public String nickname;
    //头像
    public String avatarUrl;
    //点赞文案
    public String content;
}
