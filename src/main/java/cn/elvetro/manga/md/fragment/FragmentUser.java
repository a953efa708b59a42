/*
 * User page shown as a dialog fragment: logged out it offers password login, registration and
 * third-party logins, logged in it shows the nickname, shortcuts, unread badges and a custom
 * background. Password logins go through LoginRequest and LoginCallback, while third-party logins
 * go through an AccountHandler chosen by loginType that reports back through onAccountStatus. Both
 * paths end in AttachTask, which logs the account in on the server, stores it in UserManager and
 * then asks whether to sync. Most activities are started on the host activity, so their results
 * reach this fragment only through handleResult. With loginForToken set, a login only returns its
 * auth type and token to the host activity.
 */
package cn.elvetro.manga.md.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.gridlayout.widget.GridLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;
import cn.elvetro.manga.util.ResumeTracker;
import app.util.BukaUtils;
import app.support2.DocumentUtils;
import cn.elvetro.manga.logic.AccountCallback;
import cn.elvetro.manga.logic.AccountHandler;
import cn.elvetro.manga.logic.AccountInfo;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.AppPaths;
import cn.elvetro.manga.logic.CategoryItem;
import cn.elvetro.manga.logic.LoginRequest;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.ResultCallback2;
import cn.elvetro.manga.logic.StatusNotifier;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.logic.UserInfoData;
import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.download.activity.ActivityEditNickName;
import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.download.activity.ActivityMangaDownloads;
import cn.elvetro.manga.download.activity.ActivityUserMessage;
import cn.elvetro.manga.download.activity.ActivityUserRegister;
import cn.elvetro.manga.md.message.UnreadMessages;
import cn.elvetro.manga.md.model.RefreshEvent;
import cn.elvetro.manga.service.AccountService;
import cn.elvetro.manga.ui.ActivityAttachBukaAccount;
import cn.elvetro.manga.ui.ActivityEditUserInfo;
import cn.elvetro.manga.ui.ActivityGoodsList;
import cn.elvetro.manga.ui.ActivitySetting;
import cn.elvetro.manga.ui.ActivityUserComments;
import cn.elvetro.manga.ui.ActivityWebView;
import cn.elvetro.manga.ui.QuickAccountHandler;
import cn.elvetro.manga.ui.R;
import cn.elvetro.manga.ui.ThirdPartyAccountHandler;
import cn.elvetro.manga.ui.WeChatAccountHandler;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentUser extends BukaBaseDialogFragment implements
AccountCallback {
	/** 用户设置界面背景文件 */
	public static final String userBgPath = AppPaths.getUserDir() + "userBg.jpg";

    /**
     * Created in onCreate and set to null in onDestroy, so refreshLoginState checks it before
     * posting the user logo under key 1.
     */
    private StatusNotifier statusNotifier;

	private ImageView settingsButton;
    private TextView loginPanelText;
	private GridLayout loggedInPanel;
	private RelativeLayout loggedOutPanel;

	// 背景图
	SimpleDraweeView bgImageView;
	private View genderView;
	private TextView genderText;
	/**
	 * Gender currently drawn; setGender redraws only when the value changes, so starting at false
	 * means a first call with false leaves the layout defaults.
	 */
	boolean female = false;
	private ClickListener clickListener = new ClickListener(this);
    private StatusListener statusListener = new StatusListener(this);
    private AccountChangeListener accountChangeListener = new AccountChangeListener(this);

	private View noticeBadge;
	private View commentBadge;

	// 头像、昵称
	ImageView placeholderIcon;
	private TextView nickNameView;

	// 是否绑定后返回授权信息所用
	private boolean loginForToken = false;

	// 登录输入
	EditText usernameInput;
	EditText passwordInput;
	private TextView errorText;
	Button submitButton;
	// 输入错误码(0: 无错误)
	int inputMode = 0;
	// 登录方式
 	int loginType;
    private int colorOf(int res) {
        return getResources().getColor(res);
    }

	private FocusListener focusListener = new FocusListener(this);

	// 编辑名称
	ComicInfo profileEditor;
	boolean unbindOnly;

	private LoginCallback loginCallback;

	// 正在登录的帐号
	private AccountInfo pendingAccount;

	/**
	 * Created on the first showProgress and reused afterwards; hideProgress only dismisses it, so
	 * the same dialog shows again next time.
	 */
	private ProgressDialog progressDialog;

    /**
     * Null until a third-party login starts; onAccountStatus ignores every status while it is
     * null, and handleResult forwards all results to it once set.
     */
    AccountHandler accountHandler;

    /**
     * At most one password login runs at a time, because submitLogin cancels the previous request
     * before making a new one.
     */
    private LoginRequest loginRequest;

	/**
	 * Cancelled before a new one is created in both startAttachTask and startAccountLogin.
	 */
	private AttachTask attachTask; // 当前的绑定任务

	/**
	 * Created in onCreate from the activity; reloadUserData restarts it.
	 */
	private AccountService accountService;

	public FragmentUser() {
	}

	/**
	 * The flag is read back in onCreate; true hides the third-party buttons and makes a successful
	 * login return its token to the host activity instead of logging in here.
	 */
	public static FragmentUser newInstance(boolean loginForToken) {
		Bundle args = new Bundle();
		args.putBoolean("key_login_for_token", loginForToken);
		FragmentUser fragment = new FragmentUser();
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * Item 0 is the gallery and item 1 the camera, matching the which values ChooseTypeListener
	 * handles.
	 */
	final void showChooseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(R.string.change_profile_photo);
		builder.setItems(new String[] {
				getString(R.string.change_from_photo),
				getString(R.string.change_from_camera) },
				new ChooseTypeListener(this));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

    /**
     * 按照错误码显示错误信息
     *
     * @param code
     *            错误码
     * @param msg
     *            服务器的错误消息，如果有就优先显示
     */
    private void showError(int code, String msg) {
        // Every error path ends the progress dialog here before the toast appears.
        hideProgress();

        // A server message wins; otherwise the code is formatted into the generic text, e.g. a
        // null AttachTask reply shows the data error with -1.
        String text = msg;
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.data_error_code, code);
        }
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }


	/**
	 * Asks a crop activity for a 15:8 JPEG as wide as the screen, written into outputUri; the
	 * result returns to the host activity as request 1006.
	 */
	private void startCrop(Uri uri, Uri outputUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 15);
		intent.putExtra("aspectY", 8);
		int width = getResources().getDisplayMetrics().widthPixels;
		intent.putExtra("outputX", width);
		// Height follows the 15:8 ratio and is truncated: a 1080 px wide screen gives 1080 / 1.875
		// = 576 px.
		intent.putExtra("outputY", (int) (width / (15.0 / 8)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("output", outputUri);

		getActivity().startActivityForResult(intent, 1006);
	}

    /**
     * 允许当前正在绑定的帐户
     */
    private void attachPendingAccount(final AccountInfo account) {
        // 请求绑定账号
        if (loginForToken) {
            // 第三方登录，直接返回
            finishWithAuth(loginType, account.token);
        } else {
            // 内部登录，需要绑定或者确认
            attachAccount(account);
        }
    }

    /**
     * 启动绑定帐号任务
     */
    private void startAttachTask(AccountInfo account, int bindOption,
                                 int authType, String token) {
        // The running attach is cancelled so it does not finish alongside the new one.
        if (attachTask != null) {
            attachTask.cancel(true);
        }
        // Kept so that request 1003 can retry the same account once the binding screen answers.
        pendingAccount = account;
        attachTask = new AttachTask(this, loginType, pendingAccount, bindOption, authType, token);
        // The empty array is passed as the varargs array itself, so doInBackground gets no params
        // and works from the task's fields.
        attachTask.executeTask((Object[]) new Void[0]);
    }

	private void openActivity(Class clazz) {
		Intent intent = new Intent(getActivity(), clazz);
		getActivity().startActivity(intent);
	}

	/**
	 * 处理默认注册后的结果
	 *
	 * @param username
	 *            用户ID
	 * @param authCode
	 *            结果授权码
	 */
	private void attachUser(String username, String authCode) {
		// Password logins and registrations always use login type 1 here, while third-party logins
		// pass the stored loginType.
		if (loginForToken) {
			// 第三方登录，直接返回
			finishWithAuth(1, authCode);
		} else {
			// 内部登录，需要绑定或者确认
			startAccountLogin(username, authCode);
		}
	}

	/**
	 * The host gets the result as request 1004, and handleResult reads the new name from
	 * key_new_nick_name.
	 */
	private void startEditNickName(String token, String originalNickName,
			String error) {
		Intent intent = new Intent(getActivity(),
				ActivityEditNickName.class);
		intent.putExtra("key_original_nick_name", originalNickName);
		intent.putExtra("key_token", token);
		intent.putExtra("key_error", error);
		getActivity().startActivityForResult(intent, 1004);
	}

	/**
	 * Before KitKat the picker itself is asked to crop to 15:8 and write straight into the
	 * background file; from KitKat on it only returns a URI and handleResult runs the crop.
	 */
	final void pickAvatar() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if (!BukaUtils.isKitKatOrLater()) {
			intent.putExtra("crop", "true");

			intent.putExtra("aspectX", 15);
			intent.putExtra("aspectY", 8);
			int width = getResources().getDisplayMetrics().widthPixels;
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", (int) (width / (15.0 / 8)));
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("return-data", false);
			// The file is created first so the picker has a target to write into.
			intent.putExtra("output", Uri.fromFile(createBgFile()));
		}

		getActivity().startActivityForResult(intent, 1005);
	}

	/**
	 * Both fields are reset to the normal hint color first, so only the field named by the new
	 * mode turns red; any mode without a case, including 0, hides the error text.
	 */
	private void showInputError(int mode) {
		// 重置文字
		usernameInput.setTextColor(colorOf(R.color.input_hint));
		passwordInput.setTextColor(colorOf(R.color.input_hint));

		// 错误显示
		switch (mode) {
		// Mode 2 is the password length rule from validateInput; 116 is set both by validateInput
		// and by the server, while 105 and 120 come only from LoginCallback.
		case 2:
			errorText.setText(R.string.register_error_2);
			errorText.setVisibility(TextView.VISIBLE);
			passwordInput.setTextColor(colorOf(R.color.input_hint_error));
			break;
		case 105:
			errorText.setText(R.string.user_not_exist);
			errorText.setVisibility(TextView.VISIBLE);
			usernameInput.setTextColor(colorOf(R.color.input_hint_error));
			break;
		case 116:
			errorText.setText(R.string.username_or_pwd_illegal);
			errorText.setVisibility(TextView.VISIBLE);
			usernameInput.setTextColor(colorOf(R.color.input_hint_error));
			break;
		case 120:
			errorText.setText(R.string.user_pwd_error);
			errorText.setVisibility(TextView.VISIBLE);
			passwordInput.setTextColor(colorOf(R.color.input_hint_error));
			break;
		default:
			// 取消错误文字
			errorText.setText("");
			errorText.setVisibility(TextView.GONE);
			break;
		}

	}

	/**
	 * Uses the same key_auth_type and key_token keys that FragmentAttachBukaAccount reads for
	 * request 121.
	 */
	private void finishWithAuth(int loginType, String authCode) {
		Intent data = new Intent();
		data.putExtra("key_auth_type", loginType);
		data.putExtra("key_token", authCode);
		getActivity().setResult(Activity.RESULT_OK, data);

		hideProgress();
		// 关闭
		closeDialog();
	}

	private void attachAccount(AccountInfo account) {
		// Bind option and auth type 0 with an empty token: a plain login with no third-party
		// authorization to bind.
		startAttachTask(account, 0, 0, "");
	}

	private void startAccountLogin(String username, String token) {
		// 尝试已有帐号登录
		if (attachTask != null) {
			attachTask.cancel(true);
		}
		// Fixed at 1 here, which also makes doBind skip the verify option.
		loginType = 1;
        AccountInfo account = new AccountInfo();
        account.username = username;
        account.token = token;
        // An email gives the part before the @, while a phone number gives an empty nickname.
        account.nickname = extractUsername(username);

		pendingAccount = account;
		showProgress();
		attachTask = new AttachTask(this, loginType, pendingAccount);
		attachTask.executeTask((Object[]) new Void[0]);
	}

    /**
     * Creates the parent folders and an empty file for the camera or crop to write into; a failed
     * create is ignored and the File is still returned.
     */
    private File createBgFile() {
        FileUtil.ensureParentDirs(userBgPath);
        File file = new File(userBgPath);
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
        return file;
    }

    /**
     * 从邮箱帐号里提取用户名
     */
    private String extractUsername(String nickname) {
        // Returns an empty string for null, empty or non-email input; split keeps the text before
        // the first @.
        String username = "";

        if (nickname != null && !TextUtils.isEmpty(nickname)) {
            // 根据邮箱的要求提取邮箱名的部分
            if (BukaUtils.isValidEmail(nickname)) {
                String[] postfixs = nickname.split("@");
                if (postfixs != null && postfixs.length != 0) {
                    username = postfixs[0];
                }
            }
        }
        return username;
    }

    /**
     * 用于创建账号登录账号处理器
     */
    private void initAccountHandler(int loginType) {
        // 清理已有
        if (accountHandler != null) {
            // The previous handler is released before another login type starts.
            accountHandler.release();
            accountHandler = null;
        }

        // 初始化账号处理器
        switch (loginType) {
            case 2:
                accountHandler = new QuickAccountHandler();
                break;
            case 3:
                accountHandler = new ThirdPartyAccountHandler();
                break;
            case 5:
                accountHandler = new WeChatAccountHandler();
                break;
            default:
                break;
        }
        accountHandler.init();
        // This fragment is passed as the AccountCallback, so the handler reports through
        // onAccountStart and onAccountStatus.
        accountHandler.start(getActivity(), this);
    }

	final void refreshLoginState() {
		// Picks between the logged-in panel and the login form; called from onViewCreated, after a
		// successful attach and by AccountChangeListener.
		if (UserManager.getInstance().isLoggedIn()) {
			// 登录状态
			if (statusNotifier != null) {
				// Posts under key 1, the key StatusListener was registered for in onCreate.
				statusNotifier.post(1,
						UserManager.getInstance().getUser().getLogo());
			}

			settingsButton.setVisibility(View.VISIBLE);

			loginPanelText.setVisibility(View.GONE);
			loggedInPanel.setVisibility(View.VISIBLE);
			loggedOutPanel.setVisibility(View.GONE);

			// 昵称
			nickNameView.setText(UserManager.getInstance().getUser().getNickName());
		} else {
			// 默认状态
			placeholderIcon.setImageResource(R.drawable.user_default_icon);

			settingsButton.setVisibility(View.GONE);

			loginPanelText.setVisibility(View.VISIBLE);
			loggedInPanel.setVisibility(View.GONE);
			loggedOutPanel.setVisibility(View.VISIBLE);

            nickNameView.setText(getString(R.string.not_logged_on));
		}
	}

	private void showErrorCode(int statusCode) {
		showError(statusCode, null);
	}

	private void showAlert(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.login_failed);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.ensure, null);
		dialog.show();
	}

	private void refreshMessageBadges() {
		// Badges follow the UnreadMessages counts, and the EventBus handler calls this again on
		// every update event.
		noticeBadge.setVisibility(UnreadMessages.getInstance().getMessageCount() > 0 ? View.VISIBLE
				: View.GONE);
		commentBadge.setVisibility(UnreadMessages.getInstance().getCommentCount() > 0 ? View.VISIBLE
				: View.GONE);
	}

	final void reloadUserData() {
		// Stopping before starting restarts the service from scratch.
		accountService.stop();
		accountService.start();
	}

	/**
	 * 提交登录
	 */
	final void submitLogin() {
		// The views exist only after onViewCreated, so an earlier call does nothing.
		if (usernameInput == null || passwordInput == null) {
			return;
		}

		// A pending error code blocks submission until typing resets inputMode to 0.
		if (inputMode == 0 && validateInput()) {
			// 请求登录账号
			if (loginRequest != null) {
                loginRequest.cancel();
			}
            loginRequest = new LoginRequest();
            if (loginCallback == null) {
                loginCallback = new LoginCallback(this);
            }

			hideKeyboard();

			// The name is trimmed and lower-cased before salting, so the same name in any letter
			// case gives the same hash; the password is used as typed.
			final String username = usernameInput.getText().toString().trim().toLowerCase();
			final String password = passwordInput.getText().toString();
            loginRequest.login(username, BukaUtils.md5Salted(username, password), loginCallback);
			// The progress dialog stays open until LoginCallback either fails or ends in
			// AttachTask or finishWithAuth.
			showProgress();
		}
	}

	final void openPasswordPage() {
		Intent intent = new Intent(getActivity(),
				ActivityWebView.class);
		intent.putExtra("key_flag", 0);
		intent.putExtra("key_title", getString(R.string.password_reset));
		intent.putExtra("key_url", "http://pwd.service.example/");
		startActivity(intent);
	}

	/**
	 * Disables the button first and enables it only when both fields pass; an existing error code
	 * makes it return false without checking. Example: a name that is neither email nor phone sets
	 * 116; a valid email with a 5-character password sets 2; a valid phone with an 8-character
	 * password enables the button.
	 */
	final boolean validateInput() {
		boolean valid = false;
		submitButton.setEnabled(false);
		if (inputMode == 0) {
			showInputError(inputMode);
			final String username = usernameInput.getText().toString();
			final String password = passwordInput.getText().toString();

			submitButton.setEnabled(false);
			// Empty fields leave the button disabled without showing an error.
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				if (!TextUtils.isEmpty(username)
						&& !BukaUtils.isValidEmail(username.trim())
						&& !BukaUtils.isValidPhone(username.trim())) {
					inputMode = 116;
					showInputError(inputMode);
				} else if (!TextUtils.isEmpty(password)
						&& (password.length() < 6 || password.length() > 16)) {
					inputMode = 2;
					showInputError(inputMode);
				} else {
					submitButton.setEnabled(true);
					valid = true;
				}
			}
		}
		return valid;
	}

	private void hideKeyboard() {
		final View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
		}

	}

	/**
	 * Returns true only when the background file exists. The cached copies are evicted first
	 * because the file keeps the same URI, so Fresco could otherwise serve the previous image. A
	 * RefreshEvent is posted in either case.
	 */
	private boolean refreshBackground() {
		EventBus.getDefault().post(new RefreshEvent());
		boolean changed = false;
		if (FileUtil.isPathValid(userBgPath)) {
			Uri uri = Uri.fromFile(new File(userBgPath));

			// 清理原有缓存
			ImagePipeline pipeline = Fresco.getImagePipeline();
			pipeline.evictFromCache(uri);
			pipeline.evictFromDiskCache(uri);

			bgImageView.setImageURI(uri);
			changed = true;
		}
		return changed;
	}

	private void showProgress() {
		// Not cancelable by the user (the last argument makes it indeterminate); it closes only
		// through hideProgress.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.submitting), true);
		} else {
			progressDialog.show();
		}
	}

	final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	final void notifyLoginSuccess() {
		// Sets RESULT_OK with no data on the host activity and dismisses this dialog.
		Toast.makeText(getActivity(), R.string.login_success,
				Toast.LENGTH_SHORT).show();

		// 返回
		getActivity().setResult(Activity.RESULT_OK);
		closeDialog();
	}

	private void closeDialog() {
		dismiss();
	}

	final void confirmBind() {
		// 绑定前确认
		doBind();
	}

	private void doBind() {
		// With unbindOnly the data is switched to the user and synced without asking; otherwise a
		// non-cancelable dialog asks about syncing, and its only button finishes through
		// BindConfirmListener.
		if (unbindOnly) {
			CategoryItem.getInstance().switchUser(UserManager.getInstance().getUser().getUserId());
            AccountManager.sync(getActivity());

			// 提示登录成功
			notifyLoginSuccess();
		} else {
			// 绑定对话框
			View dialogView = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_checkbox, null);
			TextView textView = (TextView) dialogView
					.findViewById(R.id.text_view);
			CheckBox checkBox = (CheckBox) dialogView
					.findViewById(R.id.check_box);

			textView.setText(R.string.sync_setting);

			LinearLayout verifyLayout = (LinearLayout) dialogView
					.findViewById(R.id.verify_layout);
			CheckBox verifyCheckBox = (CheckBox) dialogView
					.findViewById(R.id.verify_check_box);
			TextView verifyTextView = (TextView) dialogView
					.findViewById(R.id.verify_text_view);
			// The verify option appears only for third-party logins whose handler offers one;
			// checking loginType first keeps a password login, which may have no handler, from
			// touching it.
			if (loginType != 1
                    && accountHandler.hasVerifyOption()) {
				verifyLayout.setVisibility(View.VISIBLE);
				verifyTextView.setText(accountHandler.getVerifyText(getActivity()));
			} else {
				verifyLayout.setVisibility(View.GONE);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(R.string.login_success);
			builder.setCancelable(false);
			builder.setView(dialogView);
			builder.setPositiveButton(getString(R.string.ensure),
					new BindConfirmListener(this, checkBox, verifyCheckBox));
			builder.show();
		}
	}


    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Every request code is also passed to the account handler below, when one exists, so it
        // sees its own results too.
        if (requestCode == 1001) {
            // 返回结果是注册成功
            if (resultCode == Activity.RESULT_OK && data != null
                    && usernameInput != null && passwordInput != null) {
                final String username = data.getStringExtra("username");
                final String authCode = data.getStringExtra("token");
                usernameInput.setText(username);
                final String password = data.getStringExtra("password");
                passwordInput.setText(password);
                // Registration fills both fields, then either returns the new token or logs the
                // account in.
                attachUser(username, authCode);
            }
        } else if (requestCode == 1002) {
            // 继续登录
            if (resultCode == Activity.RESULT_OK) {
                // Request 1002 retries the password login with the fields as they are.
                submitLogin();
            }
        } else if (requestCode == 1003) {
            // 返回结果是绑定选择
            if (resultCode == Activity.RESULT_OK) {
                // 绑定
                final int bindOption = data.getIntExtra("key_attach_type", 0);
                // Request 1003 retries the pending account with the bind option, auth type and
                // token from the binding screen.
                final int authType = data.getIntExtra("key_auth_type", 0);
                final String authCode = data.getStringExtra("key_token");

                // 启动绑定帐号任务
                startAttachTask(pendingAccount, bindOption,
                        authType, authCode);
            } else {
                // Cancelling the binding screen ends the login with a failure toast.
                hideProgress();
                Toast.makeText(getActivity(),
                        getString(R.string.binding_failed), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1004) {
            // 编辑昵称
            final String nickName = data != null
                    ? data.getStringExtra("key_new_nick_name") : null;
            if (resultCode == Activity.RESULT_OK
                    && !TextUtils.isEmpty(nickName)) {
                // Only a non-empty new name is saved.
                saveNickName(nickName);
            }
        } else if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                Uri source = data.getData();
                // From KitKat on the picked URI is resolved to a file path and cropped into the
                // background file; before KitKat the picker already wrote that file, so only a
                // refresh is needed.
                if (source != null && BukaUtils.isKitKatOrLater()) {
                    String path = DocumentUtils.getPath(getActivity(), source);
                    if (!TextUtils.isEmpty(path)) {
                        startCrop(Uri.fromFile(new File(path)),
                                Uri.fromFile(createBgFile()));
                    }
                } else {
                    refreshBackground();
                }
            } else {
                // 取消，清理已有文件
                FileUtil.deletePath(AppPaths.getUserDir());
            }
        } else if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK) {
                refreshBackground();
            } else {
                // 取消，清理已有文件
                FileUtil.deletePath(AppPaths.getUserDir());
            }
        }
        if (accountHandler != null) {
            accountHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAccountStatus(int code, AccountInfo account) {
        // Statuses are ignored while no handler exists. 0 carries the finished third-party
        // account, 1 only ends the progress, and 2 shows the generic error text with code 2.
        if (accountHandler != null) {
            switch (code) {
                case 0:
                    attachPendingAccount(account);
                    break;
                case 1:
                    hideProgress();
                    break;
                case 2:
                    showErrorCode(code);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onAccountStart(final String loginType) {
        // 开启登录进度
        showProgress();
        // 正常登陆
        return true;
    }

	public void saveNickName(String nickName) {
		// Does nothing unless profileEditor was set; otherwise saves the new name as the user,
		// refreshes the login data and continues to confirmBind.
		if (profileEditor != null) {
			profileEditor.setNickName(nickName);
			UserManager.getInstance().setUser(profileEditor);
			UserManager.getInstance().save(getActivity());

			// 刷新登录信息
			UserManager.getInstance().refresh();

			// 确认绑定
			confirmBind();
		}
	}

	public void setGender(boolean isFemale) {
		// Redraws only on a change; the placeholder background is swapped only when no custom
		// background file exists, and the new value is handed to ResumeTracker.
		if (female != isFemale) {
			if (!refreshBackground()) {
				bgImageView.getHierarchy()
						.setPlaceholderImage(isFemale ? R.drawable.user_bg_f
								: R.drawable.user_bg_m);
			}

			genderView
					.setBackgroundResource(isFemale ? R.drawable.bg_action_male
							: R.drawable.bg_action_female);
			Drawable setting = getResources().getDrawable(isFemale ? R.drawable.ic_action_female : R.drawable.ic_action_male);
			setting.setBounds(0, 0, setting.getMinimumWidth(),
					setting.getMinimumHeight());
			genderText.setCompoundDrawables(null, setting, null, null);
			genderText.setText(isFemale ? getString(R.string.female)
					: getString(R.string.male));
			female = isFemale;

            ResumeTracker.getInstance().setFemale(female);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with UserManager and EventBus here; onDestroy undoes both, so the two methods
		// must stay paired.
		Bundle args = getArguments();
		if (args != null) {
			loginForToken = args.getBoolean("key_login_for_token");
		}

		statusNotifier = new StatusNotifier();
		// Key 1 is the key refreshLoginState posts the user logo under.
		statusNotifier.register(1, statusListener);

		accountService = new AccountService(getActivity());

		UserManager.getInstance().addListener(accountChangeListener);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters both, so that neither UserManager nor EventBus keeps calling into this
		// fragment after it is destroyed.
		UserManager.getInstance().removeListener(accountChangeListener);
		EventBus.getDefault().unregister(this);

		statusNotifier.release();
		statusNotifier = null;
	}

	/**
	 * ThreadMode.MAIN delivers the event on the main thread, where the badge views may be touched.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMessageUpdate(UnreadMessages event) {
		refreshMessageBadges();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		placeholderIcon = (ImageView) view
				.findViewById(R.id.user_credit_placeholder_view);
		nickNameView = (TextView) view.findViewById(R.id.title_view);
		bgImageView = (SimpleDraweeView) view.findViewById(R.id.user_bg_view);
		genderView = view.findViewById(R.id.gender_layout);

		// 登录入口
        loginPanelText = (TextView) view.findViewById(R.id.login_text_view);
        loginPanelText.setOnClickListener(clickListener);

        // 设置
        settingsButton = (ImageView) view.findViewById(R.id.more_button);
        settingsButton.setOnClickListener(clickListener);

		// 登陆框
		usernameInput = (EditText) view.findViewById(R.id.username_input);
		passwordInput = (EditText) view.findViewById(R.id.password_input);
		usernameInput.setOnFocusChangeListener(focusListener);
		passwordInput.setOnFocusChangeListener(focusListener);
		usernameInput.addTextChangedListener(new InputWatcher(this, R.id.username_input));
		passwordInput.addTextChangedListener(new InputWatcher(this, R.id.password_input));
		errorText = (TextView) view.findViewById(R.id.error_layout);
		loggedInPanel = (GridLayout) view.findViewById(R.id.status_layout);
		loggedOutPanel = (RelativeLayout) view.findViewById(R.id.input_layout);
		submitButton = (Button) view.findViewById(R.id.login_submit);
		submitButton.setOnClickListener(clickListener);
        ImageView loginFallback = (ImageView) view.findViewById(R.id.login_fallback);
        ImageView loginWechat = (ImageView) view.findViewById(R.id.login_wechat);
        ImageView loginQq = (ImageView) view.findViewById(R.id.login_qq);

        // Token-only logins hide the third-party buttons with INVISIBLE, which keeps their space
        // in the layout, and attach no listeners to them.
        if (loginForToken) {
            // 不显示第三方登录
            loginFallback.setVisibility(View.INVISIBLE);
            loginWechat.setVisibility(View.INVISIBLE);
            loginQq.setVisibility(View.INVISIBLE);

        } else {
            loginFallback.setOnClickListener(clickListener);
            loginWechat.setOnClickListener(clickListener);
            loginQq.setOnClickListener(clickListener);
        }

		bgImageView.setOnLongClickListener(new AvatarLongClickListener(this));
		view.findViewById(R.id.login_profile_layout).setOnClickListener(
				clickListener);
		view.findViewById(R.id.login_status_item).setOnClickListener(clickListener);
		view.findViewById(R.id.login_download).setOnClickListener(
				clickListener);
		view.findViewById(R.id.login_follow).setOnClickListener(clickListener);
		view.findViewById(R.id.login_book_store).setOnClickListener(
				clickListener);
		view.findViewById(R.id.login_my_message).setOnClickListener(
				clickListener);
		view.findViewById(R.id.login_my_comment).setOnClickListener(
				clickListener);

		genderText = (TextView) view.findViewById(R.id.gender_text_view);
		genderText.setOnClickListener(clickListener);
		noticeBadge = view
				.findViewById(R.id.login_my_message_unread_message_badge);
		commentBadge = view
				.findViewById(R.id.login_my_comment_unread_message_badge);

		// Badges are set once here; later changes arrive through onEventMessageUpdate.
		refreshMessageBadges();

		// Without a custom background the placeholder follows the current gender field before
		// setGender runs.
		if (!refreshBackground()) {
			bgImageView.getHierarchy()
					.setPlaceholderImage(female ? R.drawable.user_bg_f
							: R.drawable.user_bg_m);
		}
		// setGender redraws only when the stored value differs from the field, which starts as
		// false.
		setGender(ResumeTracker.getInstance().isFemale());

		// Runs last, after every view it touches has been looked up.
		refreshLoginState();
	}

	/**
	 * Taps on the user page: login, register, third-party logins, the gender switch and the
	 * entries of the logged-in panel.
	 */
	static class ClickListener implements View.OnClickListener {
		private final FragmentUser fragment;

		ClickListener(FragmentUser fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.login_text_view:
					// The registration result comes back as request 1001.
					fragment.getActivity().startActivityForResult(
							new Intent(fragment.getActivity(), ActivityUserRegister.class), 1001);
					break;
				case R.id.more_button:
					fragment.openActivity(ActivitySetting.class);
					break;
				case R.id.login_submit:
					fragment.submitLogin();
					break;
				case R.id.login_fallback:
					// 2, 3 and 5 select the handler classes in initAccountHandler.
					fragment.startAccountHandler(2);
					break;
				case R.id.login_qq:
					fragment.startAccountHandler(3);
					break;
				case R.id.login_wechat:
					fragment.startAccountHandler(5);
					break;
				case R.id.login_profile_layout:
				case R.id.login_status_item:
					// Both profile entries do nothing while logged out.
					if (UserManager.getInstance().isLoggedIn()) {
						fragment.openActivity(ActivityEditUserInfo.class);
					}
					break;
				case R.id.login_download:
					fragment.openActivity(ActivityMangaDownloads.class);
					break;
				case R.id.login_follow:
					// The main screen opens on its favorites tab.
					fragment.startActivity(new Intent(fragment.getActivity(), ActivityMain.class).putExtra("swtofav", true));
					break;
				case R.id.login_book_store:
					fragment.openActivity(ActivityGoodsList.class);
					break;
				case R.id.login_my_message:
					fragment.openActivity(ActivityUserMessage.class);
					break;
				case R.id.login_my_comment:
					fragment.openActivity(ActivityUserComments.class);
					break;
				case R.id.gender_text_view:
					fragment.setGender(!fragment.female);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * loginType is stored first because AttachTask and doBind read it after the handler reports
	 * back.
	 */
	private void startAccountHandler(int type) {
		loginType = type;
		initAccountHandler(type);
	}

	/**
	 * Redraws the page whenever the account changes.
	 */
	static class AccountChangeListener implements UserManager.LogoutListener {
		private final FragmentUser fragment;

		AccountChangeListener(FragmentUser fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onLogout() {
			// Skipped when the fragment has no activity, since refreshLoginState needs its
			// resources and views.
			if (fragment.getActivity() != null) {
				fragment.refreshLoginState();
			}
		}
	}

	/**
	 * Checks the input when a login field loses the focus.
	 */
	static class FocusListener implements View.OnFocusChangeListener {
		private final FragmentUser fragment;

		FocusListener(FragmentUser fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				fragment.validateInput();
			}
		}
	}

	/**
	 * Typing in a login field clears the last input error and checks the input again.
	 */
	static class InputWatcher implements TextWatcher {
		private final FragmentUser fragment;
		private final int inputId;

		InputWatcher(FragmentUser fragment, int inputId) {
			this.fragment = fragment;
			this.inputId = inputId;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the mode first lets validateInput check again after an error; without it
			// the error would stick.
			fragment.inputMode = 0;
			fragment.validateInput();
		}
	}

	/**
	 * A long press on the background offers to change it.
	 */
	static class AvatarLongClickListener implements View.OnLongClickListener {
		private final FragmentUser fragment;

		AvatarLongClickListener(FragmentUser fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onLongClick(View v) {
			fragment.showChooseDialog();
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}

	/**
	 * Where the new background comes from: 0 picks a photo, 1 takes one with the camera straight
	 * into the background file, which comes back as request 1006.
	 */
	static class ChooseTypeListener implements DialogInterface.OnClickListener {
		private final FragmentUser fragment;

		ChooseTypeListener(FragmentUser fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				fragment.pickAvatar();
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes straight into the background file, so no crop follows and
				// request 1006 only refreshes.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fragment.createBgFile()));
				fragment.getActivity().startActivityForResult(intent, 1006);
			}
		}
	}

	/**
	 * Confirms the login: with the sync box checked the local data moves to the new user and
	 * syncs, then the page closes as logged in.
	 */
	static class BindConfirmListener implements DialogInterface.OnClickListener {
		private final FragmentUser fragment;
		private final CheckBox syncCheckBox;
		private final CheckBox verifyCheckBox;

		BindConfirmListener(FragmentUser fragment, CheckBox syncCheckBox, CheckBox verifyCheckBox) {
			this.fragment = fragment;
			this.syncCheckBox = syncCheckBox;
			this.verifyCheckBox = verifyCheckBox;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Unchecked, the login still completes, but the local data is neither moved to the
			// user nor synced.
			if (syncCheckBox.isChecked()) {
				CategoryItem.getInstance().switchUser(UserManager.getInstance().getUser().getUserId());
				AccountManager.sync(fragment.getActivity());
			}
			fragment.notifyLoginSuccess();
		}
	}

	/**
	 * Result of a password login: on success the account is attached as a Buka login, otherwise
	 * the input error or the server's message is shown.
	 */
	static class LoginCallback implements ResultCallback2 {
		private final FragmentUser fragment;

		LoginCallback(FragmentUser fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResult(int code, String msg, int userId, String username, String token) {
			// A result that arrives after the page has lost its activity is dropped.
			if (fragment.getActivity() == null) {
				return;
			}
			if (code == 0) {
				fragment.attachUser(username, token);
				return;
			}
			fragment.hideProgress();
			// These four codes point at a field, so they become the input mode and block resubmits
			// until the user types again.
			if (code == 2 || code == 105 || code == 116 || code == 120) {
				fragment.inputMode = code;
				fragment.showInputError(code);
			} else {
				fragment.showError(code, msg);
			}
		}
	}

	/**
	 * Logs the pending account in on the server (func_userlogin2), binding the given third-party
	 * authorization when bindOption asks for it. An account that is not bound yet goes to the
	 * binding screen, whose answer comes back as request 1003.
	 */
	static class AttachTask extends ThreadPoolTask<Object, Void, UserInfoData> {
		private final FragmentUser fragment;
		private final int loginType;
		private final AccountInfo account;
		private final int bindOption;
		private final int authType;
		private final String token;

		AttachTask(FragmentUser fragment, int loginType, AccountInfo account) {
			this(fragment, loginType, account, 0, 0, "");
		}

		AttachTask(FragmentUser fragment, int loginType, AccountInfo account, int bindOption, int authType,
				String token) {
			this.fragment = fragment;
			this.loginType = loginType;
			this.account = account;
			this.bindOption = bindOption;
			this.authType = authType;
			this.token = token;
		}

		final void executeTask(Object... params) {
			executeOnThreadPool(params);
		}

		@Override
		protected UserInfoData doInBackground(Object... params) {
			// Sends the account's token and nickname along with the bind option, auth type and
			// token; the remaining arguments are fixed empty strings and zeros.
			return new MangaApi().userLogin(loginType, account.token, account.nickname, "", 0, "", "",
					bindOption, authType, token, "");
		}

		@Override
		protected void onPostExecute(UserInfoData data) {
			// Dropped when the page no longer has an activity.
			if (fragment.getActivity() == null) {
				return;
			}
			// A null reply is shown as error code -1.
			if (data == null) {
				fragment.showErrorCode(-1);
				return;
			}
			switch (data.retCode) {
				case 0: {
					UserManager um = UserManager.getInstance();
					// The logged-in user is filled from the account and the server reply, then
					// saved before the page redraws.
					um.getUser().setAuthType(loginType);
					um.getUser().setToken(account.token);
					um.getUser().setLoginName(account.username);
					um.getUser().setUserId(data.userId);
					um.getUser().setUserKey(data.userKey);
					um.getUser().setProImageUrl(data.proImageUrl);
					um.getUser().setUserName(data.userName);
					um.saveUserInfo(fragment.getActivity());
					um.notifyLogout();
					fragment.hideProgress();
					fragment.refreshLoginState();
					// Continues to the sync question, or straight to the login success when
					// unbindOnly is set.
					fragment.confirmBind();
					break;
				}
				case 121:
					// Logged in with a third party but no Buka account is bound yet.
					fragment.getActivity().startActivityForResult(
							new Intent(fragment.getActivity(), ActivityAttachBukaAccount.class), 1003);
					break;
				default:
					fragment.showError(data.retCode, data.msg);
					break;
			}
		}
	}
}
