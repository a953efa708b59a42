/*
 * MMKV library loader that hands every requested native library name to ReLinker.loadLibrary
 * together with the context given at construction.
 */
package cn.elvetro.manga.ui;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;

public final class NativeLibLoader implements MMKV.LibLoader {

    public final Context context;

    @Override
    public final void loadLibrary(String libName) {
        BukaApp bukaApp = BukaApp.instance;
        ReLinker.loadLibrary(this.context, libName);
    }

    public NativeLibLoader(Context context) {
        this.context = context;
    }
}
