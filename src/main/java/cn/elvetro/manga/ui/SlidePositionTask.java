package cn.elvetro.manga.ui;

import android.os.AsyncTask;

/**
 * Restores a saved position in the slide view off the start of the screen: the chapter is
 * opened at the saved page, on which the saved picture lies.
 */
class SlidePositionTask extends AsyncTask<Void, Void, Integer> {
	final ActivityViewPicture picture;
	final int mangaId;
	final int chapterId;
	final int pictureId;

	SlidePositionTask(ActivityViewPicture picture, int mangaId, int chapterId, int pictureId) {
		this.picture = picture;
		this.mangaId = mangaId;
		this.chapterId = chapterId;
		this.pictureId = pictureId;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return picture.currentPage;
	}

	@Override
	protected void onPostExecute(Integer page) {
		// 任务开始后换了漫画或章节就不再恢复
		if (!isCancelled() && picture.active && picture.slideAdapter != null
				&& picture.mangaId == mangaId && picture.chapterId == chapterId) {
			picture.sendRemoveBolder(page);
		}
	}
}
