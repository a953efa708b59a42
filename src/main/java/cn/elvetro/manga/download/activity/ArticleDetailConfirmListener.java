/*
 * Dialog handler for a comment on the article detail screen. Only index 0, the first item of a
 * list dialog, passes the held comment to ActivityArticleDetail.deleteOrReportComment; every other
 * index does nothing.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;

import cn.elvetro.manga.logic.CommentItem;

class ArticleDetailConfirmListener implements DialogInterface.OnClickListener {
    final ActivityArticleDetail activity;
    final CommentItem info;

    ArticleDetailConfirmListener(ActivityArticleDetail activityArticleDetail, CommentItem commentItem) {
        this.activity = activityArticleDetail;
        this.info = commentItem;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == 0) {
            ActivityArticleDetail.deleteOrReportComment(this.activity, this.info);
        }
    }
}
