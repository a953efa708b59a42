/*
 * Submits the typed path to the activity when the keyboard's Done action fires. Other editor
 * actions are left to the default handling.
 */
package cn.elvetro.manga.download.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AddLocalMangaEditorActionListener implements TextView.OnEditorActionListener {
    final ActivityAddLocalManga activity;

    AddLocalMangaEditorActionListener(ActivityAddLocalManga activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String path = this.activity.pathInput.getText().toString();
            this.activity.confirmPath(path);
            // Returning true consumes Done.
            return true;
        }
        return false;
    }
}
