package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the feedback conversation screen from the main activity. It passes the type and
 * conversation id captured at construction as the extras flag_feedback_type and
 * flag_conversation_id.
 */
class FeedbackOpenListener implements DialogInterface.OnClickListener {
    final HDActivityMain main;
    final int feedbackType;
    final String conversationId;

    FeedbackOpenListener(HDActivityMain main, int type, String id) {
        this.main = main;
        this.feedbackType = type;
        this.conversationId = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog itself is not closed by this handler.
        Intent intent = new Intent(this.main, HDActivityFeedbackConversation.class);
        intent.putExtra("flag_feedback_type", this.feedbackType);
        intent.putExtra("flag_conversation_id", this.conversationId);
        this.main.startActivity(intent);
    }
}
