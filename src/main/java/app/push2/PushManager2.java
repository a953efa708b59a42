/*
 * Single shared instance that drives push registration and binds the "bk" alias to the logged-in
 * user's uid. init must run first: it stores the context that getPushAgent needs and installs the
 * message and click handlers. bindAlias starts registration when no registration id exists, and
 * register2's success callback calls bindAlias again. The bound uid lives in aliasUid and, through
 * AliasCallback, under "upush_alias_uid" in default preferences. Boolean flags stop a second
 * register, disable or add-alias request from starting while one is outstanding.
 */
package app.push2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.elvetro.manga.logic.UserManager;

import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class PushManager2 {

    private boolean registering = false;
    private boolean disabling = false;
    Context context;
    /**
     * Uid known to be bound; 0 means none, which makes bindAlias do its full check.
     */
    int aliasUid = 0;
    /**
     * Set before addAlias and cleared by AliasCallback, so repeated bindAlias calls don't stack
     * requests.
     */
    boolean aliasInProgress = false;

    private PushManager2() {
    }

    public static final PushManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns at once once aliasUid is set. Otherwise, with stored uid 7 and logged-in uid 9,
     * alias 7 is removed and 9 is added, then saved by AliasCallback; if 9 is already stored, only
     * aliasUid is updated without calling the SDK.
     */
    public PushManager2 bindAlias() {
        if (aliasUid > 0) {
            // already aliased
            return this;
        }

        if (TextUtils.isEmpty(getPushAgent().getRegistrationId())) {
            // not registered
            register2();
            return this;
        }
        if (!UserManager.getInstance().isLoginValid()) {
            return this;
        }
        int uid = UserManager.getInstance().getUser().getUid();
        if (TextUtils.isEmpty(getPushAgent().getRegistrationId())) {
            // not registered
            return this;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int aliased = prefs.getInt("upush_alias_uid", 0);
        if (uid == aliased) {
            // already aliased to this uid
            if (uid != aliasUid) aliasUid = uid;
        } else {
            if (aliased > 0) {
                // will not bother with the callback
                getPushAgent().removeAlias(String.valueOf(aliased), "bk", null);
            }
            if (!aliasInProgress) {
                aliasInProgress = true;
                getPushAgent().addAlias(String.valueOf(uid), "bk", new AliasCallback(this,uid));
            }
        }
        return this;
    }

    public PushManager2 disable2() {
        if (disabling) return this;
        disabling = true;
        getPushAgent().disable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                disabling = false;
            }

            @Override
            public void onFailure(String s, String s1) {
                disabling = false;
            }
        });
        return this;
    }

    public PushAgent getPushAgent() {
        // Null until init supplies a context, so the other methods rely on init having run.
        return context==null?null:PushAgent.getInstance(context);
    }

    public PushManager2 init(Context ctx) {
        context = ctx;
        getPushAgent().setNotificationClickHandler(new NotificationClickHandler());
        getPushAgent().setMessageHandler(new CustomMessageHandler());
        return this;
    }

    public PushManager2 register2() {
        if (registering) {
            return this;
        }
        registering = true;
        // Both outcomes clear registering so a later call can try again; only success retries
        // bindAlias.
        getPushAgent().register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                registering = false;
                bindAlias(); // alias maybe, now regid obtained.
            }

            @Override
            public void onFailure(String s, String s1) {
                registering = false;
            }
        });
        return this;
    }

    /**
     * aliasUid is zeroed at once so the next bindAlias re-checks; the stored uid is cleared only
     * if removal succeeds and preferences still hold this uid, leaving a different uid stored
     * meanwhile untouched.
     */
    public PushManager2 unbindAlias(final int uid) {
        aliasUid = 0;
        getPushAgent().removeAlias(String.valueOf(uid), "bk", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                if (isSuccess) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    if (prefs.getInt("upush_alias_uid", 0) == uid) {
                        aliasUid = 0;
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        editor.putInt("upush_alias_uid", 0);
                        editor.commit();
                    }
                }
            }
        });
        return this;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, with JVM
     * class initialization ensuring only one is made.
     */
    private static class InstanceHolder {
        private static final PushManager2 INSTANCE = new PushManager2();
    }
}
