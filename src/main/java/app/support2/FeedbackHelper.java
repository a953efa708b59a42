/*
 * Syncs user feedback conversations through FeedbackAgent and forwards developer replies to a
 * single ReplyListener. Each sync gets a ConversationSyncListener that keeps the conversation id
 * and, when replies arrive, looks the conversation up from the agent again before calling the
 * listener. syncAll syncs every stored conversation but runs at most once per ten minutes, and the
 * first call always syncs.
 */
package app.support2;

import android.content.Context;
import android.text.format.DateUtils;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class FeedbackHelper {
    private Context context;
    private ReplyListener listener;
    private long lastSyncTime;
    private FeedbackAgent agent;

    public interface ReplyListener {
        void onDevReply(Conversation conversation,
                               List<DevReply> devReplies);
    }

    /**
     * Looks the conversation up by id when the callback fires rather than holding the object, and
     * drops the callback if the listener, the conversation or the reply list is missing.
     */
    class ConversationSyncListener implements Conversation.SyncListener {
        private String conversationId;

        public ConversationSyncListener(String conversationId) {
            this.conversationId = conversationId;
        }

        @Override
        public void onReceiveDevReply(List<DevReply> devReplyList) {
            Conversation conv = agent
                    .getConversationById(conversationId);
            if (listener != null && conv != null && devReplyList != null) {
                listener.onDevReply(conv, devReplyList);
            }
        }

        @Override
        public void onSendUserReply(List<Reply> replies) {
        }
    }

    public FeedbackHelper(Context context) {
        this.context = context;
        agent = new FeedbackAgent(context);
        lastSyncTime = 0;
    }

    public void syncConversation(Conversation conversation) {
        if (conversation != null) {
            conversation.sync(new ConversationSyncListener(conversation.getId()));
        }
    }

    public Conversation getConversation(String conversationId){
        return agent.getConversationById(conversationId);
    }

    public void setListener(ReplyListener listener) {
        this.listener = listener;
    }

    public void syncAll() {
        boolean sync = false;

        do {
            // A lastSyncTime of 0 means never synced, so the first call always proceeds.
            if (lastSyncTime == 0) {
                lastSyncTime = System.currentTimeMillis();
                sync = true;
                break;
            }

            long currTime = System.currentTimeMillis();
            // With the first sync at minute 0, a call at minute 9 is skipped and one at minute 11
            // syncs and restarts the window; Math.abs also lets a clock moved back by over ten
            // minutes trigger a sync.
            if (Math.abs(currTime - lastSyncTime) > DateUtils.MINUTE_IN_MILLIS * 10) {
                lastSyncTime = currTime;
                sync = true;
            }
        } while (false);

        if (!sync) {
            return;
        }

        List<String> conversationIds = agent.getAllConversationIds();
        Conversation conv;
        for (String conversationId : conversationIds) {
            conv = agent.getConversationById(conversationId);
            if (conv != null) {
                conv.sync(new ConversationSyncListener(conversationId));
            }
        }
    }
}
