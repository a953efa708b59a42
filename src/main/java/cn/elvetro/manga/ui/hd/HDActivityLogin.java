/*
 * Runs a login screen sized as a dialog window, where account-and-password login and third-party
 * login both end in a LoginTask that copies the server profile into the UserManager singleton. The
 * account path sends the user name with a salted MD5 password through LoginRequester, and the
 * token that comes back starts a LoginTask with auth type 1. A social button creates a
 * ThirdPartyLogin helper, and its onLoginResult callback starts a LoginTask with that button's
 * auth type. The field errorCode is shared by the validators, the text watchers and attemptLogin;
 * while it is non-zero, login stays blocked until an edit of the matching field clears it. In
 * token mode the token is returned to the caller with result 203 and no second step runs.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.HistorySyncManager;
import cn.elvetro.manga.logic.LoginInfo;
import cn.elvetro.manga.logic.LoginRequester;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.RecordManager;
import cn.elvetro.manga.logic.ResultCallback2;
import cn.elvetro.manga.logic.SocialShareCache;
import cn.elvetro.manga.logic.ThirdPartyLogin;
import cn.elvetro.manga.logic.UserInfoData;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.ui.FacebookLogin;
import cn.elvetro.manga.ui.QqLoginHelper;
import cn.elvetro.manga.ui.WeiboLoginHelper;
import ui.ActivityLauncher;

public class HDActivityLogin extends BukaHDBaseFragmentActivity implements OnClickListener,
		ThirdPartyLogin.LoginCallback, HDFragmentEmailActivation.ActivationHost,
		HDFragmentAttachBukaAccount.AttachHost {

	private EditText usernameInput, passwordInput;
	HDViewSetUserName userNameView;
	private ImageView usernameClearButton, passwordClearButton;
	private TextView tipsText, subTipsText;
	private Button registerButton, loginButton;
	/**
	 * Auth type sent by the next LoginTask: 1 after an account token, or 2, 3 or 5 after a social
	 * button; showLoginSuccessDialog shows the sync row only when it is not 1.
	 */
	private int authType = 0;

	/**
	 * Copied from response.isNewUser; when true, showLoginSuccessDialog finishes with result 202
	 * instead of showing the confirmation dialog.
	 */
	private boolean finishAfterLogin = false;
	/**
	 * 0 means no error, otherwise 2, 105, 116 or 120, set by the validators or by
	 * LoginResultCallback; while non-zero the login button is disabled and attemptLogin returns at
	 * once.
	 */
	private int errorCode = 0;
	/**
	 * Set when result 105 restyles the register button; the next text change in either field
	 * restores that style and clears the flag.
	 */
	private boolean passwordHighlighted = false;

	/**
	 * Null until a social button is pressed; switchLoginType resets the old helper before it makes
	 * a new one.
	 */
	ThirdPartyLogin loginController;
	private LoginTask loginTask;
	/**
	 * Info from the last successful third-party callback, kept so onTokenReceived can send it
	 * again with verification values.
	 */
	private LoginInfo lastLoginInfo;

	/**
	 * Used as both verification values for the first third-party request, which has none yet.
	 */
	public static final int ZERO=0;

	/**
	 * Only one account request is kept; attemptLogin cancels the old one before it starts another,
	 * and loginCallback is created once and then reused.
	 */
	private LoginRequester requestTask;
	private LoginResultCallback loginCallback;

	/**
	 * The last orientation seen, so updateWindowSize runs again only on a real rotation; the three
	 * sizes below are pixels converted from dp in onCreate.
	 */
	private int orientation;
	private int dialogWidth;
	private int titleBarHeight;
	private int maxDialogHeight;

	
	/**
	 * A single listener serves both input fields and tells them apart by view id.
	 */
	private FocusChangeListener focusListener=new FocusChangeListener();
	
	class FocusChangeListener implements OnFocusChangeListener {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Checks run only when a field loses focus, so partial input is not flagged while
			// typing.
			if(hasFocus) return;
			
			int id=v.getId();
			switch(id){
			case R.id.passwordInput:
				validatePassword();
				break;
			case R.id.usernameInput:
				validateUsername();
				break;
			}
		}
	};

	//如果是来接收TOKEN的
	private boolean tokenLoginMode = false;
	
	/**
	 * Receives the result of the account-and-password step started by attemptLogin.
	 */
	class LoginResultCallback implements ResultCallback2{

		@Override
		public void onResult(int result, String errorMessage, int cycleCount,
				String userName, String token) {
			// Hides the loading view that attemptLogin showed, whatever the result.
			hideTips();
			
			// The views are nulled in onDestroy, so a result that arrives after that is dropped.
			if (loginButton == null || registerButton == null)
				return;

			switch (result) {
			case 0:
				handleLoginToken(userName, token);
				return;	
			// 105 restyles the register button and then falls through into 120, so both codes
			// disable login and show their error; showErrorState marks the user name for 105 and
			// the password for 120.
			case 105:
				registerButton.setBackgroundResource(2131231095);
				registerButton.setTextColor(getResources().getColorStateList(2131231071));
				passwordHighlighted = true;
			case 120:
				loginButton.setEnabled(false);
				errorCode = result;
				showErrorState(errorCode);
				break;
			// 109 opens the email activation fragment with the server message and the typed
			// account, on the back stack.
			case 109:
			{
				String userKey = ActivityLauncher.getText(usernameInput);
				HDFragmentEmailActivation fragmentEmailActivation =new HDFragmentEmailActivation();
				Bundle bundle=new Bundle();
				bundle.putString("key_msg", errorMessage);
				bundle.putSerializable("key_email", userKey);
				fragmentEmailActivation.setArguments(bundle);
				FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
				ft.add(R.id.main_activity_container,fragmentEmailActivation);
				ft.addToBackStack(HDFragmentEmailActivation.TAG);
				ft.commit();
			}
				break;
			// Any other code gives a toast with the code formatted in when there is no server
			// text, or a dialog with the server text otherwise.
			default:
				if (TextUtils.isEmpty(errorMessage)) {
					String errorString = getString(2131690359, result);
					Toast.makeText(HDActivityLogin.this, errorString, Toast.LENGTH_LONG).show();
				}else{
					showMessageDialog(HDActivityLogin.this, errorMessage);
				}
				break;
			}
		}
	}

	/**
	 * Sends one MangaApi.userLogin call on the thread pool and applies the reply on the main
	 * thread; the auth type is fixed at construction, so a later change to the field does not
	 * affect a running task.
	 */
	private class LoginTask extends ThreadPoolTask<Void, Void, Void> {

		int authType = 0;
		LoginInfo loginInfo;
		UserInfoData response;

		/**
		 * These stay 0 and null for a first request; processLoginResult fills them from its own
		 * arguments, in the order they are passed.
		 */
		int verifyCode;
		int verifyType;
		String verifyText;
		
		public LoginTask(int authType, LoginInfo loginInfo) {
			this.authType = authType;
			this.loginInfo = loginInfo;
		}

		public LoginTask(int authType, LoginInfo loginInfo, int verifyCode,
				int verifyType, String verifyText) {
			this.authType = authType;
			this.loginInfo = loginInfo;
			this.verifyCode = verifyCode;
			this.verifyType = verifyType;
			this.verifyText = verifyText;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The network call runs off the main thread, and its reply is kept in response for
			// onPostExecute.
			MangaApi api = new MangaApi();
			response = api.userLogin(authType, loginInfo.token,
					loginInfo.userNick, loginInfo.userLogo,
					loginInfo.channel, loginInfo.openId, loginInfo.extra,
					verifyCode, verifyType, verifyText ,loginInfo.userName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A task is cancelled when a newer one replaces it or in onDestroy, and its reply is
			// then ignored.
			if (isCancelled()) {
				return;
			}
			// No reply counts as a failure and shows code -1.
			if (response == null) {
				showErrorToast(-1);
				return;
			}
			
			switch (response.retCode) {
				// With code 121 the account is not yet linked, so the attach fragment opens with
				// the auth type, logo and nick; the fragment is kept in attachAccountFragment so
				// back presses are routed to it.
				case 121:
					//第三方登录成功, 但用户未绑定帐号
					attachAccountFragment = new HDFragmentAttachBukaAccount();
					Bundle args = new Bundle();
					args.putInt("key_auth_type", authType);
					args.putString("key_user_logo", loginInfo.userLogo);
					args.putString("key_usernick", loginInfo.userNick);
					attachAccountFragment.setArguments(args);
					getSupportFragmentManager().beginTransaction()
						.add(R.id.main_activity_container, attachAccountFragment, HDFragmentAttachBukaAccount.TAG).addToBackStack(null).commit();
					break;
				case 122:
					showNetworkError(HDActivityLogin.this);
					break;
				// Token and login name come from loginInfo; every other profile field comes from
				// the server reply.
				case 0:
					UserManager um = UserManager.getInstance();
					um.getUser().setAuthType(authType);
					um.getUser().setToken(loginInfo.token);
					um.getUser().setLoginName(loginInfo.userName);
					um.getUser().setUserId(response.userId);
					um.getUser().setUserKey(response.userKey);
					um.getUser().setProImageUrl(response.proImageUrl);
					um.getUser().setUserId(response.userId);
					um.getUser().setGender(response.gender);
					um.getUser().setUserName(response.userName);
					um.getUser().setFrom(response.from);
					um.getUser().setBirthday(response.birthday);
					um.getUser().setSignature(response.signature);
					um.getUser().setMask(response.mask);

					finishAfterLogin = response.isNewUser;
					// There are four outcomes: a new user with a name conflict gets tips type 2
					// and a blank name; a new user without a conflict is saved; an existing user
					// with an empty name gets tips type 0; any other user is saved. In the two
					// name cases, saving waits for onUserNameConfirm.
					if (response.isNewUser) {
						if (response.isUserNameConflict) {
							if (userNameView != null)
								userNameView.setTipsType(2);

							//清空username, 让用户手动填入一个新的username
							um.getUser().setUserName("");
							fillSavedUser(HDActivityLogin.this, authType, loginInfo, response);
						} else {
							um.saveUserInfo(HDActivityLogin.this);
							um.notifyLogout();
							showLoginSuccessDialog(HDActivityLogin.this);
						}
						
					} else {
						if (response.userName.equals("")) {
							//这里可以输入用户名了
							if (userNameView != null)
								userNameView.setTipsType(0);

							fillSavedUser(HDActivityLogin.this, authType, loginInfo, response);
						} else {
							um.saveUserInfo(HDActivityLogin.this);
							um.notifyLogout();
							showLoginSuccessDialog(HDActivityLogin.this);
						}
					}
					// The share cache is cleared after every code-0 outcome, including the ones
					// still waiting for a user name.
					SocialShareCache.getInstance().clearAll(HDActivityLogin.this);
					break;
				default:
					if (TextUtils.isEmpty(response.msg)) {
						showErrorToast(response.retCode);
					} else {
						showMessageDialog(HDActivityLogin.this, response.msg);
					}
					break;
			}
		}
	}
	

	/**
	 * Finishes a login that was held back for a user name once the user confirms one in
	 * HDViewSetUserName.
	 */
	class UserNameTipsListener implements HDViewSetUserName.OnUserNameListener{
	
		@Override
		public void onUserNameConfirm(String name) {
			//确定userName
			if (TextUtils.isEmpty(name)) return;
			
			UserManager um = UserManager.getInstance();
			um.getUser().setUserName(name);
			um.saveUserInfo(HDActivityLogin.this);
			um.notifyLogout();
			showLoginSuccessDialog(HDActivityLogin.this);
		}

		@Override
		public void onCancel() {
			hideTips();
		}

	};
	
	/**
	 * One watcher is attached to each input field, and viewId says which field it watches.
	 */
	class UsernamePasswordWatcher implements TextWatcher {

		private int viewId = 0;
		
		public UsernamePasswordWatcher(int id) {
			viewId = id;
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			
			// Clearing rules: an edit of the user name clears 116 or 105, an edit of the password
			// clears 2, and an edit of either field clears 120. For example, with errorCode 2,
			// typing in the user name field leaves the error and keeps login disabled.
			if(errorCode!=0){
				if(viewId==R.id.usernameInput&&(errorCode==116||errorCode==105)){
					errorCode=0;
					showErrorState(errorCode);
				}else if((viewId==R.id.passwordInput&&errorCode==2)||errorCode==120){
					errorCode=0;
					showErrorState(errorCode);
				}
			}
			
			// With no error, the button needs a non-empty user name and at least 6 password
			// characters; the 16-character limit is checked only on focus loss or in attemptLogin,
			// so a 17-character password enables the button and then attemptLogin sets error 2.
			if (errorCode != 0) {
				loginButton.setEnabled(false);
			} else {
				String username = usernameInput.getText().toString();
				String password = passwordInput.getText().toString();
				loginButton.setEnabled(!isEmptyString(username)
						&& password.length() >= 6);
			}

			if (passwordHighlighted) {
				passwordHighlighted = false;
				registerButton.setBackgroundResource(2131231089);
				registerButton.setTextColor(getResources().getColorStateList(2131231090));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}


	/**
	 * Builds the helper that matches the pressed button (2, 3 or 5) after resetting the previous
	 * one, so only one helper is live at a time.
	 */
	private void switchLoginType(int type) {
		if (loginController != null) {
			loginController.reset();
			loginController = null;
		}
		switch (type) {
		case 2:
			loginController = new WeiboLoginHelper();
			break;
		case 3:
			loginController = new QqLoginHelper();
			break;
		case 5:
			loginController = new FacebookLogin();
			break;
		default:
			break;
		}
		// login receives this activity twice, as the activity and as the callback that gets
		// onLoginResult.
		loginController.login(this, this);
	}

	/**
	 * 返回true表示密码符合要求（6到16位），false表示不符合要求。
	 * 设置不符合的要求时，里面会改变错误状态，显示错误提示信息和错误图标
	 * */
	private boolean validatePassword() {
		String password = ActivityLauncher.getText(passwordInput);
		boolean ret = false;
		// An empty password returns false without setting an error; for example, 5 characters sets
		// error 2, while 6 or 16 characters pass.
		if (!isEmptyString(password)) {
			if(password.length()<6||password.length()>16){
				errorCode=2;
				showErrorState(errorCode);
			}else{
				ret=true;
			}
		}
		return ret;
	}

	/**
	 * 返回true表示登入帐号格式符合要求（不为空，格式满足手机或邮箱格式）,false表示不符合要求,
	 * 设置不符合的要求时，里面会改变错误状态，显示错误提示信息和错误图标
	 * */
	private boolean validateUsername() {
		String username = ActivityLauncher.getText(usernameInput);
		boolean ret = false;
		// An empty user name fails silently; any other value must pass the email or phone check,
		// or error 116 is set.
		if(TextUtils.isEmpty(username)){
			return ret;
		}else{
			if (BukaUtils.isValidEmail(username) || BukaUtils.isValidPhone(username)) {
				ret = true;
			} else {
				errorCode = 116;
				showErrorState(errorCode);
			}
		}
		return ret;
	}

	/**
	 * 隐藏用户名的tips
	 * */
	private void hideTips() {
		if (userNameView != null) {
			userNameView.setVisibility(View.GONE);
		}	
	}
	
	/**
	 *是否为空的字符串
	 * */
	private boolean isEmptyString(String s) {
		return (s == null || s.equals(""));
	}

	/**
	 * 校验帐号和密码，都符合要求时才发起登录请求
	 * */
	private void attemptLogin() {
		if (usernameInput == null || passwordInput == null) return;
		// A pending error blocks the request until an edit of the matching field clears it.
		if(errorCode!=0) return;
		if(validateUsername()==false) return;
		if(validatePassword()==false) return;
		
		if(requestTask!=null) requestTask.cancel();
		requestTask=new LoginRequester();
		if(loginCallback==null) loginCallback=new LoginResultCallback();
		// Hides the soft keyboard before the request goes out.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		String username=ActivityLauncher.getText(usernameInput);
		// The typed password is never sent as typed; it is salted with the user name and hashed.
		String password=BukaUtils.md5Salted(username, passwordInput.getText().toString());
		// Login type 2 is the account and password step. On result 0, handleLoginToken runs a
		// second step with auth type 1 using the returned token.
		requestTask.login(2, username, password,"", loginCallback);
		
		// Shows the user name view in its loading state; LoginResultCallback hides it when the
		// result arrives.
		showUserNameSuggestions();
	}

	/**
	 * 显示登入时候的错误提示信息
	 * */
	private void showErrorToast(int errorCode) {
		String msg = null;
		// The toast text is the format string with the code filled in; the user name view is
		// hidden as well.
		if (TextUtils.isEmpty(msg)) {
			msg = getString(2131689571, errorCode);
		}
		hideTips();
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 根据错误码显示错误提示信息和错误图标，其它错误码清除错误状态
	 * */
	private void showErrorState(int code) {
		// Both text colors are reset first, so only the field named by the code stays marked;
		// codes 2 and 120 use subTipsText and the password field, 105 and 116 use tipsText and the
		// user name field, and 0 clears both texts and hides both clear buttons.
		usernameInput.setTextColor(getResources().getColor(2131099805));
		passwordInput.setTextColor(getResources().getColor(2131099805));
		switch (code) {
		case 2:
			subTipsText.setText(2131690777);
			passwordInput.setTextColor(getResources().getColorStateList(2131231093));
			passwordClearButton.setVisibility(View.VISIBLE);
			break;
		case 105:
			tipsText.setText(2131690364);
			usernameInput.setTextColor(getResources().getColorStateList(2131231093));
			usernameClearButton.setVisibility(View.VISIBLE);
			break;
		case 116:
			tipsText.setText(2131690771);
			usernameInput.setTextColor(getResources().getColorStateList(2131231093));
			usernameClearButton.setVisibility(View.VISIBLE);
			break;
		case 120:
			subTipsText.setText(2131690362);
			passwordInput.setTextColor(getResources().getColorStateList(2131231093));
			passwordClearButton.setVisibility(View.VISIBLE);
			break;
		default:
			tipsText.setText("");
			subTipsText.setText("");
			usernameClearButton.setVisibility(View.GONE);
			passwordClearButton.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 *显示网络错误提示信息
	 * */
	static void showNetworkError(HDActivityLogin activity) {
		activity.hideTips();
		Toast.makeText(activity, activity.getString(2131689689), Toast.LENGTH_LONG).show();
	}

	/**
	 * The positive button has no listener, so it only closes the dialog.
	 */
	static void showMessageDialog(HDActivityLogin activity, String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(2131689496);
		dialog.setMessage(msg);
		dialog.setPositiveButton(2131689722, null);
		dialog.show();
	}

	static void showLoginSuccessDialog(HDActivityLogin ref) {
		// The login flag is set before either branch. With finishAfterLogin set, the history
		// queued under the new user id and the daily records are saved, and the activity ends with
		// result 202.
		UserManager.getInstance().setLoginFlag(ref, true);
		if (ref.finishAfterLogin) {
			UserManager um = UserManager.getInstance();
			HistorySyncManager.getInstance().queueAllHistory(um.getUser().getUserId());
			//保存每日记录
			RecordManager.saveDailyRecords(ref);

			Toast.makeText(ref, 2131691141, Toast.LENGTH_SHORT).show();
			ref.setResult(202);
			ref.finish();
		} else {
			Context context = ref;
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(2131492999, null);
			TextView titleText = (TextView) view.findViewById(R.id.titleText);
			final CheckBox favoriteBox = (CheckBox) view.findViewById(R.id.favoriteCheckBox);

			titleText.setText(2131691140);
			
			LinearLayout syncLayout = (LinearLayout) view.findViewById(R.id.syncLayout);
			final CheckBox syncToAccount = (CheckBox) view.findViewById(R.id.synctoaccountCheckBox);
			TextView accountName = (TextView) view.findViewById(R.id.accountName);
			// The authType check comes first, so for account logins (1) loginController, which may
			// be null, is never called.
			if (ref.authType != 1 && ref.loginController.isAvailable()) {
				syncLayout.setVisibility(View.VISIBLE);
				accountName.setText(ref.loginController.getUserName(ref));
			} else {
				syncLayout.setVisibility(View.GONE);
			}

			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle(2131691141);
			// The dialog cannot be cancelled, so it closes only through its button, which is
			// handled by LoginCheckListener with the favorite and sync boxes.
			dialog.setCancelable(false);
			dialog.setView(view);
			dialog.setPositiveButton(ref.getString(2131689722),
					new LoginCheckListener(ref, favoriteBox, syncToAccount));
			dialog.show();
		}
	}

	/**
	 * Shows a progress dialog, requests a history sync in the background, and then finishes with
	 * result 202 on the main thread.
	 */
	class LogoutTask extends ThreadPoolTask<Void, Void, Void> {

		private CheckBox syncBox;
		private ProgressDialog pd;

		public LogoutTask(CheckBox sync) {
			this.syncBox = sync;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog is created once and shown again if this task instance runs
			// another time.
			if (pd == null) {
				pd = ProgressDialog
						.show(HDActivityLogin.this, null, getString(2131690694), true);
			} else {
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			BukaUtils.hasFavorite(HDActivityLogin.this);
			HistorySyncManager.getInstance().requestSync();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pd != null)
				pd.dismiss();

			// The third-party helper is released only when the sync box was checked.
			if (syncBox.isChecked() && loginController != null) {
				loginController.release();
			}

			Toast.makeText(HDActivityLogin.this, 2131691141, Toast.LENGTH_SHORT).show();
			setResult(202);
			finish();
		}
	}

	private void showUserNameSuggestions() {
		if (userNameView != null) {
			userNameView.setLoading(true);
			userNameView.show();
		}
	}

	
	/**
	 * The second step of account login: in token mode the token goes back to the caller, and
	 * otherwise a LoginTask with auth type 1 exchanges it for the profile.
	 */
	private void handleLoginToken(String userName, String token) {
		if(tokenLoginMode){
			Intent intent=new Intent();
			intent.putExtra("key_token", token);
			setResult(203, intent);
			finish();
		}else{
			if (loginTask != null) loginTask.cancel(true);
			authType = 1;
			LoginInfo info = new LoginInfo();
			info.userName = userName;
			info.token = token;
			
			String nickName = "";
			if(userName!=null && isEmptyString(userName)==false && BukaUtils.isValidEmail(userName)){
				String[] strSplit = userName.split("@");
				if (strSplit != null && strSplit.length != 0) {
					nickName = strSplit[0];
				}
			}
			
			info.userNick = nickName;
			showUserNameSuggestions();
			loginTask = new LoginTask(authType, info);
			loginTask.executeOnThreadPool();
		}
	}

	/**
	 * Sends the last third-party login again with the given verification values; the call is
	 * ignored until a successful callback has set lastLoginInfo.
	 */
	@Override
	public void onTokenReceived(int type, int code, String msg) {
		if (lastLoginInfo != null) {
			processLoginResult(lastLoginInfo, type, code, msg);
		}

	}

	/**
	 * Always takes over the URL and shows the loading view.
	 */
	@Override
	public boolean shouldInterceptUrl(String url) {
		showUserNameSuggestions();
		return true;
	}

	/**
	 * Code 0 stores the info and starts a LoginTask with no verification, 1 hides the tips, 2
	 * shows a toast with code 2, and other codes do nothing; once the helper has been cleared,
	 * every result is ignored.
	 */
	@Override
	public void onLoginResult(int result, LoginInfo info) {
		if (loginController == null) return;
		
		switch (result) {
		case 1:
			hideTips();
			break;
		case 2:
			showErrorToast(result);
			break;
		case 0:
			lastLoginInfo = info;
			processLoginResult(info, ZERO, ZERO, "");
			break;
		default:
			break;
		}
	}

	public void processLoginResult(LoginInfo info, int type, int code,
			String msg) {
		if (loginTask != null) loginTask.cancel(true);
		// Uses the authType field that the social button set before switchLoginType ran.
		loginTask = new LoginTask(authType, info, type, code, msg);
		loginTask.executeOnThreadPool();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10001 is the register request started in onClick; on success the registered fields are
		// filled in and the returned token goes straight to handleLoginToken, skipping the
		// password step.
		if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
			if (data != null&&usernameInput != null &&passwordInput != null) {

				String username = data.getStringExtra("key_username");
				String token=data.getStringExtra("key_token");
				usernameInput.setText(username);
				passwordInput.setText(data.getStringExtra("key_password"));

				handleLoginToken(username, token);
			}
		} else {
			// Every other result is passed on to the active third-party helper.
			if(loginController!=null){
				loginController.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Set on code 121 and cleared by onAttachCancelled, or by a back press after the fragment is
	 * no longer added.
	 */
	private HDFragmentAttachBukaAccount attachAccountFragment;
	
	@Override
	public void onBackPressed() {
		// While the attach-account fragment is set and attached, back presses go to that fragment
		// instead of the activity.
		if (attachAccountFragment != null && attachAccountFragment.isAdded()) {
			attachAccountFragment.onBackPressed();
		} else {
			attachAccountFragment = null;
			super.onBackPressed();
		}
	}
	
	/**
	 * Each social button sets authType before switchLoginType, so the following LoginTask sends
	 * the matching type.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.loginSinaWeiboBtn:
			authType = 2;
			switchLoginType(2);
			break;
		case R.id.loginTencentQqBtn:
			authType = 3;
			switchLoginType(3);
			break;
		case R.id.loginFaceBookBtn:
			authType = 5;
			switchLoginType(5);
			break;
		case R.id.clearUsernameButton:
			usernameInput.setText("");
			break;
		case R.id.clearPasswordButton:
			passwordInput.setText("");
			break;
		case R.id.forgetPassword:
			intent = new Intent(this, HDActivityWebView.class);
			intent.putExtra("key_flag", 0);
			intent.putExtra("key_title",
					getString(2131690068));
			intent.putExtra("key_url", "http://pwd.example/");
			startActivity(intent);
			break;
		case R.id.registerButton:
			// The register screen gets the typed fields, and its result comes back to
			// onActivityResult as 10001.
			intent = new Intent(this, HDActivityRegister2.class);
			intent.putExtra("key_username", usernameInput.getText().toString());
			intent.putExtra("key_password", passwordInput.getText().toString());
			startActivityForResult(intent, 10001);
			break;
		case R.id.loginButton:
			attemptLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Width is fixed at 380dp, and height is the display height minus the status bar and a 48dp
	 * title bar, capped at 525dp; for example, at 2x density with a 1200px display and a 50px
	 * status bar, 1200-50-96=1054 is capped to 1050.
	 */
	private void updateWindowSize() {	
		int statusBarHeight = Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen","android"));
		int allTitleBarHeight=statusBarHeight+titleBarHeight;
		int windowHeight = ScreenUtil.getDisplayHeight(this)-allTitleBarHeight;
		
		int dialogHeight=(windowHeight>maxDialogHeight)?maxDialogHeight:windowHeight;
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = dialogWidth;
		lp.height = dialogHeight;
		getWindow().setAttributes(lp);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(orientation!=newConfig.orientation){
			updateWindowSize();
			orientation=newConfig.orientation;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131493076);
		
		Intent intent= getIntent();
		// A caller that sets this extra gets only the token back and does not see the social login
		// row.
		tokenLoginMode = intent.getBooleanExtra("key_buka_login_for_token", false);
		
		dialogWidth=ScreenUtil.dpToPx(380.0F, this);
		maxDialogHeight=ScreenUtil.dpToPx(525.0F, this);
		titleBarHeight=ScreenUtil.dpToPx(48.0F, this);
		orientation=getResources().getConfiguration().orientation;
		
		updateWindowSize();
		
		findViewById(R.id.loginSinaWeiboBtn).setOnClickListener(this);
		findViewById(R.id.loginTencentQqBtn).setOnClickListener(this);
		findViewById(R.id.loginFaceBookBtn).setOnClickListener(this);

		usernameClearButton = (ImageView) findViewById(R.id.clearUsernameButton);
		usernameClearButton.setOnClickListener(this);
		passwordClearButton = (ImageView) findViewById(R.id.clearPasswordButton);
		passwordClearButton.setOnClickListener(this);
		
		userNameView = (HDViewSetUserName) findViewById(R.id.usernameTipsLayout);
		userNameView.init(new UserNameTipsListener());
		userNameView.setVisibility(View.GONE);

		
		usernameInput = (EditText) findViewById(R.id.usernameInput);
		passwordInput = (EditText) findViewById(R.id.passwordInput);
		usernameInput.setOnFocusChangeListener(focusListener);
		passwordInput.setOnFocusChangeListener(focusListener);
		usernameInput.addTextChangedListener(new UsernamePasswordWatcher(R.id.usernameInput));
		passwordInput.addTextChangedListener(new UsernamePasswordWatcher(R.id.passwordInput));
		tipsText = (TextView) findViewById(R.id.tipsText);
		subTipsText = (TextView) findViewById(R.id.subTipsText);
		registerButton = (Button) findViewById(R.id.registerButton);
		// The buttons cannot take focus, so tapping them leaves focus in the field and does not
		// fire the focus-loss checks; attemptLogin checks the fields itself.
		registerButton.setFocusable(false);
		registerButton.setFocusableInTouchMode(false);
		registerButton.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setFocusable(false);
		loginButton.setFocusableInTouchMode(false);
		loginButton.setOnClickListener(this);
		findViewById(R.id.forgetPassword).setOnClickListener(this);

		// INVISIBLE keeps the row's space in the layout, so the dialog keeps its size in token
		// mode.
		findViewById(R.id.split_social).setVisibility(tokenLoginMode?View.INVISIBLE:View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled and references nulled, so late callbacks hit the null
		// guards in LoginResultCallback and onLoginResult.
		if(requestTask!=null)requestTask.cancel();
		if(userNameView!=null) {
			userNameView.release();
			userNameView=null;
		}
		if (loginTask != null) loginTask.cancel(true);

		if (loginController != null) loginController.reset();

		loginController = null;
		loginTask = null;
		usernameInput = null;
		passwordInput = null;
		registerButton = null;
		loginButton = null;
		requestTask=null;
		loginCallback=null;
		super.onDestroy();
	}

	@Override
	public void onAttachCancelled() {
		attachAccountFragment = null;
		hideTips();
	}

	@Override
	public void onNextStep(String text) {
		attemptLogin();
	}

	/**
	 * Fills the user name view with the server's user key and name and ends its loading state; if
	 * the login info or the reply is missing, the view is hidden instead.
	 */
	static void fillSavedUser(HDActivityLogin ref, int authType, LoginInfo loginInfo, UserInfoData response) {
		if (ref.userNameView != null) {
			if (loginInfo != null && response != null) {
				ref.userNameView.setUserKey(response.userKey);
				ref.userNameView.setText(response.userName);
				ref.userNameView.setLoading(false);
			} else {
				ref.userNameView.setVisibility(View.GONE);
			}
		}
	}
}
