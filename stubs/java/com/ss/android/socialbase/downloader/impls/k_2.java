// Stand-in for the ByteDance downloader SDK (com.ss.android.socialbase.downloader, names as the app uses them): a plain local download record and id allocator.
package com.ss.android.socialbase.downloader.impls;

// Gives a download its id: a(url, savePath), the same for the same url and directory.
public class k_2 {
    public int a(String url, String savePath) {
        return (url + savePath).hashCode();
    }
}
