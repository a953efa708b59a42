// Stand-in for the Weibo SDK (com.sina.weibo.sdk): Weibo is never installed here, so sign-in is cancelled and nothing is shared.
package com.sina.weibo.sdk.api;

// g: the image bytes
public class ImageObject extends WeiboObject {
    public byte[] g;
}
