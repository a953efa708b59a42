/*
 * Hosts a FragmentArticleMessage list under a toolbar. On creation it cancels the download
 * progress notification, makes the toolbar's back button finish the screen, and makes the
 * user-center view open ActivityUserCenter for the current user. The fragment is added, with its
 * display options, only on a fresh start.
 */
package cn.elvetro.manga.download.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.fragment.FragmentArticleMessage;
import cn.elvetro.manga.service.DownloadNotifier;
import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

public class ActivityArticleMessage extends BukaTranslucentFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_message);
		
		// Runs each time the screen is created, before any views are wired.
		new DownloadNotifier(this).cancelProgressNotification();
		
		Toolbar titleBar = (Toolbar)findViewById(R.id.header_layout);
		titleBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		View userCenter = findViewById(R.id.user_center);
		userCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value from getSortOrder on the current user is what ActivityUserCenter
				// receives as the user id; the argument 2 is passed through unchanged.
				int userId = UserManager.getInstance().getUser().getSortOrder();
				ActivityUserCenter.start(ActivityArticleMessage.this, userId, 2);
			}
		});
		
		// After recreation the fragment manager restores the fragment that was already added, so
		// adding it again here would put a second copy in the container.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			
			int initialPage = FragmentArticleMessage.INITIAL_PAGE;
			Bundle args = new Bundle();
			// Options the fragment reads: no pull-to-refresh, loading type 1, no error box, and an
			// empty view showing the list-empty message.
			args.putBoolean("swipe_to_refresh", false);
			args.putInt("loading_type", 1);
			args.putBoolean("show_error_box", false);
			args.putBoolean("show_empty_view", true);
			args.putString("empty_text", getString(R.string.list_empty_msg));
			
			Fragment fragment = new FragmentArticleMessage();
			fragment.setArguments(args);
			transaction.add(R.id.container, fragment).commit();
		}
	}

}
