/*
 * Starts ActivityUserEditor from the user center when the view is clicked. The user center stays
 * open below it.
 */
package cn.elvetro.manga.download.activity;

import android.content.Intent;
import android.view.View;

class UserCenterEditorOpenListener implements View.OnClickListener {
    final ActivityUserCenter activity;

    UserCenterEditorOpenListener(ActivityUserCenter activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, ActivityUserEditor.class);
        this.activity.startActivity(intent);
    }
}
