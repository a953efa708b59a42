/*
 * Mutable holder with a private field, getter and setter for each comic property. A second group
 * of accessors gives user-account names to the same fields, so one object can carry either comic
 * data or a user profile. The alias accessors only forward to the base ones, so writing a field
 * under any name changes what every other name for that field returns. Most string fields start as
 * "", but token and iconUrl start as null; numeric fields start at zero and enabled at false.
 */
package cn.elvetro.manga.logic;

/**
 * 漫画
 */
public class ComicInfo {

    /**
     * Doubles as the user id: getUserId, getUid and getId all read it, and setUserId writes it.
     */
    private int sortOrder = 0;
    /**
     * Also the user key, session id and pay key: setUserKey writes it, and getUserKey, getSid,
     * getSessionKey, getSessionId and getPayKey all return it.
     */
    private String title = ""; // 标题

    /**
     * Also read as the oauth type and the account type, and written by setAuthType.
     */
    private int chapterCount = 0; // 章节数量

    /**
     * Starts null. Read back as VIP title, sign, user token and group name; setVipTitle and
     * setVipActor both write it, so whichever runs last decides what all four return.
     */
    private String token;
    /**
     * pageNo doubles as the VIP status and flag, total as the comment picture limit and pageSize
     * as the reply picture limit, each with its own alias setter.
     */
    private int pageNo;
    private int pageSize;
    private int total;
    private long updateTime = 0L;

    /**
     * Starts null, so getPhone and getPhoneNumber can return null where most string getters here
     * return "".
     */
    private String iconUrl;

    /**
     * bannerUrl is also the origin and the area: setFrom and setArea write it, and getArea reads
     * it. coverUrl is read back by getOpenId, which has no alias setter.
     */
    private String bannerUrl = "";
    private String coverUrl = "";

    /**
     * Also returned by getSecret.
     */
    private String summary = "";

    /**
     * Also the birthday, through getBirthday and setBirthday.
     */
    private String shareUrl = "";

    /**
     * remark, declared further down, holds the banner or poster value: setBanner writes it, and
     * getBanner and getPosterUrl read it.
     */
    public synchronized void setRemark(String remark) {
        this.remark = remark;
    }

    public synchronized String getRemark() {
        return remark;
    }

    /**
     * note is also the signature and the intro. authorName backs every name-style alias, getters
     * and setters alike. tagLine backs the avatar, head, logo and profile-image aliases.
     */
    private String note = "";
    private String authorName = "";
    private String tagLine = "";

    /**
     * level is shared by mask, flags, privacy and privacy mask, so setting any one of them through
     * its alias changes what all four getters return. status doubles as gender.
     */
    private int level = 0;
    private int status = 0;

    /**
     * Sign-in time is split across two fields: updateSignIn writes startTime, which
     * getLastSignInTime reads, while setSignInTime writes endTime, which only getEndTime reads.
     */
    private long startTime;
    private long endTime;

    private String remark = "";

    public String getIconUrl() {
        return iconUrl;
    }

    public synchronized void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSummary() {
        return summary;
    }


    public String getShareUrl() {
        return shareUrl;
    }
    public synchronized void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public synchronized void setTitle(String title) {
        this.title = title;
    }
    public synchronized int getTotal() {
        return total;
    }

    public synchronized void setTotal(int total) {
        this.total = total;
    }
    public synchronized void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public synchronized void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getStatus() {
        return status;
    }

