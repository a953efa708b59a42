/*
 * Dialog fragment that lets a user who signed in through a third party either register a new
 * account or bind an existing one, then reports the outcome to the host activity. onAttach keeps
 * the host as the listener when it implements AttachListener. onCreate reads the logo, nickname
 * and account type from the arguments, and onViewCreated fills the header and wires the two
 * buttons. Each button starts an activity for a result, 120 for registration and 121 for an
 * existing account. onActivityResult turns any result into one onAttachResult or one
 * onAttachCancelled call.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvetro.manga.logic.AccountTypeInfo;
import cn.elvetro.manga.md.activity.ActivityUser;
import cn.elvetro.manga.download.activity.ActivityUserRegister;
import cn.elvetro.manga.ui.R;

public class FragmentAttachBukaAccount extends BukaBaseDialogFragment implements
		OnClickListener {

	/**
	 * Null when the host activity does not implement AttachListener; every notify method checks
	 * it, so results are then dropped without notice.
	 */
	private AttachListener attachListener;

	// 状态
	private int accountType;
	/**
	 * Filled once in onCreate from the arguments; with no arguments both stay null, so the logo is
	 * skipped and the nickname view is set to null text.
	 */
	private String userLogo;
	private String nickname;

	public FragmentAttachBukaAccount() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Starts as cancelled and is cleared only when a result carries usable extras, so a
		// failed, empty or unrelated result still reports a cancel.
		boolean canceled = true;
		if (requestCode == 120) {
			// 返回结果是注册成功, 绑定注册的新帐号
			if (resultCode == Activity.RESULT_OK && data != null) {
				final String username = data.getStringExtra("username");
				final String authCode = data.getStringExtra("token");
				if (!TextUtils.isEmpty(username)
						&& !TextUtils.isEmpty(authCode)) {
					canceled = false;
					// A new registration is reported as login type 1 with auth type 1; the
					// username is only checked for emptiness and is not passed on.
					notifyResult(1, 1, authCode);
				}
			}
		} else if (requestCode == 121) {
			// 返回结果是绑定已有帐号
			if (resultCode == Activity.RESULT_OK && data != null) {
				final int authType = data.getIntExtra("key_auth_type", 0);
				final String authCode = data.getStringExtra("key_token");
				if (authType != 0
						&& !TextUtils.isEmpty(authCode)) {
					canceled = false;
					// Reported as login type 2 with the auth type the login screen returned; an
					// auth type of 0 counts as missing and leads to a cancel.
					notifyResult(2, authType, authCode);
				}
			}
		}

		// 取消
		if (canceled) {
			notifyCancelled();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement the interface gets no callbacks at all.
		if (activity instanceof AttachListener) {
			attachListener = (AttachListener) activity;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.verify_new_account:
			requestAttachNewAccount();
			break;
		case R.id.verify_exist_account:
			requestAttachExistAccount();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if (args != null) {
			userLogo = args.getString("key_user_logo");
			nickname = args.getString("key_nickname");
			// Defaults to 0; AccountTypeInfo.getNameRes then decides whether the tip line is
			// filled.
			accountType = args.getInt("key_account_type", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_verify_buka, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new NavBackListener(this));

		// 头像
		if (!TextUtils.isEmpty(userLogo)) {
			ImageView logoView = (ImageView) view.findViewById(R.id.logo_view);
			// The logo is loaded from its string as a URI; a null or empty value leaves the
			// layout's own image.
			logoView.setImageURI(Uri.parse(userLogo));
		}

		// 昵称
		TextView nicknameView = (TextView) view.findViewById(R.id.nickname_view);
		nicknameView.setText(nickname);

		// 第三方帐号登录
		TextView typeView = (TextView) view.findViewById(R.id.type_view);
		int typeResId = AccountTypeInfo.getNameRes(accountType);
		// A zero resource id means the type has no name, so the tip text stays as the layout has
		// it.
		if (typeResId != 0) {
			typeView.setText(getString(R.string.binding_verify_tip,
					getString(typeResId)));
		}

		View newAccount = view.findViewById(R.id.verify_new_account);
		newAccount.setOnClickListener(this);

		View exitsAccount = view.findViewById(R.id.verify_exist_account);
		exitsAccount.setOnClickListener(this);
	}

	private void notifyResult(int loginType, int authType, String authCode) {
		if (attachListener != null) {
			attachListener.onAttachResult(loginType, authType, authCode);
		}
	}

	private void notifyCancelled() {
		if (attachListener != null) {
			attachListener.onAttachCancelled();
		}
	}

	/**
	 * Hands this fragment to the listener so the host decides how to show it; does nothing without
	 * a listener.
	 */
	final void requestAttach() {
		if (attachListener != null) {
			attachListener.onAttachRequested(this);
		}
	}

	private void requestAttachNewAccount() {
		Intent intent = new Intent(getActivity(),
				ActivityUserRegister.class);
		startActivityForResult(intent, 120);
	}

	private void requestAttachExistAccount() {
		Intent intent = new Intent(getActivity(), ActivityUser.class);
		// Asks the login screen to return an auth type and token, which come back here as request
		// 121.
		intent.putExtra("key_login_for_token", true);
		startActivityForResult(intent, 121);
	}

}
