package cn.elvetro.manga.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.fb.model.Conversation;

/**
 * Opens the tapped feedback conversation. Rows are the conversations that have replies, in order.
 */
class ConversationItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityConversationList activity;

    ConversationItemClickListener(ActivityConversationList activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int row = -1;
        for (Object object : activity.conversations) {
            Conversation conversation = (Conversation) object;
            if (conversation.getReplyList().size() > 0 && ++row == position) {
                Intent intent = new Intent(activity, ActivityConversation.class);
                intent.putExtra("flag_feedback_type", activity.feedbackType);
                intent.putExtra("flag_conversation_id", conversation.getId());
                activity.startActivity(intent);
                return;
            }
        }
    }
}
