package cn.elvetro.manga.md.helper;

import android.app.AlertDialog;
import android.content.Context;

import cn.elvetro.manga.ui.R;

/**
 * Shows the message that the server sends along with a manga's detail.
 */
public class DetailMessageHandler {
    public static void handle(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.common_ok), null);
        builder.show();
    }
}
