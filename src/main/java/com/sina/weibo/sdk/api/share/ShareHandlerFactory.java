/*
 * Builds share handlers; create always returns a new ShareHandlerImpl, passing its third argument
 * as false.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class ShareHandlerFactory
{
    public static ShareHandler create(Context context, String appKey)
    {
	return new ShareHandlerImpl(context, appKey, false);
    }
}
