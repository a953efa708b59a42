/*
 * Start-up screen that does its work before opening the main screen. onCreate starts a background
 * task, then starts and binds the main service. The task makes sure a .nomedia file exists in the
 * root directory, then waits until the service connection opens a condition variable. Only when
 * the task finishes does onPostExecute launch the main activity and close this one.
 */
package cn.elvetro.manga.ui.hd;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.SystemClock;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.service.ServiceMain;
import ui.ActivityLauncher;

import java.io.File;
import java.io.IOException;

public class HDActivityStartup extends BukaHDBaseActivity {
    private StartupServiceConnection serviceConnection = new StartupServiceConnection();
    /**
     * Opened by onServiceConnected and waited on by the background task. A ConditionVariable stays
     * open once opened, so it does not matter which of the two happens first.
     */
    private ConditionVariable readyCondition = new ConditionVariable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493343);

        StatsReporter.getInstance().flush();
        // Started before the service is bound; its wait returns only after the connection callback
        // has fired.
        new InitTask().executeOnThreadPool(new Void[0]);

        Intent service = new Intent(this, ServiceMain.class);
        startService(service);
        // The service is both started and bound, so it keeps running after onDestroy unbinds it.
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }

    static void prepareStorage(HDActivityStartup activity) {
        SystemClock.elapsedRealtime();
        final String rootPath = PathConfig.getRootDir();
        // An empty root directory skips the .nomedia step, but the wait still runs.
        if (!rootPath.equals("")) {
            // A .nomedia file tells the media scanner to skip the images in this directory.
            File noMediaFile = new File(ActivityLauncher.concat(rootPath, "/.nomedia"));
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Wait until the main service is connected
        activity.readyCondition.block();
    }

    class StartupServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            readyCondition.open();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    class InitTask extends ThreadPoolTask {
        @Override
        protected Object doInBackground(Object... vParams) {
            // Runs on a pool thread and may block until the service connects, which keeps the wait
            // off the UI thread.
            prepareStorage(HDActivityStartup.this);

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            final Intent intent = new Intent(HDActivityStartup.this, HDActivityMain.class);
            // NEW_TASK with CLEAR_TOP clears any activities above an existing main-screen instance
            // before it is shown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
