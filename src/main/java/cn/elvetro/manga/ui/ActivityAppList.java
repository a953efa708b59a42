/*
 * Shows a list of downloadable apps, each row with a progress bar and one action button, and
 * drives their download, install and launch through a bound download service. LoadAppListTask
 * calls the subclass's loadAppList on a background thread, fills appItems, and only then binds the
 * service. Once connected, the activity registers as the service's listener and refreshItemStates
 * pulls each item's state and downloaded size. Each item's retryCount serves as the state code (0
 * to 6), read by the adapter, the click handler and the service callbacks. The callbacks post
 * their item and view changes through runOnUiThread, and onDestroy removes the listener before
 * unbinding.
 */
package cn.elvetro.manga.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.elvetro.manga.logic.AppInfo3;
import cn.elvetro.manga.logic.AppListResponse;
import cn.elvetro.manga.logic.DownloadTaskInfo;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.service.AppDownloadService;
import cn.elvetro.manga.service.ChapterDownloader;
import cn.elvetro.manga.service.DownloadListener2;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.service.ServiceModule;

import com.handmark.pulltorefresh.library.R;

import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the list and react to row taps and state changes through the three abstract
 * methods. The activity itself is the status box's retry listener and the service's download
 * listener.
 */
public abstract class ActivityAppList extends BukaTranslucentActivity
        implements ViewDownloadStatusBox.OnStatusBoxButtonListener, DownloadListener2 {

    private TextView titleView; // 标题
    /**
     * Shows the loading and error-with-retry states; its retry button calls back into onRetry.
     */
    private ViewDownloadStatusBox statusBox; // 进度提示
    private ListView listView;
    private AppListAdapter adapter;

    /**
     * Filled only by LoadAppListTask; the service callbacks search it by downloadUrl and lock on
     * it while editing items.
     */
    private List<DownloadTaskInfo> appItems;
    /**
     * True while a LoadAppListTask is running, so onRetry does not start a second load.
     */
    private boolean loading;

    /**
     * Non-null from the first bind until onDestroy; bindDownloadService checks it so the service
     * is bound at most once per activity.
     */
    private AppListServiceConnection serviceConnection;
    /**
     * Null until the service connects. BukaUtils helpers are handed it even while it is null, and
     * onDownloadStarted ignores events until it is set.
     */
    private ServiceModule downloadApi;
    /**
     * One listener shared by every row's button; it finds the item through the button's tag.
     */
    private DownloadButtonClickListener downloadClickListener = new DownloadButtonClickListener();
    // 每个应用上次刷新界面时的下载进度
    private Map<Integer, Integer> progressMap = new HashMap<Integer, Integer>();
    class AppListServiceConnection implements ServiceConnection {
        /**
         * Stops the service from calling back into this activity; downloadApi itself stays set.
         */
        public void detachFromService() {
            if (downloadApi != null) {
                ((AppDownloadService) downloadApi).removeListener(ActivityAppList.this);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ServiceBinder, and its notify service is cast to
            // AppDownloadService for listener registration.
            ServiceBinder sb = (ServiceBinder) service;
            if (sb != null) {
                downloadApi = sb.getNotifyService();
                ((AppDownloadService) downloadApi).addListener(ActivityAppList.this);
                // 下载任务状态恢复
                refreshItemStates(ActivityAppList.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the listener is removed here. serviceConnection stays set, so
            // bindDownloadService will not bind again.
            detachFromService();
        }
    }

    /**
     * Loads the list: onPreExecute and onPostExecute run around doInBackground, which calls the
     * subclass's loadAppList.
     */
    class LoadAppListTask extends ThreadPoolTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the background work starts, so a retry tap during loading is ignored.
            loading = true;
            if (statusBox != null) {
                statusBox.showLoading();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadAppList();
        }

        @Override
        protected void onPostExecute(Object result) {
            AppListResponse rsp = (AppListResponse) result;
            super.onPostExecute(rsp);
            if (statusBox != null) {
                statusBox.hideBox();
            }
            loading = false;
            // A null response or a null item list counts as failure, and nothing is added to
            // appItems. The error box's retry leads to onRetry, which runs this task again.
            if (rsp == null || rsp.items == null) {
                statusBox.showErrorWithRetry(2131690344, 2131690345, 0);
            } else {
                if (!TextUtils.isEmpty(rsp.title)) {
                    titleView.setText(rsp.title);
                }
                // Each AppInfo3 is wrapped in a DownloadTaskInfo and appended; the state and
                // progress of the new items are brought up to date by refreshItemStates once the
                // service connects.
                for (AppInfo3 item : rsp.items) {
                    DownloadTaskInfo dt = new DownloadTaskInfo(item);
                    appItems.add(dt);
                }
                adapter.notifyDataSetChanged();
                // The service is bound only after the list loads, so refreshItemStates has items
                // to update; not once the screen is destroyed, as onDestroy would never unbind it.
                if (!isDestroyed()) {
                    bindDownloadService(ActivityAppList.this);
                }
            }
        }
    }

    /**
     * 绑定下载服务
     */
    static void bindDownloadService(ActivityAppList a) {
        // A non-null connection means a bind already happened. BIND_AUTO_CREATE creates the
        // service if it is not running.
        if (a.serviceConnection == null) {
            Intent it = new Intent(a, ServiceMain.class);
            a.serviceConnection = a.new AppListServiceConnection();
            a.bindService(it, a.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 更新下载状态和进度
     */
    static void refreshItemStates(ActivityAppList a) {
        // Nothing to refresh while the list is null.
        if (a.appItems == null) return;
        for (DownloadTaskInfo item : a.appItems) {
            // The state code of every item is recomputed through BukaUtils, overwriting whatever
            // the row showed before.
            item.retryCount = BukaUtils.getDownloadState(a, item, a.downloadApi);
            // States 4, 5 and 6 count as fully downloaded, so the bar is filled by setting
            // progress to size. Other states ask the service for the downloaded size of that URL
            // and APK path.
            if (item.retryCount == 4
                    || item.retryCount == 5
                    || item.retryCount == 6) {
                // 下载完成
                item.progress = item.size;
            } else if (a.downloadApi != null) {
                item.progress = ((AppDownloadService)a.downloadApi).getDownloadedSize(item.downloadUrl, item.apkPath);
            }
        }
        // One notify redraws all visible rows through getView.
        a.adapter.notifyDataSetChanged();
    }

    /**
     * 更新大小文本和按钮
     */
    static void updateItemView(final ActivityAppList a, final DownloadTaskInfo item,
                               final AppListViewHolder holder) {
        // States 0 and 6 show only the total size. Every other state formats downloaded and total
        // size into one HTML resource string.
        if(item.retryCount != 0 &&
                item.retryCount != 6) {
            // 已下载大小
            String size = a.getString(2131689573,
                    BukaUtils.formatFileSize(item.progress), BukaUtils.formatFileSize(item.size));
            holder.statusView.setText(Html.fromHtml(size));
        } else {
            holder.statusView.setText(BukaUtils.formatFileSize(item.size));
        }
        // 更新按钮
        a.updateButtonState(holder.actionButton, holder.progressBar, item);
    }

    /**
     * 响应下载按钮点击
     */
    static void handleDownloadClick(final ActivityAppList a, final Button b,
                                    final ProgressBar p, final DownloadTaskInfo item) {
        // Each state maps to one action and a new state: 0 starts a download and goes to 1; 1
        // stops it and goes to 2; 3 resumes and goes to 1; 4 installs and goes to 5; 5 launches
        // the app if installed, otherwise installs again; 6 launches. State 2 has no case, so a
        // click only redraws the button.
        switch (item.retryCount) {
            case 0: {
                // 开始下载
                BukaUtils.startDownload(a, item, a.downloadApi);
                item.finished = false;
                item.retryCount = 1;
                a.onDownloadStateChanged(1, item.appId);
                break;
            }
            // Stopping only marks the item finished and does not call the service. The download
            // ends when the next onDownloadProgress returns !finished, which is then false.
            case 1: {
                // 停止下载
                item.finished = true;
                item.retryCount = 2;
                a.onDownloadStateChanged(2, item.appId);
                break;
            }
            case 3: {
                // 继续下载
                item.finished = false;
                item.retryCount = 1;
                BukaUtils.startDownload(a, item, a.downloadApi);
                // The value given to onDownloadStateChanged is an action code, not the new state:
                // resuming reports 3 while the item moves to 1.
                a.onDownloadStateChanged(3, item.appId);
                break;
            }
            case 4: {
                // 直接安装
                BukaUtils.installApk(a, item.apkPath);
                item.retryCount = 5;
                a.onDownloadStateChanged(4, item.appId);
                // 检查是否安装成功
                ChapterDownloader.startInstallCheck(item.appId, item.bootParam);
                break;
            }
            case 5:{
                if (BukaUtils.isAppInstalled(a, item.bootParam)) {
                    item.retryCount = 6;
                    // 启动App
                    BukaUtils.launchAppByPackage(a, item.bootParam);
                    a.onDownloadStateChanged(5, item.appId);
                } else {
                    // 未安装，则重新安装
                    BukaUtils.installApk(a, item.apkPath);
                    // The state stays 5, so the next tap checks installation again.
                    ChapterDownloader.startInstallCheck(item.appId, item.bootParam);
                }
                break;
            }
            case 6: { // 已安装，直接启动
                BukaUtils.launchAppByPackage(a, item.bootParam);
                // Launching from state 6 reports the same action code, 5, as a first launch from
                // state 5.
                a.onDownloadStateChanged(5, item.appId);
                break;
            }
        }
        // Redraws the tapped row's button and bar from the new state. The size text keeps its old
        // value until the next getView or service callback.
        a.updateButtonState(b, p, item);
    }

    /**
     * The bar uses secondary progress only. State 0 gets its own drawable and a full 100-of-100
     * bar; other states show progress over size, e.g. size 4000000 with progress 1000000 draws a
     * quarter. When progress equals size, including both being zero, the bar is set to 100 of 100.
     */
    private void updateButtonState(Button button, ProgressBar progressBar, DownloadTaskInfo item) {
        // 已下载进度进条进度
        if (item.retryCount == 0) {
            progressBar.setProgressDrawable(getResources().getDrawable(2131231517));
            progressBar.setMax(100);
            progressBar.setSecondaryProgress(100);
        } else {
            progressBar.setProgressDrawable(getResources().getDrawable(2131231516));
            if (item.size == item.progress) {
                progressBar.setMax(100);
                progressBar.setSecondaryProgress(100);
            } else {
                progressBar.setMax(item.size);
                progressBar.setSecondaryProgress(item.progress);
            }
        }
        // 更新按钮
        switch (item.retryCount) {
            // States 0, 4 and 5 use the same label resource, and 0 and 6 use a different text
            // colour from states 1 to 5. A value outside 0 to 6 leaves the text and colour as they
            // were, which on a recycled row means the previous item's label.
            case 0:
                button.setText(2131689574);
                button.setTextColor(getResources().getColor(2131099786));
                break;
            case 1:
                button.setText(2131689577);
                button.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 2:
                button.setText(2131689579);
                button.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 3:
                button.setText(2131689575);
                button.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 4:
                button.setText(2131689574);
                button.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 5:
                button.setText(2131689574);
                button.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 6:
                button.setText(2131689576);
                button.setTextColor(getResources().getColor(2131099786));
                break;
        }
    }

    /**
     * Stored as the row root's tag. The service callbacks reach it by walking two parents up from
     * the action button, so the button must stay two levels below the row root in the layout.
     */
    class AppListViewHolder {
        public ImageView icon; // 图标
        public TextView nameView; // 名称
        public TextView statusView; // 文件大小
        public TextView descView; // 描述
        public ProgressBar progressBar; // 进度条
        public Button actionButton; // 下载管理
    }

    /**
     * The listener is only set on action buttons, whose tag is their DownloadTaskInfo. The
     * progress bar is found across the whole list by the download URL tag that getView sets.
     */
    class DownloadButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final Button b = (Button) v;
            final DownloadTaskInfo item = (DownloadTaskInfo) v.getTag();
            final ProgressBar p = (ProgressBar) listView.findViewWithTag(item.downloadUrl);
            // 下载或取消下载动作。
            handleDownloadClick(ActivityAppList.this, b, p, item);
        }
    }

    class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appItems != null ? appItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (appItems != null && position >= 0 && position < appItems.size()) {
                return appItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id; out-of-range positions give 0.
            return appItems != null && position >= 0 && position < appItems.size() ? position : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Out-of-range positions return no view.
            if (appItems == null || position < 0 || position >= appItems.size()) return null;
            AppListViewHolder holder;
            // A new row inflates the layout and caches its child views in a holder; a recycled row
            // takes that holder back from its tag.
            if (convertView == null) {
                holder = new AppListViewHolder();
                convertView = getLayoutInflater().inflate(2131493197,
                        parent, false);
                holder.icon = (ImageView) convertView.findViewById(2131296934);
                holder.nameView = (TextView) convertView.findViewById(2131297983);
                holder.statusView = (TextView) convertView.findViewById(2131297984);
                holder.descView = (TextView) convertView.findViewById(2131297985);
                holder.progressBar = (ProgressBar) convertView.findViewById(2131297311);
                holder.actionButton = (Button) convertView.findViewById(2131296445);
                convertView.setTag(holder);
            } else {
                holder = (AppListViewHolder) convertView.getTag();
            }
            final DownloadTaskInfo item = appItems.get(position);
            final int appId = item.appId;
            // A fresh listener is set on every bind, so a recycled row reports the appId of the
            // item it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(appId);
                }
            });

            holder.nameView.setText(item.title);
            if (item.retryCount == 0
                    || item.retryCount == 6) {   // 无进度
                holder.statusView.setText(BukaUtils.formatFileSize(item.size));
            } else {
                // 已下载大小
                String size = getString(2131689573,
                        BukaUtils.formatFileSize(item.progress), BukaUtils.formatFileSize(item.size));
                holder.statusView.setText(Html.fromHtml(size));
            }
            if (TextUtils.isEmpty(item.text)) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(item.text);
            }
            // 更新按钮
            updateButtonState(holder.actionButton, holder.progressBar, item);
            // The tags link the row to the rest of the class. The button's tag is the item, used
            // by the click handler and by the callbacks' findViewWithTag. The bar's tag is the
            // download URL, used by the click handler. The icon's tag is the appId.
            holder.actionButton.setOnClickListener(downloadClickListener);
            holder.actionButton.setTag(item);

            holder.progressBar.setTag(item.downloadUrl);
            holder.icon.setTag(item.appId);
            // 显示图标
            if (TextUtils.isEmpty(item.logoUrl)) {
                // Clearing the URI stops a recycled row from keeping the previous app's icon.
                holder.icon.setImageURI(null);
            } else {
                holder.icon.setImageURI(Uri.parse(item.logoUrl));
            }
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492897);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        Toolbar toolbar = (Toolbar) findViewById(2131297743);
        toolbar.setNavigationOnClickListener(new FinishOnClickListener(this));

        titleView = (TextView) findViewById(butterknife.R.id.title);
        if (!TextUtils.isEmpty(title)) titleView.setText(title);

        // The list exists before the first load, so the adapter and later lookups start from an
        // empty list.
        appItems = new ArrayList<>();
        loading = false;
        statusBox = (ViewDownloadStatusBox) findViewById(2131297095);
        // 事件监听
        statusBox.setIDownloadStatusBoxBtn(this);
        // 列表
        listView = (ListView) findViewById(2131297050);
        adapter = new AppListAdapter();
        listView.setAdapter(adapter);
        // 异步加载
        if (!loading) {
            // The service is not bound here; LoadAppListTask binds it after the list arrives.
            new LoadAppListTask().executeOnThreadPool(new Void[0]);
        }
        StatsReporter.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener before unbinding keeps the service from calling into this activity
        // after it is gone.
        if (serviceConnection != null) {
            if (serviceConnection != null) {
                serviceConnection.detachFromService();
                unbindService(serviceConnection);
                serviceConnection = null;
            }
        }
        StatsReporter.getInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on a background thread through LoadAppListTask. Returning null, or a response with null
     * items, shows the retry error.
     */
    protected abstract AppListResponse loadAppList();

    /**
     * Called with the appId of the tapped row.
     */
    protected abstract void onItemClick(int appId);

    /**
     * Receives the action code from handleDownloadClick (1 start, 2 stop, 3 resume, 4 install, 5
     * launch), which is not always the item's new state.
     */
    protected abstract void onDownloadStateChanged(int state, int appId);

    /**
     * 下载进度回调
     */
    @Override
    public boolean onDownloadProgress(final String url, final int progress, final int size) {
        // The item is looked up by URL. An unknown URL returns true, so the listener stays
        // registered.
        DownloadTaskInfo target = null;
        for (DownloadTaskInfo item : appItems) {
            if (item.downloadUrl.equals(url)) {
                target = item;
                break;
            }
        }
        if (target == null) return true;
        // UI updates are throttled per app. A new progress is drawn only when it is more than
        // 80000 above the last drawn value for that app, e.g. after 100000 the value 150000 is
        // skipped and 190000 is drawn. The first callback for an app is always drawn. A skipped
        // callback returns true whatever finished holds, and a lower value after a restart stays
        // hidden until it passes the stored one by that margin.
        if (progressMap.containsKey(target.appId)) {
            int lastProgress = progressMap.get(target.appId);
            if (progress - lastProgress > 80000) {
                progressMap.put(target.appId, progress);
            } else return true;
        } else {
            progressMap.put(target.appId, progress);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (appItems) {
                    for (DownloadTaskInfo item : appItems) {
                        if (item.downloadUrl.equals(url)) {
                            item.progress = progress;
                            item.size = size;
                            // Only a row on screen has a button tagged with this item. Off-screen
                            // rows pick up the new progress and size from the item in getView.
                            View v = listView.findViewWithTag(item);
                            if (v != null) {
                                Button b = (Button) v;
                                // The button sits two levels under the row root, whose tag is the
                                // holder.
                                RelativeLayout controlPanel = (RelativeLayout) b.getParent().getParent();
                                AppListViewHolder holder = (AppListViewHolder) controlPanel.getTag();
                                updateItemView(ActivityAppList.this, item, holder);
                            }
                            break;
                        }
                    }
                }
            }
        });
        // 已停止下载，则取消listener回调
        return !target.finished;
    }

    /**
     * 下载结果
     */
    @Override
    public void onDownloadFinished(final String url, final int code) {
        if (url == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (appItems) {
                    for (DownloadTaskInfo item : appItems) {
                        if (item.downloadUrl.equals(url)) {
                            // Code 0 moves the item to state 5 with a full bar; any other code
                            // moves it to 3, so the button offers to resume.
                            if (code == 0) {
                                item.retryCount = 5;
                                item.progress = item.size;
                            } else {
                                item.retryCount = 3;
                            }
                            View v = listView.findViewWithTag(item);
                            if (v != null) {
                                Button b = (Button) v;
                                RelativeLayout controlPanel = (RelativeLayout) b.getParent().getParent();
                                AppListViewHolder holder = (AppListViewHolder) controlPanel.getTag();
                                updateItemView(ActivityAppList.this, item, holder);
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 重新下载
     */
    @Override
    public void onDownloadStarted(final String url) {
        // Start events are ignored until the service is connected. A matching item moves to state
        // 1 and loses its finished mark, so later progress callbacks keep the listener registered.
        if (downloadApi != null && url != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (appItems) {
                        for (DownloadTaskInfo item : appItems) {
                            if (item.downloadUrl.equals(url)) {
                                item.retryCount = 1;
                                item.finished = false;
                                View v = listView.findViewWithTag(item);
                                if (v != null) {
                                    Button b = (Button) v;
                                    RelativeLayout controlPanel = (RelativeLayout) b.getParent().getParent();
                                    AppListViewHolder holder = (AppListViewHolder) controlPanel.getTag();
                                    updateItemView(ActivityAppList.this, item, holder);
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRetry(int position) {
        // Ignored while a load is running.
        if (!loading) {
            new LoadAppListTask().executeOnThreadPool(new Void[0]);
        }
    }
}
