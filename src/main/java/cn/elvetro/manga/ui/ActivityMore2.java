/*
 * Builds the "more" menu screen. onCreate points every item view at this activity, and onClick
 * opens the matching screen, web page or share dialog. onResume reports to StatsTracker and
 * refreshes the new-item badge. The exchange app list entry is hidden, and given no listener, when
 * FeatureSwitch says so.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.elvetro.manga.logic.BadgeManager;
import cn.elvetro.manga.logic.FeatureSwitch;
import cn.elvetro.manga.logic.StatsTracker;

public class ActivityMore2 extends BukaBaseActivity implements View.OnClickListener {
	/**
	 * Address loaded in the web view for the partner entry.
	 */
	private final String partnerUrl = "http://soft.manga-app.example:8000/partner/index.php";

	private TextView textBadge;

	private void openWebPage(int titleid, String url) {
		Intent intent = new Intent(this, ActivityWebView.class);
		intent.putExtra("key_flag", 0);
		intent.putExtra("key_title", getString(titleid));
		intent.putExtra("key_url", url);
		startActivity(intent);
	}

	private void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * NEW_TASK together with CLEAR_TOP reuses an existing instance of the target and clears the
	 * activities above it, instead of stacking another copy.
	 */
	private void openActivityClearTop(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Shows the new-item count, then clears it, so with 3 new items this resume shows "3" and the
	 * next one shows "0" unless more arrive.
	 */
	private void refreshBadge() {
		String msg = "0";
		if (BadgeManager.getInstance().hasNew(this)) {
			msg = Integer.toString(BadgeManager.getInstance().getNewCount());

			BadgeManager.getInstance().clearNew();
		}

		textBadge.setText(msg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_files: // 本地书籍
			openActivityClearTop(ActivityLocalMangaDir.class);
			break;
		case R.id.layout_offline: // 离线状态
			openActivityClearTop(ActivityDownload.class);
			break;
		case R.id.layout_user: // 用户信息
			openActivity(ActivityUserInfo.class);
			break;

		case R.id.layout_setting: // 设置
			openActivity(ActivitySetting.class);
			break;

		case R.id.layout_feedback: // 问题反馈
			openActivity(ActivityFeedbackCenter.class);
			break;

		case R.id.layout_exchange_app_list: { // 应用推荐
			Intent intent = new Intent(this, ActivityExchangeAppList.class);
			intent.putExtra("title", getString(R.string.title_recommend));
			startActivity(intent);
			break;
		}

		case R.id.layout_share: { // 推荐给好友
			ShareDialog dialog = new ShareDialog();
			// The dialog is shown against getParent(), the activity that hosts this one.
			dialog.show(getParent(), false);
			break;
		}

		case R.id.layout_buka_info: { // 关于
			openActivity(ActivityBukaInfo2.class);
			break;
		}

		case R.id.text_partner: {
			openWebPage(R.string.title_partner, partnerUrl);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more2);

		findViewById(R.id.layout_feedback).setOnClickListener(this);
		findViewById(R.id.layout_setting).setOnClickListener(this);
		findViewById(R.id.layout_user).setOnClickListener(this);
		findViewById(R.id.layout_offline).setOnClickListener(this);
		findViewById(R.id.layout_files).setOnClickListener(this);
		findViewById(R.id.layout_share).setOnClickListener(this);
		findViewById(R.id.layout_buka_info).setOnClickListener(this);

		View layoutExchangeAppList = findViewById(R.id.layout_exchange_app_list);
		View textPartner = findViewById(R.id.text_partner);
		textPartner.setOnClickListener(this);

		// When hidden, the exchange entry gets no click listener and the partner text takes a
		// different background.
		if (FeatureSwitch.isExchangeAppListHidden()) {
			layoutExchangeAppList.setVisibility(View.GONE);
			textPartner.setBackgroundResource(R.drawable.comicspace_bg);
		} else {
			layoutExchangeAppList.setOnClickListener(this);
		}

		textBadge = (TextView) findViewById(R.id.text_badge);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onResume(this);

		// Runs on every resume, so the badge reflects changes made while other screens were open.
		refreshBadge();
	}

}
