package cn.elvetro.manga.md.message;

import android.content.Context;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Unread counts of the user's message inbox, kept in the default preferences. Every change is
 * posted on the EventBus as this object, so badges can redraw.
 */
public class UnreadMessages {
    private static final UnreadMessages instance = new UnreadMessages();

    private int topicCount;
    private int threadCount;
    private int commentCount;

    public static UnreadMessages getInstance() {
        return instance;
    }

    /**
     * Unread replies to the user's topics and threads together.
     */
    public synchronized int getMessageCount() {
        return topicCount + threadCount;
    }

    public synchronized int getCommentCount() {
        return commentCount;
    }

    public synchronized void setTopicCount(Context context, int count) {
        topicCount = count;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("unread_topic_count", count).apply();
        EventBus.getDefault().post(this);
    }

    public synchronized void setThreadCount(Context context, int count) {
        threadCount = count;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("unread_thread_count", count).apply();
        EventBus.getDefault().post(this);
    }
}
