package cn.elvetro.manga.md.model;

import cn.elvetro.manga.logic.BaseResponse;

/**
 * The user center reply: the header data plus the user's counts and flags.
 */
public class UserCenterInfo extends BaseResponse {
    public TitleDataSource titleData;
    public int favorites;
    public int comments;
    public int articles;
    public int contributes;
    public boolean followed;
    public boolean isCancelAccount;
    public int mask;
    public int topicImageNum;
    public int replyImageNum;
}
