/*
 * Lets the user post a saved snapshot image, with text, to the third-party channel chosen by the
 * "oauth_type" extra. onCreate runs readIntent, which reads the extras, loads the snapshot from
 * the snapshot directory and wires the views, finishing early when the type is 0, no text provider
 * exists, or the image fails to load. When no usable credential exists for the channel,
 * shareWithOauth starts authorization through a ShareProcessor whose outcome comes back in
 * onShareResult. Send combines prefix, typed text and extra text, then runs a ShareTask with a
 * token and secret taken from the login session when its account uses the same channel, and from
 * ThirdPartyAuth otherwise. onDestroy cancels work, releases the processor and deletes the
 * snapshot directory.
 */
package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.BukaUtils;
import app.support2.ScreenUtil;
import app.support2.FileUtil;
import app.support2.ScaledBitmap;
import cn.elvetro.manga.logic.AppPaths;
import cn.elvetro.manga.logic.LoginSession;
import cn.elvetro.manga.logic.NetworkState;
import cn.elvetro.manga.logic.ShareChannelResources;
import cn.elvetro.manga.logic.ShareProcessor;
import cn.elvetro.manga.logic.ShareProcessorFactory;
import cn.elvetro.manga.logic.ShareProcessorListener;
import cn.elvetro.manga.logic.ShareResult;
import cn.elvetro.manga.logic.ThirdPartyAuth;

