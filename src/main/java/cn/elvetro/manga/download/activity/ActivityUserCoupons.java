/*
 * Hosts FragmentUserCoupons under a toolbar, configured by the title and args Bundle that launch
 * puts in the intent. onCreate reads type and select_mode from args to decide whether to offer
 * code exchange, which opens this same activity with type 2, then adds the fragment once, with
 * args extended by empty text and display options.
 */
package cn.elvetro.manga.download.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.R;

import cn.elvetro.manga.md.fragment.FragmentUserCoupons;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

public class ActivityUserCoupons extends BukaTranslucentFragmentActivity {

	/**
	 * onCreate reads the args Bundle without a null check, so callers pass one; an empty title
	 * leaves the layout's own title.
	 */
	public static void launch(Context context, String title, Bundle args) {
		Intent intent = new Intent(context, ActivityUserCoupons.class);
		intent.putExtra("args", args);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2131492916);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new UserCouponsBackClickListener(this));

		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			final TextView titleView = findViewById(R.id.title);
			titleView.setText(title);
		}

		final Bundle args = getIntent().getBundleExtra("args");
		final int couponType = args.getInt("type");
		final int from = args.getInt("cls");
		final boolean selectMode = args.getBoolean("select_mode");
		//显示兑换码兑换
		TextView exchangeCodeView = findViewById(R.id.exchange_code);
		if (couponType == 1 && !selectMode) {
			exchangeCodeView.setVisibility(View.VISIBLE);
			exchangeCodeView.setOnClickListener(view -> {
				// Copying args lets type become 2 for the new screen while this screen's args stay
				// unchanged.
				Bundle args1 = new Bundle();
				args1.putAll(args);
				args1.putInt("type", 2);
				launch(ActivityUserCoupons.this, getString(2131689930), args1);
			});
		} else {
			// INVISIBLE rather than GONE keeps the view's space in the layout.
			exchangeCodeView.setVisibility(View.INVISIBLE);
		}

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(FragmentUserCoupons.TAG);
		// After recreation the fragment manager already holds the tagged fragment, so a new one is
		// added only when none is found.
		if (fragment == null) {
			if (args.getInt("type") == 1) {
				// Type 1 gets its own empty text; every other type shares the second one.
				args.putString("empty_text", getString(2131691199));
			} else {
				args.putString("empty_text", getString(2131690319));
			}

			args.putBoolean("swipe_to_refresh", true);
			args.putInt("loading_type", 2);
			args.putBoolean("show_error_box", true);
			args.putBoolean("show_empty_view", true);

			fragment = new FragmentUserCoupons();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment, FragmentUserCoupons.TAG).commit();
		}
	}
}
