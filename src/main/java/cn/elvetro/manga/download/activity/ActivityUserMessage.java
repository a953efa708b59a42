/*
 * Shows the user's message hub, with seven count badges and six rows that open related message
 * screens. onCreate binds the badge views and row listeners, paints the badges from the
 * BadgeCounter singleton, then registers on the default EventBus. From then on each posted
 * BadgeCounter repaints the badges on the main thread, until onDestroy unregisters. Five of the
 * six rows first require a valid login and otherwise send the user to the login screen; the system
 * message row opens without that check.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.R;

import app.badge.BadgeCounter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityUserMessage extends BukaTranslucentActivity implements View.OnClickListener{
    /**
     * Badge views bound in onCreate. Which count each one shows is decided only in updateBadges,
     * and tertiaryBadge is never shown.
     */
    private TextView secondaryBadge;
    private TextView primaryBadge;
    private TextView tertiaryBadge;
    private TextView quaternaryBadge;
    private TextView quinaryBadge;
    private TextView senaryBadge;
    private TextView septenaryBadge; //系统消息

    /**
     * Returns true when the current login is valid. Otherwise it starts the login screen and
     * returns false, so the caller skips its navigation and the user has to tap the row again
     * after logging in.
     */
    private boolean checkLogin() {
        if (!UserManager.getInstance().isLoginValid()) {
            Intent intent = new Intent(this, ActivityUserLogin.class);
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each badge shows its number when the count is positive and is set to GONE when the count is
     * zero or negative, so it also takes no layout space. For example, a book count of 3 shows "3"
     * on quaternaryBadge, and 0 hides it.
     */
    private void updateBadges(BadgeCounter badgeCounter) {
        int ticketCount, couponCount, followedCount, likeCount, systemCount, replyCount;
        // The getters feed the badges as follows: getCouponCount to primaryBadge, getTicketCount
        // to secondaryBadge, getBookCount to quaternaryBadge, getPurchaseCount to quinaryBadge,
        // getPointCount to senaryBadge and getSystemMessageCount to septenaryBadge.
        ticketCount = badgeCounter.getCouponCount();
        couponCount = badgeCounter.getTicketCount();
        followedCount = badgeCounter.getBookCount();
        likeCount = badgeCounter.getPurchaseCount();
        replyCount = badgeCounter.getPointCount();
        systemCount = badgeCounter.getSystemMessageCount();

        if (ticketCount > 0) {
            // Only this badge formats its count through a string resource; the others show the
            // bare number.
            primaryBadge.setText(getString(R.string.user_coupon_count, ticketCount));
            primaryBadge.setVisibility(View.VISIBLE);
        } else {
            primaryBadge.setVisibility(View.GONE);
        }
        if (couponCount > 0) {
            secondaryBadge.setText(String.valueOf(couponCount));
            secondaryBadge.setVisibility(View.VISIBLE);
        } else {
            secondaryBadge.setVisibility(View.GONE);
        }
        // Hidden on every update, whatever the counts are.
        tertiaryBadge.setVisibility(View.GONE);
        if (followedCount > 0) {
            quaternaryBadge.setVisibility(View.VISIBLE);
            quaternaryBadge.setText(String.valueOf(followedCount));
        } else {
            quaternaryBadge.setVisibility(View.GONE);
        }


        if (likeCount > 0) {
            quinaryBadge.setVisibility(View.VISIBLE);
            quinaryBadge.setText(String.valueOf(likeCount));
        } else {
            quinaryBadge.setVisibility(View.GONE);
        }

        if (replyCount > 0) {
            senaryBadge.setVisibility(View.VISIBLE);
            senaryBadge.setText(String.valueOf(replyCount));
        } else {
            senaryBadge.setVisibility(View.GONE);
        }

        if (systemCount > 0) {
            septenaryBadge.setVisibility(View.VISIBLE);
            septenaryBadge.setText(String.valueOf(systemCount));
        } else {
            septenaryBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the given screen with a plain intent that carries no extras.
     */
    public void openActivityByClass(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPersonalPublish: //我的发布
                if (checkLogin()) {
                    openActivityByClass(ActivityMyTopic.class);
                }
                break;
            case R.id.my_comment: // 我的评论
                if (checkLogin()) {
                    openActivityByClass(ActivityMyReply.class);
                }
                break;
            case R.id.my_reply_for_me: // 回复我的
                if (checkLogin()) {
                    openActivityByClass(ActivityReplyForMe.class);
                }
                break;
            case R.id.tvOfficialReply: //官方留言
                if (checkLogin()) {
                    openActivityByClass(ActivityArticleMessage.class);
                }
                break;
            case R.id.tvAttentionUser: //关注的用户
                if (checkLogin()) {
                    // getUser is reached only after checkLogin has passed. The follower list
                    // receives the current user's id and the fixed argument 1.
                    ActivityFollowersList.start(this, UserManager.getInstance().getUser().getUserId(), 1);
                }
                break;
            case R.id.tvSystemMessage: //系统消息
                // Opens with no login check, unlike the other rows.
                openActivityByClass(ActivitySystemMessage.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new UserMessageBackListener(this));
        secondaryBadge = (TextView)findViewById(R.id.tvFollowedProjectBadge);
        primaryBadge = (TextView)findViewById(R.id.tvExcellentProjectBadge);
        tertiaryBadge = (TextView)findViewById(R.id.tvReplyBadge);
        quaternaryBadge = (TextView)findViewById(R.id.my_publish_badge);
        quinaryBadge = (TextView)findViewById(R.id.tvLikeBadge);
        senaryBadge = (TextView)findViewById(R.id.tvAttentionUserBadge);
        septenaryBadge = (TextView)findViewById(R.id.tvSystemBadge);

        findViewById(R.id.tvPersonalPublish).setOnClickListener(this);
        findViewById(R.id.my_comment).setOnClickListener(this);
        findViewById(R.id.my_reply_for_me).setOnClickListener(this);
        findViewById(R.id.tvOfficialReply).setOnClickListener(this);
        findViewById(R.id.tvAttentionUser).setOnClickListener(this);
        findViewById(R.id.tvSystemMessage).setOnClickListener(this);
        // Paints the badges from the current singleton state first, so the screen is filled before
        // any event arrives.
        updateBadges(BadgeCounter.getInstance());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus holds no reference to this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode is needed because updateBadges touches views, which must only be changed on
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserMessageUpdate(BadgeCounter badgeCounter) {
        updateBadges(badgeCounter);
    }
}
