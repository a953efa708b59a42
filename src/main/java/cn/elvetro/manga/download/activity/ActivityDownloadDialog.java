/*
 * Asks the user to confirm a download and binds to the main service for its download module. The
 * url and name come from the intent extras, and the name picks the dialog wording. Binding starts
 * right after the dialog is shown. downloadService stays null until onServiceConnected runs.
 */
package cn.elvetro.manga.download.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.service.ServiceModule;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.ui.BukaBaseActivity;
import cn.elvetro.manga.ui.R;

public class ActivityDownloadDialog extends BukaBaseActivity {
    private ServiceConnection serviceConnection;
    ServiceModule downloadService;
    String downloadUrl;
    String mangaName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Both values come from the intent extras, so the starting intent must carry a bundle;
        // either key may be absent and read as null.
        downloadUrl = bundle.getString("url");
        mangaName = bundle.getString("name");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        // A null or empty name falls back to the generic question; otherwise the name is formatted
        // into the message.
        builder.setMessage((TextUtils.isEmpty(mangaName)) ? getString(R.string.downloadMangaQuery) :
                (getString(R.string.downloadMangaNameQuery, mangaName)));
        builder.setNegativeButton(R.string.cancel, new DownloadDialogFinishListener(this));
        builder.setPositiveButton(R.string.ok, new DownloadDialogStartListener(this));
        builder.show();
        // The connection is stored in a field so that onDestroy unbinds the same object that was
        // bound.
        bindService(new Intent(this, ServiceMain.class), serviceConnection = new DownloadServiceConnection(), BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    private class DownloadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder serviceBinder = (ServiceBinder) service;
            if (serviceBinder != null) {
                // The binder is cast to ServiceBinder before the null check, so the check guards
                // only a null binder.
                downloadService = serviceBinder.getNotifyService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
