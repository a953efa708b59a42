/*
 * Dialog button handler that brings the main screen forward, choosing the HD main activity when
 * the formal-version check passes. It also puts 101 under extra_task for the opened activity to
 * read.
 */
package app.support2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.ui.hd.HDActivityMain;

final class OpenMainClickListener implements DialogInterface.OnClickListener {
    final Context context;

    OpenMainClickListener(Context context) {
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (cn.elvetro.manga.logic.VersionType.isFormalVersion()) {
            Intent intent = new Intent(context, HDActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Both branches send the same extra; only the target class differs.
            intent.putExtra("extra_task", 101);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_task", 101);
            context.startActivity(intent);
        }
    }
}
