/*
 * Builds a feedback screen where four fixed buttons open ActivityConversationList with a feedback
 * type code. Common-problem entries are loaded by a CommonProblemLoadTask started in onCreate and
 * passed to showItems as tappable rows. onItemClicked picks a detail screen from the problem's
 * type. StatsTracker is attached in onCreate, detached in onDestroy, and told about each resume
 * and pause.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.elvetro.manga.logic.CommonProblem;
import cn.elvetro.manga.logic.StatsTracker;
import app.support2.ScreenUtil;

public class ActivityFeedbackCenter extends BukaTranslucentActivity implements
		View.OnClickListener {
	LinearLayout container;
	private CommonProblemLoadTask loadTask;

	/**
	 * Builds one row for a problem: 48dp tall with a 10dp gap below, 15dp left and 10dp right
	 * padding, and the title kept to one line with a trailing ellipsis. Its click listener is
	 * given this activity and the problem.
	 */
	private TextView createItemView(CommonProblem problem) {
		TextView textView = new TextView(this);
		textView.setText(problem.title);
		textView.setTextColor(getResources()
				.getColor(R.color.fg_common_item_sub));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setBackgroundResource(R.drawable.bg_common_button);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setPadding(ScreenUtil.dpToPx(15, this), 0,
				ScreenUtil.dpToPx(10, this), 0);
		textView.setOnClickListener(new CommonProblemClickListener(this, problem));

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				ScreenUtil.dpToPx(48, this));
		lp.bottomMargin = ScreenUtil.dpToPx(10, this);
		textView.setLayoutParams(lp);
		return textView;
	}

	/**
	 * Only the type code reaches the conversation list, under the "flag_feedback_type" extra.
	 */
	private void openFeedbackType(int feedbackType, String title) {
		Intent intent = new Intent(this, ActivityConversationList.class);
		intent.putExtra("flag_feedback_type", feedbackType);
		startActivity(intent);
	}

	/**
	 * Sends problem.detail, not the problem object, under "flag_common_problem_object".
	 */
	private void openProblemPage(Class cls, CommonProblem problem) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("flag_common_problem_object", problem.detail);
		startActivity(intent);
	}

	/**
	 * Appends one row per item in array order; if the container view was not found, the items are
	 * dropped without error.
	 */
	final void showItems(CommonProblem[] items) {
		if (container != null) {
			for (CommonProblem item : items) {
				TextView view = createItemView(item);
				container.addView(view);
			}
		}
	}

	/**
	 * Type 1 opens the guide screen and type 2 the list screen; any other type makes the tap do
	 * nothing.
	 */
	final void onItemClicked(CommonProblem problem) {
		switch (problem.type) {
		case 1:
			openProblemPage(ActivityCommonProblemGuide.class, problem);
			break;
		case 2:
			openProblemPage(ActivityCommonProblemList.class, problem);
			break;
		}
	}

	private void cancelAndFinish() {
		// The task is created only in onCreate, so this check covers the case where it does not
		// exist.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			cancelAndFinish();
			break;

		// Each feedback button maps to a fixed code from 101 to 104, in the order upload log,
		// feasibility, wish, other problem.
		case R.id.log_upload:
			openFeedbackType(101, getString(R.string.upload_log));
			break;
		case R.id.feasibility:
			openFeedbackType(102, getString(R.string.look_into_feasibility));
			break;
		case R.id.wish:
			openFeedbackType(103, getString(R.string.tell_me_wish));
			break;
		case R.id.other_problem:
			openFeedbackType(104, getString(R.string.other_problem));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback_all);
		// The container is looked up before the load task starts, because showItems ignores items
		// while it is null.
		container = (LinearLayout) findViewById(R.id.common_problem_container);
		loadTask = new CommonProblemLoadTask(this);
		loadTask.executeOnThreadPool();

		ImageView view;
		view = (ImageView) findViewById(R.id.back);
		view.setOnClickListener(this);

		Button button;
		button = (Button) findViewById(R.id.log_upload);
		button.setOnClickListener(this);
		button = (Button) findViewById(R.id.feasibility);
		button.setOnClickListener(this);
		button = (Button) findViewById(R.id.wish);
		button.setOnClickListener(this);
		button = (Button) findViewById(R.id.other_problem);
		button.setOnClickListener(this);
		StatsTracker.getInstance().attach((Context) this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StatsTracker.getInstance().detach();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onPause(this);
	}
}
