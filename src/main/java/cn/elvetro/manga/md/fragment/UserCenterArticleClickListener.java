package cn.elvetro.manga.md.fragment;

import android.content.DialogInterface;

/**
 * Dialog click handler that, on any button, starts a DeleteArticleTask for the captured article id
 * as an inner-class instance of the given fragment.
 */
class UserCenterArticleClickListener implements DialogInterface.OnClickListener {
    final FragmentUserCenterArticle article;
    final int articleId;

    UserCenterArticleClickListener(FragmentUserCenterArticle article, int articleId) {
        this.article = article;
        this.articleId = articleId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        article.new DeleteArticleTask(articleId).execute();
    }
}
