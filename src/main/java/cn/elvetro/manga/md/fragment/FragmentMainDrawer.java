/*
 * Runs the main navigation drawer, showing the signed-in user's header, a daily sign-in button,
 * message and coupon badges and a night-mode toggle, and sending each tap to the matching screen.
 * User state comes from UserManager, theme state from NightModeManager and counts from
 * BadgeCounter events; all three are subscribed in onCreate and released in onDestroy. Each
 * refresh method reads the current shared state and rewrites its views, so it can be called again
 * at any time. A handler refreshes the sign-in button at each day boundary and then schedules the
 * next one. Entries that need an account go through checkLogin, which opens the login screen
 * instead when no valid login exists.
 */
package cn.elvetro.manga.md.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityBindPhone;
import cn.elvetro.manga.download.activity.ActivityBukaWallet;
import cn.elvetro.manga.download.activity.ActivityLocalMangaList;
import cn.elvetro.manga.download.activity.ActivityMangaDownloads;
import cn.elvetro.manga.download.activity.ActivityMangaHistory;
import cn.elvetro.manga.download.activity.ActivityRegistSuccess;
import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.download.activity.ActivityUserComicShowTicketList;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.download.activity.ActivityUserMessage;
import cn.elvetro.manga.download.activity.ActivityUserSetting;
import cn.elvetro.manga.download.activity.ActivityVip;
import cn.elvetro.manga.ui.ActivityTest;
import cn.elvetro.manga.ui.ActivityUserOrder;
import cn.elvetro.manga.ui.BukaBaseSupportFragment;
import cn.elvetro.manga.ui.R;

