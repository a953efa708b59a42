package com.sina.weibo.sdk.api.share;

/**
 * 取消动作的监听
 */
public interface CancelListener {
    /**
     * 回调方法
     */
    void onCancel();
}
