/*
 * Signs the user in, either with an email or phone plus a password, or through one of four
 * third-party providers; when launched with the token flag it only hands a token back to the
 * caller. Account sign-in runs through attemptLogin, which validates the fields and sends a
 * LoginRequest whose LoginCallback is created here. Third-party sign-in runs through onClick and
 * selectLoginProvider, and the chosen provider reports back through onLoginResult. Successful
 * results reach handleLoginResult, which either returns the token with setResultWithToken or
 * starts a LoginTask. currentLoginInfo must be stored before each task starts, because the
 * verification result (request 100003) restarts the task with it. loginType, errorCode and the
 * single loginTask and loginProvider are shared by all of these paths.
 */
package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.DataSyncHelper;
import cn.elvetro.manga.logic.FeatureSwitch;
import cn.elvetro.manga.logic.LoginInfo;
import cn.elvetro.manga.logic.LoginListener;
import cn.elvetro.manga.logic.LoginProvider;
import cn.elvetro.manga.logic.LoginRequest;
import cn.elvetro.manga.logic.SessionManager;
import cn.elvetro.manga.logic.StatsTracker;
import cn.elvetro.manga.logic.UserInfo;
import app.util.BukaUtils;

/**
 * The activity is its own click listener and also the LoginListener that every provider reports
 * back to.
 */
public class ActivityLogin extends BukaTranslucentActivity implements View.OnClickListener, LoginListener {
	private ImageView backButton;
	private LinearLayout layoutTokenHint;
	private LinearLayout layoutLoginType2;
	private LinearLayout layoutLoginType3;
	private LinearLayout layoutLoginType5;
	private LinearLayout layoutLoginType9;
	/**
	 * Holds at most one provider at a time. selectLoginProvider releases the old one before
	 * replacing it, and onLoginResult drops callbacks once this is null.
	 */
	LoginProvider loginProvider;
	/**
	 * Holds at most one task: every path that starts a task cancels the previous one first, so a
	 * late result from an abandoned attempt cannot run.
	 */
	private LoginTask loginTask;
	/**
	 * Kept so that the bind step after verification in onActivityResult can rebuild the task with
	 * the same login data.
	 */
	private LoginInfo currentLoginInfo;

	ViewSetUserName userNameView;
	EditText editUserName;
	EditText editPassword;
	private TextView textError;
	Button buttonRegister;
	Button buttonLogin;
	private TextView textForgotPassword;
	private LoginRequest loginRequest;
	private LoginCallback loginCallback;

	/**
	 * Read from the intent extra in readLoginMode. When true, a successful authentication returns
	 * the token through setResult and finishes, instead of running LoginTask.
	 */
	private boolean loginForToken = false;

	// 用户选择的登陆方式
	// 0-未选择(默认状态)
	// 1-账号登陆
	// 其余为第三方登陆方式
	private int loginType = 0;
	boolean isLoggedIn = false; // 账号已登录：刷新用户数据，不询问是否绑定其他账号

	/**
	 * A single instance is shared by both input fields.
	 */
	private FocusChangeListener focusChangeListener = new FocusChangeListener(this);

	int errorCode = 0; // 输入校验的错误码，0表示无错误

	boolean isPendingResult = false;

	/**
	 * Resolves a color resource through Resources.getColor(int), which takes no theme.
	 */
	private int getColor2(int id) {
		return getResources().getColor(id);
	}

	/**
	 * When both infos are present, fills the name view with the user key and name and leaves it
	 * out of edit state; otherwise it only hides the editor. It does nothing after
	 * releaseResources has cleared the view.
	 */
	final void fillUserInfo(int loginType, LoginInfo loginInfo, UserInfo userInfo) {
		if (userNameView == null) {
			return;
		}

		if (loginInfo != null && userInfo != null) {
			userNameView.setUserKey(userInfo.userKey);
			userNameView.setText(userInfo.userName);
			userNameView.setEditState(false);
		} else {
			userNameView.hideEditor();
		}
	}

	/**
	 * Loading is hidden first, so the UI is never left busy behind the toast. An empty or null
	 * message is replaced by error_connect_server formatted with the code, e.g. code 2 from
	 * onLoginResult.
	 */
	private void showErrorToast(int errorCode, String errorMsg) {
		hideLoading();

		if (TextUtils.isEmpty(errorMsg)) {
			errorMsg = getString(R.string.error_connect_server, errorCode);
		}

		Toast tst = Toast.makeText(this, errorMsg, Toast.LENGTH_LONG);
		tst.show();
	}

