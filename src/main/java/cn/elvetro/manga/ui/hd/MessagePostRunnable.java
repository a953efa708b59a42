/*
 * When run, asks the comic library to refresh its files for the stored message string; the
 * activity argument is not kept.
 */
package cn.elvetro.manga.ui.hd;

import app.cache.ComicLibrary;

class MessagePostRunnable implements Runnable {
    MessagePostRunnable(HDActivityMain activityMain, String message) {
        this.message = message;
    }

    @Override
    public void run() {
        ComicLibrary.getInstance().refreshFiles(this.message);
    }

    final String message;
}
