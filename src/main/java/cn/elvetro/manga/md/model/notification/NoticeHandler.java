/*
 * Processes a system notice push. It parses the extra into a map, optionally records the message
 * time and skips a message that is already stored. It then builds a SystemMessage and acts on the
 * bits of the "flag" value. Bit 4 keeps the notification from auto-cancelling and turns notifying
 * on, bit 2 posts the message as a sticky EventBus event, and bit 1 builds a notification for the
 * system message screen. A message with a nonzero id, a title and contents is saved and refreshes
 * the badge counter; the return value follows the "noticeNotify" preference except where a
 * duplicate or incomplete message returns false.
 */
package cn.elvetro.manga.md.model.notification;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.elvetro.manga.logic.AppPrefs;
import cn.elvetro.manga.download.activity.ActivitySystemMessage;
import cn.elvetro.manga.md.db.sys_msg.SystemMessage;
import cn.elvetro.manga.md.db.sys_msg.SystemMessageManager;
import cn.elvetro.manga.md.model.json.JsonMap;
import cn.elvetro.manga.md.model.values.ItemHolder;
import app.badge.BadgeCounter;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeHandler implements Notifier.SendInterceptor {
    public NoticeHandler() {
    }

    @Override
    public boolean handle(Notifier sender) {
        NotificationData2 data = sender.data;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sender.context);
        // Defaults to true when the preference was never set; bit 4 of the flag can turn it on
        // further down.
        boolean updateNotify = prefs.getBoolean("noticeNotify", true);
        JsonMap params = null;
        if(data.extra instanceof JsonMap) {
            params = (JsonMap)data.extra;
        } else if(data.extra instanceof JSONObject) {
            params = new JsonMap((JSONObject)data.extra);
        } else if(data.extra instanceof String) {
            try {
                JSONObject entry = new JSONObject((String)data.extra);
                params = new JsonMap(entry);
            } catch (JSONException e) {
                // unparsable extra: treated as no message
            }
        }

        // Without parsable params, the result is just the preference value.
        if(params == null) {
            return updateNotify;
        } else {
            int msgId = params.getInt("id", 0);
            long msgTime = params.getLong("timestamp", 0L);
            // The last message time is recorded before the duplicate check, so a repeated message
            // still updates it.
            if(data.updateLastMsgTime) {
                AppPrefs.getInstance().setLastSystemMessageTime(sender.context, msgTime);
            }

            SystemMessageManager msgMgr = new SystemMessageManager();
            SystemMessage curMessage = msgMgr.findById(msgId);
            // A message id already in the store is a duplicate, and the method returns false.
            if(curMessage != null) {
                return false;
            } else {
                int linkType = params.getInt("ctrl_type", 0);
                int newMsgState = params.getInt("uid", 0);
                // The default flag 8 has none of bits 1, 2 and 4 set, so such a message is only
                // saved.
                int msgdestType = params.getInt("flag", 8);
                String title = params.getString("title", (String)null);
                String contents = params.getString("contents", (String)null);
                String linkText = params.getString("ctrl_text", "");
                String linkParam = params.getString("ctrl_param", "");
                String pictureUrl = params.getString("picture_url", "");
                // The timestamp is in seconds and Date takes milliseconds, hence the factor of
                // 1000.
                SystemMessage newMessage = new SystemMessage(msgId, title, contents, new Date(1000L * msgTime), linkText, Integer.valueOf(linkType), linkParam, Boolean.valueOf(false), Integer.valueOf(newMsgState), pictureUrl);
                // Flag 5 sets bits 4 and 1, so the notification stays until dismissed and is shown
                // even when the preference is off.
                if((msgdestType & 4) == 4) {
                    data.autoCancel = false;
                    updateNotify = true;
                }

                if((msgdestType & 2) == 2) {
                    // The message is posted before its fields are checked, so subscribers receive
                    // it even if it is not saved afterwards.
                    EventBus.getDefault().postSticky(new ItemHolder(newMessage));
                }

                // A message missing its id, title or contents returns false, even if it was
                // already posted on EventBus.
                if(msgId != 0 && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(contents)) {
                    new SystemMessageManager().save(newMessage);
                    BadgeCounter.getInstance().refreshSystemMessages();
                    // A notificationId of -1 on the data blocks the notification. Any other id is
                    // shifted by 1000000, so 5 becomes 1000005.
                    if((msgdestType & 1) == 1 && updateNotify && data.notificationId != -1) {
                        data.notificationId = data.notificationId + 1000000;
                        data.description = "notice";
                        if(TextUtils.isEmpty(data.title)) {
                            data.title = title;
                        }

                        if(TextUtils.isEmpty(data.text)) {
                            data.text = contents;
                        }

                        Intent intent = new Intent(sender.context, ActivitySystemMessage.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The tap intent is keyed by the message id, not by the shifted
                        // notification id.
                        sender.withIntent(msgId, intent);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            sender.createChannel(sender.context.getString(2131690529), sender.context.getString(2131690530), NotificationManager.IMPORTANCE_DEFAULT);
                        }

                        return updateNotify;
                    } else {
                        return updateNotify;
                    }
                } else {
                    return false;
                }
            }
        }
    }
}