	/**
	 * In token mode the provider's token goes back with the current loginType as auth type;
	 * otherwise a full login task runs.
	 */
	private void handleLoginResult(LoginInfo loginInfo) {
		if (loginForToken) {
			setResultWithToken(loginType, loginInfo.token);
		} else {
			startLoginTask(loginInfo);
		}
	}

	/**
	 * action, authType and token go straight into LoginTask. A plain login passes 0, 0 and ""
	 * through startLoginTask, while the verification result in onActivityResult passes the values
	 * it returns.
	 */
	private void startBindTask(LoginInfo loginInfo, int action, int authType, String token) {
		if (loginTask != null) {
			loginTask.cancel(true);
		}

		// 需要在loginTask开始前保存loginInfo
		currentLoginInfo = loginInfo;

		loginTask = new LoginTask(this, loginType, loginInfo, action, authType, token);
		loginTask.executeTask((Object[]) new Void[0]);
	}

	private String extractUserName(String email) {
		String userName = "";

		if (email != null && !isEmptyString(email)) {
			if (BukaUtils.isValidEmail(email)) {
				String[] userNameList = email.split("@");

				if (userNameList != null && userNameList.length != 0) {
					userName = userNameList[0];
				}
			}

		}

		return userName;
	}

	/**
	 * Marks the attempt as account login (type 1) before the task starts, so the bind dialog later
	 * skips the provider's other-account row.
	 */
	private void loginWithCredentials(String email, String password) {
		if (loginTask != null) {
			loginTask.cancel(true);
		}

		loginType = 1;
		LoginInfo info = new LoginInfo();
		info.account = email;
		// The token field carries whatever the caller passed as password; from loginWithAccount
		// this is the token returned by the register screen.
		info.token = password;
		info.userName = extractUserName(email);

		// 需要在loginTask开始前保存loginInfo
		currentLoginInfo = info;

		showLoading();

		loginTask = new LoginTask(this, loginType, info);
		loginTask.executeTask((Object[]) new Void[0]);
	}

	/**
	 * In token mode the account token is returned at once with auth type 1 and the screen closes;
	 * no task runs.
	 */
	final void loginWithAccount(String email, String token) {
		if (loginForToken) {
			setResultWithToken(1, token);
		} else {
			loginWithCredentials(email, token);
		}
	}

	/**
	 * Must run before initViews, which reads loginForToken to set up the token hint.
	 */
	private void readLoginMode() {
		Intent intent = getIntent();
		loginForToken = intent.getBooleanExtra("key_buka_login_for_token", false);
	}

	/**
	 * Result code 203 carries the key_auth_type and key_token extras, and the screen closes
	 * straight away.
	 */
	private void setResultWithToken(int authType, String token) {
		Intent intent = new Intent();
		intent.putExtra("key_auth_type", authType);
		intent.putExtra("key_token", token);

		setResult(203, intent);

		finish();
	}

	private void startLoginTask(LoginInfo loginInfo) {
		startBindTask(loginInfo, 0, 0, "");
	}

	/**
	 * Runs only while the fields still exist (before releaseResources), no earlier error code is
	 * pending, and validateInput passes. Any earlier request is cancelled, so only one is in
	 * flight, and the callback object is reused across attempts.
	 */
	private void attemptLogin() {
		if (editUserName != null && editPassword != null && errorCode == 0 && validateInput()) {
			if (loginRequest != null) {
				loginRequest.cancel();
			}

			loginRequest = new LoginRequest();
			if (loginCallback == null) {
				loginCallback = new LoginCallback(this);
			}

			// 隐藏键盘
			hideKeyboard();

			// 邮箱转换成小写
			String email = editUserName.getText().toString().trim().toLowerCase();

			// The lower-cased, trimmed email is what md5Salted receives with the password, so
			// changes in letter case or surrounding spaces don't change the value sent; the plain
			// password is never passed to login.
			String password = BukaUtils.md5Salted(email, editPassword.getText().toString());

			loginRequest.login(email, password, loginCallback);

			showLoading();
		}
	}

	/**
	 * Callers in onClick pass only 2, 3, 5 or 9. Each provider is built fresh, then initialised
	 * and started with this activity as both context and listener.
	 */
	private void selectLoginProvider(int loginType) {
		// 清理上一个登陆提供者
		if (loginProvider != null) {
			loginProvider.release();
			loginProvider = null;
		}

		switch (loginType) {
		case 2: {
			loginProvider = new LoginProviderType2();
			break;
		}
		case 3: {
			loginProvider = new LoginProviderType3();
			break;
		}
		case 5: {
			loginProvider = new LoginProviderType5();
			break;
		}
		case 9: {
			loginProvider = new LoginProviderType9();
			break;
		}
		}

		// init must be called before login.
		loginProvider.init();
		loginProvider.login(this, this);
	}

