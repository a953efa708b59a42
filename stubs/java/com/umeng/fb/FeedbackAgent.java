// Stand-in for the Umeng feedback SDK (com.umeng.fb): no conversation is stored or sent, and no developer reply ever comes.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

import java.util.ArrayList;
import java.util.List;

// No conversation is ever stored.
public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    public List<String> getAllConversationIds() {
        return new ArrayList<String>();
    }

    public Conversation getConversationById(String id) {
        return null;
    }
}
