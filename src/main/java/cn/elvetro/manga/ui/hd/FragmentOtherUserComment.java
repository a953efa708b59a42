/*
 * Lists the comments posted by one user, given by the "uid" argument and an optional "username"
 * argument, both read in onCreate. For a positive uid, onCreateView sets up an
 * HDViewUserCommentList for that uid, titles the back button with the username and starts the list
 * from scratch. Two inner listeners connect the list to the fragment. One forwards item selection
 * and reading to an optional OnCommentActionListener. The other hides the empty view when loading
 * starts and shows it when the list reports no items. The back button pops the back stack or,
 * failing that, removes the fragment, and the list is released when the view goes.
 */
package cn.elvetro.manga.ui.hd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.ui.R;

public class FragmentOtherUserComment extends BukaHDBaseFragment implements View.OnClickListener {
    private int uid;
    private String username = "";
    private HDViewUserCommentList commentList;
    private TextView emptyView;

    /**
     * Implemented by the host; each method receives ids taken from the tapped CommentItem.
     */
    public interface OnCommentActionListener {
        public void onCommentLiked(int mangaId);

        public void onCommentReply(int disId, int userId);
    }

    private OnCommentActionListener actionListener;

    class CommentListener implements HDViewUserCommentList.Callback {

        /**
         * Selecting an item passes only its mangaId to onCommentLiked.
         */
        @Override
        public void onItemSelected(CommentItem item) {
            if (actionListener != null) {
                actionListener.onCommentLiked(item.mangaId);
            }
        }

        @Override
        public void onItemRead(CommentItem item) {
            if (actionListener != null) {
                actionListener.onCommentReply(item.disId, item.userId);
            }
        }

    }

    private CommentListener commentListener = new CommentListener();

    class ListStateListener implements HDViewNetListBase.ListListener {

        @Override
        public void onLoadStart() {
            // Hidden at each load start so an earlier empty state does not stay over new results.
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadComplete() {

        }

        @Override
        public void onEmpty() {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    private ListStateListener listStateListener = new ListStateListener();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                if (!getActivity().getSupportFragmentManager().popBackStackImmediate()) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this)
                            .commit();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            uid = extras.getInt("uid");
            if (extras.containsKey("username")) {
                username = extras.getString("username");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // uid comes from onCreate; a missing argument leaves it at 0, so no view is made.
        if (uid <= 0) {
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_user_comment, container, false);

        Button backBt = (Button) v.findViewById(R.id.button_back);
        backBt.setOnClickListener(this);
        backBt.setText(username);

        emptyView = (TextView) v.findViewById(R.id.empty_layout);

        commentList = (HDViewUserCommentList) v.findViewById(R.id.comment_layout);
        commentList.setUid(uid);
        commentList.setCallback(commentListener);
        commentList.setIViewNetListItemListener(listStateListener);
        // The list is set up before reset, so it starts from nothing for this uid.
        commentList.setupList(null);
        commentList.reset();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // commentList stays null when no view was created for a non-positive uid, hence the check.
        if (commentList != null) {
            commentList.release();
            commentList = null;
        }
    }

    public void setOnCommentActionListener(OnCommentActionListener listener) {
        actionListener = listener;
    }
}
