package cn.elvetro.manga.download.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.elvetro.manga.md.fragment.FragmentMyReply;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

/**
 * Hosts FragmentMyReply, which shows the user's replies, below a toolbar whose navigation button
 * closes the screen. The fragment is added only on first creation, with refresh turned off,
 * loading type 2, and an error box and empty view enabled.
 */
public class ActivityMyReply extends BukaTranslucentFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2131492945);

		Toolbar toolbar = findViewById(2131297743);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});

		// On recreation the fragment manager restores the fragment by itself, so adding it again
		// would leave two copies; the check here uses the saved state instead of a tag lookup.
		if (null == savedInstanceState) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			Bundle fragmentArgs = new Bundle();
			fragmentArgs.putBoolean("swipe_to_refresh", false);
			fragmentArgs.putInt("loading_type", 2);
			fragmentArgs.putBoolean("show_error_box", true);
			fragmentArgs.putBoolean("show_empty_view", true);
			// The text for an empty list comes from the activity's resources and is passed to the
			// fragment as an argument.
			fragmentArgs.putString("empty_text", getString(2131690457));

			Fragment fragment = new FragmentMyReply();
			fragment.setArguments(fragmentArgs);
			ft.add(2131296579, fragment, FragmentMyReply.TAG).commit();
		}
	}
}
