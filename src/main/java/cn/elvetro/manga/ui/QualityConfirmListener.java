package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * Positive-button handler of the level notice: goes on at the quality the user's level allows,
 * and stores the "no remind" checkbox under the preference key the builder names.
 */
final class QualityConfirmListener implements DialogInterface.OnClickListener {
    final MultiChoiceDialogBuilder builder;
    final Context context;
    final int type;
    final int userLevel;
    final DownloadQualityDialog.QualityCallback callback;
    final int index;

    QualityConfirmListener(MultiChoiceDialogBuilder builder, Context context, int type, int userLevel,
                           DownloadQualityDialog.QualityCallback callback, int index) {
        this.builder = builder;
        this.context = context;
        this.type = type;
        this.userLevel = userLevel;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (builder.title != null && builder.getChoices() != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(builder.title, builder.getChoices()[0].checked).commit();
        }
        dialogInterface.dismiss();
        callback.onSufficient(type, index, userLevel);
    }
}
