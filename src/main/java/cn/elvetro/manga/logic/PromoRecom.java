package cn.elvetro.manga.logic;

/**
 * A promotion of the recommend page, with its pictures per orientation.
 */
public class PromoRecom {
    public String bootParam = "";
    public String ctrlParam = "";
    public int ctrlType = 0;
    public int id = 0;
    public int landHeight = 0;
    public String landImage = "";
    public int landWidth = 0;
    public int landscapeHeight = 0;
    public String landscapePic = "";
    public int landscapeWidth = 0;
    public String packageName = "";
    public String param = "";
    public int portHeight = 0;
    public String portImage = "";
    public int portWidth = 0;
    public int portraitHeight = 0;
    public String portraitPic = "";
    public int portraitWidth = 0;
    public int type = 0;
}
