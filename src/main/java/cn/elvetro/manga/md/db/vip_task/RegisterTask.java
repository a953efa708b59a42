/*
 * Holds one task record: an integer id, timestamps written by RegisterTaskService.touchTask,
 * reward counts, a completion flag, a duration, and details of an app (id, package, logo, name,
 * text, size and URL). Only the id is a primitive. Every other field is an object type and so can
 * be null, as all of them are on an instance made by the no-argument constructor. The full
 * constructor assigns each field, and the remaining methods are plain getters and setters.
 */
package cn.elvetro.manga.md.db.vip_task;

import java.util.Date;

public class RegisterTask {
    /**
     * As a primitive it defaults to 0, so touchTask calls setId on a new instance before saving
     * it.
     */
    private int id;
    /**
     * Null means touchTask has not yet stamped this task; it is set once, and later touches change
     * only lastRun.
     */
    private Date firstOpen;
    /**
     * Written by touchTask on each call after the one that set firstOpen, so it stays null after
     * only a single touch.
     */
    private Date lastRun;
    private Integer vipDayNum;
    private Integer vipTicketNum;
    /**
     * RegisterTaskService.loadIncomplete selects rows where this flag is stored as false.
     */
    private Boolean completed;
    private Integer duration;
    private Integer appId;
    private String appPkg;
    private String appLogo;
    private String appName;
    private String appText;
    private Integer appSize;
    private String appUrl;

    /**
     * Used by touchTask when no row exists for an id; id starts at 0 and every other field at
     * null.
     */
    public RegisterTask(){}

    /**
     * Assigns all fourteen fields in the order they are declared.
     */
    public RegisterTask(int id, Date firstOpen, Date lastRun, Integer vipDayNum, Integer vipTicketNum, Boolean completed, Integer duration, Integer appId, String appPkg, String appLogo, String appName, String appText, Integer appSize, String appUrl){
        this.id=id;
        this.firstOpen=firstOpen;
        this.lastRun=lastRun;
        this.vipDayNum=vipDayNum;
        this.vipTicketNum=vipTicketNum;
        this.completed=completed;
        this.duration=duration;
        this.appId=appId;
        this.appPkg=appPkg;
        this.appLogo=appLogo;
        this.appName=appName;
        this.appText=appText;
        this.appSize=appSize;
        this.appUrl=appUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public void setVipDayNum(Integer vipDayNum) {
        this.vipDayNum = vipDayNum;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public void setFirstOpen(Date firstOpen) {
        this.firstOpen = firstOpen;
    }

    public Date getFirstOpen() {
        return firstOpen;
    }

    public void setLastRun(Date lastRun) {
        this.lastRun = lastRun;
    }

    public void setVipTicketNum(Integer vipTicketNum) {
        this.vipTicketNum = vipTicketNum;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public Date getLastRun() {
        return lastRun;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Integer getVipDayNum() {
        return vipDayNum;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setAppText(String appText) {
        this.appText = appText;
    }

    public Integer getVipTicketNum() {
        return vipTicketNum;
    }

    public void setAppSize(Integer appSize) {
        this.appSize = appSize;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getAppId() {
        return appId;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppText() {
        return appText;
    }

    public Integer getAppSize() {
        return appSize;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
