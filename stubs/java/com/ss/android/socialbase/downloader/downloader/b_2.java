// Stand-in for the ByteDance downloader SDK (com.ss.android.socialbase.downloader, names as the app uses them): a plain local download record and id allocator.
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.impls.k_2;

// S(): the downloader's id allocator.
public class b_2 {
    private static final k_2 IDS = new k_2();

    public static k_2 S() {
        return IDS;
    }
}
