package cn.elvetro.manga.md.db.vip_task;

import java.util.Date;

/**
 * Every field except id is a reference type and may be null, so a null from a getter means the
 * value was never set.
 */
public class RegisterTask {
    /**
     * Primitive, so a task built with the no-arg constructor has id 0 until setId is called.
     */
    private int id;
    /**
     * Null means touchTask has not yet stamped this task; it is set once, and later touches change
     * only updateTime.
     */
    private Date createTime;
    private Date updateTime;
    private Integer rewardId;
    private Integer rewardCount;
    /**
     * Boolean, so it can be null as well as true or false; loadIncomplete filters on false.
     */
    private Boolean completed;
    private Integer days;
    private Integer streak;
    private String title;
    private String description;
    private String iconUrl;
    private String actionUrl;
    private Integer sortOrder;
    private String extra;

    /**
     * Leaves id at 0 and every other field null, which touchTask treats as a first touch.
     */
    public RegisterTask(){}

    public RegisterTask(int id, Date createTime, Date updateTime, Integer rewardId, Integer rewardCount, Boolean completed, Integer days, Integer streak, String title, String description, String iconUrl, String actionUrl, Integer sortOrder, String extra){
        this.id=id;
        this.createTime=createTime;
        this.updateTime=updateTime;
        this.rewardId=rewardId;
        this.rewardCount=rewardCount;
        this.completed=completed;
        this.days=days;
        this.streak=streak;
        this.title=title;
        this.description=description;
        this.iconUrl=iconUrl;
        this.actionUrl=actionUrl;
        this.sortOrder=sortOrder;
        this.extra=extra;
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

    public void setRewardId(Integer rewardId) {
        this.rewardId = rewardId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setRewardCount(Integer rewardCount) {
        this.rewardCount = rewardCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Integer getRewardId() {
        return rewardId;
    }

    public void setStreak(Integer streak) {
        this.streak = streak;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public Integer getRewardCount() {
        return rewardCount;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public Integer getDays() {
        return days;
    }

    public Integer getStreak() {
        return streak;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public String getExtra() {
        return extra;
    }
}
