/*
 * Shows an information screen whose texts come from string resources, with the HTML ones turned
 * into tappable links and the account's uuid shown in the score text. onCreate builds the screen
 * once; onDestroy detaches the close button's listener and removes any pending updateTask from the
 * handler.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.logic.AccountHelper;

public class ActivityBukaInfo extends Activity {
	RelativeLayout rootLayout;
	private ImageView closeButton;
	
	/**
	 * handler and updateTask are paired: onDestroy removes updateTask from this handler before
	 * nulling both, so neither may be used after the activity is destroyed.
	 */
	Handler handler = new Handler();
	Runnable updateTask = new BukaInfoUpdateTask(this);
	boolean isDestroyed;
	int retryCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info);
		
		rootLayout = (RelativeLayout)findViewById(R.id.id_root_layout);

		closeButton = (ImageView)findViewById(R.id.id_info_close_button);
		closeButton.setOnClickListener(new CloseButtonClickListener(this));
		
		TextView scoreText = (TextView)findViewById(R.id.score_text);

		// info_uuid is a format string with one argument, the uuid that AccountHelper returns
		// after getInstance() has been called.
		Object[] args = new Object[1];
		AccountHelper.getInstance();
		args[0] = AccountHelper.getUuid();
		scoreText.setText(getString(R.string.info_uuid, args));
		scoreText.setOnTouchListener(new ScoreTextTouchListener(this,scoreText));

		TextView versionText = (TextView)findViewById(R.id.version_text);
		// Html.fromHtml parses the resource markup and LinkMovementMethod makes its links respond
		// to taps; the next three texts use the same pair.
		versionText.setText(Html.fromHtml(getString(R.string.info_version)));
		versionText.setMovementMethod(LinkMovementMethod.getInstance());

		TextView downloadText = (TextView)findViewById(R.id.download_text);
		downloadText.setText(Html.fromHtml(getString(R.string.info_download)));
		downloadText.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView readText = (TextView)findViewById(R.id.read_text);
		readText.setText(Html.fromHtml(getString(R.string.info_read)));
		readText.setMovementMethod(LinkMovementMethod.getInstance());

		TextView articleText = (TextView)findViewById(R.id.article_text);
		articleText.setText(Html.fromHtml(getString(R.string.info_article)));
		articleText.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView feedbackText = (TextView)findViewById(R.id.feedback_text);
		// Feedback is set as plain text, so no link handling is attached to it.
		feedbackText.setText(getString(R.string.info_feedback));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (closeButton != null) {
			closeButton.setOnClickListener(null);
			closeButton = null;
		}
		// Removing the callback first keeps a queued updateTask from running after destruction.
		handler.removeCallbacks(updateTask);
		updateTask = null;
		handler = null;
	}
	
}
