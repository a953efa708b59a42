package cn.elvetro.manga.md.model;

/**
 * A MangaBrief paired with its author.
 */
public class MangaWithUser {
    public MangaBrief manga;
    public TicketModel.UserInfo2 user;
}
