package cn.elvetro.manga.ui;

import android.content.Intent;
import android.view.View;

import cn.elvetro.manga.download.activity.ActivityUserCoupons;

/**
 * Handles the taps on the account screen.
 */
class UserInfoClickListener implements View.OnClickListener {
    final ActivityUserInfo activity;

    UserInfoClickListener(ActivityUserInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_userpict:
            case R.id.btn_edit_user:
            case R.id.tv_user_nickname:
                activity.startActivity(new Intent(activity, ActivityEditUserInfo.class));
                break;
            case R.id.iv_refresh:
                activity.markRefreshed();
                activity.startRotation();
                break;
            case R.id.fl_tickets:
                activity.openTicketPage();
                break;
            case R.id.fl_message:
                activity.openMessagePage();
                break;
            case R.id.tv_coupon:
                activity.startActivity(new Intent(activity, ActivityUserCoupons.class));
                break;
            case R.id.tv_settings:
                activity.startActivity(new Intent(activity, ActivitySetting.class));
                break;
            default:
                break;
        }
    }
}
