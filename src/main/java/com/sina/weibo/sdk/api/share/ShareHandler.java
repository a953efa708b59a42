/*
 * Contract for a share backend: two capability checks plus the share action, which takes the host
 * activity and the object to share.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface ShareHandler{

	/**
	 * 是否可以直接分享?
	 */
	boolean isAvailable();

	/**
	 * 返回当前的微博Api是否支持分享功能
	 */
	boolean isSupported();

	/**
	 * 执行分享方法
	 */
	boolean share(Activity activity, BaseMediaObject shareObject);
}
