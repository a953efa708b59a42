/*
 * Holds the signed-in account as one ComicInfo object, loads it from UserPrefs, writes it back
 * whole or one field at a time, and tears it down on logout. loadUserInfo fills the object once
 * from preferences, and isLoginValid checks those same credential fields before saveUserInfo
 * persists them. Listeners in one shared list get onLogout both from notifyUserInfoChanged and
 * during logout, and each notification also rebinds the push alias. Most methods lock on the
 * manager instance, while the listener list has its own lock for adding and removing.
 */
package cn.elvetro.manga.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.elvetro.manga.md.db.buka.ArticleLikeManager;
import cn.elvetro.manga.md.db.buka.ArticleMessageManager;
import cn.elvetro.manga.md.db.vip_task.VipTaskDao;
import cn.elvetro.manga.ui.FacebookLogin;
import cn.elvetro.manga.ui.MeizuLoginProvider;
import cn.elvetro.manga.ui.QqLoginHelper;
import cn.elvetro.manga.ui.WeiboLoginHelper;
import cn.elvetro.manga.ui.BukaApp;
import app.support2.UserInfoLoader;
import app.push2.PushManager2;
import app.push.PushRegistry;
import app.store2.CommentLikeStore;
import app.store2.PurchaseRecords;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserManager
{
    /**
     * Single callback fired by notifyLogout for every registered listener, for logouts and user
     * info changes alike.
     */
    public interface LogoutListener
    {

        public abstract void onLogout();
    }

    /**
     * Told, like a LogoutListener, whenever the user's info changed or the user left.
     */
    public interface UserInfoListener extends LogoutListener
    {
    }

    /**
     * A LogoutListener that takes the change as onUserChanged.
     */
    public interface OnUserChangedListener extends LogoutListener
    {
        void onUserChanged();

        /**
         * Routing onLogout here lets an implementer handle logouts and info changes in one method;
         * overriding onLogout bypasses onUserChanged.
         */
        default void onLogout()
        {
            onUserChanged();
        }
    }


    private UserManager()
    {
        listeners = new ArrayList();
    }

    /**
     * Created on first call; user stays null until loadUserInfo or setUser runs.
     */
    public static UserManager getInstance()
    {
        if (instance == null)
        {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * There is no duplicate check, so a listener added twice gets onLogout twice, although
     * removeListener drops every copy.
     */
    public void addListener(LogoutListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    /**
     * Wipes the stored preferences, then resets every field of the same ComicInfo instance in
     * place, so holders of getUser see the cleared values. sortOrder 0 makes isLoginValid false
     * afterwards. user must already be non-null.
     */
    public synchronized void clearUserInfo(Context context)
    {
        UserPrefs.clearAll(context);
        user.setSortOrder(0);
        user.setTitle("");
        user.setChapterCount(0);
        user.setCoverUrl("");
        user.setSummary("");
        user.setUpdateTime(0L);
        user.setAuthorName("");
        user.setTagLine("");
        user.setEnabled(false);
        user.setStatus(0);
        user.setBannerUrl("");
        user.setShareUrl("");
        user.setNote("");
        user.setLevel(0);
        user.setRemark("");
        user.setPageNo(0);
        user.setVipTitle("");
        user.setTotal(0);
        user.setPageSize(0);
        user.setStartTime(0L);
        user.setEndTime(0L);
        user.setIconUrl("");
    }

    /**
     * getUser and getUserInfo return the same live object. Changes made through it reach
     * preferences only when a save method runs.
     */
    public synchronized ComicInfo getUser()
    {
        return user;
    }

    public synchronized void setUser(ComicInfo user)
    {
        this.user = user;
    }

    public synchronized ComicInfo getUserInfo()
    {
        return user;
    }

    /**
     * Checks the credential fields; isLogged instead reads only the enabled flag.
     */
    public synchronized boolean isLoggedIn()
    {
        return isLoginValid();
    }

    public void addUserInfoListener(UserInfoListener listener)
    {
        addListener(listener);
    }

    public void removeUserInfoListener(UserInfoListener listener)
    {
        removeListener(listener);
    }

    /**
     * Info changes reuse the logout channel, so listeners cannot tell the two apart, and the push
     * alias is rebound each time.
     */
    public void notifyUserInfoChanged()
    {
        notifyLogout();
    }

    /**
     * save and saveUser both delegate unchanged to saveUserInfo.
     */
    public synchronized boolean save(Context context)
    {
        return saveUserInfo(context);
    }

    public synchronized boolean saveUser(Context context)
    {
        return saveUserInfo(context);
    }

    /**
     * Reloads the user's info from the server; listeners are told when it has been applied.
     */
    public void refresh()
    {
        new UserInfoLoader(BukaApp.instance).refresh();
    }

    /**
     * enabled is the per-account synced flag set by loadUserInfo and setLoginFlag, separate from
     * the credential checks.
     */
    public synchronized boolean isLogged()
    {
        if (user != null)
            return user.isEnabled();
        else
            return false;
    }

    /**
     * Valid means a nonzero sortOrder, a 32-character title, a chapterCount from 1 to 10 and a
     * non-empty authorName. Example: a stored chapterCount of 11 passes loadUserInfo, which needs
     * only nonzero, but fails here.
     */
    public synchronized boolean isLoginValid()
    {
        if (user == null)
            return false;
        if (user.getSortOrder() == 0)
            return false;
        if (user.getTitle() == null || user.getTitle().length() != 32)
            return false;
        if (user.getChapterCount() <= 0 || user.getChapterCount() > 10)
            return false;
        return user.getAuthorName() != null && !user.getAuthorName().equals("");
    }

    public void loadUserInfo(Context context)
    {
        // Runs only while user is null. The empty ComicInfo is assigned before any check, so a
        // failed check leaves a non-null user with default fields, and later calls do nothing.
        if (user == null)
        {
            user = new ComicInfo();
            context = context.getApplicationContext();
            synchronized (this)
            {
                int accountId = UserPrefs.getBukaId(context);
                if (accountId != 0)
                {
                    String accesskey = UserPrefs.getAccessKey(context);
                    if (accesskey != null && accesskey.length() == 32)
                    {
                        int oauth_type = UserPrefs.getOauthType(context);
                        if (oauth_type != 0)
                        {
                            String username = UserPrefs.getUsername(context);
                            if (username != null && !username.equals(""))
                            {
                                String openid = UserPrefs.getOpenId(context);
                                String open_key = UserPrefs.getSecretKey(context);
                                long expires_in = UserPrefs.getExpiresIn(context);
                                String tagLine = UserPrefs.getUserProImageUrl(context);
                                // The synced flag is keyed by account id, matching what
                                // setLoginFlag writes.
                                boolean has_been_synced = UserPrefs.isHasBeenSynced(context, accountId);
                                String remark = UserPrefs.getUserBgImageUrl(context);
                                int status = UserPrefs.getGender(context);
                                String bannerUrl = UserPrefs.getFrom(context);
                                String shareUrl = UserPrefs.getBirthday(context);
                                String note = UserPrefs.getSignature(context);
                                int typeCenter = UserPrefs.getMask(context);
                                user.setSortOrder(accountId);
                                user.setTitle(accesskey);
                                user.setUpdateTime(expires_in);
                                user.setChapterCount(oauth_type);
                                user.setCoverUrl(openid);
                                user.setSummary(open_key);
                                user.setAuthorName(username);
                                user.setTagLine(tagLine);
                                user.setEnabled(has_been_synced);
                                user.setRemark(remark);
                                user.setStatus(status);
                                user.setBannerUrl(bannerUrl);
                                user.setShareUrl(shareUrl);
                                user.setNote(note);
                                user.setLevel(typeCenter);
                                int vipStatus = UserPrefs.getVipStatus(context);
                                String token = UserPrefs.getVipTitle(context);
                                user.setPageNo(vipStatus);
                                user.setVipTitle(token);
                                int commentPoseImageNum = UserPrefs.getCommentPostImageNum(context);
                                int replyPostImageNum = UserPrefs.getReplyPostImageNum(context);
                                user.setTotal(commentPoseImageNum);
                                user.setPageSize(replyPostImageNum);
                                long lastSignedTime = UserPrefs.getLastSignedInTime(context);
                                user.setStartTime(lastSignedTime);
                                long openSignTime = UserPrefs.getLastOpenSignTime(context);
                                user.setEndTime(openSignTime);
                                String phone = UserPrefs.getBindPhoneNum(context);
                                user.setIconUrl(phone);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares by identity and removes every matching entry, not just the first.
     */
    public void removeListener(LogoutListener listener)
    {
        synchronized (listeners)
        {
            Iterator iter = listeners.iterator();
            do
            {
                if (!iter.hasNext())
                    break;
                if (iter.next() == listener)
                    iter.remove();
            } while (true);
        }
    }

    /**
     * Writes only status, under the setGender key that loadUserInfo reads back into status.
     */
    public synchronized void savePassword(Context context)
    {
        if (user != null)
            UserPrefs.setGender(context, user.getStatus());
    }

    /**
     * Writes getToken under the setVipTitle key that loadUserInfo reads back into vipTitle.
     */
    public synchronized void saveTicket(Context context)
    {
        if (user != null)
            UserPrefs.setVipTitle(context, user.getToken());
    }

    /**
     * Writes bannerUrl under the setFrom key read back by getFrom.
     */
    public synchronized void saveUserAvatar(Context context)
    {
        if (user != null)
            UserPrefs.setFrom(context, user.getBannerUrl());
    }

    /**
     * Writes startTime under the last-signed-in-time key.
     */
    public synchronized void saveUserExp(Context context)
    {
        if (user != null)
            UserPrefs.setLastSignedInTime(context, user.getStartTime());
    }

    /**
     * Writes level under the setMask key read back by getMask.
     */
    public synchronized void saveUserGold(Context context)
    {
        if (user != null)
            UserPrefs.setMask(context, user.getLevel());
    }

    /**
     * Refuses to write unless isLoginValid passes. enabled and endTime are not part of this write;
     * setLoginFlag and saveUserLevel persist them separately.
     */
    public synchronized boolean saveUserInfo(Context context)
    {
        if (!isLoginValid()) {
            return false;
        } else {
            return UserPrefs.setLoginInfo(context, user.getSortOrder(), user.getTitle(), user.getChapterCount(), user.getCoverUrl(), user.getSummary(), user.getUpdateTime(), user.getAuthorName(), user.getTagLine(), user.getStatus(), user.getBannerUrl(), user.getShareUrl(), user.getNote(), user.getLevel(), user.getRemark(), user.getPageNo(), user.getToken(), user.getTotal(), user.getPageSize(), user.getStartTime(), user.getIconUrl());
        }
    }

    /**
     * Writes endTime under the last-open-sign-time key.
     */
    public synchronized void saveUserLevel(Context context)
    {
        if (user != null)
            UserPrefs.setLastOpenSignTime(context, user.getEndTime());
    }

    /**
     * Writes authorName through setUsername without the validity check, so an empty name can be
     * stored.
     */
    public synchronized void savePhone(Context context)
    {
        if (user != null)
            UserPrefs.setUsername(context, user.getAuthorName());
    }

    /**
     * Writes pageNo under the setVipStatus key read back by getVipStatus.
     */
    public synchronized void saveCoin(Context context)
    {
        if (user != null)
            UserPrefs.setVipStatus(context, user.getPageNo());
    }

    /**
     * Writes remark under the setUserBgImageUrl key.
     */
    public synchronized void saveUserId(Context context)
    {
        if (user != null)
            UserPrefs.setUserBgImageUrl(context, user.getRemark());
    }

    /**
     * Writes shareUrl under the setBirthday key.
     */
    public synchronized void saveUserName(Context context)
    {
        if (user != null)
            UserPrefs.setBirthday(context, user.getShareUrl());
    }

    /**
     * Writes tagLine under the setUserProImageUrl key.
     */
    public synchronized void saveUserPoint(Context context)
    {
        if (user != null)
            UserPrefs.setUserProImageUrl(context, user.getTagLine());
    }

    /**
     * Writes note under the setSignature key.
     */
    public synchronized void saveUserScore(Context context)
    {
        if (user != null)
            UserPrefs.setSignature(context, user.getNote());
    }

    /**
     * Copies into the existing object so current holders see the new values. The enabled flag is
     * not copied and nothing is persisted, and user must be non-null.
     */
    public synchronized void copyUserInfo(ComicInfo book)
    {
        this.user.setSortOrder(book.getSortOrder());
        this.user.setTitle(book.getTitle());
        this.user.setChapterCount(book.getChapterCount());
        this.user.setCoverUrl(book.getCoverUrl());
        this.user.setSummary(book.getSummary());
        this.user.setUpdateTime(book.getUpdateTime());
        this.user.setAuthorName(book.getAuthorName());
        this.user.setTagLine(book.getTagLine());
        this.user.setStatus(book.getStatus());
        this.user.setBannerUrl(book.getBannerUrl());
        this.user.setShareUrl(book.getShareUrl());
        this.user.setNote(book.getNote());
        this.user.setLevel(book.getLevel());
        this.user.setRemark(book.getRemark());
        this.user.setPageNo(book.getPageNo());
        // The source's token goes into vipTitle, the same pairing that saveTicket uses.
        this.user.setVipTitle(book.getToken());
        this.user.setTotal(book.getTotal());
        this.user.setPageSize(book.getPageSize());
        this.user.setStartTime(book.getStartTime());
        this.user.setEndTime(book.getEndTime());
        this.user.setIconUrl(book.getIconUrl());
    }

    /**
     * Updates memory and preferences together. The stored flag is keyed by the current account id,
     * which loadUserInfo uses to read it back.
     */
    public synchronized void setLoginFlag(Context context, boolean logged)
    {
        if (user != null)
        {
            user.setEnabled(logged);
            UserPrefs.setHasBeenSynced(context, logged, user.getSortOrder());
        }
    }

    /**
     * Runs under the manager lock but iterates without the listeners lock, skipping null entries.
     * bindAlias follows every notification, including the one sent during logout.
     */
    public synchronized void notifyLogout()
    {
        if (listeners != null)
        {
            LogoutListener listener;
            for (Iterator it = listeners.iterator(); it.hasNext();)
            {
                listener = (LogoutListener)it.next();
                if (listener != null)
                    listener.onLogout();
            }
        }
        PushManager2.getInstance().bindAlias();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
	public synchronized void logout(Context context)
    {
        // The helper is chosen and the account id captured before clearUserInfo, because clearing
        // zeroes chapterCount and sortOrder. user must be non-null, since getUser is dereferenced.
        ThirdPartyLogin thirdPartyLogin = null;
        // Example: chapterCount 5 selects FacebookLogin; 0, or an unlisted value such as 4,
        // selects no helper.
        if ( getUser().getChapterCount() != 0 ) {
            if ( getUser().getChapterCount() == WEIBO_TYPE ) {
                thirdPartyLogin = new WeiboLoginHelper();
            } else if ( getUser().getChapterCount() == QQ_TYPE ) {
                thirdPartyLogin = new QqLoginHelper();
            } else if ( getUser().getChapterCount() == FACEBOOK_TYPE ) {
                thirdPartyLogin = new FacebookLogin();
            } else if ( getUser().getChapterCount() == MEIZU_TYPE ) {
                thirdPartyLogin = new MeizuLoginProvider();
            }
        }
        if ( thirdPartyLogin != null )
            thirdPartyLogin.prepare(context);

        final int loginUserId = getUser().getSortOrder();

        clearUserInfo(context);
        // Listeners run after the clear, so they observe an emptied user.
        getInstance().notifyLogout();
        UserPrefs.setLastSyncTime(context, "");
        final SocialShareCache socialShareCache = SocialShareCache.getInstance();
        // Share preferences are cleared for types 2, 3 and 5 only, not for MEIZU_TYPE.
        socialShareCache.clearPrefs(context, WEIBO_TYPE);
        socialShareCache.clearPrefs(context, QQ_TYPE);
        socialShareCache.clearPrefs(context, FACEBOOK_TYPE);
        PurchaseRecords.getInstance().delete();
        CommentLikeStore.getInstance().clear2();
        // Uses the account id captured before the clear.
        new ArticleMessageManager().deleteByUid(loginUserId);
        new ArticleLikeManager().deleteAll();
        new VipTaskDao().deleteAll();
        PushManager2.getInstance().unbindAlias(loginUserId);
        // Below API 21, CookieSyncManager must be created before CookieManager is used, with the
        // older removeAllCookie. From API 21, removeAllCookies runs asynchronously and a null
        // callback ignores its result.
        if ( android.os.Build.VERSION.SDK_INT < 21 ) {
            CookieSyncManager.createInstance(context);  
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
        }
        String oldToken = PushRegistry.getInstance().getPushId(context);
        // Re-uploads an existing push id with the flag true; a null or empty id skips the upload.
        if ( ! TextUtils.isEmpty(oldToken) )
            PushRegistry.getInstance().uploadToken(context, oldToken, true);
    }

    private static UserManager instance;
    private List<LogoutListener> listeners;
    private ComicInfo user;

    /**
     * Login types compared with chapterCount in logout and passed to clearPrefs.
     */
    private static final int WEIBO_TYPE = 2;
    private static final int QQ_TYPE = 3;
    private static final int FACEBOOK_TYPE = 5;
    private static final int MEIZU_TYPE = 9;

}
