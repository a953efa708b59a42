/*
 * Shows the signed-in user's monthly tickets inside a FragmentMonthlyTicket and links to the list
 * of tickets already used. It closes at once if the login is not valid. The fragment is created
 * only if one with its tag does not already exist, and opening the screen clears the badge's
 * notification count.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.badge.BadgeCounter;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.fragment.FragmentMonthlyTicket;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

public class ActivityMonthlyTicket extends BukaTranslucentFragmentActivity {

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		UserManager um = UserManager.getInstance();
		// Without a valid login the activity finishes before inflating its layout; the return
		// keeps the rest of onCreate from running.
		if (!um.isLoginValid()) {
			finish();
			return;
		}

		setContentView(2131492943);

		Toolbar toolbar = findViewById(2131297743);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});
		// This view opens ActivityUsedMonthlyTicket on top of the current screen.
		findViewById(2131298067).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMonthlyTicket.this, ActivityUsedMonthlyTicket.class);
				startActivity(intent);
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		String tag = FragmentMonthlyTicket.TAG;
		FragmentMonthlyTicket fragment = (FragmentMonthlyTicket) fm.findFragmentByTag(tag);
		// After a configuration change the fragment manager has already restored the fragment
		// under this tag; adding another would stack two copies.
		if (fragment == null) {
			Bundle fragmentArgs = new Bundle();
			fragmentArgs.putBoolean("swipe_to_refresh", false);
			fragmentArgs.putInt("loading_type", 2);
			fragmentArgs.putBoolean("show_error_box", true);
			fragmentArgs.putBoolean("show_empty_view", true);
			fragmentArgs.putString("empty_text", getString(2131690439));
			fragment = new FragmentMonthlyTicket();
			fragment.setArguments(fragmentArgs);

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(2131296579, fragment, tag).commit();
		}

		// Runs only after a successful login check, so the count is not cleared when the screen
		// closes at once.
		BadgeCounter.getInstance().clearNotifyCount();
	}
}
