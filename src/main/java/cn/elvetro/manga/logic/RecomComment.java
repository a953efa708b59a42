package cn.elvetro.manga.logic;

public class RecomComment {
    public int commentId = 0;
    public String commentInfo = "";
}