import app.badge.BadgeCounter;
import app.support2.NightModeManager;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentMainDrawer extends BukaBaseSupportFragment implements View.OnClickListener {
    private SimpleDraweeView headerBackground;
    private TextView nickname;
    private SimpleDraweeView avatar;
    private Button signInButton;
    private TextView messageBadge;
    private TextView couponBadge;
    private RadioButton nightModeSwitch;
    private LinearLayout bottomLayout;
    private View vipIcon;
    private TextView vipExpireText;
    private View noticeDot;
    private LinearLayout bindPhoneLayout;

    /**
     * Created in onCreate, before onViewCreated first calls scheduleRefresh, and drained in
     * onDestroy.
     */
    private RefreshHandler refreshHandler;
    /**
     * Static, and holds the fragment only through a WeakReference, so a message waiting up to a
     * day does not keep a destroyed fragment in memory.
     */
    private static class RefreshHandler extends Handler {
        private WeakReference<FragmentMainDrawer> drawerRef;

        public RefreshHandler(FragmentMainDrawer drawer) {
            drawerRef = new WeakReference<>(drawer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the fragment has been collected, the message is dropped and no new one is
            // posted, which ends the daily chain.
            if (drawerRef.get() != null) {
                drawerRef.get().refreshSignInButton();
                // Rescheduling after each refresh keeps the button correct across many day changes
                // without a repeating timer.
                drawerRef.get().scheduleRefresh();
            }
        }
    }

    private UserInfoListener userInfoListener;
    private NightModeListener nightModeListener;

    /**
     * The listeners are built once per fragment, so onDestroy removes the same instances that
     * onCreate added.
     */
    public FragmentMainDrawer() {
        userInfoListener = new UserInfoListener();
        nightModeListener = new NightModeListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerBackground = (SimpleDraweeView) view.findViewById(R.id.dh_background_layout);
        nickname = (TextView) view.findViewById(R.id.dh_nickname);
        avatar = (SimpleDraweeView) view.findViewById(R.id.dh_avatar);
        signInButton = (Button) view.findViewById(R.id.mdd_sign_in);
        messageBadge = (TextView) view.findViewById(R.id.mdd_message_badge);
        couponBadge = (TextView) view.findViewById(R.id.mdd_coupon_badge);
        nightModeSwitch = (RadioButton) view.findViewById(R.id.mdd_night_mode);
        bottomLayout = (LinearLayout) view.findViewById(R.id.mdd_bottom_layout);
        vipIcon = view.findViewById(R.id.dh_vip_icon);
        vipExpireText = (TextView) view.findViewById(R.id.dh_vip_expire);
        noticeDot = view.findViewById(R.id.mdd_notice_dot);
        bindPhoneLayout = (LinearLayout) view.findViewById(R.id.mdd_bind_phone_layout);

        // Every clickable row shares this fragment as its listener, and onClick tells them apart
        // by view id.
        view.findViewById(R.id.dh_user_info).setOnClickListener(this);
        view.findViewById(R.id.mdd_sign_in).setOnClickListener(this);
        view.findViewById(R.id.mdd_test).setOnClickListener(this);
        view.findViewById(R.id.mdd_local_manga).setOnClickListener(this);
        view.findViewById(R.id.mdd_download).setOnClickListener(this);
        view.findViewById(R.id.dh_header).setOnClickListener(this);
        view.findViewById(R.id.mdd_history).setOnClickListener(this);
        view.findViewById(R.id.mdd_message).setOnClickListener(this);
        view.findViewById(R.id.mdd_coupon).setOnClickListener(this);
        view.findViewById(R.id.mdd_order).setOnClickListener(this);
        view.findViewById(R.id.mdd_vip).setOnClickListener(this);
        view.findViewById(R.id.mdd_buka_wallet).setOnClickListener(this);
        view.findViewById(R.id.mdd_night_mode_layout).setOnClickListener(this);
        view.findViewById(R.id.mdd_setting).setOnClickListener(this);
        view.findViewById(R.id.mdd_bind_phone_layout).setOnClickListener(this);

        // The views are filled from the current state here because listeners and events only
        // report later changes.
        refreshUserInfo();
        refreshBadges();
        refreshNightMode();

        // Starts the day-boundary refresh chain described at scheduleRefresh.
        scheduleRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending handler messages are cleared here so the refresh chain stops with the fragment.
        refreshHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        UserManager.getInstance().removeListener(userInfoListener);
        NightModeManager.getInstance().removeListener(nightModeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here, rather than when the view is created, means badge events and user or
        // night-mode callbacks can arrive before or after the views exist; the refresh methods
        // guard with isAdded.
        EventBus.getDefault().register(this);
        UserManager.getInstance().addListener(userInfoListener);
        NightModeManager.getInstance().addListener(nightModeListener);
        // The handler takes the looper of the thread running onCreate, so its messages run on the
        // main thread.
        refreshHandler = new RefreshHandler(FragmentMainDrawer.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the button also catches a sign-in done elsewhere
        // or a day change while the app was paused.
        refreshSignInButton();
    }

    @Override
    public void onPaddingChanged(int left, int top, int right, int bottom) {
        // Only the bottom inset is applied, which lifts the bottom row above a navigation bar; the
        // other insets are ignored here.
        bottomLayout.setPadding(0, 0, 0, bottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dh_header:
            case R.id.dh_user_info:
                // Both the header and the user-info area open the user center for a valid login
                // and the login screen otherwise.
                if (UserManager.getInstance().isLoginValid()) {
                    Intent intent = ActivityUserCenter.createIntent(getActivity(),
                            UserManager.getInstance().getUser().getUserId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ActivityUserLogin.class);
                    startActivity(intent);
                }
                break;
            case R.id.mdd_local_manga:
                startActivity(new Intent(getActivity(), ActivityLocalMangaList.class));
                break;
            case R.id.mdd_sign_in:
                BukaUtils.openSignIn(getContext());
                break;
            case R.id.mdd_test:
                startActivity(new Intent(getContext(), ActivityTest.class));
                break;
            case R.id.mdd_history:
                startActivity(new Intent(getActivity(), ActivityMangaHistory.class));
                break;
            case R.id.mdd_download:
                startActivity(new Intent(getActivity(), ActivityMangaDownloads.class));
                break;
            case R.id.mdd_message:
                startActivity(new Intent(getActivity(), ActivityUserMessage.class));
                break;
            case R.id.mdd_coupon:
                // checkLogin has already opened the login screen when it returns false, so nothing
                // else happens on this tap.
                if (checkLogin()) {
                    startActivity(new Intent(getActivity(), ActivityUserComicShowTicketList.class));
                }
                break;
            case R.id.mdd_order:
                if (checkLogin()) {
                    startActivity(new Intent(getActivity(), ActivityUserOrder.class));
                }
                break;
            case R.id.mdd_vip:
                if (checkLogin()) {
                    Context context = getContext();
                    context.startActivity(new Intent(context, ActivityVip.class));
                }
                break;
            case R.id.mdd_buka_wallet:
                if (checkLogin()) {
                    startActivity(new Intent(getActivity(), ActivityBukaWallet.class));
                }
                break;
            case R.id.mdd_night_mode_layout:
                // Only the shared setting is flipped here; the radio button and the activity theme
                // update when NightModeListener calls refreshNightMode.
                NightModeManager.getInstance().setNightMode(!NightModeManager.getInstance().isNightMode());
                break;
            case R.id.mdd_setting:
                startActivity(new Intent(getActivity(), ActivityUserSetting.class));
                break;
            case R.id.mdd_bind_phone_layout:
                if (checkLogin()) {
                    // With no phone number on the account, the bind screen opens; otherwise the
                    // success screen is shown with the current number passed as account_num.
                    if (TextUtils.isEmpty(UserManager.getInstance().getUser().getPhoneNumber())) {
                        Intent intent = new Intent(getActivity(), ActivityBindPhone.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ActivityRegistSuccess.class);
                        intent.putExtra("activity_type", 2);
                        intent.putExtra("account_num",
                                UserManager.getInstance().getUser().getPhoneNumber());
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Returns true only for a valid login; otherwise it starts the login activity as a side effect
     * and returns false.
     */
    private boolean checkLogin() {
        if (!UserManager.getInstance().isLoginValid()) {
            Intent intent = new Intent(getActivity(), ActivityUserLogin.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Runs on the main thread whatever thread posts the BadgeCounter event; the event object
     * itself is ignored and the counts are read from the shared instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageUpdate(BadgeCounter e) {
        refreshBadges();
    }

    private void refreshBadges() {
        // Returns early when the fragment is not attached to an activity.
        if (!isAdded()) return;
        int messageTotal = BadgeCounter.getInstance().getPendingTotal();
        int couponTotal = BadgeCounter.getInstance().getTicketTipsFlag();
        int notificationTotal = BadgeCounter.getInstance().getNotifyCount();
        // Only the message badge shows a number; coupons and notifications show a plain marker
        // whenever their value is above zero.
        if (messageTotal > 0) {
            messageBadge.setVisibility(View.VISIBLE);
            messageBadge.setText(String.valueOf(messageTotal));
        } else {
            messageBadge.setVisibility(View.GONE);
        }
        couponBadge.setVisibility(couponTotal > 0 ? View.VISIBLE : View.GONE);
        noticeDot.setVisibility(notificationTotal > 0 ? View.VISIBLE : View.GONE);
    }

    private void refreshNightMode() {
        if (!isAdded()) {
            return;
        }
        boolean isNightMode = NightModeManager.getInstance().isNightMode();
        nightModeSwitch.setChecked(isNightMode);
        // Applies the mode to the host activity as well as the switch, so the theme changes even
        // when the change came from elsewhere.
        NightModeManager.getInstance().applyToActivity(getActivity());
    }

    /**
     * Has three states: not logged in, already signed in today and sign-in available. Each sets
     * text, icon, background and padding together, so no state keeps settings from the previous
     * one.
     */
    private void refreshSignInButton() {
        // The 8 dp left padding sits beside the coin icon and the 14 dp right padding beside the
        // text; values are converted to pixels for the current screen.
        int padleft = ScreenUtil.dpToPx(8, getContext());
        int padright = ScreenUtil.dpToPx(14, getContext());
        if (UserManager.getInstance().isLoginValid()) {
            long currentTimeMillis = System.currentTimeMillis();
            long lastSignInTs = UserManager.getInstance().getUser().getLastSignInTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMillis);
            int thisYear = calendar.get(Calendar.YEAR);
            int thisDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastSignInTs);

            int lastYear = calendar.get(Calendar.YEAR);
            int lastDay = calendar.get(Calendar.DAY_OF_YEAR);
            int today_diff = 0;
            // Across a year change, only the year difference counts, so a sign-in on the last day
            // of last year and a check on day 1 give 1, which means not yet signed in today.
            if (thisYear != lastYear) {
                today_diff = thisYear - lastYear;
            } else {
                // Within the same year this is the day-of-year difference in local time, for
                // example day 100 against day 100 gives 0, which shows the already-signed-in
                // state.
                today_diff = thisDay - lastDay;
            }
            // Any non-zero difference, including a negative one from a sign-in time after now,
            // shows the button as available.
            if (today_diff == 0) {
                signInButton.setText(R.string.label_already_sign_in);
                signInButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                signInButton.setBackgroundResource(R.drawable.btn_border_grey_nopadding);
                // Without the coin icon, the right padding is used on both sides to keep the text
                // centred.
                signInButton.setPadding(padright, 0, padright, 0);
            } else {
                signInButton.setText(R.string.label_sign_in);
                signInButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.daily_sign_goldcoin, 0, 0, 0);
                signInButton.setBackgroundResource(R.drawable.btn_border_primary);
                signInButton.setPadding(padleft, 0, padright, 0);
            }
        } else {
            signInButton.setText(R.string.label_not_login);
            signInButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            signInButton.setBackgroundResource(R.drawable.btn_border_grey_nopadding);
            signInButton.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Handles only logout; refreshUserInfo then resets the header to the logged-out state.
     */
    private class UserInfoListener implements UserManager.UserInfoListener {
        public UserInfoListener() {
        }

        @Override
        public void onLogout() {
            refreshUserInfo();
        }
    }

    private void refreshUserInfo() {
        // Returns early when the fragment is not attached to an activity.
        if (!isAdded()) return;

        if (UserManager.getInstance().isLoginValid()) {
            String posterurl = UserManager.getInstance().getUser().getPosterUrl();
            if (!TextUtils.isEmpty(posterurl)) {
                // Passing the old controller lets Fresco reuse it, and auto-play starts animated
                // images in the poster.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(headerBackground.getController())
                        .setAutoPlayAnimations(true)
                        .setUri(posterurl).build();
                headerBackground.setController(controller);
            } else {
                // Clearing the image stops the header from keeping an earlier user's poster.
                headerBackground.setImageURI((String) null);
            }
            String avatarUrl = UserManager.getInstance().getUser().getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatar.setImageURI(Uri.parse(avatarUrl));
            } else {
                // A res scheme URI with the drawable id as path loads the bundled default avatar
                // through the same image view.
                avatar.setImageURI(new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.default_avatar))
                        .build());
            }
            nickname.setText(UserManager.getInstance().getUser().getNickname());
            int isvip = UserManager.getInstance().getUser().getVipFlag();
            // Only a flag value of exactly 1 counts as VIP here.
            if (isvip == 1) {
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }
            String vipDate = UserManager.getInstance().getUser().getVipExpireDate();
            // The expiry date is shown only for a VIP with a non-empty date, so a stale date never
            // shows for a non-VIP account.
            if (isvip == 1 && !TextUtils.isEmpty(vipDate)) {
                vipExpireText.setVisibility(View.VISIBLE);
                vipExpireText.setText(vipDate);
            } else {
                vipExpireText.setVisibility(View.GONE);
            }
            // The bind-phone row appears only for a logged-in account with no phone number.
            bindPhoneLayout.setVisibility(TextUtils.isEmpty(UserManager.getInstance().getUser().getPhoneNumber())
                    ? View.VISIBLE : View.GONE);
        } else {
            // In the logged-out state, the user fields are reset to defaults and the VIP and
            // bind-phone rows are hidden.
            headerBackground.setImageURI((String) null);
            nickname.setText(R.string.already_baka);
            avatar.setImageURI(new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.default_avatar))
                    .build());
            vipIcon.setVisibility(View.GONE);
            vipExpireText.setVisibility(View.GONE);
            bindPhoneLayout.setVisibility(View.GONE);
        }
        // The sign-in button depends on login state too, so it is refreshed with the rest of the
        // header.
        refreshSignInButton();
    }

    private class NightModeListener implements NightModeManager.NightModeListener {
        NightModeListener() {
        }

        @Override
        public void onNightModeChanged(boolean isNightMode) {
            refreshNightMode();
        }
    }

    // Refreshes the sign-in button again at the next day boundary.
    private void scheduleRefresh() {
        // The next boundary is the next whole multiple of 24 hours since the epoch, which is UTC
        // midnight. For example, at 129,600,000 ms, which is 1.5 days, dividing gives 1, adding 1
        // gives 2, so nextAlarm is 172,800,000 and the delay is 43,200,000 ms, or 12 hours.
        long currentTimeMillis = System.currentTimeMillis();
        long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;
        long nextAlarm = DAY_IN_MILLIS * (currentTimeMillis / DAY_IN_MILLIS + 1);

        // Removing any pending message first keeps exactly one refresh queued even when
        // onViewCreated runs again for a new view.
        refreshHandler.removeMessages(1);
        // The handler schedules against uptime, so the wall-clock delay is added to uptimeMillis
        // rather than posting the wall-clock time itself.
        refreshHandler.sendMessageAtTime(Message.obtain(refreshHandler, 1),
                SystemClock.uptimeMillis() + (nextAlarm - currentTimeMillis));
    }

}
