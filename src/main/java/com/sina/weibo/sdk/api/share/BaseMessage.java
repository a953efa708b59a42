/*
 * Abstract base that gives every share message a public, mutable title string.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseMessage {
    
	//分享的标题
    public String       title;
}
