/*
 * Loads the page named by the "url" extra into a WebView with JavaScript, wide viewport and zoom
 * enabled, shows that address in an EditText, and reports progress through
 * WebChromeProgressClient. Unless "showbigimgbtn" is false, a bottom button is wired to
 * WebViewRefreshListener. Otherwise the bottom bar is hidden and the WebView's bottom margin is
 * dropped. openReader passes this screen's extras on to the reader activity and finishes, and it
 * runs at most once per instance. onDestroy detaches listeners and destroys the WebView.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.elvetro.manga.logic.StatsReporter;

public class ActivityMangaWebView extends BukaTranslucentActivity {

	private ImageView backButton;
	ProgressBar progressBar;

	private WebView webView;
	private Button bigImgButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2131492941);

		EditText editText = (EditText) findViewById(R.id.EditTextWebviewTitle);
		backButton = (ImageView) findViewById(R.id.ImageViewWebviewCloseButton);
		webView = (WebView) findViewById(R.id.WebViewWebview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		String mStartUrl = getIntent().getStringExtra("url");
		
		// A missing url becomes "", so setText and loadUrl always receive a string.
		mStartUrl = mStartUrl == null ? "" : mStartUrl;
		editText.setText(mStartUrl);

		backButton.setOnClickListener(new FinishOnClickListener(this));

		// loadbar
		progressBar = (ProgressBar) findViewById(R.id.ProgressBarWebview);

		// 设置客户端
		webView.setWebChromeClient(new WebChromeProgressClient(this));

		// 加载url
		webView.loadUrl(mStartUrl);

		// 观看大图
		boolean showbigimgbtn = getIntent().getBooleanExtra("showbigimgbtn", true);
		if (showbigimgbtn) {
			bigImgButton = (Button) findViewById(R.id.ButtonOpenBigImgMode);
			bigImgButton.setOnClickListener(new WebViewRefreshListener(this));

		} else {
			LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.LinearLayoutJumpReader);
			bottomLayout.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView
					.getLayoutParams();
			// The margin is zeroed so the WebView fills the space left by the hidden bottom bar.
			params.bottomMargin = 0;
		}

        StatsReporter.getInstance();
	}

	@Override
	protected void onDestroy() {
		if (backButton != null) {
			backButton.setOnClickListener(null);
			backButton = null;
		}

		// Hides the WebView, detaches the chrome client, then destroys it. Nulling the field stops
		// later code from touching a destroyed view.
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.setWebChromeClient(null);
			webView.destroy();
			webView = null;
		}

		if (bigImgButton != null) {
			bigImgButton.setOnClickListener(null);
			bigImgButton = null;
		}

        StatsReporter.getInstance();
		super.onDestroy();
	}

	/**
	 * Set by the first openReader call, so repeated triggers start only one reader.
	 */
	private boolean jumped = false;

	/**
	 * If the checkbox is ticked, "standbySiteBigImgMode" is stored as true in the default shared
	 * preferences before the reader is opened.
	 */
	static void openReader(ActivityMangaWebView activity) {
		if (activity.jumped)
			return;

		activity.jumped = true;

		CheckBox checkBox = (CheckBox) activity.findViewById(R.id.CheckBoxHasRead);
		if (checkBox.isChecked()) {
			SharedPreferences mobcent = PreferenceManager
					.getDefaultSharedPreferences(activity.getApplicationContext());
			SharedPreferences.Editor edit = mobcent.edit();
			edit.putBoolean("standbySiteBigImgMode", true);
			edit.commit();
		}

		Intent intent = new Intent(activity, ActivityBukaReader.class);
		// CLEAR_TOP removes any activities above an existing reader in its task, so the reader is
		// brought forward instead of stacking.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(activity.getIntent().getExtras());
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	protected void onResume() {
        int state = StatsReporter.DEFAULT;
		super.onResume();
	}

	@Override
	protected void onPause() {
        int state = StatsReporter.DEFAULT;
		super.onPause();
	}
}
