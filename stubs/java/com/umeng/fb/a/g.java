// Stand-in for the Umeng feedback SDK (com.umeng.fb): no conversation is stored or sent, and no developer reply ever comes.
package com.umeng.fb.a;

// A reply (names as the app uses them): b(), its text; c(), its time in milliseconds.
public class g {
    private final String content;
    private final long time;

    public g(String content) {
        this.content = content;
        this.time = System.currentTimeMillis();
    }

    public String b() {
        return content;
    }

    public long c() {
        return time;
    }
}
