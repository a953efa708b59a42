/*
 * Finishes the directory-selection activity it was given whenever the view it is attached to is
 * clicked.
 */
package cn.elvetro.manga.ui;

import android.view.View;

class FinishClickListener2 implements View.OnClickListener {
    final ActivitySelectDir2 dir;

    FinishClickListener2(ActivitySelectDir2 dir){
        this.dir = dir;
    }

    public void onClick(View view) {
        this.dir.finish();
    }
}
