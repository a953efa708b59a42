/*
 * Handles the push SDK's reply to an alias request made by PushManager2.bindAlias, recording the
 * bound uid on success.
 */
package app.push2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.umeng.message.UTrack;

class AliasCallback implements UTrack.ICallBack {
    final int uid;
    final PushManager2 manager;

    AliasCallback(PushManager2 manager, int uid) {
        this.manager = manager;
        this.uid = uid;
    }

    @Override
    public void onMessage(boolean isSuccess, String message) {
        if(isSuccess) {
            manager.aliasUid = uid;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(manager.context);
            SharedPreferences.Editor editor = prefs.edit();
            // bindAlias reads this key back so it skips a new request when the same uid is already
            // bound.
            editor.putInt("upush_alias_uid", uid);
            editor.commit();
        }
        // Cleared on success and failure alike, so bindAlias can issue a fresh request later.
        manager.aliasInProgress=false;
    }
}
