// Stand-in for ReLinker (com.getkeepsafe.relinker, an AAR): loads the native library through
// System.loadLibrary.
package com.getkeepsafe.relinker;

import android.content.Context;

public final class ReLinker {
    private ReLinker() {
    }

    public static void loadLibrary(Context context, String library) {
        System.loadLibrary(library);
    }
}
