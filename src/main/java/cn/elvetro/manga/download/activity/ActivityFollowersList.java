/*
 * Shows one user's follow list of the kind given by follow_type and leaves loading to
 * ViewFollowersList, switching to an empty view when the list reports no items. The type, 0 to 3,
 * picks both the title and the empty text; start builds the intent with the two extras that
 * onCreate reads.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.R;

import app.badge.BadgeCounter;
import cn.elvetro.common.widget.EmptyView;
import cn.elvetro.manga.logic.UserManager;
import app.util.BukaUtils;
import cn.elvetro.manga.ui.BukaTranslucentActivity;
import cn.elvetro.manga.ui.ViewFollowersList;
import cn.elvetro.manga.ui.ViewNetListBase;

public class ActivityFollowersList extends BukaTranslucentActivity implements ViewNetListBase.ListStateListener {
	private ViewFollowersList followersView;
	private EmptyView emptyView;
	private TextView titleView;
	
	private int userId;
	private int followType;

	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492930);
		
		userId = getIntent().getIntExtra("userID", 0);
		// finish does not return from onCreate, so the rest of the setup still runs with user id 0
		// before the activity closes.
		if(userId == 0) {
			finish();
		}
		
		followType = getIntent().getIntExtra("follow_type", 0);

		token = UserManager.getInstance().getUser().getUserKey();

		((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new FollowersListCloseListener(this));
		titleView = (TextView) findViewById(R.id.title);
		
		followersView = (ViewFollowersList) findViewById(R.id.followers_view);
		followersView.setIViewNetListItemListener(this);
		
		followersView.setUserInfo(userId, token, followType);
		followersView.reset();

		emptyView = (EmptyView) findViewById(R.id.emptyView);
		emptyView.setVisibility(View.GONE);

		String text = "";
		// A type outside 0 to 3 leaves the title as an empty string.
		switch(followType) {
			case 0:
				text = getString(2131690450);
				break;
			case 1:
				text = getString(2131690449);
				break;
			case 2:
				text = getString(2131690259);
				break;
			case 3:
				text = getString(2131690258);
				break;
		}
		
		titleView.setText(text);

		// Opening type 1 clears the badge point count and cancels the notification with id 108.
		if(followType == 1) {
			BadgeCounter.getInstance().setPointCount(0);
			BukaUtils.cancelNotification(this, 108);
		}
	}

	/**
	 * Load start and success need no handling here; only the empty state changes the screen.
	 */
	@Override
	public void onLoadStart() {

	}

	@Override
	public void onLoadSuccess() {

	}

	@Override
	public void onEmpty() {
		followersView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);

		// For a type outside 0 to 3 the empty text stays null.
		String emptyText = null;
		switch(followType) {
			case 0:
				emptyText = getString(2131690451);
				break;
			case 1:
				emptyText = getString(2131690448);
				break;
			case 2:
				emptyText = getString(2131690260);
				break;
			case 3:
				emptyText = getString(2131690257);
				break;
		}

		emptyView.setEmptyText(emptyText);
	}
	
	public static void start(Activity activity, int userId, int followType) {
		Intent i = new Intent(activity,ActivityFollowersList.class);
		i.putExtra("userID", userId);
		i.putExtra("follow_type", followType);
		activity.startActivity(i);

	}
}
