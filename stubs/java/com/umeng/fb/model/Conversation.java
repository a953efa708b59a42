// Stand-in for the Umeng feedback SDK (com.umeng.fb): conversations are kept in memory, nothing is sent, and no developer reply ever comes.
package com.umeng.fb.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// A conversation held in memory only: the user's replies are kept here, nothing is sent.
public class Conversation {
    // the SDK's local store: each conversation the user wrote in, for FeedbackAgent
    public static final Map<String, Conversation> STORE = new LinkedHashMap<String, Conversation>();

    private final String id = UUID.randomUUID().toString();
    private final List<Reply> replyList = new ArrayList<Reply>();

    public Conversation(Context context) {
    }

    public String getId() {
        return id;
    }

    // a copy, as the SDK hands out: callers clear the list they were given
    public List<Reply> getReplyList() {
        return new ArrayList<Reply>(replyList);
    }

    public void addUserReply(String content) {
        replyList.add(new Reply(content));
        STORE.put(id, this);
    }

    // there is no feedback server: nothing is sent and no developer reply comes back
    public void sync(SyncListener listener) {
    }

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> devReplyList);

        void onSendUserReply(List<Reply> replyList);
    }
}
