// Stand-in for the Weibo SDK (com.sina.weibo.sdk): Weibo is never installed here, so sign-in is cancelled and nothing is shared.
package com.sina.weibo.sdk.api;

// The message to share: a, its text; b, its image.
public class a {
    public TextObject a;
    public ImageObject b;
}
