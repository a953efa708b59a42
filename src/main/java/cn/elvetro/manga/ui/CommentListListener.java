package cn.elvetro.manga.ui;

/**
 * Follows the loading of a comment list: the comment button of the comic's comment page is
 * enabled once the list has loaded, and its tip shows when there are no comments.
 */
class CommentListListener implements ViewNetListBase.ListStateListener {
    final ActivityMangaComment mangaComment;

    CommentListListener(ActivityMangaComment mangaComment) {
        this.mangaComment = mangaComment;
    }

    // 用户自己的评论页只显示列表
    CommentListListener(ActivityUserComments userComments) {
        this.mangaComment = null;
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadSuccess() {
        if (mangaComment != null) {
            mangaComment.commentButton.setEnabled(true);
        }
    }

    @Override
    public void onEmpty() {
        if (mangaComment != null) {
            mangaComment.commentButton.setEnabled(true);
            mangaComment.findViewById(R.id.tipText).setAlpha(1);
        }
    }
}
