/*
 * Shows the replies under one parent comment in an HDViewMangaSubCommentList and sends writing
 * actions to a SubCommentListener. setParentCid2 and setUserId must be called before onCreateView,
 * which hands both values to the list and loads it. The add button and each reply item ask the
 * listener to open the post screen, passing this fragment as the post callback. When a post
 * succeeds, onCommentPosted reloads the list. Reply-count updates from the list are passed on to
 * the listener through onCountChanged.
 */
package cn.elvetro.manga.ui.hd;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.UserManager;

public class FragmentSubCommentList extends BukaHDBaseFragment
        implements View.OnClickListener,
        HDViewMangaSubCommentList.SubCommentCallback,
        FragmentPostComment.CommentPostCallback {
    /**
     * Parent comment id. It is passed to the list as its parent cid and is the subject id of every
     * post screen opened from here.
     */
    private int cid;
    /**
     * Author of the parent comment. It is compared with the logged-in user's sort order to decide
     * the list's reset flag.
     */
    private int userId;
    /**
     * Last orientation seen by onConfigurationChanged. It starts at 0, so the first configuration
     * change always records a value.
     */
    private int orientation;

    private HDViewMangaSubCommentList commentList;
    private SubCommentListener listener;

    public interface SubCommentListener {
        void openPostComment(int subjectId, int parentId, int replyId, FragmentPostComment.CommentPostCallback callback);

        void onCountChanged(int count);
    }

    public void setListener(SubCommentListener listener) {
        this.listener = listener;
    }

    public void setParentCid2(int cid) {
        this.cid = cid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddComment:
                if (listener != null && commentList != null) {
                    // The commentList null test repeats the outer guard; checkAccess decides
                    // whether the post screen opens at all.
                    boolean showComment = (commentList != null) && commentList.checkAccess();
                    if (showComment) {
                        // 写评论
                        listener.openPostComment(cid, 0, 0, this);
                    }
                }
                break;

            case R.id.btnPostClose:
                // Pops the back stack when this fragment was added through it. Otherwise the
                // fragment is removed directly.
                if (!getActivity().getSupportFragmentManager().popBackStackImmediate()) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(FragmentSubCommentList.this).commit();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onReplyItemClicked(CommentItem commentItem) {
        if (listener != null) {
            int disId = commentItem.disId;
            // Example with cid 12: a reply with disId 12 and mangaId 5 opens openPostComment(12,
            // 0, 0), a new comment. A reply with disId 30 opens openPostComment(12, 30, its
            // userId).
            if ((disId == cid) && (commentItem.mangaId > 0)) {
                // 没有父评论,是参与分集的评论,相当于写一个评论
                listener.openPostComment(cid, 0, 0, this);
            } else {
                // 有父评论,参与主评论的回复
                listener.openPostComment(cid, disId, commentItem.userId, this);
            }
        }
    }

    @Override
    public void onReplyCountUpdated(int replyCount) {
        if (listener != null) {
            listener.onCountChanged(replyCount);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation) {
            commentList.getClass();
            orientation = newConfig.orientation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hd_fragment_manga_subcomment_list, container, false);

        view.findViewById(R.id.btnPostClose).setOnClickListener(this);
        view.findViewById(R.id.btnAddComment).setOnClickListener(this);

        // True only when a login is valid and the user's sort order equals userId. A logged-out
        // viewer therefore always gets false.
        boolean isOwn = UserManager.getInstance().isLoginValid() && (UserManager.getInstance().getUser().getSortOrder() == userId);
        commentList = (HDViewMangaSubCommentList) view.findViewById(R.id.subCommentList);
        commentList.setParentCid(cid);
        commentList.setReset(isOwn);
        commentList.setupList(null);
        commentList.setCallback(this);
        // The list needs its parent cid, reset flag, setup and callback before reset starts
        // loading.
        commentList.reset();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (commentList != null) {
            commentList.release();
            commentList = null;
        }
    }

    @Override
    public void onCommentPosted(int subjectId, int replyType, int parentId, int replyId, String content) {
        // Reloads the whole list so the new post appears. The post details passed in are not used.
        commentList.reset();
    }

    @Override
    public void onCommentPostFailed(int subjectId, int replyType, int parentId, int replyId, String content) {
    }

}
