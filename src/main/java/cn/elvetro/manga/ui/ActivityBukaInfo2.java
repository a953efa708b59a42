/*
 * Shows an about screen with the app version, HTML-formatted email and website texts, and rows
 * that open web pages in ActivityWebView, the follow screen or a mail composer. Row clicks go
 * through onClick, while the toolbar and the logo get listener objects that are given this
 * activity. blinkTask alternates the scroll view's background colour through the shared handler.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.download.activity.ActivityFollowUs;

public class ActivityBukaInfo2 extends BukaTranslucentActivity implements View.OnClickListener {
	private Toolbar toolbar;
	private ScrollView scrollView;
	private ImageView logo;
	TextView versionText;
	private LinearLayout recruitButton;
	private LinearLayout followUsButton;
	private LinearLayout copyrightButton;
	private TextView emailLink;

	/**
	 * Created on the thread that builds the activity, the main thread, so anything posted to it
	 * runs on the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * ActivityWebView receives key flag 0, the resolved title string and the page address as
	 * extras.
	 */
	private void openWebPage(int titleResId, String url) {
		Intent intent = new Intent(this, ActivityWebView.class);
		intent.putExtra("key_flag", 0);
		intent.putExtra("key_title", getString(titleResId));
		intent.putExtra("key_url", url);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.copyright_button:
			String copyrightUrl ="http://soft.comicsite.example:8000/copyright.php";
			openWebPage(R.string.menu_privicy, copyrightUrl);
			break;
		case R.id.recruit_button:
			String jobUrl ="http://soft.comicsite.example:8000/recruit/index.php";
			openWebPage(R.string.cooperation_recruit, jobUrl);
			break;
		case R.id.follow_button:
			Intent intent = new Intent(this, ActivityFollowUs.class);
			startActivity(intent);
			break;
		case R.id.email_link:
			// SENDTO with a mailto address targets mail apps; if none can handle it, startActivity
			// throws and the exception is swallowed, so the tap does nothing.
			try {
				Intent emailintent = new Intent("android.intent.action.SENDTO");
				emailintent.setData(Uri.parse("mailto:" + "bd@comicsite.example"));
				startActivity(emailintent);
			} catch (Exception e) {
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info2);
		StatsReporter.getInstance();
		toolbar = findViewById(R.id.toolbar);
		scrollView = (ScrollView)findViewById(R.id.scroll_view);
		logo = (ImageView)findViewById(R.id.logo);
		versionText = (TextView)findViewById(R.id.version);
		versionText.setText(StatsReporter.getInstance().getVersionName());

		recruitButton = (LinearLayout)findViewById(R.id.recruit_button);
		followUsButton = (LinearLayout)findViewById(R.id.follow_button);
		copyrightButton = (LinearLayout)findViewById(R.id.copyright_button);
		emailLink = (TextView)findViewById(R.id.email_link);
		String emailLinkHtml = getString(R.string.cooperation_email);
		// Html.fromHtml turns the markup in the string resource into styled text; taps on this
		// view are handled by onClick.
		emailLink.setText(Html.fromHtml(emailLinkHtml));

		TextView websiteLink = (TextView)findViewById(R.id.website_link);
		String websiteLinkHtml = getString(R.string.website_link_html);
		websiteLink.setText(Html.fromHtml(websiteLinkHtml));

		// Both listeners are constructed with this activity.
		toolbar.setNavigationOnClickListener(new InfoCloseListener(this));
		logo.setOnTouchListener(new TouchCounterListener(this));
		recruitButton.setOnClickListener(this);
		followUsButton.setOnClickListener(this);
		copyrightButton.setOnClickListener(this);
		emailLink.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatsReporter.getInstance();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private boolean blinkOn;
	/**
	 * Each run flips blinkOn, paints the background green or red and reposts itself 100 ms later,
	 * so once posted it keeps repeating until it is removed from handler.
	 */
	Runnable blinkTask = new Runnable() {
		@Override
		public void run() {
			blinkOn = !blinkOn;
			scrollView.setBackgroundColor(blinkOn ? android.graphics.Color.GREEN : android.graphics.Color.RED);
			handler.postDelayed(this, 100);
		}
	};

	int mode;
	@Override
	protected void onResume() {
		super.onResume();
	}
}
