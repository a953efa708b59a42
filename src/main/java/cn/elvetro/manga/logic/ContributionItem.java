package cn.elvetro.manga.logic;

/**
 * A user's contribution (tip or vote) to a manga.
 */
public class ContributionItem {
    public String avatarUrl = "";
    public String badge = "";
    public String content = "";
    public String time = "";
    public int userId = 0;
    public String userName = "";
}
