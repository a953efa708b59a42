package cn.elvetro.manga.download.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.badge.BadgeCounter;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

/**
 * Shows the user's topics under a toolbar whose back button closes the screen. Opening it sets the
 * badge counter's ticket and coupon counts to zero.
 */
public class ActivityMyTopic extends BukaTranslucentFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492946);

		BadgeCounter counter = BadgeCounter.getInstance();
		// Runs on every creation, including recreation after a configuration change.
		counter.setTicketCount(this, 0);
		counter.setCouponCount(this,0);

		Toolbar toolbar = findViewById(2131297743);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});
	}
}
