/*
 * Opens the local reader for the manga shown on the detail screen. mangaName holds either a
 * content URI or a file path, and the chosen start method matches that kind.
 */
package cn.elvetro.manga.download.activity;

import android.net.Uri;
import android.view.View;

import app.support2.DocumentUtils;
import cn.elvetro.manga.ui.ActivityLocalReader;

class LocalMangaOpenListener implements View.OnClickListener {
    final ActivityLocalMangaDetail activity;

    LocalMangaOpenListener(ActivityLocalMangaDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (DocumentUtils.isContentUri(this.activity.mangaInfo.mangaName)) {
            // Content URIs are parsed and passed to the URI-based reader. Any other value is
            // treated as a file path.
            ActivityLocalReader.startFromUri(this.activity, Uri.parse(this.activity.mangaInfo.mangaName), this.activity.mangaInfo.chapterName);
        } else {
            ActivityLocalReader.startFromFile(this.activity, this.activity.mangaInfo.mangaName, this.activity.mangaInfo.chapterName);
        }
    }
}
