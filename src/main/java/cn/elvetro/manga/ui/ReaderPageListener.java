package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

import cn.elvetro.manga.reader.PageLoadCallback;

/**
 * Takes the reader's loaded pages onto the screen. A result with request key -1 comes from the
 * slide source: its chapter opened at page jump (or failed). Other results answer a request of
 * the picture view; those of an older request are dropped.
 */
class ReaderPageListener implements PageLoadCallback {
	final ActivityViewPicture picture;
	private boolean firstTime = true;

	ReaderPageListener(ActivityViewPicture picture) {
		this.picture = picture;
	}

	@Override
	public void onPageLoaded(final int errCode, final int page, final int jump, final Bitmap bitmap) {
		picture.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (picture.active) {
					showPage(errCode, page, jump, bitmap);
				}
			}
		});
	}

	final void showPage(int errCode, int page, int jump, Bitmap bitmap) {
		if (page == -1) {
			if (errCode != 0) {
				ActivityViewPicture.access$2100(picture, picture.mangaId, picture.chapterId, errCode);
				return;
			}
			SlideImageViewInBuka view = picture.slideImageView;
			if (view == null || picture.slideAdapter == null)
				return;
			// 等这一页就绪后再允许触摸
			picture.pendingSlideState = jump;
			view.setTouchEnabled(false);
			PictureController.showLoading(picture.pictureController, true);
			view.setCurrentPage(jump);
			picture.slideAdapter.requestPage(jump, true, 5, view);
			view.reload();
			return;
		}

		if (page != picture.requestSeq)
			return;

		ActivityViewPicture.clearLoading(picture);
		PictureController.showLoading(picture.pictureController, false);
		if (errCode != 0 || bitmap == null || picture.pictureView == null) {
			ActivityViewPicture.access$2100(picture, picture.mangaId, picture.chapterId, errCode == 0 ? 1 : errCode);
			return;
		}

		picture.currentPage = jump;
		if (!picture.slideMode && !picture.landscape)
			picture.initialPage = jump;
		if (picture.startPage < 0)
			picture.startPage = jump;
		picture.endChapter = picture.chapterId;
		picture.endPage = jump;

		int width = picture.pictureView.getWidth() > 0 ? picture.pictureView.getWidth() : picture.screenWidth;
		int height = picture.pictureView.getHeight() > 0 ? picture.pictureView.getHeight() : picture.screenHeight;
		picture.pictureView.showCrop(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), width, height);
		PictureController.showPageInfo(picture.pictureController);
		picture.onLoaded(firstTime);
		firstTime = false;
	}
}