	private boolean isEmptyString(String s) {
		return (s == null || s.equals("")) ? true : false;
	}

	/**
	 * Binds every control to this listener. When loginForToken is set the token hint is made
	 * invisible, and the type 9 entry is removed when FeatureSwitch turns it off.
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.button_back);
		backButton.setOnClickListener(this);

		layoutTokenHint = (LinearLayout) findViewById(R.id.layout_token_hint);
		if (loginForToken) {
			layoutTokenHint.setVisibility(View.INVISIBLE);
		}

		layoutLoginType2 = (LinearLayout) findViewById(R.id.layout_login_type2);
		layoutLoginType2.setOnClickListener(this);

		layoutLoginType3 = (LinearLayout) findViewById(R.id.layout_login_type3);
		layoutLoginType3.setOnClickListener(this);

		layoutLoginType5 = (LinearLayout) findViewById(R.id.layout_login_type5);
		layoutLoginType5.setOnClickListener(this);

		layoutLoginType9 = (LinearLayout) findViewById(R.id.layout_login_type9);
		layoutLoginType9.setOnClickListener(this);

		if (!FeatureSwitch.isLoginType9Enabled()) {
			layoutLoginType9.setVisibility(View.GONE);
		}

		userNameView = (ViewSetUserName) findViewById(R.id.user_name_view);
		userNameView.setOnEditListener(new UserNameSelectListener(this));
		// The name view starts with its editor hidden; showLoading and fillUserInfo change this
		// later.
		userNameView.hideEditor();

		editUserName = (EditText) findViewById(R.id.edit_username);
		editPassword = (EditText) findViewById(R.id.edit_password);
		editUserName.setOnFocusChangeListener(focusChangeListener);
		editPassword.setOnFocusChangeListener(focusChangeListener);

		// Each watcher is given its field's id so it can tell the two fields apart.
		editUserName.addTextChangedListener(new FieldTextWatcher(this, R.id.edit_username));
		editPassword.addTextChangedListener(new FieldTextWatcher(this, R.id.edit_password));

		textError = (TextView) findViewById(R.id.text_error);

		// 注册
		buttonRegister = (Button) findViewById(R.id.button_register);
		// Not focusable, so tapping these buttons never takes focus away from the edit fields.
		buttonRegister.setFocusable(false);
		buttonRegister.setFocusableInTouchMode(false);
		buttonRegister.setOnClickListener(this);

		// 登陆
		buttonLogin = (Button) findViewById(R.id.button_login);
		buttonLogin.setFocusable(false);
		buttonLogin.setFocusableInTouchMode(false);
		buttonLogin.setOnClickListener(this);

		textForgotPassword = (TextView) findViewById(R.id.text_forgot_password);
		textForgotPassword.setOnClickListener(this);
	}

	/**
	 * Modal with the default title; the OK button has no listener and only dismisses.
	 */
	private void showMessageDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_default_title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.button_ok, null);
		builder.show();
	}

	/**
	 * Stops the in-flight request and task, releases the name view and the provider, then drops
	 * the view references. After this, the null checks in attemptLogin, fillUserInfo, showLoading,
	 * hideLoading and onActivityResult make those calls do nothing.
	 */
	private void releaseResources() {
		if (loginRequest != null) {
			loginRequest.cancel();
		}
		if (userNameView != null) {
			userNameView.release();
			userNameView = null;
		}

		if (loginTask != null) {
			loginTask.cancel(true);
		}
		if (loginProvider != null) {
			loginProvider.release();
		}

		loginProvider = null;
		loginTask = null;

		editUserName = null;
		editPassword = null;

		buttonRegister = null;
		buttonLogin = null;

		loginRequest = null;
		loginCallback = null;
	}

	/**
	 * Passes the current field text ahead; the new account comes back in onActivityResult under
	 * request 100001.
	 */
	private void openRegister() {
		Intent intent = new Intent(this, ActivityUserRegister2.class);
		intent.putExtra("username", editUserName.getText().toString());
		intent.putExtra("password", editPassword.getText().toString());
		startActivityForResult(intent, 100001);
	}

	private void openForgotPassword() {
		// Opens the shared web view with flag 0 and the forgot-password title.
		Intent intent = new Intent(this, ActivityWebView.class);
		intent.putExtra("key_flag", 0);
		intent.putExtra("key_title", getString(R.string.text_forgot_password));
		intent.putExtra("key_url", "http://pwd.bookapp.example/");
		startActivity(intent);
	}

	/**
	 * Disables the login button first, and re-enables it only when every check passes. While
	 * errorCode is non-zero it returns false at once, so the code has to be reset to 0 elsewhere
	 * before a new check can run.
	 */
	final boolean validateInput() {
		boolean isInputValidated = false;

		buttonLogin.setEnabled(false);

		if (errorCode != 0) {
			return isInputValidated;
		}

		// errorCode is 0 here, so this resets both fields' colors and clears the error text.
		showErrorHint(errorCode);
		String userName = editUserName.getText().toString();
		String password = editPassword.getText().toString();
		buttonLogin.setEnabled(false);

		// Used as a breakable block: the first failed check sets its code, shows its hint and
		// leaves with false.
		do {
			// Empty input fails quietly, with no error code and no hint.
			if (isEmptyString(userName) || isEmptyString(password)) {
				break;
			}

			// 验证账号格式
			if (!isEmptyString(userName) && !BukaUtils.isValidEmail(userName.trim())
					&& !BukaUtils.isValidPhone(userName.trim())) {
				errorCode = 116;
				showErrorHint(errorCode);
				break;
			}

			// 6~16位
			if (!isEmptyString(password) && (password.length() < 6 || password.length() > 16)) {
				errorCode = 2;
				showErrorHint(errorCode);
				break;
			}

			isInputValidated = true;
			buttonLogin.setEnabled(true);
		} while (false);

		return isInputValidated;
	}

	/**
	 * HIDE_NOT_ALWAYS hides the keyboard only if the user did not explicitly open it.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Both fields are reset to orange2, then the field at fault is recolored: codes 105 and 116
	 * mark the account field, 2 and 120 the password field. Any other code, including 0, shows an
	 * empty message.
	 */
	private void showErrorHint(int errorCode) {
		editUserName.setTextColor(getColor2(R.color.orange2));
		editPassword.setTextColor(getColor2(R.color.orange2));

		String error = "";
		switch (errorCode) {

		case 2: {
			error = getString(R.string.error_login_password);
			editPassword.setTextColor(-3976165);
			break;
		}
		case 105: {
			error = getString(2131165858);
			editUserName.setTextColor(-3976165);
			break;
		}
		case 116: {
			error = getString(R.string.error_login_name);
			editUserName.setTextColor(-3976165);
			break;
		}
		case 120: {
			error = getString(2131165856);
			editPassword.setTextColor(-3976165);
			break;
		}
		}

		textError.setText(error);
	}

	/**
	 * No message is passed, so the toast always uses the generic connect-server text with the
	 * code.
	 */
	private void showErrorCode(int errorCode) {
		showErrorToast(errorCode, null);
	}

	final void onConfirmLogin() {
		showBindDialog();

	}

	/**
	 * If the account is already logged in, the session is updated with the current user id, data
	 * is synced and the screen finishes without asking. Otherwise a non-cancelable bind dialog
	 * opens, so OK is the only way out, and BindDialogListener reads both checkboxes.
	 */
	private void showBindDialog() {
		if (isLoggedIn) {
			// 更新数据
			SessionManager.getInstance().update(AccountManager.getInstance().getUser().getUserId());
			DataSyncHelper.sync(this);

			finishWithSuccess();
		} else {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View layoutBindDialog = layoutInflater.inflate(R.layout.dialog_binding, null);
			TextView textView = (TextView) layoutBindDialog.findViewById(R.id.checkbox);
			CheckBox checkBox = (CheckBox) layoutBindDialog.findViewById(R.id.checkbox_bind);
			textView.setText(R.string.dialog_bind_title);

			LinearLayout layOtherMail = (LinearLayout) layoutBindDialog
					.findViewById(R.id.layout_other_name);
			CheckBox chkOtherMail = (CheckBox) layoutBindDialog
					.findViewById(R.id.chk_bind_other_name);
			TextView textOtherMail = (TextView) layoutBindDialog
					.findViewById(R.id.text_other_name);

			// The check on loginType runs first, so account logins (type 1) never query the
			// provider; the second checkbox row appears only for third-party logins that report
			// another account.
			if (loginType != 1 && loginProvider.hasOtherAccount()) {
				layOtherMail.setVisibility(View.VISIBLE);
				textOtherMail.setText(loginProvider.getOtherAccountName(this));
			} else {
				layOtherMail.setVisibility(View.GONE);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_bind_result_title);
			builder.setCancelable(false);
			// 这里使用自定义Layout
			builder.setView(layoutBindDialog);
			builder.setPositiveButton(getString(R.string.button_ok), new BindDialogListener(this,
					checkBox, chkOtherMail));
			builder.show();
		}
	}

	/**
	 * Result code 202 is set without data before closing.
	 */
	final void finishWithSuccess() {
		Toast.makeText(this, R.string.dialog_bind_result_title, Toast.LENGTH_SHORT).show();
		setResult(202);
		finish();
	}

	/**
	 * Puts the name view into edit state and shows its editor; hideLoading undoes only the editor
	 * part.
	 */
	private void showLoading() {
		if (userNameView != null) {
			userNameView.setEditState(true);
			userNameView.showEditor();
		}
	}

	final void hideLoading() {
		if (userNameView != null) {
			userNameView.hideEditor();
		}
	}

	/**
	 * Third-party entries set loginType before selecting a provider, so handleLoginResult and
	 * showBindDialog later see that type.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back: {
			finish();
			break;
		}
		case R.id.button_register: {
			openRegister();
			break;
		}
		case R.id.button_login: {
			attemptLogin();
			break;
		}
		case R.id.text_forgot_password: {
			openForgotPassword();
			break;
		}
		case R.id.layout_login_type2: {
			loginType = 2;
			selectLoginProvider(loginType);
			break;
		}
		case R.id.layout_login_type3: {
			loginType = 3;
			selectLoginProvider(loginType);
			break;
		}
		case R.id.layout_login_type5: {
			// 需要 SDK 9 及以上
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				Toast.makeText(this, R.string.toast_feature_not_supported, Toast.LENGTH_SHORT)
						.show();
				// Returning early leaves loginType and the current provider unchanged.
				return;
			}

			loginType = 5;
			selectLoginProvider(loginType);

			break;
		}
		case R.id.layout_login_type9: {
			loginType = 9;
			selectLoginProvider(loginType);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100001) {
			if (resultCode == RESULT_OK && data != null) {
				// The fields are null once releaseResources has run.
				if (editUserName != null && editPassword != null) {
					String email = data.getStringExtra("username");
					String token = data.getStringExtra("token");
					editUserName.setText(email);
					editPassword.setText(data.getStringExtra("password"));

					loginWithAccount(email, token);
				}

			}
		} else if (requestCode == 100002) {
			if (resultCode == RESULT_OK) {
				attemptLogin();
			}
		} else if (requestCode == 100003) {
			if (resultCode == RESULT_OK) {
				// If extras are missing, action and authType default to 0 and the token to null.
				int action = data.getIntExtra("key_attach_type", 0);
				int authType = data.getIntExtra("key_auth_type", 0);
				String token = data.getStringExtra("key_token");

				startBindTask(currentLoginInfo, action, authType, token);
			} else {
				// A cancelled verification clears the loading state that onVerifyDone set.
				hideLoading();

				Toast.makeText(this, getString(R.string.toast_verify_canceled), Toast.LENGTH_LONG)
						.show();
			}
		} else {
			if (loginProvider != null) {
				loginProvider.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readLoginMode();

		this.setContentView(R.layout.activity_login);
		initViews();

		return;
	}

	@Override
	protected void onDestroy() {
		// Releases before super.onDestroy so in-flight work is cancelled while the activity still
		// exists.
		releaseResources();
		super.onDestroy();

		return;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatsTracker.onResume in onResume.
		StatsTracker.onPause(this);

		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onResume(this);

		return;
	}

	/**
	 * 选择的登陆方式得到登录认证结果信息
	 */
	@Override
	public void onLoginResult(int errorCode, LoginInfo loginInfo) {
		// Results arriving after the provider was released are dropped. Code 0 continues the
		// login, 1 only clears loading, 2 shows the generic error toast, and any other code is
		// ignored.
		if (loginProvider == null) {
			return;
		}

		switch (errorCode) {
		case 0: {
			handleLoginResult(loginInfo);
			break;
		}
		case 1: {
			hideLoading();
			break;
		}
		case 2: {
			showErrorCode(errorCode);
			break;
		}
		default:
			break;
		}

		return;
	}

	@Override
	public boolean onVerifyDone(String mailAddress) {
		showLoading();
		return true;
	}
}
