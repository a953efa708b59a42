/*
 * Shows the logged-in user's comments and a replies list as two stacked lists, with a two-tab bar
 * choosing which one is visible. Without a valid login, onCreateView returns no view. Otherwise
 * both lists get the user's sort order as uid, plus a state listener that toggles the shared empty
 * view and records when that list has loaded. onTabChanged resets a list only until it has loaded
 * once, so switching back keeps its content. Item taps reach the CommentCenterHost, which opens
 * the manga detail or the reply thread. A "reply_type" argument of 2 opens the fragment on the
 * replies tab.
 */
package cn.elvetro.manga.ui.hd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.elvetro.common.widget.ViewPagerTabbar;
import cn.elvetro.common.widget.ViewSwitchPagerTabbar;
import cn.elvetro.manga.logic.CommentItem;
import cn.elvetro.manga.logic.UserManager;

public class FragmentUserCommentCenter extends BukaHDBaseFragment implements View.OnClickListener,
        ViewPagerTabbar.OnTabChangeListener {

    public interface CommentCenterHost {
        void openMangaDetail(int mangaId);

        void showSubCommentList(int cid, int userId);
    }

    /**
     * Set through setHost and may stay null. In that case comment taps are ignored.
     */
    CommentCenterHost host;

    // 布局变量
    private HDViewUserCommentList userCommentList; // 评论列表

    private HDViewCommentRepliesList repliesList; // 回复列表

    /**
     * Shared by both lists. Whichever list last reports empty decides its message, and either list
     * starting a load hides it.
     */
    private TextView emptyView;

    /**
     * On the comments list, selecting an item opens the manga detail by mangaId. Reading an item
     * opens the sub-comment list for its disId and author.
     */
    class CommentItemListener implements HDViewUserCommentList.Callback {
        @Override
        public void onItemSelected(CommentItem item) {
            // 打开漫画详情
            if (host != null) {
                host.openMangaDetail(item.mangaId);
            }
        }

        @Override
        public void onItemRead(CommentItem item) {
            if (host != null) {
                host.showSubCommentList(item.disId, item.userId);
            }
        }
    }

    /**
     * Lets the replies list reach this fragment and its host.
     */
    interface RepliesCallback extends HDViewCommentRepliesList.Callback {
        FragmentUserCommentCenter getFragment();
    }

    /**
     * Only hands the enclosing fragment to the replies list, which reaches the host through it.
     */
    class RepliesListener implements RepliesCallback {
        @Override
        public FragmentUserCommentCenter getFragment() {
            return FragmentUserCommentCenter.this;
        }
    }

    /**
     * onLoadComplete sets commentLoaded, which stops onTabChanged from resetting the comments list
     * again.
     */
    class CommentListStateListener implements HDViewNetListBase.ListListener {

        @Override
        public void onEmpty() {
            emptyView.setText(R.string.message_empty_userCommentList);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadStart() {
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadComplete() {
            commentLoaded = true;
        }

    }

    /**
     * Replies counterpart of the comment listener. It sets repliesLoaded and shows the
     * replies-specific empty message.
     */
    class ReplyListStateListener implements HDViewNetListBase.ListListener {

        @Override
        public void onEmpty() {
            emptyView.setText(R.string.message_empty_userCommentReplyList);
            emptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadStart() {
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadComplete() {
            repliesLoaded = true;
        }

    }

    private CommentItemListener userCommentItemListener = new CommentItemListener();

    private RepliesListener repliesItemListener = new RepliesListener();

    private CommentListStateListener commentStateListener = new CommentListStateListener();

    private ReplyListStateListener repliesStateListener = new ReplyListStateListener();

    // 选定回复类型
    private int replyType = 0;

    /**
     * Both flags are cleared in onCreateView, so a recreated view loads each list again the first
     * time its tab is shown.
     */
    private boolean commentLoaded = false;

    private boolean repliesLoaded = false;

    public void setHost(CommentCenterHost host) {
        this.host = host;
    }

    /**
     * The tab bar passes the previous tab first and the selected one second, so oldTabId holds the
     * tab now selected: tab 0 (also when selected again) shows the comments list, tab 1 the
     * replies list.
     */
    @Override
    public void onTabChanged(int tabId, int oldTabId) {
        // Tab events that arrive before onCreateView has found both lists, or after a login check
        // returned no view, are ignored.
        if (userCommentList == null || repliesList == null) {
            return;
        }

        switch (oldTabId) {
            case 0:
                // Inside case 0, oldTabId is 0, so this test passes for every tabId. For example,
                // (1, 0) and (0, 0) both show the comments list.
                if (tabId != oldTabId || tabId == 0 && oldTabId == 0) {
                    if (!commentLoaded) {
                        userCommentList.reset();
                    }
                    userCommentList.setVisibility(View.VISIBLE);
                    repliesList.setVisibility(View.GONE);
                }
                break;

            case 1:
                // Reselecting the replies tab, (1, 1), leaves the visible list unchanged.
                if (tabId != oldTabId) {
                    if (!repliesLoaded) {
                        repliesList.reset();
                    }
                    repliesList.setVisibility(View.VISIBLE);
                    userCommentList.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:

                if (!getActivity().getSupportFragmentManager().popBackStackImmediate()) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(FragmentUserCommentCenter.this).commit();
                }
                break;

            default:
                break;
        }
    }

    /**
     * replyType defaults to 0 when there are no arguments or no "reply_type" key. Only the value 2
     * selects the replies tab.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            replyType = args.getInt("reply_type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no view, both lists stay null, so onTabChanged and onDestroyView do nothing.
        if (!UserManager.getInstance().isLoginValid()) {
            return null;
        }
        UserManager um = UserManager.getInstance();
        // The user's sort order serves as the uid that both lists query by.
        int uid = um.getUser().getSortOrder();

        View view = inflater.inflate(R.layout.hd_fragment_usercomment_list, container, false);
        commentLoaded = false;
        repliesLoaded = false;

        view.findViewById(R.id.btnClose).setOnClickListener(this);
        emptyView = (TextView) view.findViewById(R.id.emptyView);

        userCommentList = (HDViewUserCommentList) view.findViewById(R.id.llComments);
        userCommentList.setUid(uid);
        userCommentList.setCallback(userCommentItemListener);
        userCommentList.setIViewNetListItemListener(commentStateListener);
        // Each list must have its uid, callback and state listener set before setupList and
        // before the tab selection below triggers a load.
        userCommentList.setupList(null);

        repliesList = (HDViewCommentRepliesList) view.findViewById(R.id.repliesList);
        repliesList.setUid(uid);
        repliesList.setCallback(repliesItemListener);
        repliesList.setIViewNetListItemListener(repliesStateListener);
        repliesList.setupList(null);

        ViewSwitchPagerTabbar mTabStrip = (ViewSwitchPagerTabbar)view.findViewById(R.id.tab_strip);
        // Two tabs are added in order, so index 0 is comments and index 1 is replies, matching the
        // cases in onTabChanged.
        mTabStrip.setNum(2);
        mTabStrip.addTab(getResources().getString(R.string.title_usecomment_comment));
        mTabStrip.addTab(getResources().getString(R.string.title_usecomment_reply));
        mTabStrip.setViewPagerTabBarListener(this);

        // 当前tab
        mTabStrip.selectTab((replyType == 2) ? 1 : 0, true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each list is released only if onCreateView created it.
        if (userCommentList != null) {
            userCommentList.release();
        }

        if (repliesList != null) {
            repliesList.release();
        }
    }

}