public class ActivitySnapshotShare extends BukaTranslucentActivity implements View.OnClickListener, ShareProcessorListener,
		ViewDownloadStatusBox.OnStatusBoxButtonListener {

	private LinearLayout progressLayout;

	private ImageView previewImage;
	private ImageView fullPreviewImage;
	Button sendButton;
	EditText contentEdit;
	/**
	 * The default is replaced in readIntent by computeMaxChars, which uses the channel's limit
	 * minus any fixed text.
	 */
	int maxChars = 125;
	private boolean loading = false;
	private ShareTask shareTask;

	int mid = 0;
	int cid = 0;
	int pid = 0;
	/**
	 * A value of 0 means no channel and finishes the activity; the value also indexes the
	 * ShareChannelResources arrays, and channel 5 skips the prefix and extra text.
	 */
	int oauthType = 0;

	private String picName;

	private ViewDownloadStatusBox statusBox;

	private ShareProcessor shareProcessor;
	private String extraText;
	ShareTextProvider shareTextProvider;

	TextView tipText;

	// ASCII characters count as half a character
	long countChars(CharSequence s) {
		double count = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only codes 1 to 126 count as half, so char 0, DEL (127) and all non-ASCII characters
			// count as one; for example, "ab中" counts 0.5 + 0.5 + 1 = 2.
			if (c > 0 && c < 127) {
				count += 0.5;
			} else {
				count += 1;
			}
		}

		// Math.round rounds halves up, so "abc" (1.5) counts as 2 and a single ASCII character
		// counts as 1.
		return Math.round(count);
	}

	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);

		// Confirm is handled by ShareConfirmDialogListener; cancel has no listener, so it only
		// dismisses the dialog.
		builder.setPositiveButton(getString(R.string.confirm), new ShareConfirmDialogListener(this));

		builder.setNegativeButton(getString(R.string.cancel), null);

		builder.show();
	}

	/**
	 * cancelCurrent is handed to the confirm listener. The cancel button appears only when
	 * cancelable is true, and setCancelable(false) blocks dismissing the dialog with back or an
	 * outside tap.
	 */
	private void showConfirm(String title, String message, boolean cancelCurrent, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton(getString(R.string.confirm), new ShareConfirmWithFlagDialogListener(this,
				cancelCurrent));

		if (cancelable) {
			builder.setNegativeButton(getString(R.string.cancel), new ShareCancelDialogListener(this));
		}

		builder.show();
	}

	private void setFullPreview(boolean bFullPreview) {
		// fullPreviewImage is null until readIntent reaches view setup and again after release, so
		// the check covers early finishes and teardown.
		if (fullPreviewImage != null) {
			if (bFullPreview) {
				hideKeyboard();
				fullPreviewImage.setVisibility(View.VISIBLE);
				// Entering full preview hides the keyboard and makes the window fullscreen;
				// leaving clears only the fullscreen flag.
				this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				fullPreviewImage.setVisibility(View.GONE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * Checks the same two credential sources, in the same order, that submitShare uses to pick a
	 * token and secret.
	 */
	private boolean needsLogin() {
		if (LoginSession.getInstance().isLoggedIn()
				&& LoginSession.getInstance().getAccount().getOauthType() == oauthType) {
			return false;
		}

		if (ThirdPartyAuth.getInstance().isAuthorized(this, oauthType)) {
			return false;
		}
		return true;
	}

	private void readIntent() {
		mid = getIntent().getIntExtra("mid", 0);
		cid = getIntent().getIntExtra("cid", 0);
		pid = getIntent().getIntExtra("pid", 0);
		oauthType = getIntent().getIntExtra("oauth_type", 0);
		extraText = getIntent().getStringExtra("extra_text");
		// A missing type finishes before any view is touched; onCreate checks isFinishing before
		// going on.
		if (oauthType == 0) {
			finish();
			return;
		}

		shareTextProvider = ShareTextProviderFactory.create(oauthType);
		if (shareTextProvider == null) {
			finishWithMessage(null);
			return;
		}

		TextView txtName = (TextView) findViewById(R.id.text_share_to_name);
		txtName.setText(getString(ShareChannelResources.names[oauthType]));

		Drawable drawableChannel = getResources().getDrawable(ShareChannelResources.icons[oauthType]);
		// setCompoundDrawables uses the drawable's own bounds, so the icon is given an 18dp square
		// first.
		int iconWidth = ScreenUtil.dpToPx(18f, this);
		drawableChannel.setBounds(0, 0, iconWidth, iconWidth);
		txtName.setCompoundDrawables(drawableChannel, null, null, null);

		// Must run after shareTextProvider and extraText are set, because computeMaxChars reads
		// both.
		maxChars = computeMaxChars();

		ScaledBitmap previewImageBitmap = null;
		picName = getIntent().getStringExtra("pic_name");
		if (picName != null && picName.length() > 0) {
			previewImageBitmap = BukaUtils.loadBitmapDefault(AppPaths.getSnapshotDir() + picName);
		}

		// A missing name or a failed decode ends the activity with a toast, leaving the later view
		// fields unset.
		if (previewImageBitmap == null || previewImageBitmap.bitmap == null) {
			finishWithMessage(getString(R.string.share_create_snapshot_failed));
			return;
		}

		previewImage = (ImageView) findViewById(R.id.shared_image);
		previewImage.setImageBitmap(previewImageBitmap.bitmap);
		previewImage.setOnClickListener(this);

		fullPreviewImage = (ImageView) findViewById(R.id.shared_image_full);
		// The same bitmap backs both the inline preview and the full-screen preview.
		fullPreviewImage.setImageBitmap(previewImageBitmap.bitmap);
		fullPreviewImage.setOnClickListener(this);

		sendButton = (Button) findViewById(R.id.btnSend);
		sendButton.setOnClickListener(this);
		tipText = (TextView) findViewById(R.id.textTip);
		tipText.setVisibility(View.GONE);

		contentEdit = (EditText) findViewById(R.id.content);
		contentEdit.addTextChangedListener(new ShareContentTextWatcher(this));

		progressLayout = (LinearLayout) findViewById(R.id.layoutProgress);

		TextView txtProgress = (TextView) findViewById(R.id.txtProgress);
		txtProgress.setText(R.string.loading);

		ImageView iconView = (ImageView) findViewById(R.id.shared_to_icon);
		iconView.setOnClickListener(this);

		statusBox = (ViewDownloadStatusBox) findViewById(R.id.download_box);
		// The box stays hidden unless onCreate shows it as a loading indicator during
		// authorization.
		statusBox.hideBox();
		statusBox.setIDownloadStatusBoxBtn(this);
	}

	private void shareWithOauth(int oauthType) {
		// The processor is created once and then asked to authorize; the outcome arrives in
		// onShareResult.
		initShareProcessor();
		shareProcessor.authorize(this, this);
	}

	private void finishWithMessage(String message) {
		if(message != null && message.length() > 0) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	/**
	 * Shows progress while loading and disables editing and sending; the null checks allow calls
	 * before views are bound.
	 */
	private void setLoading(boolean bLoading) {
		this.loading = bLoading;
		if (progressLayout != null) {
			progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
		if (contentEdit != null) {
			contentEdit.setEnabled(!loading);
		}
		if (sendButton != null) {
			sendButton.setEnabled(!loading);
		}
	}

	private void release() {
		shareTextProvider = null;

		fullPreviewImage = null;
		previewImage = null;
		if (shareTask != null) {
			shareTask.cancel(true);
		}
		shareTask = null;

		if (shareProcessor != null) {
			shareProcessor.release();
		}
		shareProcessor = null;

		// Deleting the whole snapshot directory removes the shared picture once the activity ends.
		FileUtil.deletePath(AppPaths.getSnapshotDir());
	}

	private void submitShare() {
		NetworkState networkInfo = NetworkState.getInstance();
		// Network type 0 is treated as no connection, and the user sees a warning that cannot be
		// cancelled.
		if (networkInfo.getNetworkType() == 0) {
			showConfirm(getString(R.string.share_warning), getString(R.string.share_network_failed), false, false);
			return;
		}

		String msg = buildShareText();

		// Any earlier share task is cancelled so that only one post runs at a time.
		if (shareTask != null)
			shareTask.cancel(true);

		String fullpicName = AppPaths.getSnapshotDir() + picName;

		String token = null;
		String secret = null;
		if (LoginSession.getInstance().isLoggedIn() &&
				LoginSession.getInstance().getAccount().getOauthType() == oauthType) {
			token = LoginSession.getInstance().getAccount().getToken();
			secret = LoginSession.getInstance().getAccount().getSecret();
		} else if (ThirdPartyAuth.getInstance().isAuthorized(this, oauthType)) {
			token = ThirdPartyAuth.getInstance().getToken(this, oauthType);
			secret = ThirdPartyAuth.getInstance().getSecret(this, oauthType);
		}

		// A missing or empty token or secret stops the share without any message.
		if (token == null || token.equals("")) {
			return;
		}
		if (secret == null || secret.equals("")) {
			return;
		}

		shareTask = new ShareTask(this, token, secret, msg, fullpicName, picName);
		shareTask.executeTask(new Void[0]);
	}

	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses contentEdit's window token, so it needs readIntent to have bound the views.
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void initShareProcessor() {
		// Created lazily and reused across retries; release clears it so a later call would build
		// a new one.
		if (shareProcessor == null) {
			shareProcessor = ShareProcessorFactory.create(oauthType);
			shareProcessor.init();
		}
	}

	/**
	 * Example: a provider limit of 140 with a prefix counting 10 and extra text counting 15 leaves
	 * 115. Channel 5 keeps the full limit because buildShareText adds nothing for it.
	 */
	private int computeMaxChars() {
		int max = shareTextProvider.getMaxLength();
		if (oauthType == 5) {
			return max;
		}

		String prefix = shareTextProvider.getPrefix(this);
		if (!TextUtils.isEmpty(prefix)) {
			max -= countChars(prefix);
		}

		if (!TextUtils.isEmpty(extraText)) {
			max -= countChars(extraText);
		}
		return max;
	}

	/**
	 * Produces prefix + typed text + extra text, the same parts that computeMaxChars subtracts, so
	 * the two must change together.
	 */
	private String buildShareText() {
		String msg = contentEdit.getText().toString();
		if (oauthType == 5) {
			return msg;
		}

		String prefix = shareTextProvider.getPrefix(this);
		if (!TextUtils.isEmpty(prefix)) {
			msg = prefix + msg;
		}

		if (!TextUtils.isEmpty(extraText)) {
			msg += extraText;
		}
		return msg;
	}

	@Override
	public void onRetry(int btnIndex) {
		shareWithOauth(oauthType);
	}

	@Override
	public void onShareResult(int errCode, ShareResult shareInfo) {
		statusBox.hideBox();
		// Code 0 saves the returned credentials so that needsLogin and submitShare find them
		// later; 1 closes the activity; 2 shows a retry box whose button calls onRetry. Any other
		// code only hides the box.
		if (errCode == 0) {
			ThirdPartyAuth.getInstance().setSecret(this, oauthType, shareInfo.secret);
			ThirdPartyAuth.getInstance().setToken(this, oauthType, shareInfo.token);
			Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
		} else if (errCode == 1) {
			finish();
		} else if (errCode == 2) {
			statusBox.showErrorWithRetry(R.string.share_auth_failed, R.string.share_login_again, View.VISIBLE);
		}
	}

	@Override
	public boolean onInputCheck(String content) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Activity results are forwarded so the processor can complete the flows it started in
		// authorize.
		if (shareProcessor != null) {
			shareProcessor.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves full preview, then asks for confirmation if the user has typed text,
		// and only otherwise closes.
		if (fullPreviewImage != null && fullPreviewImage.getVisibility() == View.VISIBLE) {
			setFullPreview(false);
			return;
		}

		if (contentEdit.getText().length() > 0) {
			showConfirm(getString(R.string.share_warning), getString(R.string.confirm_warning_quit_share),
					true, true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
			case R.id.btnSend:
				submitShare();
				break;
			case R.id.shared_image:
				setFullPreview(true);
				break;
			case R.id.shared_image_full:
				setFullPreview(false);
				break;
			case R.id.shared_to_icon:
				// The channel icon behaves like back: it confirms before discarding typed text.
				if (contentEdit.getText().length() > 0) {
					showConfirm(getString(R.string.share_warning), getString(R.string.confirm_warning_quit_share),
							true, true);
				} else {
					finish();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_preview_pic);

		// Stretches the translucent window to fill the screen.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		readIntent();

		// statusBox is set only when readIntent runs to the end; every early exit calls finish,
		// and the isFinishing check skips authorization in those cases.
		if (!isFinishing() && needsLogin()) {
			shareWithOauth(oauthType);
			statusBox.showLoading();
		}
	}

	@Override
	protected void onDestroy() {
		// Release runs before the superclass teardown so that tasks and the processor stop while
		// the activity still exists.
		release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
