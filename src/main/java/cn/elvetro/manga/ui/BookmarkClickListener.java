package cn.elvetro.manga.ui;

import android.content.DialogInterface;

/**
 * Confirms the bookmark delete dialog: removes the checked bookmarks.
 */
class BookmarkClickListener implements DialogInterface.OnClickListener {
    final ActivityBookmark activity;

    BookmarkClickListener(ActivityBookmark activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityBookmark.deleteSelected(activity);
    }
}
