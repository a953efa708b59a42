// Stand-in for the Weibo SDK (com.sina.weibo.sdk): Weibo is never installed here, so sign-in is cancelled and nothing is shared.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

// The share entry point for an app key: with no Weibo app it is neither available nor
// supported, and a share is not sent.
public class ShareHandlerImpl implements ShareHandler {
    public ShareHandlerImpl(Context context, String appKey, boolean registerApp) {
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean share(Activity activity, BaseMediaObject shareObject) {
        return false;
    }
}
