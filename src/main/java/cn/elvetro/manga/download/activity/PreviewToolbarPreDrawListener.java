/*
 * Restyles the preview toolbar and status bar before each draw, based on where the bottom sheet
 * sits.
 */
package cn.elvetro.manga.download.activity;

import android.view.ViewTreeObserver;

class PreviewToolbarPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ActivityPreviewManga preview;

    PreviewToolbarPreDrawListener(ActivityPreviewManga preview) {
        this.preview = preview;
    }

    @Override
    public boolean onPreDraw() {
        if (preview.bottomSheetView.getY() > 0) {
            preview.getSwipeBackLayout().setEnableGesture(false);
            this.preview.statusBarBgView.setBackgroundColor(preview.getResources().getColor(R.color.bg_tooltip));
            this.preview.toolbar.setTitle("");
            this.preview.toolbar.setNavigationIcon(R.drawable.back_dark);
        } else {
            this.preview.getSwipeBackLayout().setEnableGesture(true);
            preview.statusBarBgView.setBackgroundColor(preview.getResources().getColor(R.color.bg_smoky));
            if (preview.mangaExtra != null) {
                this.preview.toolbar.setTitle(preview.mangaExtra.name);
            }
            this.preview.toolbar.setNavigationIcon(R.drawable.back);
        }
        // Returns true so the draw goes ahead.
        return true;
    }
}
