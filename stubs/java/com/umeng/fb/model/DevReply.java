// Stand-in for the Umeng feedback SDK (com.umeng.fb): no conversation is stored or sent, and no developer reply ever comes.
package com.umeng.fb.model;

public class DevReply extends Reply {
    public DevReply(String content) {
        super(content);
    }
}
