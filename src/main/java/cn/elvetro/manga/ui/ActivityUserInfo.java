/*
 * Profile screen for the logged-in user: avatar, uid, group and level icon, score, location,
 * coupon text, and badges for new tickets and messages. onCreate sends a logged-out user to
 * ActivityLogin, binds every tappable view to one UserInfoClickListener, and registers a
 * LoginStateListener with RefreshManager until onDestroy. Each onResume runs refreshBadges, which
 * reloads the score through a fresh ScoreLoadTask, updates the badges, location and coupon text,
 * and spins the refresh icon if RefreshManager is already refreshing. markRefreshed, startRotation
 * and stopRotation let other classes drive that refresh state.
 */
package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.AppConfig;
import cn.elvetro.manga.logic.AppSettings;
import cn.elvetro.manga.logic.AvatarLoader;
import cn.elvetro.manga.logic.LevelIcons;
import cn.elvetro.manga.logic.LocationManager;
import cn.elvetro.manga.logic.ReadRecordDb;
import cn.elvetro.manga.logic.RefreshManager;
import cn.elvetro.manga.logic.StatsTracker;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

public class ActivityUserInfo extends BukaTranslucentFragmentActivity {
    private ImageView avatarView;
    private Button editButton;
    private TextView groupView;
    private TextView locationView;
    private AvatarLoader avatarLoader;
    /**
     * Holds at most one running score request; a new request cancels the previous one.
     */
    private ScoreLoadTask loadTask;
    private UserInfoClickListener clickListener;
    private Animation rotateAnimation;
    ImageView refreshIcon;
    /**
     * Set by markRefreshed; nothing in this class reads it.
     */
    boolean hasRefreshed = false;
    private TextView scoreView;
    private FrameLayout messageLayout;
    private TextView messageView;
    private FrameLayout ticketLayout;
    private TextView ticketView;
    private TextView levelView;

    private TextView nicknameView;
    private LoginStateListener loginListener;
    private TextView couponView;

    private TextView settingsView;

    ImageView avatarImage;

