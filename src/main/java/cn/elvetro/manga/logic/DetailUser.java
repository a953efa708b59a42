package cn.elvetro.manga.logic;

/**
 * The user shown on a detail page.
 */
public class DetailUser {
    public String avatar = "";
    public String name = "";
}
