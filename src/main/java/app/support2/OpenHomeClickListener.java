/*
 * Dialog button handler that brings the main screen forward. It opens the HD main activity when
 * the formal-version check passes and the other main activity otherwise.
 */
package app.support2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.elvetro.manga.download.activity.ActivityMain;
import cn.elvetro.manga.ui.hd.HDActivityMain;

final class OpenHomeClickListener implements DialogInterface.OnClickListener {
    final Context context;

    OpenHomeClickListener(Context context) {
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (cn.elvetro.manga.logic.VersionType.isFormalVersion()) {
            Intent intent = new Intent(context, HDActivityMain.class);
            // Clearing the top finishes activities above an existing instance instead of stacking
            // a new one over them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
