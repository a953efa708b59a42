/*
 * Write callback for the file cache; both outcomes are ignored.
 */
package net.dralafen;

import com.taobao.alivfssdk.cache.IAVFSCache;

final class CacheSetCallback implements IAVFSCache.OnObjectSetCallback {
    @Override
    public void onSetItemFailed(String s, Object o, int i) {

    }

    @Override
    public void onSetItemSuccess(String s, Object o) {

    }
}
