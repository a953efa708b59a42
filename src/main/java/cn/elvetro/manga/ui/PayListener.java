package cn.elvetro.manga.ui;

import cn.elvetro.manga.md.widget.ChapterPayView;

/**
 * Takes a chapter bought in the detail screen's pay dialog: the chapter counts as paid and opens
 * when the dialog closes.
 */
class PayListener implements ChapterPayView.OnPayForChapterListener {
    final ActivityDetail activity;

    PayListener(ActivityDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onChapterPaid(int chapterId) {
        if (!activity.isPaidChapter(chapterId)) {
            activity.paidChapterIds.add(chapterId);
        }
        activity.pendingChapterId = chapterId;
        if (activity.payDialog != null) {
            activity.payDialog.dismiss();
        }
    }
}