    public synchronized void setStatus(int status) {
        this.status = status;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public synchronized long getStartTime() {
        return startTime;
    }

    public synchronized void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getLevel() {
        return level;
    }

    public synchronized void setLevel(int level) {
        this.level = level;
    }

    public String getAuthorName() {
        return authorName;
    }

    public synchronized void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public synchronized void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public synchronized void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTagLine() {
        return tagLine;
    }

    public synchronized void setTagLine(String tagLine) {
        this.tagLine = tagLine;
    }

    public synchronized int getPageSize() {
        return pageSize;
    }

    public synchronized void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getNote() {
        return note;
    }

    public synchronized void setNote(String note) {
        this.note = note;
    }

    public synchronized int getPageNo() {
        return pageNo;
    }

    public synchronized void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    /**
     * Defaults to false; isLogged reports it, and only setEnabled changes it.
     */
    private boolean enabled = false;

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void setSummary(String summary) {
        this.summary = summary;
    }

    public synchronized void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    // The user's values under their own names; UserManager.loadUserInfo shows which stored
    // field holds which value.

    public int getUserId() {
        return getSortOrder();
    }

    public int getUid() {
        return getSortOrder();
    }

    public int getId() {
        return getSortOrder();
    }

    public synchronized void setUserId(int userId) {
        setSortOrder(userId);
    }

    public String getUserKey() {
        return getTitle();
    }

    public synchronized void setUserKey(String userKey) {
        setTitle(userKey);
    }

    public String getNickname() {
        return getAuthorName();
    }

    public String getNickName() {
        return getAuthorName();
    }

    public String getName() {
        return getAuthorName();
    }

    public synchronized void setUserName(String userName) {
        setAuthorName(userName);
    }

    public synchronized void setNickName(String nickName) {
        setAuthorName(nickName);
    }

    public synchronized void setLoginName(String loginName) {
        setAuthorName(loginName);
    }

    /**
     * Reads coverUrl only, so an open id has to be stored with setCoverUrl.
     */
    public String getOpenId() {
        return getCoverUrl();
    }

    public int getGender() {
        return getStatus();
    }

    public synchronized void setGender(int gender) {
        setStatus(gender);
    }

    public String getAvatarUrl() {
        return getTagLine();
    }

    public synchronized void setFrom(String from) {
        setBannerUrl(from);
    }

    public String getBirthday() {
        return getShareUrl();
    }

    public synchronized void setBirthday(String birthday) {
        setShareUrl(birthday);
    }

    public String getSignature() {
        return getNote();
    }

    public synchronized void setSignature(String signature) {
        setNote(signature);
    }

    public int getMask() {
        return getLevel();
    }

    public synchronized void setMask(int mask) {
        setLevel(mask);
    }

    public synchronized void setVipStatus(int vipStatus) {
        setPageNo(vipStatus);
    }

    public String getVipTitle() {
        return getToken();
    }

    public synchronized void setVipTitle(String vipTitle) {
        setToken(vipTitle);
    }

    public int getCommentPicLimit() {
        return getTotal();
    }

    public int getReplyPicLimit() {
        return getPageSize();
    }

    public long getLastSignInTime() {
        return getStartTime();
    }

    public synchronized void setSignInTime(long time) {
        setEndTime(time);
    }

    public synchronized void setProImageUrl(String url) {
        setTagLine(url);
    }

    public String getPhone() {
        return getIconUrl();
    }

    public String getPhoneNumber() {
        return getIconUrl();
    }

    public boolean isLogged() {
        return isEnabled();
    }

    public String getUserName() {
        return getAuthorName();
    }

    public int getOauthType() {
        return getChapterCount();
    }

    public int getAccountType() {
        return getChapterCount();
    }

    public String getSecret() {
        return getSummary();
    }

    public int getFlags() {
        return getLevel();
    }

    public synchronized void setFlags(int flags) {
        setLevel(flags);
    }

    public String getSign() {
        return getToken();
    }

    public String getUserToken() {
        return getToken();
    }

    public String getIntro() {
        return getNote();
    }

    public String getArea() {
        return getBannerUrl();
    }

    public String getHead() {
        return getTagLine();
    }

    public String getLogo() {
        return getTagLine();
    }

    public int getPrivacy() {
        return getLevel();
    }

    public int getPrivacyMask() {
        return getLevel();
    }

    public int getVipFlag() {
        return getPageNo();
    }

    public String getSid() {
        return getTitle();
    }

    public String getSessionKey() {
        return getTitle();
    }

    public String getSessionId() {
        return getTitle();
    }

    public String getPayKey() {
        return getTitle();
    }

    public String getBanner() {
        return getRemark();
    }

    public String getPosterUrl() {
        return getRemark();
    }

    public synchronized void setVipActor(String value) {
        setToken(value);
    }

    public synchronized void setIntro(String value) {
        setNote(value);
    }

    public synchronized void setArea(String value) {
        setBannerUrl(value);
    }

    public synchronized void setHead(String value) {
        setTagLine(value);
    }

    public synchronized void setName(String value) {
        setAuthorName(value);
    }

    public synchronized void setAuthType(int value) {
        setChapterCount(value);
    }

    public synchronized void setPrivacy(int value) {
        setLevel(value);
    }

    public synchronized void setPrivacyMask(int value) {
        setLevel(value);
    }

    public synchronized void updateSignIn(long value) {
        setStartTime(value);
    }

    public synchronized void setTopicImageNum(int value) {
        setTotal(value);
    }

    public synchronized void setReplyImageNum(int value) {
        setPageSize(value);
    }

    public synchronized void setBanner(String value) {
        setRemark(value);
    }

    public String getGroupName() {
        return getToken();
    }

    /**
     * The VIP expiry date is not kept with the user, so this is always empty.
     */
    public String getVipExpireDate() {
        return "";
    }
}
