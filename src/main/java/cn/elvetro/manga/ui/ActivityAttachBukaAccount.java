/*
 * Lets the user register or log in and returns the outcome to the caller. onClick starts the
 * register screen with request code 120, or the login screen with key_login_for_token set under
 * 121. onActivityResult turns a valid reply into an OK result carrying key_attach_type (1 after
 * registering, 2 after logging in), key_auth_type and key_token, and anything else into
 * RESULT_CANCELED. onCreate reads the avatar, nickname and account type from the extras and closes
 * at once when no account type is given.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.download.activity.ActivityUserRegister;

import app.util.BukaUtils;

public class ActivityAttachBukaAccount extends BukaTranslucentActivity implements View.OnClickListener {
    private int accountType;
    private String userLogo;
    private String nickname;

    /**
     * Sends an OK result with the three extras and closes, so the branches that call it leave
     * cancel false.
     */
    private void finishWithResult(int authMode, int authType, String token) {
        Intent it = new Intent();
        it.putExtra("key_attach_type", authMode);
        it.putExtra("key_auth_type", authType);
        it.putExtra("key_token", token);
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean cancel = false;
        // A register reply needs both a username and a token; its auth type is fixed at 1.
        if (requestCode == 120) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String username = data.getStringExtra("username");
                String token = data.getStringExtra("token");
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(token)) {
                    finishWithResult(1, 1, token);
                } else {
                    cancel = true;
                }
            } else {
                cancel = true;
            }
        } else if (requestCode == 121) {
            // A login reply needs a non-zero auth type and a non-empty token, and both are passed
            // on as received.
            if (resultCode == Activity.RESULT_OK && data != null) {
                int authType = data.getIntExtra("key_auth_type", 0);
                String auth = data.getStringExtra("key_token");

                if (authType != 0 && !TextUtils.isEmpty(auth)) {
                    finishWithResult(2, authType, auth);
                } else {
                    cancel = true;
                }
            } else {
                cancel = true;
            }
        } else {
            // Any other request code also closes with a cancel.
            cancel = true;
        }

        if (cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296382: {
                Intent it = new Intent(this, ActivityUserRegister.class);
                startActivityForResult(it, 120);
                break;
            }
            case 2131296383: {
                Intent it = new Intent(this, ActivityUserLogin.class);
                it.putExtra("key_login_for_token", true);
                startActivityForResult(it, 121);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492902);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userLogo = bundle.getString("key_user_logo");
            accountType = bundle.getInt("key_account_type", 0);
            nickname = bundle.getString("key_nickname");
        }
        // The account type reads as 0 when the extras are missing or lack it; the screen then
        // closes before any view is set up.
        if (accountType == 0) {
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(2131297743);
        toolbar.setNavigationOnClickListener(new AttachAccountCloseListener(this));

        if (!TextUtils.isEmpty(userLogo)) {
            ImageView userLogoView = (ImageView) findViewById(2131298070);
            userLogoView.setImageURI(Uri.parse(userLogo));
        }

        TextView textView = (TextView) findViewById(2131298127);
        textView.setText(nickname);

        textView = (TextView) findViewById(2131296384);
        int resid = BukaUtils.getLabelResource(accountType);
        // A zero label resource leaves the layout's default text.
        if (resid != 0) {
            textView.setText(getString(2131689688, getString(resid)));
        }

        View btnRegister = findViewById(2131296382);
        btnRegister.setOnClickListener(this);

        View btnLogin = findViewById(2131296383);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
