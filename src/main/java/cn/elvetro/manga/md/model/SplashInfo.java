package cn.elvetro.manga.md.model;

/**
 * The start screen picture the server announces: shown from startTime to endTime for duration
 * seconds; a tap opens ctrlType/ctrlParam.
 */
public class SplashInfo {
    public int id;
    public long startTime;
    public long endTime;
    public int duration = 1;
    public String picUrl = "";
    public int ctrlType;
    public String ctrlParam = "";
    public boolean canBeSkipped;
    public boolean hideAppLogo;
    public int redisplayInterval;
}
