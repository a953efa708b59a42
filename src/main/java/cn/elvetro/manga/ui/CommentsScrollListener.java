package cn.elvetro.manga.ui;

/**
 * Shadow callback of the comments list; the comments screen has no shadow to show.
 */
class CommentsScrollListener implements ViewNetListBase.DisplayShadowListener {

    CommentsScrollListener(ActivityComments activity) {
    }

    @Override
    public void onShadowChanged(boolean visible, int topY) {
    }
}
