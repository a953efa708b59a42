/*
 * Cancels the dialog first and then has the post comment fragment submit its comment.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;

class PostCommentCancelListener implements DialogInterface.OnClickListener
{

    PostCommentCancelListener(FragmentPostComment fragmentPostComment)
    {
        fragment = fragmentPostComment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        fragment.submitComment();
    }

    final FragmentPostComment fragment;
}
