package cn.elvetro.manga.download.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.elvetro.manga.md.fragment.FragmentMonthlyTicketRank;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

/**
 * Shows a monthly ticket ranking in a FragmentMonthlyTicketRank. Callers launch it through start,
 * which places func and param in the intent extras. onCreate reads them back and passes them on to
 * the fragment, which is created only if none with its tag exists yet.
 */
public class ActivityMonthlyTicketRank extends BukaTranslucentFragmentActivity {

	@BindView(2131297743)
	Toolbar toolbar;

	private int func;
	private String param;

	/**
	 * The values given here are the only source of func and param; launching the activity without
	 * extras leaves func at 0 and param at null.
	 */
	public static void start(Context context, int func, String param) {
		Bundle args = new Bundle();
		args.putInt("func", func);
		args.putString("param", param);
		Intent launch = new Intent(context, ActivityMonthlyTicketRank.class);
		launch.putExtras(args);
		context.startActivity(launch);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492944);
		// Binding has to follow setContentView because the generated binding looks up the toolbar
		// in the inflated layout and fails if it is missing.
		ButterKnife.bind(this);

		Bundle extras = getIntent().getExtras();
		// Extras are read on each creation, so a recreated activity sees the same func and param
		// as the first launch.
		if (extras != null) {
			this.func = extras.getInt("func");
			this.param = extras.getString("param");
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		});

		FragmentManager fm = getSupportFragmentManager();
		String tag = FragmentMonthlyTicketRank.TAG;
		FragmentMonthlyTicketRank fragment = (FragmentMonthlyTicketRank) fm.findFragmentByTag(tag);
		if (fragment == null) {
			Bundle fragmentArgs = new Bundle();
			fragmentArgs.putInt("func", this.func);
			fragmentArgs.putString("param", this.param);
			// This screen turns swipe-to-refresh on and uses loading type 1, unlike the monthly
			// ticket screen, which turns refresh off and uses type 2.
			fragmentArgs.putBoolean("swipe_to_refresh", true);
			fragmentArgs.putInt("loading_type", 1);
			fragmentArgs.putBoolean("show_error_box", true);
			fragmentArgs.putBoolean("show_empty_view", true);
			fragment = new FragmentMonthlyTicketRank();
			fragment.setArguments(fragmentArgs);

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(2131296579, fragment, tag).commit();
		}
	}
}
