/*
 * Message centre with two tabs, the user's own comments and replies to the user, each hosted as an
 * activity. The "key_message" extra chooses the opening tab, both at creation and when a new
 * Intent reaches this instance. Value 1 selects the comments tab and 2 the replies tab; any other
 * value leaves the current tab as it is.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.elvetro.manga.download.activity.ActivityReplyForMe;

public class ActivityUserMessage extends ActivitySubTab {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sub_tab_translucent;
    }

    @Override
    protected int getContentId() {
        return R.id.vp_content_sub_tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent commentsIntent = new Intent(this, ActivityUserComments.class);
        Intent repliesIntent = new Intent(this, ActivityReplyForMe.class);

        addTab(getString(R.string.user_comments), commentsIntent);
        addTab(getString(R.string.comment_replies_to_user), repliesIntent);

        View returnView = findViewById(R.id.bt_return);
        returnView.setOnClickListener(new UserMessageBackListener(this));

        int target = getIntent().getIntExtra("key_message", 0);
        if (target == 1) {
            setCurrentTab(0);
        } else if (target == 2) {
            setCurrentTab(1);
        }
    }

    /**
     * Repeats the tab choice for an Intent delivered to an instance that already exists, since
     * onCreate does not run again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int target = intent.getIntExtra("key_message", 0);
        if (target == 1) {
            setCurrentTab(0);
        } else if (target == 2) {
            setCurrentTab(1);
        }
    }
}
