// Stand-in for the Umeng feedback SDK (com.umeng.fb): no conversation is stored or sent, and no developer reply ever comes.
package com.umeng.fb.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// A conversation held in memory only: the user's replies are kept here, nothing is sent.
public class Conversation {
    private final String id = UUID.randomUUID().toString();
    private final List<Reply> replyList = new ArrayList<Reply>();

    public Conversation(Context context) {
    }

    public String getId() {
        return id;
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    public void addUserReply(String content) {
        replyList.add(new Reply(content));
    }

    // there is no feedback server: nothing is sent and no developer reply comes back
    public void sync(SyncListener listener) {
    }

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> devReplyList);

        void onSendUserReply(List<Reply> replyList);
    }
}
