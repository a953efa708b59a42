// Stand-in for the Weibo SDK (com.sina.weibo.sdk): Weibo is never installed here, so sign-in is cancelled and nothing is shared.
package com.sina.weibo.sdk.api.b;

// The request that shares a message: a, its transaction; b, the message.
public class e_2 {
    public String a;
    public com.sina.weibo.sdk.api.a b;
}
