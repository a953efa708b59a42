/*
 * Refreshes the comic library's files using the stored string. The activity passed in is not kept.
 */
package cn.elvetro.manga.download.activity;

import app.cache.ComicLibrary;

class SendStringRunnable implements Runnable {
    final String message;

    SendStringRunnable(ActivityMain activityMain, String message) {
        this.message = message;
    }

    @Override
    public void run() {
        ComicLibrary.getInstance().refreshFiles(this.message);
    }
}
