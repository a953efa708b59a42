/*
 * Shows the current user's comments in a network list. onCreate prepares the list, passes the
 * user's uid when someone is logged in, attaches a CommentListListener and calls reset. Stats
 * tracking is registered in onCreate and released in onDestroy.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.StatsTracker;

public class ActivityUserComments extends BukaBaseActivity {
    private ViewCommentList commentList;

    TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_comments);

        titleView = (TextView)findViewById(R.id.tv_notice);
        commentList = (ViewCommentList)findViewById(R.id.comment_list);
        commentList.initListView(null);
        // When no one is logged in, no uid is passed to the list before reset.
        if (AccountManager.getInstance().isLoggedIn()) {
            commentList.setUid(AccountManager.getInstance().getUser().getUid());
        }
        commentList.setIViewUserCommentList(new CommentListListener(this));
        commentList.reset();

        StatsTracker.getInstance().register((Context) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        StatsTracker.getInstance().unregister();
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatsTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        StatsTracker.onResume(this);
    }
}
