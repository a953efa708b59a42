package cn.elvetro.manga.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.FileDateComparator;
import cn.elvetro.manga.logic.PathConfig;

/**
 * Lists the daily backups of the reading records (yyyy-MM-dd.rec in the backup folder), newest
 * first, into the backup screen.
 */
class LoadFavBackupTask extends ThreadPoolTask<Object, Void, ArrayList<File>> {
    final ActivityFavBackup activity;

    LoadFavBackupTask(ActivityFavBackup activity) {
        this.activity = activity;
    }

    void start(Object... params) {
        executeOnThreadPool(params);
    }

    @Override
    protected void onPreExecute() {
        activity.downloadStatusBox.showLoading();
    }

    @Override
    protected ArrayList<File> doInBackground(Object... params) {
        ArrayList<File> backups = new ArrayList<File>();
        File[] files = new File(PathConfig.getBackupDir()).listFiles();
        if (files != null) {
            Arrays.sort(files, new FileDateComparator());
            for (File file : files) {
                if (file.getName().endsWith(".rec")) {
                    backups.add(file);
                }
            }
        }
        return backups;
    }

    @Override
    protected void onPostExecute(ArrayList<File> backups) {
        if (activity.adapter == null) {
            return;
        }
        activity.downloadStatusBox.hideBox();
        activity.hasBackup = !backups.isEmpty();
        activity.favList.addAll(backups);
        activity.adapter.notifyDataSetChanged();
    }
}
