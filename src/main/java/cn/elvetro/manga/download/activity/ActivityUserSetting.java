/*
 * Account settings screen. onCreate binds nine rows to this activity as the click listener, and
 * onClick dispatches by view id. The targets are the feedback, settings, info and delete-account
 * screens, in-app web pages, an update check, or a logout confirmation dialog. The logout and
 * delete rows are visible only if the login was valid when the screen was created. The other
 * lifecycle overrides only call the base class.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.ActivityBukaInfo2;
import cn.elvetro.manga.ui.ActivitySetting;
import cn.elvetro.manga.ui.ActivityWebView;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.UpdateChecker;

public class ActivityUserSetting extends BukaTranslucentActivity implements View.OnClickListener {

    /**
     * Every web page goes through ActivityWebView with key_flag 0. The title resource is resolved
     * here, so the extra carries the text rather than a resource id.
     */
    private void openWebPage(int titleRes, String url) {
        Intent intent = new Intent(this, ActivityWebView.class);
        intent.putExtra("key_flag", 0);
        intent.putExtra("key_title", getString(titleRes));
        intent.putExtra("key_url", url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFeedback:
                startActivity(new Intent(this, ActivityUserFeedback.class));
                break;
            case R.id.tvLogout:
                // Logout asks for confirmation first. The negative button has a null listener, so
                // it only dismisses the dialog. The positive button hands control to
                // UserSettingLogoutListener, which is built with this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.logout_dialog_title);
                builder.setMessage(R.string.logout_dialog_text);
                builder.setNegativeButton(R.string.dialog_cancel, null);
                builder.setPositiveButton(R.string.dialog_ok, new UserSettingLogoutListener(this));
                builder.show();
                break;
            case R.id.tvFlashSaleSetting:
                startActivity(new Intent(this, ActivitySetting.class));
                break;
            case R.id.tvOpenSourceLicense:
                // Loads a page bundled in the app's assets rather than from the network.
                openWebPage(R.string.copy_right_source, "file:///android_asset/OpenSourceLicense.html");
                break;
            case R.id.tvUserTerms:
                openWebPage(R.string.user_terms1, "https://cdn.manga-app.example/info/use_agreement_v1.html");
                break;
            case R.id.tvDevelopment:
                startActivity(new Intent(this, ActivityBukaInfo2.class));
                break;
            case R.id.tvCheckUpdate:
                // A new UpdateChecker is created on each tap and given this activity.
                UpdateChecker updateChecker = new UpdateChecker();
                updateChecker.checkUpdate(this, false);
                break;
            case R.id.tvDelete:
                Intent deleteIntent = new Intent(this, ActivityDeleteAccount.class);
                startActivity(deleteIntent);
                break;
            case R.id.tvPrivacyAgreement:
                openWebPage(R.string.privacy_agreement, "https://cdn.manga-app.example/info/privacy_agreement.html");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvLogout = (TextView) findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(this);
        // Visibility is computed once here and not re-evaluated in this class. A login or logout
        // while the screen stays open therefore leaves both the logout and delete rows as they
        // were.
        tvLogout.setVisibility(UserManager.getInstance().isLoginValid() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvFlashSaleSetting).setOnClickListener(this);
        findViewById(R.id.tvFeedback).setOnClickListener(this);
        findViewById(R.id.tvCheckUpdate).setOnClickListener(this);
        findViewById(R.id.tvDevelopment).setOnClickListener(this);
        findViewById(R.id.tvOpenSourceLicense).setOnClickListener(this);
        findViewById(R.id.tvUserTerms).setOnClickListener(this);
        findViewById(R.id.tvPrivacyAgreement).setOnClickListener(this);
        TextView tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvDelete.setVisibility(UserManager.getInstance().isLoginValid() ? View.VISIBLE : View.GONE);
        tvDelete.setOnClickListener(this);
    }

    /**
     * This override and the two below only delegate to the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
