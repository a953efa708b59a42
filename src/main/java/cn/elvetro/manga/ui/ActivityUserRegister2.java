/*
 * Login and registration screen with two AccountFragment tabs, login first and register second. A
 * username passed in the Intent is checked: a valid phone number is prefilled into the login tab,
 * and a valid email is prefilled into the register tab, which is then shown first. The fragments
 * reach back through RegisterCallback: openEmailActivation starts email activation with request
 * code 1001, and a successful result is passed to the register fragment. onRegisterSuccess returns
 * the nickname, token and uid to the caller and closes the screen.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import cn.elvetro.manga.logic.StatsTracker;
import app.util.BukaUtils;

public class ActivityUserRegister2 extends ActivityTabPager implements RegisterCallback {
    private AccountFragment loginFragment;
    private AccountFragment registerFragment;

    /**
     * Only RESULT_OK continues; a cancelled or failed activation changes nothing.
     */
    private void handleEmailResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        AccountFragment fragment;

        fragment = registerFragment;
        if (fragment != null) {
            fragment.onEmailActivated();
        }
    }

    /**
     * Returns the account to the calling activity under "username", "token" and "userid" with
     * RESULT_OK, then finishes.
     */
    @Override
    public void onRegisterSuccess(int uid, String nickname, String token, String avatarUrl) {
        Intent intent = new Intent();
        intent.putExtra("username", nickname);
        intent.putExtra("token", token);
        intent.putExtra("userid", uid);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The password travels under "key_msg"; code 1001 sends the reply to handleEmailResult.
     */
    @Override
    public void openEmailActivation(String email, String pwd) {
        Intent intent = new Intent(this, ActivityEmailActivation.class);
        intent.putExtra("key_email", email);
        intent.putExtra("key_msg", pwd);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1001:
                handleEmailResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register2);

        View v = findViewById(R.id.btn_close);
        v.setOnClickListener(new FinishOnClickListener(this));

        Bundle data;
        int activeTab = 0;
        loginFragment = new AccountFragment();
        data = new Bundle();
        // account_type 2 marks the login fragment and 1 the register fragment.
        data.putInt("account_type", 2);
        loginFragment.setArguments(data);

        registerFragment = new AccountFragment();
        data = new Bundle();
        data.putInt("account_type", 1);
        registerFragment.setArguments(data);

        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");
        // The phone check runs first, so a username that passes both checks is treated as a phone
        // number. A username that passes neither leaves both tabs empty and shows login.
        if (BukaUtils.isValidPhone(username)) {
            data = loginFragment.getArguments();
            data.putString("username", username);
            data.putString("password", password);
        } else if (BukaUtils.isValidEmail(username)) {
            data = registerFragment.getArguments();
            data.putString("username", username);
            data.putString("password", password);
            activeTab = 1;
        }

        // Both tabs are added before notifyDataSetChanged and setCurrentItem, so the chosen index
        // exists when it is selected.
        pager.setOffscreenPageLimit(1);
        addTab(R.string.login_account, loginFragment);
        addTab(R.string.register_account, registerFragment);
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(activeTab);
    }

    @Override
    protected void onDestroy() {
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
        StatsTracker.onResume(this);
    }
}
