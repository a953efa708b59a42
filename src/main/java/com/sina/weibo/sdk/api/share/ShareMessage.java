/*
 * Share message that carries a Weibo object payload next to the title it inherits.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboObject;

public class ShareMessage extends BaseMediaObject
{
	/**
	 * 微博对象数据
	 */
	public WeiboObject            mediaObject;
}
