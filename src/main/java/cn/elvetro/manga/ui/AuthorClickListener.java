/*
 * Opens the author page from a detail screen: a click starts ActivityAuthor with the trimmed
 * author name under the "author" extra, launched from the detail info's listener, which is cast to
 * ActivityDetailWeb.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.view.View;

class AuthorClickListener implements View.OnClickListener {

    final String author;
    final ViewDetailInfo info;

    AuthorClickListener(ViewDetailInfo info,String author){
        this.info = info;
        this.author = author;
    }

    public void onClick(View v) {
        // With no listener set, the click does nothing.
        if (this.info.listener != null) {
            ViewDetailInfo.DetailCallback callback = this.info.listener;
            String authorName = this.author;
            ActivityDetailWeb activity = (ActivityDetailWeb) callback;
            Intent i = new Intent(activity, ActivityAuthor.class);
            i.putExtra("author", authorName.trim());
            activity.startActivity(i);
        }
    }
}
