package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.AdCallback;
import cn.elvetro.manga.logic.RegisterController;

/**
 * One page of ActivityUserRegister2: "account_type" 2 hands the typed account back for login, 1
 * registers it (an e-mail address by e-mail, anything else as a phone number). An e-mail account
 * is activated first; the result goes to the activity's RegisterCallback.
 */
public class AccountFragment extends Fragment implements View.OnClickListener, AdCallback {
    private EditText usernameInput;
    private EditText passwordInput;
    private Button submitButton;
    private final RegisterController registerController = new RegisterController();

    private int getAccountType() {
        return getArguments() == null ? 2 : getArguments().getInt("account_type", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        usernameInput = new EditText(getActivity());
        usernameInput.setSingleLine(true);
        layout.addView(usernameInput);

        passwordInput = new EditText(getActivity());
        passwordInput.setSingleLine(true);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordInput);

        submitButton = new Button(getActivity());
        submitButton.setText(getAccountType() == 1 ? R.string.register_account : R.string.login_account);
        submitButton.setOnClickListener(this);
        layout.addView(submitButton);

        if (getArguments() != null) {
            usernameInput.setText(getArguments().getString("username"));
            passwordInput.setText(getArguments().getString("password"));
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        registerController.cancelTask();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }
        if (getAccountType() == 1) {
            submitButton.setEnabled(false);
            registerController.register(BukaUtils.isValidEmail(username) ? 1 : 2, username, password, "", this);
        } else {
            ((RegisterCallback) getActivity()).onRegisterSuccess(0, username, password, "");
        }
    }

    /**
     * The register request's answer: code, message, account type, user id, user name and token.
     */
    @Override
    public void onAdEvent(int code, String message, int type, int userId, String username, String token) {
        if (getActivity() == null) {
            return;
        }
        submitButton.setEnabled(true);
        if (code != 0) {
            Toast.makeText(getActivity(), TextUtils.isEmpty(message) ? getString(R.string.error_connect_server, code) : message,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (type == 1) {
            ((RegisterCallback) getActivity()).openEmailActivation(usernameInput.getText().toString().trim(),
                    passwordInput.getText().toString());
        } else {
            // the own account's login token is its password
            ((RegisterCallback) getActivity()).onRegisterSuccess(userId, usernameInput.getText().toString().trim(),
                    passwordInput.getText().toString(), "");
        }
    }

    /**
     * The e-mail was activated, so the new account signs in.
     */
    final void onEmailActivated() {
        ((RegisterCallback) getActivity()).onRegisterSuccess(0, usernameInput.getText().toString().trim(),
                passwordInput.getText().toString(), "");
    }
}
