/*
 * Stores the tips dialog's first choice without navigating anywhere. When that choice is checked,
 * downloadManagerTips is saved as false in the default shared preferences. When it is unchecked,
 * or the dialog has no choices, nothing is written.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.elvetro.manga.ui.MultiChoiceDialogBuilder;

class DownloadTipsSaveListener implements DialogInterface.OnClickListener {
    final HDActivityMangaDetail detail;
    final MultiChoiceDialogBuilder tips;

    DownloadTipsSaveListener(HDActivityMangaDetail detail, MultiChoiceDialogBuilder tips) {
        this.detail = detail;
        this.tips = tips;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean checked = false;
        MultiChoiceDialogBuilder.ChoiceItem[] choices = this.tips.getChoices();
        if (choices != null && choices[0].checked) {
            checked = true;
        }

        if (checked) {
            // The preferences are opened from the application context rather than from the
            // activity.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.detail.getApplicationContext()).edit();
            editor.putBoolean("downloadManagerTips", false);
            editor.commit();
        }
    }
}
