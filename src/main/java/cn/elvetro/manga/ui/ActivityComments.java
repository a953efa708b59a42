/*
 * Lists one user's comments in a ViewCommentList. A user id from the intent selects another user,
 * and that user's name becomes the title. Without an id, the logged-in user's id is used, and a
 * visitor without a valid login is sent away at once. Finishing opens ActivityMain unless the
 * intent carries a "refer" extra.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.logic.UserManager;

public class ActivityComments extends BukaTranslucentActivity {
    private String userName = null;
    private ViewCommentList commentList;

    EmptyView emptyView;
    View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        int uid = 0;

        Intent route = getIntent();
        uid = route.getIntExtra("intent_key_userid", 0);
        // 0 means no user was passed, so the screen falls back to the signed-in user, and the
        // title keeps the layout's default text.
        if (uid == 0) {
            boolean isLoginValid = UserManager.getInstance().isLoginValid();
            if (!isLoginValid) {
                // This finish also runs the override below, so without "refer" the main screen is
                // started.
                finish();
                return;
            }

            uid = UserManager.getInstance().getUser().getUserId();
        } else {
            userName = route.getStringExtra("intent_key_name");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new CommentsCloseListener(this));

        TextView title = (TextView) findViewById(butterknife.R.id.title);
        if (userName != null && !userName.equals("")) {
            title.setText(userName);
        }

        emptyView = (EmptyView) findViewById(R.id.empty_view);
        loadingView = findViewById(R.id.loading_indicator);

        commentList = (ViewCommentList) findViewById(R.id.list_view);
        commentList.initListView(null);
        commentList.setUid(uid);

        commentList.setIViewUserCommentList(new CommentsListListener(this));

        commentList.setDisplayShadowListener(new CommentsScrollListener(this));

        commentList.reset();
    }

    @Override
    protected void onDestroy() {
        // commentList is still null when onCreate returned early, hence the check.
        if (null != commentList) {
            commentList.release();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        String refer = getIntent().getStringExtra("refer");
        // Without a refer extra, ActivityMain is started in a new task, with the activities above
        // it cleared, before this screen closes.
        if (null == refer) {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish so it applies the same refer check.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
