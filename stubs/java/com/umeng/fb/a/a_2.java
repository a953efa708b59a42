// Stand-in for the Umeng feedback SDK (com.umeng.fb): no conversation is stored or sent, and no developer reply ever comes.
package com.umeng.fb.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// A conversation held in memory only (names as the app uses them): a(), its replies;
// a(text), add the user's reply. Nothing is sent.
public class a_2 {
    private final List<g> replies = new ArrayList<g>();

    public a_2(Context context) {
    }

    public List<g> a() {
        return replies;
    }

    public void a(String content) {
        replies.add(new g(content));
    }
}
