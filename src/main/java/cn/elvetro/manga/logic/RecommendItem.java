package cn.elvetro.manga.logic;

public class RecommendItem {
    public int count = 0;
    public int id = 0;
    public String imageUrl = "";
    public String linkParam = "";
    public int linkType = 0;
    public int position = 0;
    public String target = "";
    public String title = "";
    public int type = 0;
}
