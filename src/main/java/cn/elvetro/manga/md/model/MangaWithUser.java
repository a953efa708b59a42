/*
 * Pairs a MangaBrief with the UserInfo2 that posted it.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.md.model.item.UserInfo2;

public class MangaWithUser {
    public MangaBrief manga;
    public UserInfo2 user;
}
