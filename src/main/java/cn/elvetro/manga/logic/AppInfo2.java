package cn.elvetro.manga.logic;

/**
 * A game or app of the app center, as func_getappinfo returns it.
 */
public class AppInfo2 {
    public int appId = 0;
    public String bootParam = "";
    public boolean commentClosed = false;
    public String commentTips = "";
    public String downloadUrl = "";
    public String intro = "";
    public String logoUrl = "";
    public String message = "";
    public String name = "";
    public String[] pics;
    public int retCode = 0;
    public int size = 0;
    public String[] thumbs;
    public String title = "";
    public int verCode = 0;
    public String verName = "";
}
