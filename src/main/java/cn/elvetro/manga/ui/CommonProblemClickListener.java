package cn.elvetro.manga.ui;

import android.view.View;

import cn.elvetro.manga.logic.CommonProblem;

/**
 * Opens the tapped common problem of the feedback centre.
 */
class CommonProblemClickListener implements View.OnClickListener {
	final ActivityFeedbackCenter activity;
	final CommonProblem problem;

	CommonProblemClickListener(ActivityFeedbackCenter activity, CommonProblem problem) {
		this.activity = activity;
		this.problem = problem;
	}

	@Override
	public void onClick(View v) {
		activity.onItemClicked(problem);
	}
}
