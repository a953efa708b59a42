package cn.elvetro.manga.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.ReadProgress;
import cn.elvetro.manga.logic.RecordManager;

/**
 * Restores the chosen backup: its records replace the reading records, then the screen closes.
 */
class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final ActivityFavBackup activity;
    final String fileName;

    RestoreConfirmListener(ActivityFavBackup activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<ReadProgress> records = RecordManager.readRecords(fileName);
        if (records != null) {
            RecordManager.writeRecords(PathConfig.getReadingRecordFile(), records);
        }
        activity.finish();
    }
}
