// Stand-in for the Umeng feedback SDK (com.umeng.fb): conversations are kept in memory, nothing is sent, and no developer reply ever comes.
package com.umeng.fb.model;

public class DevReply extends Reply {
    public DevReply(String content) {
        super(content);
    }
}
