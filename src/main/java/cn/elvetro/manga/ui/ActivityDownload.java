/*
 * Lists manga that have downloads, with their download state. initViews binds to the main service,
 * and reload does nothing until downloadService is set; it then asks the service for books.
 * Service callbacks are posted to the UI thread, where they update items, progress and speed. A
 * single action button and status text show the combined status of all items: computeStatus works
 * it out and updateButtons draws it. Tapping an item opens its manager screen. startDownload
 * deletes an item's chapter files and folder in the background behind a progress dialog.
 */
package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvetro.manga.R;
import cn.elvetro.manga.a.DownloadManager;
import app.support2.FileDeleteTask;
import cn.elvetro.manga.b.HelpLauncher;
import cn.elvetro.manga.logic.AppConfig;
import cn.elvetro.manga.logic.BitmapCache;
import cn.elvetro.manga.logic.ChapterRecord;
import cn.elvetro.manga.logic.ImageLoadListener;
import cn.elvetro.manga.logic.StatsTracker;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.ServiceCallback;
import cn.elvetro.manga.service.ServiceMain;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ActivityDownload extends BukaTranslucentActivity
        implements AdapterView.OnItemClickListener, DownloadActionListener,
        ImageLoadListener, ServiceCallback {
    /**
     * Labels indexed by status code, so statusTextIds[status] names a status: 1 ready, 2 error, 3
     * waiting for wifi, 4 paused for wifi, 5 stopped, 6 done.
     */
    static final int[] statusTextIds = {
        R.string.cannot_download_tip,
        R.string.download_ready,
        R.string.download_error,
        R.string.download_waiting_for_wifi,
        R.string.download_paused_for_wifi,
        R.string.download_stopped,
        R.string.download_ok
    };

    /**
     * Holds DownloadItem objects in display order. onItemClick and indexOfItem treat an index in
     * this list as a list-view position.
     */
    ArrayList items = new ArrayList();
    DownloadService downloadService = null;
    DownloadAdapter adapter = new DownloadAdapter(this);
    BitmapCache imageCache = new BitmapCache();
    ListView listView;
    boolean firstResume = true;
    DownloadItem currentItem;
    int displayStatus = 0;
    RelativeLayout emptyView;
    boolean resumed;
    /**
     * Emptied on each reload together with items.
     */
    HashMap layoutMap = new HashMap();
    private DownloadServiceConnection serviceConnection;
    private ImageButton actionButton;
    private TextView statusText;
    private ImageView backButton = null;

    LinearLayout container = null;

    /**
     * Takes the file name up to its first dot and parses it as an int. "/covers/123.jpg" gives
     * 123, "12.5.png" gives 12, and "cover.jpg" or a name that does not fit in an int gives -1.
     */
    private int parseIdFromPath(String logoPath) {
        File file = new File(logoPath);
        String name = file.getName();
        // 查找第一个"."
        int index = name.indexOf(".");
        // 获取扩展名前名称
        if (index != -1) {
            name = name.substring(0, index);
        }
        // 转成id
        int id = -1;
        try {
            id = Integer.parseInt(name);
        } catch(NumberFormatException e) {
        }

        return id;
    }

    /**
     * Linear search by mangaId. Returns the first match, or null when no item matches or items is
     * null.
     */
    private DownloadItem findItem(int logoId) {
        DownloadItem item = null;

        if (items != null) {
            for (Object object : items) {
                DownloadItem temp = (DownloadItem)object;
                if (temp.mangaId == logoId) {
                    item = temp;
                    break;
                }
            }
        }

        return item;
    }

    /**
     * labels and actions are filled in parallel, so labels[i] names actions[i]. From the labels,
     * action 3 is update, 0 is modify order, 1 is rebuild and 2 is resume. Status 1 offers update
     * and modify order; 5 or 6 offers update and rebuild; every other status offers three choices.
     */
    private DownloadOptions buildOptions(int mangaId, int status) {
        DownloadOptions options = new DownloadOptions(this, mangaId);

        if (status == 1) {
            options.labels = new String[2];
            options.labels[0] = getString(R.string.download_update);
            options.labels[1] = getString(R.string.download_modify_order);
            options.actions = new int[2];
            options.actions[0] = 3;
            options.actions[1] = 0;
        } else if (status != 6 && status != 5) {
            options.labels = new String[3];
            options.actions = new int[3];

            options.labels[0] = getString(R.string.download_update);
            options.actions[0] = 3;
            // For status 2 (error) or 4 (paused for wifi) the middle choice is resume instead of
            // rebuild. For example, status 0 gives update, rebuild, modify order.
            if (status != 4 && status != 2) {
                options.labels[1] = getString(R.string.download_rebuild);
                options.labels[2] = getString(R.string.download_modify_order);
                options.actions[1] = 1;
                options.actions[2] = 0;
            } else {
                options.labels[1] = getString(R.string.download_resume);
                options.labels[2] = getString(R.string.download_modify_order);
                options.actions[1] = 2;
                options.actions[2] = 0;
            }
        } else {
            options.labels = new String[2];
            options.labels[0] = getString(R.string.download_update);
            options.labels[1] = getString(R.string.download_rebuild);
            options.actions = new int[2];
            options.actions[0] = 3;
            options.actions[1] = 1;
        }

        return options;
    }

    /**
     * Does nothing when the id is no longer in items. The dialog cannot be dismissed with back,
     * only by a choice or Cancel.
     */
    private void showOptionsDialog(int mangaId) {
        DownloadItem item = findItem(mangaId);
        if (null == item) {
            return;
        }

        DownloadOptions options = buildOptions(item.mangaId, item.status);
        if (options.labels == null || options.actions == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(item.title);
        builder.setItems(options.labels, new OptionClickListener(this, options));
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.common_cancel), null);
        builder.show();
    }

    /**
     * Progress for an id not in items is dropped, for example when it arrives during a reload
     * after items was cleared.
     */
    final void updateProgress(int mangaId, int downloaded, int total) {
        DownloadItem item = findItem(mangaId);
        if (item != null) {
            item.setProgress(downloaded, total);
        }
    }

    /**
     * The dialog cannot be cancelled, and it is handed to RebuildCallback together with the item.
     * The path list holds every chapter path and then the manga folder last, so 2 chapters give 3
     * paths. With no chapters it holds only the folder.
     */
    void startDownload(DownloadItem item) {
        ProgressDialog waitingDialog = new ProgressDialog(ActivityDownload.this);
        waitingDialog.setMessage(getString(R.string.rebuilding_manga));
        waitingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        waitingDialog.setIndeterminate(false);
        waitingDialog.setMax(100);
        waitingDialog.setProgress(0);
        waitingDialog.setCancelable(false);
        waitingDialog.show();
        waitingDialog.setCanceledOnTouchOutside(false);

        ArrayList files = DownloadManager.getInstance().getChapters(item.mangaId);
        String[] filePaths = null;
        if (files != null && files.size() > 0) {
            filePaths = new String[files.size() + 1];
            for (int i = 0; i < files.size(); i++) {
                filePaths[i] = ((ChapterRecord)files.get(i)).path;
            }
            filePaths[filePaths.length - 1] =
                    AppConfig.getMangaDir(item.mangaId);
        } else {
            // 没有章节，就仅删除所有文件
            filePaths = new String[]{
                    AppConfig.getMangaDir(item.mangaId)
                };
        }

        // 删除文件
        FileDeleteTask deleteTask = new FileDeleteTask(filePaths,
                new RebuildCallback(this, waitingDialog, item));
        deleteTask.executeOnThreadPool(new Void[0]);
    }

    /**
     * Returns the list position of the first item with this id, or -1. onImageLoaded compares it
     * with list-view positions.
     */
    private int indexOfItem(int mangaId) {
        int position = -1;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                DownloadItem item = (DownloadItem)items.get(i);
                if (item.mangaId == mangaId) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    /**
     * Maps the combined status to the action button. 0 and 1 hide it, and 1 also sets the ready
     * text. 3 shows a disabled start icon. 2 and 4 show an enabled stop icon. 5 and 6 show an
     * enabled button. Other values change nothing. Status 0 leaves the status text as it was;
     * reload clears it first.
     */
    private void updateButtons(int status) {
        if (null == actionButton) {
            return;
        }

        if (status == 0 || status == 1) {
            actionButton.setVisibility(View.GONE);
            if (status == 1) {
                statusText.setText(R.string.download_ready);
            }
        } else if (status == 3) {
            actionButton.setImageResource(R.drawable.ic_download_start);
            actionButton.setEnabled(false);
            actionButton.setVisibility(View.VISIBLE);

            statusText.setText(R.string.download_waiting_for_wifi);
        } else if (status == 4 || status == 2) {
            actionButton.setImageResource(R.drawable.ic_download_stop);
            actionButton.setEnabled(true);
            actionButton.setVisibility(View.VISIBLE);

            statusText.setText(status == 4 ?
                R.string.download_paused_for_wifi : R.string.download_error);
        } else if (status == 5 || status == 6) {
            actionButton.setImageResource(2130837677);
            actionButton.setEnabled(true);
            actionButton.setVisibility(View.VISIBLE);
            
            statusText.setText(2131165564);
        }
    }

    /**
     * refreshButtons runs here while items is still empty, so the status is 0 and the action
     * button starts hidden.
     */
    private void initViews() {
        emptyView = (RelativeLayout)findViewById(R.id.emptyView);

        container = (LinearLayout)findViewById(R.id.container);

        listView = (ListView)findViewById(2131624362);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        imageCache.init(2, this);

        statusText = (TextView)findViewById(R.id.statusText);
        actionButton = (ImageButton)findViewById(R.id.actionButton);
        actionButton.setOnClickListener(new ActionButtonListener(this));

        backButton = (ImageView)findViewById(2131624358);
        backButton.setOnClickListener(new FinishOnClickListener(this));

        // 更新按钮
        refreshButtons();

        // 绑定服务
        Intent intent = new Intent(ActivityDownload.this, ServiceMain.class);
        serviceConnection = new DownloadServiceConnection(this);
        // The binding is made on the application context, so releaseViews must unbind through that
        // same context.
        getApplicationContext().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs in onDestroy before super. The connection is released before unbinding. The null checks
     * in updateButtons, refreshItemView and onImageLoaded cover callbacks that arrive after
     * listView and actionButton are cleared here.
     */
    private void releaseViews() {
        if (serviceConnection != null) {
            serviceConnection.release();
            getApplicationContext().unbindService(serviceConnection);
        }

        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }

        if (actionButton != null) {
            actionButton.setOnClickListener(null);
            actionButton = null;
        }

        adapter = null;
        statusText = null;
    }

    /**
     * Clears the items, the current item, the status text and the layout map, and hides the empty
     * view while loading. refreshButtons then works on an empty list and hides the action button
     * before the service query starts.
     */
    final void reload() {
        if (downloadService != null) {
            currentItem = null;
            items.clear();
            adapter.notifyDataSetChanged();

            statusText.setText("");
            refreshButtons();

            layoutMap.clear();

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            downloadService.queryBooks(0, new ReloadCallback(this));
        }
    }

    final void showErrorDialog() {
        // 显示对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.download_disconn_tip));
        builder.setTitle(getString(R.string.common_dialog_title_tip));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.common_ok),
            new ErrorDialogOkListener(this));

        builder.show();
    }

    /**
     * Shows the waiting state (3) at once, asks the service to stop task 0, and then pauses every
     * item locally. onTaskAction also uses id 0 to mean all items.
     */
    final void stopAll() {
        if (items != null && downloadService != null) {
            updateButtons(3);
            downloadService.stopTask(0);

            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ((DownloadItem)iterator.next()).pause();
            }
        }
    }

    /**
     * Without wifi, this shows a confirmation whose OK goes to StartAllListener, and returns. With
     * wifi, it goes straight to the start prompt, and this activity receives the chosen action.
     */
    final void startAll() {
        if (items != null && downloadService != null) {
            // 检查网络状况
            if (!AppConfig.isWifiConnected()) {
                // 提示
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(
                        R.string.download_net_condition));
                builder.setCancelable(false);
                builder.setPositiveButton(
                    getResources().getString(R.string.common_ok),
                    new StartAllListener(this));
                builder.show();
                return;
            }

            DownloadActionPrompt.show(this, DownloadActionPrompt.START, 0, false, this);
        }
    }

    final void refreshButtons() {
        updateButtons(computeStatus());
    }

    /**
     * Any item in status 3 wins at once; otherwise the highest code wins. For example, statuses
     * {1,6,2} give 6, {6,3,1} give 3, and an empty or null list gives 0.
     */
    final int computeStatus() {
        int status = 0;
        if (items != null) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                DownloadItem temp = (DownloadItem)iterator.next();
                // 状态3优先，否则取最大的状态值
                if (temp.status == 3) {
                    status = 3;
                    break;
                } else if (temp.status > status) {
                    status = temp.status;
                }
            }
        }

        return status;
    }

    /**
     * Each service callback is wrapped in a runnable and posted with runOnUiThread, so the
     * runnables can touch views and items.
     */
    @Override
    public void onProgress(int mangaId, int status) {
        runOnUiThread(new UiProgressRunnable(this, mangaId, status));
    }

    @Override
    public void onStatus(int mangaId, int status, int reason) {
        runOnUiThread(new UiStatusRunnable(this, reason, mangaId, status));
    }

    @Override
    public void onSpeed(int taskId, int bytesPerSecond, long downloaded, long total, int pendingTasks, int finishedFiles) {
        runOnUiThread(new UiSpeedRunnable(this, total, downloaded, taskId,
            bytesPerSecond, pendingTasks));
    }

    @Override
    public void onFinished(int taskId, int status) {
    }

    /**
     * Only bitmaps near the screen are kept. count is last minus first visible position, and the
     * window is widened by count on each side. For example, visible rows 10..14 give count 4 and a
     * window of 6..18. Before the new bitmap is stored, entries for items outside the window are
     * removed, in list order, while the cache holds more than 3 × count entries.
     */
    @Override
    public void onImageLoaded(int mangaId, Bitmap bitmap) {
        if (bitmap != null && listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (lastVisiblePosition >= firstVisiblePosition) {
                int count = lastVisiblePosition - firstVisiblePosition;
                int position = indexOfItem(mangaId);
                lastVisiblePosition += count;
                firstVisiblePosition -= count;

                // 是否在可见之内
                if (position >= firstVisiblePosition &&
                        position <= lastVisiblePosition) {
                    for (int i = 0; i < items.size() && imageCache.size() > count * 3; i++) {
                        // 判断是否在第一个可见向前的count个和最后一个可见向后的count个中间
                        if (i < firstVisiblePosition || i > lastVisiblePosition) {
                            DownloadItem localItem = (DownloadItem)items.get(i);
                            imageCache.remove(localItem.mangaId);
                        }
                    }

                    imageCache.put(mangaId, bitmap);

                    // 尝试找到可见的item，直接显示该图片
                    ImageView imageView = (ImageView)listView.findViewWithTag(
                        String.format("logo_%d", new Object[]{mangaId}));
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * actionId 0 means all items: only if stopTask(0) reports success, every item not in status 1,
     * 5 or 6 is set to 5 and redrawn. Any other actionId is a mangaId.
     */
    @Override
    public void onTaskAction(int group, int actionId, int action) {
        if (actionId == 0) {
            if (downloadService.stopTask(0)) {
                for (DownloadItem item : (ArrayList<DownloadItem>) items) {
                    if (item.status != 6 &&
                            item.status != 1 &&
                            item.status != 5) {
                        item.setStatus(5);
                        refreshItemView(item);
                    }
                }

                refreshButtons();
            }
        } else {
            // Items already ready (1) or stopped (5) are left alone. A done item (6) keeps its
            // status but is still redrawn, and its task is still stopped.
            DownloadItem item = findItem(actionId);
            if (item == null || item == null || item.status == 1 ||
                    item.status == 5) {
                return;
            }

            if (item.status != 6) {
                item.setStatus(5);
            }

            refreshItemView(item);

            downloadService.stopTask(item.mangaId);
        }
    }

    /**
     * Finds the row by its "layout_<id>" tag and changes only its state text and colour: T1 for
     * status 6, T2 otherwise. Rows off screen are not found and show the new state only when the
     * adapter draws them again.
     */
    public void refreshItemView(DownloadItem item) {
        if (item != null && listView != null) {
            LinearLayout convertView = (LinearLayout)listView.findViewWithTag(
                    String.format("layout_%d", new Object[]{item.mangaId}));
            if (convertView != null) {
                TextView textView = (TextView)convertView.findViewById(R.id.states);
                if (textView != null) {
                    textView.setText(item.stateText);
                    textView.setTextColor(item.status == 6 ?
                            getResources().getColor(R.color.T1) :
                            getResources().getColor(R.color.T2));
                }
            }
        }
    }

    @Override
    public void showHelp() {
        HelpLauncher.show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child that returns result code 8 triggers a full reload; the request code is not
        // checked.
        if (8 == resultCode) {
            reload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);

        initViews();
    }

    @Override
    protected void onDestroy() {
        releaseViews();

        super.onDestroy();
    }

    /**
     * Items waiting for wifi (3) do not open. Any other item opens the manager screen for a
     * result, passing its id, title and refer 0.
     */
    @Override
    public void onItemClick(AdapterView parent, View converView, int index, long id) {
        // 点击事件
        if (items != null && index >= 0 && index < items.size()) {
            DownloadItem item = (DownloadItem)items.get(index);
            if (item.status != 3) {
                Intent intent = new Intent();
                intent.putExtra("downLoadMarMangaId", item.mangaId);
                intent.putExtra("downLoadMarMangaTitle", item.title);
                intent.putExtra("refer", 0);
                intent.setClass(this, ActivityDownloadManager.class);
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * A new intent delivered to this instance reloads the list from the service.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        reload();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause and set after super.onResume, so it is true only while the
        // screen is in the foreground.
        resumed = false;

        super.onPause();
    
        StatsTracker.onPagePause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
  
        // Redraws all rows on each resume, so changes made while the screen was hidden are shown.
        adapter.notifyDataSetChanged();
        
        StatsTracker.onPageResume(this);
    }
}
