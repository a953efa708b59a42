package cn.elvetro.manga.ui;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Asks whether to restore the tapped backup.
 */
class BackupItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityFavBackup activity;

    BackupItemClickListener(ActivityFavBackup activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = (File) activity.favList.get(position);
        activity.showRestoreDialog(FavBackupAdapter.getTitle(file), file.getPath());
    }
}
