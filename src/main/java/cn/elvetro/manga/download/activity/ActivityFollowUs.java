/*
 * Shows the follow-us screen with an info text, a website button and a hidden switch for the app's
 * test mode. Taps on the version button are counted, and the count is toasted from the fifth tap
 * on. The seventh tap shows a confirmation dialog when test mode is off and reveals the end
 * button, which turns test mode off and hides itself.
 */
package cn.elvetro.manga.download.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import cn.elvetro.manga.logic.TestModeConfig;
import cn.elvetro.manga.ui.BukaTranslucentActivity;

public class ActivityFollowUs extends BukaTranslucentActivity implements View.OnClickListener {
	
	/**
	 * Counts version-button taps since the activity was created and is never reset, so only the
	 * seventh tap acts and later taps just toast.
	 */
	private int clickCount;
	private TextView tipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492929);

		//标题条
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView tv = (TextView) findViewById(R.id.textViewInfo);
		tv.setText(Html.fromHtml(getString(2131689543)));
		
		//官网
		View v = findViewById(R.id.buttonWebSite);
		v.setOnClickListener(this);
		
		//点击计数
		v = findViewById(R.id.buttonVersion);
		v.setOnClickListener(this);
		
		tipView = (TextView) findViewById(R.id.buttonEnd);
		tipView.setOnClickListener(this);
		
		// The end button starts visible only while test mode is already on.
		tipView.setVisibility(TestModeConfig.instance.isTestMode() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		TestModeConfig config = TestModeConfig.instance;
		
		switch (vid) {
		case R.id.buttonWebSite:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.website.example"));
			startActivity(intent);
			break;
		case R.id.buttonVersion:
			++clickCount;
			if(clickCount >= 5) {
				Toast.makeText(this, Integer.toString(clickCount), Toast.LENGTH_SHORT).show();
			}

			if(clickCount == 7) {
				if(!config.isTestMode()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(2131690934);
					builder.setNegativeButton(2131689720, null);
					builder.setPositiveButton(2131689722,new FollowUsConfirmListener(this));
					
					Dialog dialog = builder.create();
					// Neither back nor an outside touch closes the dialog, so the user must choose
					// one of its two buttons.
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
				tipView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.buttonEnd:
			if(config.isTestMode()) {
				config.setTestMode(false);
				Toast.makeText(this, 2131690933, Toast.LENGTH_LONG).show();
			}
			tipView.setVisibility(View.GONE);
			break;
		}
	}
}
