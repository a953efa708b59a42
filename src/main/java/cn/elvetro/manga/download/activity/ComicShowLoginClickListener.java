/*
 * Opens the login screen for a result when the dialog button is pressed.
 */
package cn.elvetro.manga.download.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ComicShowLoginClickListener implements DialogInterface.OnClickListener {
    final ActivityComicShow comicShow;

    ComicShowLoginClickListener(ActivityComicShow comicShow) {
        this.comicShow = comicShow;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.comicShow, ActivityUserLogin.class);
        // Request code 105 identifies this login result when it returns to the comic screen's
        // onActivityResult.
        comicShow.startActivityForResult(intent, 105);
    }
}
