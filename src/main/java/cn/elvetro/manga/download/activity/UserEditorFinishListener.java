/*
 * A click closes the user editor screen without any other step.
 */
package cn.elvetro.manga.download.activity;

import android.view.View;

public final class UserEditorFinishListener implements View.OnClickListener {

    public final ActivityUserEditor editor;

    @Override
    public final void onClick(View view) {
        editor.finish();
    }

    public UserEditorFinishListener(ActivityUserEditor editor) {
        this.editor = editor;
    }
}
