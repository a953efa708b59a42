package cn.elvetro.manga.b;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import cn.elvetro.manga.R;

/**
 * Feedback types 101 to 104 (function, content, usage, other; any other type counts as 104): the
 * 【...】 tag put before each message, which FileUtil.getFeedbackType reads back, and the title.
 */
public class FeedbackUtils {
    private static int typeIndex(int feedbackType) {
        switch (feedbackType) {
            case 101:
                return 0;
            case 102:
                return 1;
            case 103:
                return 2;
            default:
                return 3;
        }
    }

    public static String getMessagePrefix(Context context, int feedbackType) {
        return context.getResources().getStringArray(R.array.feedback_types)[typeIndex(feedbackType)];
    }

    public static String getTitle(Context context, int feedbackType) {
        return context.getResources().getStringArray(R.array.umeng_feedback_type)[typeIndex(feedbackType)];
    }

    /**
     * Counts the developer's replies only.
     */
    public static int getReplyCount(Conversation conversation) {
        int count = 0;
        for (Reply reply : conversation.getReplyList()) {
            if (reply instanceof DevReply) {
                count++;
            }
        }
        return count;
    }
}
