package cn.elvetro.manga.ui;

import android.view.View;

import cn.elvetro.manga.logic.CommonProblem;

/**
 * Opens the tapped help entry of the common problem list.
 */
class ProblemClickListener implements View.OnClickListener {
    final ActivityCommonProblemList activity;
    final CommonProblem problem;

    ProblemClickListener(ActivityCommonProblemList activity, CommonProblem problem) {
        this.activity = activity;
        this.problem = problem;
    }

    @Override
    public void onClick(View v) {
        activity.openProblem(problem);
    }
}
