/*
 * Opens ActivityUserLogin from the article detail screen whichever dialog button was pressed,
 * since the index is ignored. The detail activity is not finished, so it stays beneath the login
 * screen.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ArticleDetailLoginListener implements DialogInterface.OnClickListener {
    final ActivityArticleDetail activity;

    ArticleDetailLoginListener(ActivityArticleDetail activityArticleDetail) {
        this.activity = activityArticleDetail;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startActivity(new Intent(this.activity, ActivityUserLogin.class));
    }
}
