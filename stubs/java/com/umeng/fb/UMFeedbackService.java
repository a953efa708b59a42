// Stand-in for the Umeng feedback SDK (com.umeng.fb): conversations are kept in memory, nothing is sent, and no developer reply ever comes.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
    // no developer reply ever comes, so there is nothing to notify
    public static void enableNewReplyNotification(Context context, NotificationType type) {
    }
}
