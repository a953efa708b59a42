/*
 * Hosts the signed-in user's center in a dialog-sized window whose screens are fragments stacked
 * in one container. On creation it leaves at once if there is no valid login, sizes the window,
 * then loads the user's profile on a pool thread behind a loading box. A good load saves the
 * profile and adds the user center fragment; a failed load shows an error, and retrying loads
 * again. Inner listener classes route fragment callbacks into static helpers that push more
 * fragments onto the back stack or start other activities.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.support2.FileUtil;
import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.ServerResponse;
import cn.elvetro.manga.logic.UserManager;

public class HDActivityUserCenter extends BukaHDBaseFragmentActivity
        implements FragmentUserCenter.UserCenterListener, HDViewLoadingBox.LoadingBoxListener {
    /**
     * Pixel sizes set in onCreate, plus the orientation last used for sizing, which
     * onConfigurationChanged compares against.
     */
    private int titleBarHeight, orientation;
    /**
     * Comment list type taken from the "message" extra; 0 means no list is opened after loading.
     */
    private int messageType;
    private int dialogWidth, dialogMaxHeight;
    private HDViewLoadingBox loadingBox;
    /**
     * Each listener is created once and handed to every fragment instance, so those fragments call
     * back into this activity.
     */
    private SubCommentListener subCommentListener = new SubCommentListener();
    private OtherCommentListener otherCommentListener = new OtherCommentListener();
    private OtherUserCenterListener otherUserCenterListener = new OtherUserCenterListener();
    private CommentCenterListener commentCenterListener = new CommentCenterListener();

    /**
     * Kept so onBackPressed can ask them to confirm discarding. They stay set after their
     * fragments are popped, which is why isAdded is checked.
     */
    private FragmentPostComment postCommentFragment;
    private FragmentEditUserInfo editUserInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493084);

        // The early return stops the rest of setup, including the profile load, for a signed-out
        // user.
        if (!UserManager.getInstance().isLoginValid()) {
            finish();
            return;
        }

        // Converted from dp to px; at density 2.0 the width is 816 px, the height cap 1224 px and
        // the title bar 96 px.
        dialogWidth = ScreenUtil.dpToPx(408.0F, this);
        dialogMaxHeight = ScreenUtil.dpToPx(612.0F, this);
        titleBarHeight = ScreenUtil.dpToPx(48.0F, this);

        orientation = getResources().getConfiguration().orientation;
        resizeWindow();

        messageType = getIntent().getIntExtra("message", 0);

        loadingBox = (HDViewLoadingBox) findViewById(2131297099);
        loadingBox.setViewLoadingBoxListener(this);

        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling a pending load keeps its onPostExecute from running after the activity is
        // destroyed.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void resizeWindow() {
        // Read from the framework's resources because the status bar height is a system dimension.
        int id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = Resources.getSystem().getDimensionPixelSize(id);
        final int displayHeight = ScreenUtil.getDisplayHeight(this);
        // The height fills the display below the status bar and title bar, capped at the maximum.
        // A 1200 px display with a 50 px status bar and a 96 px title bar gives 1054, which is
        // under a 1224 px cap, so 1054 is used.
        int height = (displayHeight - statusBarHeight - titleBarHeight);
        if (height > dialogMaxHeight)
            height = dialogMaxHeight;

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = dialogWidth;
        wl.height = height;
        getWindow().setAttributes(wl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change triggers a resize; the width is fixed, and the available
        // height depends on the display height.
        if (orientation != newConfig.orientation) {
            resizeWindow();
            orientation = newConfig.orientation;
        }
    }

    private LoadUserTask loadTask;

    static void showPostComment(HDActivityUserCenter activity, int bangumiId, int bangumiCid,
            int parentCid, int userId, String commentHint, FragmentPostComment.CommentPostCallback listener) {
        // Stored on the activity so a back press can reach this fragment.
        activity.postCommentFragment = new FragmentPostComment();
        activity.postCommentFragment.setPostParams(bangumiId, bangumiCid, parentCid, userId,
                commentHint, listener);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Each screen is added over the container, not swapped in, and put on the back stack, so a
        // back press removes only the newest one.
        fragmentManager.beginTransaction()
                .add(2131296579, activity.postCommentFragment,
                        "cn.elvetro.manga.ui.hd.FragmentPostComment")
                .addToBackStack(null).commit();
    }

    static void showOtherUserCenter(HDActivityUserCenter activity, int userId) {
        FragmentOtherUserCenter fragment = new FragmentOtherUserCenter();
        Bundle args = new Bundle();
        args.putInt("uid", userId);
        fragment.setArguments(args);
        fragment.setOnUserActionListener(activity.otherUserCenterListener);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().add(2131296579, fragment).addToBackStack(null)
                .commit();
    }

    static void showSubCommentList(HDActivityUserCenter activity, int bangumiCid,
            int parentCid) {
        FragmentSubCommentList fragment = new FragmentSubCommentList();
        fragment.setListener(activity.subCommentListener);
        fragment.setUserId(parentCid);
        fragment.setParentCid2(bangumiCid);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().add(2131296579, fragment).addToBackStack(null)
                .commit();
    }

    static void openMangaDetail(HDActivityUserCenter activity, int mid) {
        // Ids strictly between 1000000 and 2000000 show a toast instead of opening details:
        // 1500000 shows the toast, while 1000000 and 2000000 open the detail screen.
        if (mid > 1000000 && mid < 2000000) {
            Toast.makeText(activity, 2131690209, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity, HDActivityMangaDetail.class);
            intent.putExtra("mid", mid);
            // Every launch carries page index 1 and the fixed referrer constant.
            intent.putExtra("page", 1);
            intent.putExtra("refer", ReaderConstants.REFER);
            activity.startActivity(intent);
        }
    }

    private void loadUserInfo() {
        // Any load still running is cancelled, so only the newest task's result reaches the
        // screen.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);

        loadTask = new LoadUserTask();
        loadTask.executeOnThreadPool(new Void[0]);
    }

    class LoadUserTask extends ThreadPoolTask {
        @Override
        protected Object doInBackground(Object... params) {
            MangaApi request = new MangaApi();
            // The stored user's title is the key sent with the profile request.
            ComicInfo info = UserManager.getInstance().getUser();
            return request.getUserInfoByKey(info.getTitle());
        }

        @Override
        protected void onPostExecute(Object result) {
            ServerResponse response = (ServerResponse) result;
            super.onPostExecute(response);

            if (loadingBox != null)
                loadingBox.hide();

            // The response is used only if it succeeded (retCode 0) and its userId equals the
            // stored user's sort order; otherwise the else branch shows the error.
            if (response != null && response.retCode == 0
                    && response.userId == UserManager.getInstance().getUser().getSortOrder()) {

                // Server fields are copied onto the stored user object and saved before listeners
                // are notified.
                ComicInfo info = UserManager.getInstance().getUser();
                info.setAuthorName(response.name);
                info.setNote(response.intro);
                info.setStatus(response.gender);
                info.setShareUrl(response.birthday);
                info.setBannerUrl(response.area);
                // This second setNote sets the same note again.
                info.setNote(response.intro);
                info.setLevel(response.mask);
                UserManager.getInstance().saveUserInfo(HDActivityUserCenter.this);
                UserManager.getInstance().notifyLogout();

                FragmentManager fragmentManager = getSupportFragmentManager();
                // commitAllowingStateLoss lets the add go through even if the activity state was
                // saved while the request was running.
                fragmentManager.beginTransaction()
                        .add(2131296579, new FragmentUserCenter()).commitAllowingStateLoss();

                // A requested comment list is pushed on top of the user center only after the user
                // center has been added.
                if (messageType != 0)
                    showUserComments(messageType);

            } else {
                // A failed or mismatched response leaves the loading box showing an error; this
                // activity is its listener, and onRetry reloads.
                if (loadingBox != null)
                    loadingBox.showError(0);
            }

            // Called for every result, including null.
            FileUtil.showDialogFor(HDActivityUserCenter.this, response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Asks for the loading view with a 1000 ms delay.
            if (loadingBox != null)
                loadingBox.showLoadingDelayed(1000L);
        }
    }

    @Override
    public void onRetry(int id) {
        loadUserInfo();
    }

    /**
     * Adapter for the comment center fragment; its host calls go to this activity's static
     * helpers.
     */
    class CommentCenterListener implements FragmentUserCommentCenter.CommentCenterHost {
        @Override
        public void openMangaDetail(int mangaId) {
            HDActivityUserCenter.openMangaDetail(HDActivityUserCenter.this, mangaId);
        }

        @Override
        public void showSubCommentList(int cid, int userId) {
            HDActivityUserCenter.showSubCommentList(HDActivityUserCenter.this, cid, userId);
        }

        HDActivityUserCenter getOwner() {
            return HDActivityUserCenter.this;
        }
    };

    public void showUserComments(int messageType) {
        FragmentUserCommentCenter fragment = new FragmentUserCommentCenter();
        // The fragment reports manga taps and reply taps through commentCenterListener.
        fragment.setHost(commentCenterListener);
        Bundle args = new Bundle();
        args.putInt("reply_type", messageType);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitAllowingStateLoss is used because onPostExecute and onNewIntent also call this,
        // and they may run after the state is saved.
        fragmentManager.beginTransaction().add(2131296579, fragment).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // If confirmDiscard returns true, the back press is consumed and the fragment stays. The
        // post fragment is asked before the edit fragment; if neither consumes the press, the
        // default back handling pops the stack.
        if (postCommentFragment != null && postCommentFragment.isAdded()
                && postCommentFragment.confirmDiscard()) {
            return;

        } else if (editUserInfoFragment != null && editUserInfoFragment.isAdded()
                && editUserInfoFragment.confirmDiscard()) {
            return;
        }
        super.onBackPressed();
    }

    class SubCommentListener implements FragmentSubCommentList.SubCommentListener {

        @Override
        public void onCountChanged(int uid) {
            showOtherUserCenter(HDActivityUserCenter.this, uid);
        }

        @Override
        public void openPostComment(int bangumiId, int bangumiCid, int parentCid,
                FragmentPostComment.CommentPostCallback listener) {

            String commentHint = "";
            // A positive bangumiCid fills a format string for the hint; zero or less uses a fixed
            // string.
            if (bangumiCid > 0) {
                commentHint = getString(2131690228, bangumiCid);
            } else {
                commentHint = getString(2131690227);
            }

            showPostComment(HDActivityUserCenter.this, 0, bangumiId, bangumiCid, parentCid,
                    commentHint, listener);
        }
    }

    class OtherCommentListener implements FragmentOtherUserComment.OnCommentActionListener {
        @Override
        public void onCommentReply(int bangumiCid, int parentCid) {
            showSubCommentList(HDActivityUserCenter.this, bangumiCid, parentCid);
        }

        @Override
        public void onCommentLiked(int mid) {
            openMangaDetail(HDActivityUserCenter.this, mid);
        }
    }

    class OtherUserCenterListener implements FragmentOtherUserCenter.OnUserActionListener {
        @Override
        public void onFollowClick(int uid, String title) {
            FragmentOtherUserComment fragment = new FragmentOtherUserComment();
            Bundle arguments = new Bundle();
            arguments.putInt("uid", uid);
            arguments.putString("username", title);
            fragment.setArguments(arguments);
            fragment.setOnCommentActionListener(otherCommentListener);

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(2131296579, fragment).addToBackStack(null)
                    .commit();
        }

        @Override
        public void onFansClick(int uid, String username) {
            Intent intent = new Intent(HDActivityUserCenter.this, HDActivityUserFavoriteGrid.class);
            intent.putExtra("uid", uid);
            intent.putExtra("username", username);
            startActivity(intent);
        }
    }

    @Override
    public void onOpenProfile() {
        // Kept in editUserInfoFragment so back presses can ask it to confirm discarding.
        editUserInfoFragment = new FragmentEditUserInfo();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(2131296579, editUserInfoFragment,
                        "cn.elvetro.manga.ui.hd.FragmentEditUserInfo")
                .addToBackStack(null).commit();
    }

    @Override
    public void onOpenComments() {
        // Type 0 is passed as the reply type.
        showUserComments(0);
    }

    @Override
    public void onOpenMessages() {

    }

    @Override
    public void onOpenFavorites() {
        FragmentUserPrivacy fragment = new FragmentUserPrivacy();

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(2131296579, fragment).addToBackStack(null)
                .commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent carrying "message" opens the comment list directly, because onCreate does
        // not run again for a reused activity.
        if (intent.hasExtra("message")) {
            showUserComments(intent.getIntExtra("message", 0));
        }
    }
}
