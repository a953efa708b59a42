// Stand-in for Alibaba's orange config and alivfs cache SDKs (com.taobao): no config is pushed, nothing is cached.
package com.taobao.alivfssdk.cache;

public interface IAVFSCache {
    interface OnObjectSetCallback {
        void onSetItemSuccess(String key, Object value);

        void onSetItemFailed(String key, Object value, int errorCode);
    }
}
