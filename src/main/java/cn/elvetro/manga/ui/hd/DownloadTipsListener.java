/*
 * Handles the button that leaves the download tip. If the tips dialog's first choice is checked,
 * the downloadManagerTips preference is stored as false. The main activity then opens on page 3
 * with page_extra "1", and the detail screen finishes.
 */
package cn.elvetro.manga.ui.hd;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.elvetro.manga.ui.MultiChoiceDialogBuilder;

class DownloadTipsListener implements DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean checked = false;

        MultiChoiceDialogBuilder.ChoiceItem[] choices = tips.getChoices();
        // Only choice 0 is read, and a null choice array counts as unchecked.
        if (choices != null && choices[0].checked) {
            checked = true;
        }

        if (checked) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(detail.getApplicationContext()).edit();
            editor.putBoolean("downloadManagerTips", false);
            // commit() writes the preference before the navigation that follows.
            editor.commit();
        }

        Intent intent = new Intent(detail, HDActivityMain.class);
        // With CLEAR_TOP, an existing main activity is brought forward and the activities above it
        // are closed, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("page", 3);
        intent.putExtra("page_extra", "1");
        detail.startActivity(intent);
        detail.finish();
    }

    DownloadTipsListener(HDActivityMangaDetail detail, MultiChoiceDialogBuilder tips)
    {
        this.detail = detail;
        this.tips = tips;
    }

    final HDActivityMangaDetail detail;
    final MultiChoiceDialogBuilder tips;
}
