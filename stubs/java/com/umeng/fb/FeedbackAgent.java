// Stand-in for the Umeng feedback SDK (com.umeng.fb): conversations are kept in memory, nothing is sent, and no developer reply ever comes.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

import java.util.ArrayList;
import java.util.List;

// Reads the conversations the user wrote in (Conversation.STORE).
public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    public List<String> getAllConversationIds() {
        return new ArrayList<String>(Conversation.STORE.keySet());
    }

    public Conversation getConversationById(String id) {
        return Conversation.STORE.get(id);
    }
}
