package cn.elvetro.manga.download.activity;

import android.net.Uri;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;

import cn.elvetro.manga.md.db.sys_msg.SystemMessage;

/**
 * Fresco data subscriber for an image request tied to a system message. Once the data source
 * reports finished, it shows the message through ActivityMain.showSystemMessageDialog with the
 * held URI. Unfinished intermediate results and failures show nothing.
 */
class MainImageSubscriber extends BaseDataSubscriber<Void> {
    final ActivityMain activity;
    final SystemMessage message;
    final Uri uri;

    MainImageSubscriber(ActivityMain activityMain, SystemMessage systemMessage, Uri uri) {
        this.activity = activityMain;
        this.message = systemMessage;
        this.uri = uri;
    }

    @Override // com.facebook.datasource.BaseDataSubscriber
    protected void onNewResultImpl(DataSource<Void> dataSource) {
        if (dataSource.isFinished()) {
            ActivityMain.showSystemMessageDialog(this.activity, this.message, this.uri);
        }
    }

    @Override // com.facebook.datasource.BaseDataSubscriber
    protected void onFailureImpl(DataSource<Void> dataSource) {
    }
}
