/*
 * Shows a full-screen splash ad and closes itself once the ad is done. The splash SDK calls back
 * into this activity. A dismissal closes it at once unless the ad was clicked, while a missing ad
 * or a click schedules finishRunnable one second later through the shared handler.
 */
package cn.elvetro.manga.download.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import cn.elvetro.manga.ui.BukaApp;
import cn.elvetro.manga.ui.BukaBaseActivity;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class ActivityFullScreenAd extends BukaBaseActivity implements SplashADListener {

	private FrameLayout adContainer;
	private SplashAD splashAd;
	private Handler handler = new Handler();
	/**
	 * Set on click so that a later dismissal does not finish the activity at once.
	 */
	private boolean adClicked = false;
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFitEnabled(true);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(0x00001706);
		}
		else {
			getWindow().getDecorView().setSystemUiVisibility(0x00000706);
		}

		setContentView(2131492993);

		adContainer = (FrameLayout) findViewById(R.id.container_ad);

		BukaApp.instance.setStartTime(System.currentTimeMillis());

		// Any exception from creating, showing or preloading the ad is printed and otherwise
		// ignored.
		try {
			splashAd = new SplashAD(this, "YOUR_AD_APP_ID", "YOUR_SPLASH_POS_ID", this, 0);
			splashAd.fetchAndShowIn(adContainer);
			splashAd.preLoad();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the pending finish keeps it from running after destruction.
		handler.removeCallbacks(finishRunnable);
		super.onDestroy();
		splashAd = null;
	}

	@Override
	public void onADDismissed() {
		if(!adClicked) {
			finish();
		}
	}

	@Override
	public void onNoAD(AdError adError) {
		// Any earlier pending finish is removed first, so at most one is queued.
		handler.removeCallbacks(finishRunnable);
		handler.postDelayed(finishRunnable, 1000);
	}

	@Override
	public void onADPresent() {

	}

	@Override
	public void onADClicked() {
		adClicked = true;
		handler.removeCallbacks(finishRunnable);
		handler.postDelayed(finishRunnable, 1000);
	}

	@Override
	public void onADTick(long l) {

	}

	@Override
	public void onADExposure() {

	}

	@Override
	public void onADLoaded(long expireTime) {

	}
}
