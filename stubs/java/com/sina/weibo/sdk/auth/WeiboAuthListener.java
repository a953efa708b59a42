// Stand-in for the Weibo SDK (com.sina.weibo.sdk): Weibo is never installed here, so sign-in is cancelled and nothing is shared.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException error);
}