    /**
     * Cancels any score task still running before starting a new one, so only the latest request
     * stays live.
     */
    private void loadScore() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ScoreLoadTask(this);
        loadTask.executeTask(new Void[0]);
    }

    /**
     * A negative score means none is known yet and starts loadScore. Otherwise the score is shown
     * after BukaUtils.divideDefault with 100.0 and formatDouble. The group name and avatar are
     * refreshed on every call.
     */
    void updateScore(int aScore) {
        groupView.setText(AccountManager.getInstance().getUser().getGroupName());
        loadAvatar();

        if (aScore >= 0) {
            scoreView.setText(getString(R.string.user_score_format,
                    BukaUtils.formatDouble(BukaUtils.divideDefault(aScore, 100.0))));
        } else {
            loadScore();
        }
    }

    /**
     * Looks up the views, wires them to one shared click listener and builds the refresh
     * animation. It reads the current user from AccountManager, so it needs a logged-in user.
     */
    private void initViews() {
        avatarLoader = new AvatarLoader();
        avatarLoader.setListener(1, new AvatarLoadListener(this));
        avatarView = ((ImageView)findViewById(R.id.iv_userpict));
        editButton = ((Button)findViewById(R.id.btn_edit_user));
        groupView = ((TextView)findViewById(R.id.tv_group));
        locationView = ((TextView)findViewById(R.id.tv_user_location));
        couponView = (TextView)findViewById(R.id.tv_coupon);
        avatarImage = ((ImageView)findViewById(R.id.bkgrund_userpict));
        refreshIcon = ((ImageView)findViewById(R.id.iv_refresh));
        levelView = ((TextView)findViewById(R.id.tv_level));
        ticketView = ((TextView)findViewById(R.id.tv_order));
        ticketLayout = ((FrameLayout)findViewById(R.id.fl_tickets));
        messageView = (TextView) findViewById(R.id.tv_message);
        messageLayout = (FrameLayout) findViewById(R.id.fl_message);
        nicknameView = ((TextView) findViewById(R.id.tv_user_nickname));
        scoreView = ((TextView) findViewById(R.id.tv_score));
        settingsView = ((TextView) findViewById(R.id.tv_settings));
        clickListener = new UserInfoClickListener(this);

        avatarView.setOnClickListener(this.clickListener);

        editButton.setOnClickListener(this.clickListener);
            refreshIcon.setOnClickListener(this.clickListener);
        levelView.setOnClickListener(this.clickListener);
        ticketLayout.setOnClickListener(clickListener);
        messageLayout.setOnClickListener(clickListener);
        nicknameView.setOnClickListener(clickListener);

        couponView.setOnClickListener(clickListener);
        settingsView.setOnClickListener(clickListener);

        // One full turn around the view's centre every 800 ms, repeated forever at a constant
        // speed, until stopRotation clears it.
        this.rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        this.rotateAnimation.setDuration(800L);
        this.rotateAnimation.setRepeatMode(Animation.RESTART);
        this.rotateAnimation.setRepeatCount(Animation.INFINITE);
        this.rotateAnimation.setInterpolator(new LinearInterpolator());
        String uidText = Integer.toString(AccountManager.getInstance().getUser().getUid());
        ((TextView) findViewById(R.id.tv_user_uid)).setText(uidText);

        // Level 1 gets no icon. Any other level indexes LevelIcons.icons, and the icon is scaled
        // to 18 dp square beside the group name.
        int level = AccountManager.getInstance().getUser().getLevel();
        if (level != 1) {
            Drawable drawable = getResources().getDrawable(LevelIcons.icons[level]);
            int size = ScreenUtil.dpToPx(18.0F, this);
            drawable.setBounds(0, 0, size, size);
            groupView.setCompoundDrawables(drawable, null, null, null);
        } else {
            groupView.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        if (!AccountManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, ActivityLogin.class));
            finish();
        }
        initViews();
        // The "gotoeditpage" extra opens the edit page straight on top of this screen.
        if (getIntent().getBooleanExtra("gotoeditpage", false)) startActivity(new Intent(this, ActivityEditUserInfo.class));
        registerListener();
    }

    /**
     * Cancels a pending score task and removes the RefreshManager listener before the superclass
     * teardown.
     */
    @Override
    protected void onDestroy() {
        avatarView = null;
        editButton = null;
        locationView = null;
        this.refreshIcon = null;
        unregisterListener();
        this.clickListener = null;
        if (loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBadges();
        StatsTracker.onResume(this);
    }

    /**
     * Passing -1 to updateScore forces a new score request on every resume. A badge is added to
     * tickets or messages only when AppSettings reports something new for this uid.
     */
    private void refreshBadges() {
        updateScore(-1);
        if (AppSettings.getInstance().hasNewTicket(this, AccountManager.getInstance().getUser().getUid())) {
            this.ticketView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.badge_new), null);
        }
        if (AppSettings.getInstance().hasNewMessage(this, AccountManager.getInstance().getUser().getUid())) {
            this.messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.badge_new), null);
        }
        updateLocation();
        updateCouponCount();
        if (RefreshManager.getInstance().isRefreshing()) {
            startRotation();
        }
    }

    /**
     * Fills the coupon text with the record count from ReadRecordDb, and uses 0 when the database
     * fails to open.
     */
    final void updateCouponCount() {
        if (couponView != null) {
            int count;
            ReadRecordDb db = new ReadRecordDb();
            if (db.open(this)) {
                count = db.getRecordCount();
                db.close();
            } else {
                count = 0;
            }
            couponView.setText(Html.fromHtml(getString(R.string.user_coupon_left, Integer.valueOf(count))));
        }
    }

    final void openTicketPage() {
        startActivity(new Intent(this, ActivityUserTicket.class));
    }

    final void openOrderPage() {
        startActivity(new Intent(this, ActivityUserOrder.class));
    }

    /**
     * The positive button hands off to LogoutClickListener; the cancel button has no listener, so
     * it only dismisses the dialog.
     */
    final AlertDialog createLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(R.string.user_logout);
        builder.setPositiveButton(R.string.dlg_ok, new LogoutClickListener(this));
        builder.setNegativeButton(R.string.dlg_cancel, null);
        return builder.create();
    }

    final void openMessagePage() {
        startActivity(new Intent(this, ActivityUserMessage.class));
    }

    /**
     * Cannot be dismissed with back or an outside touch; the user has to choose OK, which runs
     * ErrorDialogClickListener, or Cancel.
     */
    final void showErrorDialog() {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setCancelable(false);
        localBuilder.setTitle(R.string.dlg_title);
        localBuilder.setMessage(R.string.user_score_error);
        localBuilder.setPositiveButton(getString(R.string.dlg_ok), new ErrorDialogClickListener(this));
        localBuilder.setNegativeButton(getString(R.string.dlg_cancel), null);
        localBuilder.show();
    }

    /**
     * The avatar is cached in the user's directory under the MD5 of its url plus ".jpg". When any
     * precondition fails, the default avatar resource is shown instead.
     */
    private void loadAvatar() {
        if ((AccountManager.getInstance().isLoggedIn()) && (AccountManager.getInstance().getUser().getAvatarUrl() != null) && (avatarLoader != null) && (avatarImage != null)) {
            String avatarPath = AppConfig.getUserDir(AccountManager.getInstance().getUser().getUid()) + BukaUtils.md5(AccountManager.getInstance().getUser().getAvatarUrl()) + ".jpg";
            avatarLoader.load("", AccountManager.getInstance().getUser().getAvatarUrl(), avatarPath, true);
            return;
        }
        avatarImage.setImageResource(R.drawable.avatar_default);
    }

    /**
     * Starts a RefreshManager refresh only if one is not already running, so repeated calls do not
     * stack refreshes.
     */
    final void markRefreshed() {
        hasRefreshed = true;
        if (!RefreshManager.getInstance().isRefreshing()) RefreshManager.getInstance().startRefresh();
    }

    final void updateLocation() {
        if (locationView != null) {
            String location = LocationManager.getInstance().getLocation(this);
            // An empty location is shown as " - ".
            if (location.equals("")) location = " - ";
            locationView.setText(getString(R.string.user_location, location));
        }
    }

    final void startRotation() {
        if (refreshIcon != null) refreshIcon.startAnimation(this.rotateAnimation);
    }

    final void stopRotation() {
        if (refreshIcon != null) refreshIcon.clearAnimation();
    }

    /**
     * The null check registers the listener only once; unregisterListener undoes it and clears the
     * field.
     */
    private void registerListener() {
        if (loginListener == null) {
            loginListener = new LoginStateListener(this);
            RefreshManager.getInstance().addListener(loginListener);
        }
    }

    private void unregisterListener() {
        if (loginListener != null) {
            RefreshManager.getInstance().removeListener(loginListener);
            loginListener = null;
        }
    }
}
