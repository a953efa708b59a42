/*
 * Runs a dialog-sized registration screen that checks a username, password and repeated password,
 * shows one error at a time beside the offending field, and sends a register request. onCreate
 * sizes the window, binds the views and attaches focus, text and click listeners; text changes
 * feed checkInput, which sets errorState and redraws through showErrorState. The register button
 * goes through submitRegister, which sends only when errorState is 0 and checkInput passes, and
 * shows a progress dialog while the request runs. errorState, logic, callback and progressDialog
 * are shared with the package-level helper classes through the static methods.
 */
package cn.elvetro.manga.ui.hd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.elvetro.manga.logic.RegisterRequest;
import cn.elvetro.manga.ui.R;
import app.util.BukaUtils;
import app.support2.ScreenUtil;

public class HDActivityRegister extends BukaHDBaseActivity implements
		View.OnClickListener {
	private FocusHandler focusListener = new FocusHandler(this);
	/**
	 * Current error code: 0 means no error. 2 is a bad password length, 3 is a mismatched repeat,
	 * 116 is an invalid username, and 119 is a username that already exists. Any non-zero value
	 * makes checkInput and submitRegister refuse.
	 */
	int errorState = 0;

	private TextView usernameError = null;
	private TextView passwordError = null;
	private TextView repeatError = null;

	private ImageView usernameClear = null;
	private ImageView passwordClear = null;
	private ImageView repeatClear = null;

	Button registerButton = null;

	EditText usernameEdit = null;
	EditText passwordEdit = null;
	EditText repeatEdit = null;

	ProgressDialog progressDialog = null;

	RegisterRequest logic = null;
	RegisterCallback callback = null;

	/**
	 * Pixel sizes, converted from dp in onCreate, which must run before fitWindowSize reads them.
	 */
	private int dialogWidth = 0;
	private int dialogMaxHeight = 0;
	private int titleBarHeight = 0;
	/**
	 * Last orientation seen, so onConfigurationChanged can skip changes that leave the orientation
	 * the same.
	 */
	private int orientation = 0;

	// 调整窗口大小
	@SuppressWarnings("deprecation")
	private void fitWindowSize() {
		// 状态条高度
		int statusBarHeight = 0;
		{
			// The status bar height is read from the platform's own dimension resource, because
			// this activity's resources do not hold it.
			Resources resources = Resources.getSystem();
			int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen",
					"android");
			statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
		}

		// The height left under the status bar and title bar is capped at dialogMaxHeight. For
		// example, on a 2x display 800 px high with a 50 px status bar: 800 - 50 - 96 = 654, which
		// is below the 1050 px cap and is kept.
		int wantHeight = ScreenUtil.getDisplayHeight(this) - statusBarHeight - titleBarHeight;
		if (wantHeight > dialogMaxHeight) {
			wantHeight = dialogMaxHeight;
		}
		
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = dialogWidth;
		lp.height = wantHeight;

		this.getWindow().setAttributes(lp);
	}
	
	// 显示错误状态
	private void showErrorState(int errorState) {
		// All three fields are reset to normal colours first, so only the field named by the new
		// code stays red.
		usernameEdit.setTextColor(this.getNormalColor());
		usernameEdit.setBackgroundResource(R.drawable.input_small_bg_normal);

		passwordEdit.setTextColor(this.getNormalColor());
		passwordEdit.setBackgroundResource(R.drawable.input_small_bg_normal);

		repeatEdit.setTextColor(this.getNormalColor());
		repeatEdit.setBackgroundResource(R.drawable.input_small_bg_normal);

		// Codes 2, 3, 116 and 119 each mark their own field and show its clear icon. They leave
		// the other error labels as they were. Only the default branch blanks every label and
		// hides every clear icon.
		switch (errorState) {
		case 2: { // 密码无效
			this.passwordError.setText(R.string.register_hint_password_invalid);
			this.passwordEdit.setTextColor(getResources().getColorStateList(
					R.drawable.edit_text_color));
			this.passwordEdit
					.setBackgroundResource(R.drawable.input_small_bg_error);
			this.passwordClear.setVisibility(View.VISIBLE);
			break;
		}
		case 3: { // 两次密码不一致
			this.repeatError.setText(R.string.register_hint_repeat_error);
			this.repeatEdit.setTextColor(getResources().getColorStateList(
					R.drawable.edit_text_color));
			this.repeatEdit.setBackgroundResource(R.drawable.input_small_bg_error);
			this.repeatClear.setVisibility(View.VISIBLE);
			break;
		}
		case 116: { // 用户名无效
			this.usernameError.setText(R.string.register_hint_username_invalid);
			this.usernameEdit.setTextColor(getResources().getColorStateList(
					R.drawable.edit_text_color));
			this.usernameEdit
					.setBackgroundResource(R.drawable.input_small_bg_error);
			this.usernameClear.setVisibility(View.VISIBLE);
			break;
		}
		case 119: { // 用户名已存在
			this.usernameError.setText(R.string.register_hint_username_exist);
			this.usernameEdit.setTextColor(getResources().getColorStateList(
					R.drawable.edit_text_color));
			this.usernameEdit
					.setBackgroundResource(R.drawable.input_small_bg_error);
			this.usernameClear.setVisibility(View.VISIBLE);
			break;
		}
		default: {
			// 不显示错误码, 清除所有正在编辑的控件错误状态
			this.usernameError.setText("");
			this.passwordError.setText("");
			this.repeatError.setText("");

			this.usernameClear.setVisibility(View.GONE);
			this.passwordClear.setVisibility(View.GONE);
			this.repeatClear.setVisibility(View.GONE);
			break;
		}
		}
	}

	// 隐藏软键盘
	static void hideKeyboard(HDActivityRegister register) {
		((InputMethodManager) register
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(register.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	// 显示注册进度
	private void showProgress(boolean show) {
		// The dialog is built once and reused. Closing it uses hide() rather than dismiss(), so
		// the same instance can be shown again. The back key can cancel it, but a touch outside
		// cannot.
		if (show) {
			if (this.progressDialog == null) {
				// 注册中(如果显示进度框)
				this.progressDialog = new ProgressDialog(this);
				this.progressDialog
						.setMessage(getString(R.string.register_hint_registering));
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.setCanceledOnTouchOutside(false);
				this.progressDialog.setCancelable(true);
				this.progressDialog
						.setOnCancelListener(new CancelListener(this));
			}
			this.progressDialog.show();
		} else if (this.progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.hide();
			}
		}
	}

	// 提交注册, 输入有误时滚动到顶部
	static void submitRegister(HDActivityRegister register) {
		if (register.usernameEdit != null && register.passwordEdit != null
				&& register.repeatEdit != null) {
			// The username, password and repeat fields must exist, meaning onCreate has run and
			// onDestroy has not.
			if (register.errorState == 0 && register.checkInput()) {
				if (register.logic != null) {
					// 取消上一次注册
					register.logic.cancel();
				}
				register.logic = new RegisterRequest();
				if (register.callback == null) {
					register.callback = new RegisterCallback(register);
				}
				String username = register.usernameEdit.getText().toString();
				// The password is salted with the untrimmed username, but the trimmed username is
				// what gets sent.
				String password = BukaUtils.md5Salted(username,
						register.passwordEdit.getText().toString());
				register.showProgress(true);
				// 注册
				register.logic.register(username.trim(), password,
						register.callback);
			} else {
				// On invalid input the form scrolls to the top so that the error labels can be
				// seen.
				ScrollView scrollView = (ScrollView) register
						.findViewById(R.id.scrollView);
				if (scrollView != null) {
					scrollView.scrollTo(0, 0);
				}
			}
		}
	}

	/**
	 * Gives package-level helpers access to the private showErrorState without changing the
	 * errorState field itself.
	 */
	static void applyErrorState(HDActivityRegister register, int errorState) {
		register.showErrorState(errorState);
	}

	// 检测输入
	final boolean checkInput() {
		// The button starts disabled and is re-enabled only at the end, after every check has
		// passed.
		this.registerButton.setEnabled(false);

		if (this.errorState != 0) {
			return false;
		}

		this.showErrorState(this.errorState);

		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String repeat = repeatEdit.getText().toString();

		// 三项输入都为空, 不检测
		if (isBlank(username) && isBlank(password) && isBlank(repeat)) {
			return false;
		}

		// 检测用户名
		if (!isBlank(username)) {
			// The username is trimmed for validation and for the request; md5Salted trims the
			// name it salts with, so the password hash matches the name that is sent.
			if (!BukaUtils.isValidEmail(username.trim())) {
				this.errorState = 116;
				this.showErrorState(this.errorState);
				return false;
			}
		}

		// Length is checked on the raw password and must be 6 to 16 characters inclusive. A
		// 5-character or 17-character password gives code 2. The repeat is compared only when both
		// the password and the repeat are filled in.
		if (!isBlank(password)) {
			// 检测密码
			int passwordLen = password.length();
			if (passwordLen < 6 || passwordLen > 16) {
				this.errorState = 2;
				this.showErrorState(this.errorState);
				return false;
			}

			// 检测重复密码
			if (!isBlank(repeat)) {
				if (!repeat.equals(password)) {
					this.errorState = 3;
					this.showErrorState(this.errorState);
					return false;
				}
			}
		}

		// The method can return true while a field is still empty. In that case the button stays
		// disabled.
		this.registerButton.setEnabled((!isBlank(username) && !isBlank(password) && !isBlank(repeat)));
		return true;
	}

	static boolean isBlank(String s) {
		// Only null or "" count as blank. A string of spaces counts as filled in.
		return s == null || s.equals("");
	}

	private int getNormalColor() {
		return getResources().getColor(R.color.text_normal);
	}

	static void dismissProgress(HDActivityRegister register) {
		register.showProgress(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.clearUsername:
			usernameEdit.setText("");
			break;
		case R.id.clearPassword:
			passwordEdit.setText("");
			break;
		case R.id.clearRepeat:
			repeatEdit.setText("");
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The window is re-fitted only when the orientation actually flips, because the usable
		// height changes then.
		if (orientation != newConfig.orientation) {
			fitWindowSize();
			orientation = newConfig.orientation;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_register_layout);
		
		dialogWidth = ScreenUtil.dpToPx(366.0F, this);
		dialogMaxHeight = ScreenUtil.dpToPx(525.0F, this);
		titleBarHeight = ScreenUtil.dpToPx(48.0F, this);
		
		orientation = getResources().getConfiguration().orientation;
		
		fitWindowSize();
		
		this.findViewById(R.id.close).setOnClickListener(this);

		registerButton = (Button) this.findViewById(R.id.registerButton);
		// With the button unfocusable, touching it does not take focus away from the text fields.
		registerButton.setFocusable(false);
		registerButton.setFocusableInTouchMode(false);

		usernameError = (TextView) this.findViewById(R.id.userNameError);
		passwordError = (TextView) this.findViewById(R.id.passwordError);
		repeatError = (TextView) this.findViewById(R.id.repeatError);

		usernameClear = (ImageView) this.findViewById(R.id.clearUsername);
		usernameClear.setOnClickListener(this);
		passwordClear = (ImageView) this.findViewById(R.id.clearPassword);
		passwordClear.setOnClickListener(this);
		repeatClear = (ImageView) this.findViewById(R.id.clearRepeat);
		repeatClear.setOnClickListener(this);

		usernameEdit = (EditText) findViewById(R.id.userName);
		// All three fields share one focus listener. Each field gets its own InputWatcher tagged
		// with its view id.
		usernameEdit.setOnFocusChangeListener(focusListener);
		usernameEdit.addTextChangedListener(new InputWatcher(this,
				R.id.userName));

		passwordEdit = (EditText) findViewById(R.id.password);
		passwordEdit.setMaxLines(16);
		passwordEdit.setOnFocusChangeListener(focusListener);
		passwordEdit.addTextChangedListener(new InputWatcher(this,
				R.id.password));

		repeatEdit = (EditText) findViewById(R.id.repeat);
		repeatEdit.setMaxLines(16);
		repeatEdit.setOnFocusChangeListener(focusListener);
		repeatEdit
				.addTextChangedListener(new InputWatcher(this, R.id.repeat));

		registerButton.setOnClickListener(new RegisterClickListener(this));

		// The intent extras are filled in after the watchers are attached. The prefilled text
		// therefore passes through InputWatcher like typed text does.
		String username = getIntent().getStringExtra("username");
		if (username != null && !isBlank(username)) {
			usernameEdit.setText(username);
		}

		String password = getIntent().getStringExtra("password");
		if (password != null && !isBlank(password)) {
			passwordEdit.setText(password);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Any request still running is cancelled when the screen is destroyed.
		if (logic != null) {
			// 取消注册
			logic.cancel();
		}

		if (progressDialog != null) {
			// Dialog.cancel() also calls the CancelListener attached in showProgress.
			progressDialog.cancel();
		}

		// The references to views, listeners and the request are dropped once the activity is
		// gone.
		usernameError = null;
		registerButton = null;
		usernameEdit = null;
		passwordEdit = null;
		repeatEdit = null;
		focusListener = null;
		logic = null;
		callback = null;
		progressDialog = null;
	}

}
