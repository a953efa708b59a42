/*
 * Returns the selected picture paths to the caller and closes the preview.
 */
package cn.elvetro.manga.download.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class SelectPicPreviewDoneListener implements View.OnClickListener {
    final ActivitySelectPicPreview preview;

    SelectPicPreviewDoneListener(ActivitySelectPicPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onClick(View view) {
        // The caller reads the paths from the "select_pic_item" extra with result RESULT_OK.
        this.preview.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_pic_item", this.preview.selectedPaths));
        this.preview.finish();
    }
}
