package cn.elvetro.manga.md.model.shelf;

import android.content.Context;

import cn.elvetro.manga.ui.R;

/**
 * One message of a feedback conversation: side 1 is the user, side 2 the staff reply.
 * conversationType is the feedback kind the user chose, 1 to 6.
 */
public class FeedbackMessage {
    private static final String[] TITLES = {"系统问题", "功能建议", "网络问题", "电脑版问题", "硬件问题", "其他问题"};

    public String text = "";
    public int side;
    public int conversationType;

    /**
     * Title of the conversation of the given kind; unknown kinds get the plain feedback title.
     */
    public static String titleFor(Context context, int conversationType) {
        if (conversationType >= 1 && conversationType <= TITLES.length) {
            return TITLES[conversationType - 1];
        }
        return context.getString(R.string.feedback);
    }
}
