/*
 * Shows a server-supplied list of tasks in which the user downloads, installs and then runs an app
 * for a set time to earn VIP days, and lets them claim the reward. fetchPage posts the request;
 * onDataLoaded turns the reply into TaskItems plus two lookup maps, then binds ServiceMain. Once
 * connected, TaskServiceConnection keeps a TaskScheduler for play timers and an AppDownloadService
 * for APK downloads, and registers a listener on each. Listener callbacks arrive off the UI thread
 * and are posted back, where they find the row by URL or task id and redraw it. Each item tracks
 * two numbers: state for the download/install button (0–6) and status for the claim button (1–5).
 */
package cn.elvetro.manga.md.fragment;

import cn.elvetro.manga.md.model.viptask.VipTask;
import cn.elvetro.manga.md.model.viptask.VipTaskList;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.elvetro.common.util.BukaUtil;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.ApkDownloadHandler;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.db.vip_task.RegisterTask;
import cn.elvetro.manga.md.db.vip_task.VipTaskDao;
import cn.elvetro.manga.md.model.ValueHolder;
import cn.elvetro.manga.service.AppDownloadService;
import cn.elvetro.manga.service.ChapterDownloader;
import cn.elvetro.manga.service.DownloadListener2;
import cn.elvetro.manga.service.SchedulerApi;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.service.ServiceModule;
import cn.elvetro.manga.service.TaskListener;
import cn.elvetro.manga.service.TaskScheduler;
import app.util.BukaUtils;
import app.support2.FileUtil;
import app.support2.ThreadPoolTask;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is a header at adapter position 0 followed by one row per TaskItem, so a row's adapter
 * position is always its taskItems index plus one.
 */
public class FragmentVipTasks extends FragmentRecyclerView {

    public static final String TAG = FragmentVipTasks.class.getSimpleName();

    private LinearLayoutManager layoutManager;
    private TaskAdapter adapter;
    private ProgressDialog progressDialog;

    private VipTaskDao vipTaskDb;

    /**
     * Request id read from the "id" fragment argument and sent as "id" in func_get_missions; 0
     * when no arguments were given.
     */
    private int taskId;

    /**
     * Banner image URL and completed count from the latest reply, drawn by HeaderHolder.
     */
    private String bannerUrl;
    private String completedNum;

    /**
     * Implemented by the host activity when it wants updates: onTasksChanged after a successful
     * claim, onBannerChanged after every accepted data load.
     */
    public interface OnTasksChangedListener {
        void onTasksChanged();

        void onBannerChanged(String url);
    }

    /**
     * Receives APK download events from AppDownloadService, keyed by download URL, and mirrors
     * them into the matching TaskItem's state and downloadedKb.
     */
    private class ApkDownloadListener implements DownloadListener2 {

        /**
         * Byte count at the last progress update pushed to the UI, keyed by task id; a missing key
         * reads as 0.
         */
        private SparseIntArray lastProgress = new SparseIntArray();

        @Override
        public boolean onDownloadProgress(final String url, final int downloadedSize, final int totalSize) {
            // A URL with no row, for example one from a download not in the current list, is
            // ignored and the download keeps going.
            Integer position = positionByUrl.get(url);
            if (position == null) {
                return true;
            }

            TaskItem item = taskItems.get(position);

            // Throttles UI work: once a size is recorded, a change under 200 KB is skipped.
            // Example: last 1,000,000 bytes, now 1,150,000, difference 150,000 < 204,800, so no
            // redraw.
            int lastSize = lastProgress.get(item.task.taskId);
            if (lastSize > 0 && Math.abs(downloadedSize - lastSize) < 200 * 1024) {
                return true;
            }

            lastProgress.put(item.task.taskId, downloadedSize);

            // The lookup is repeated inside the runnable because onDataLoaded may rebuild the maps
            // before it runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Integer position = positionByUrl.get(url);
                    if (position == null) {
                        return;
                    }

                    TaskItem item = taskItems.get(position);
                    item.downloadedKb = downloadedSize / 1024;
                    // Overwrites the task's size with the total the downloader reports, in KB, so
                    // the progress bar's maximum and downloadedKb share one unit.
                    item.task.app.size = totalSize/1024;

                    if (isAdded()) {
                        refreshSizeAt(FragmentVipTasks.this, position + 1, item);
                    }
                }
            });

            // The result is the inverse of the paused flag, so a pause set by onInstallClick
            // (state 1 → 2) is passed back to the download service on the next progress callback.
            return !item.paused;
        }

        @Override
        public void onDownloadFinished(final String url, final int statusCode) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Integer position = positionByUrl.get(url);
                    if (position == null) {
                        return;
                    }

                    TaskItem item = taskItems.get(position);
                    // Status 0 means success: the row jumps to state 5 with a full bar; any other
                    // code leaves it at 3, which the install button offers to resume.
                    if (statusCode == 0) {
                        item.state = 5;
                        item.downloadedKb = item.task.app.size;
                    } else {
                        item.state = 3;
                    }

                    if (isAdded()) {
                        refreshSizeAt(FragmentVipTasks.this, position + 1, item);
                    }

                    // A timer is only queued after a successful download of a task that is not yet
                    // claimable (4) or claimed (5).
                    if (statusCode != 0 || item.status >= 4) {
                        return;
                    }

                    // On API 24 and above no timer is queued here; onInstallClick's state-4 branch
                    // makes the same version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        return;
                    }

                    // With report false this only writes the record if it has never been saved, so
                    // the row exists before the scheduler reports on it.
                    saveTaskRecord(item, false);
                    ((TaskScheduler) downloadService).enqueue(item.task.taskId,
                            item.task.app.bootParam, item.task.playTime*1000);
                }
            });
        }

        @Override
        public void onDownloadStarted(final String url) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Integer position = positionByUrl.get(url);
                    if (position == null) {
                        return;
                    }

                    TaskItem item = taskItems.get(position);
                    item.state = 1;
                    item.paused = false;

                    if (isAdded()) {
                        refreshSizeAt(FragmentVipTasks.this, position + 1, item);
                    }
                }
            });
        }
    }

    private ServiceModule taskService;
    private ApkDownloadListener downloadListener = new ApkDownloadListener();

    private SchedulerApi downloadService;
    private TaskCallback taskCallback = new TaskCallback();

    /**
     * Maps TaskScheduler timer events onto the claim status of the matching row.
     */
    private class TaskCallback implements TaskListener {
        private void updateTaskState(final int taskId, final long remainingMillis, 
                final int status, final boolean dbChanged) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // positionById holds taskItems indexes, hence the +1 below for the header; an
                    // unknown task id is dropped.
                    int pos = positionById.get(taskId, -1);
                    if (pos < 0) {
                        return;
                    }

                    TaskItem item = taskItems.get(pos);
                    item.remainingMillis = remainingMillis;
                    item.status = status;

                    refreshButtonAt(FragmentVipTasks.this, pos + 1, item);

                    // The timer wrote to the database, so the cached record is reloaded to keep
                    // refreshAllStates' play-time check current.
                    if (dbChanged) {
                        item.vipTask = vipTaskDb.findByTaskId(item.task.taskId);
                    }
                }
            });
        }

        @Override
        public void onTimerFinish(int taskId, long timestamp, int errCode) {
            // errCode 0 makes the task claimable (status 4); any error falls back to status 2,
            // where the button can start the timer again.
            boolean ok = (errCode == 0 ? true: false);
            updateTaskState(taskId, 0, ok ? 4 : 2, ok);
        }

        @Override
        public void onTimerStart(int taskId, long remainingMillis) {
            updateTaskState(taskId, remainingMillis, 3, true);
        }

        @Override
        public void onTimerTick(int taskId, long remainingMillis, long timestamp) {
            // Ticks only update the countdown text; the record is not reloaded every tick.
            updateTaskState(taskId, remainingMillis, 3, false);
        }
    }

    /**
     * Rows in display order; positionById and positionByUrl both store indexes into this list, and
     * onDataLoaded rebuilds all three together.
     */
    List<TaskItem> taskItems = new ArrayList<>();
    /**
     * task id -> array index
     */
    private SparseIntArray positionById = new SparseIntArray();
    /**
     * apk download url -> array index
     */
    private Map<String, Integer> positionByUrl = new HashMap<>();

    /**
     * Null until the first successful data load binds the service; onDataLoaded uses that to
     * choose between binding and refreshing.
     */
    private TaskServiceConnection serviceConnection;

    /**
     * <p>检查状态驱动下载或者启动app, 检查完毕后调用saveTaskRecord</p>
     * @param context 用户界面上下文
     * @param holder ui hodler
     * @param item active item
     */
    private void onInstallClick(Context context, TaskHolder holder, TaskItem item) {
        // Moves the item along its install states: 0 start download → 1 downloading ↔ 2 paused, 3
        // resume → 1, 4 launch installer → 5, 5 open the app if installed → 6, 6 start the VIP
        // play timer. A click in state 2 only redraws, since no case handles it.
        switch (item.state) {
            case 0:
                startDownload(context, item, taskService);
                item.paused = false;
                item.state = 1;

                // The first argument of reportStat is an event code: 1 start, 2 pause, 3 resume, 4
                // install, 5 launch.
                reportStat(1, item.task.app.appId);
                break;

            case 1:
                item.paused = true;
                item.state = 2;

                reportStat(2, item.task.app.appId);
                break;

            case 3:
                item.paused = false;
                item.state = 1;
                startDownload(context, item, taskService);

                reportStat(3, item.task.app.appId);
                break;

            case 4:
                BukaUtils.installApk(context, item.filePath);
                item.state = 5;
                // Example: status 3 (timer running) on API 23 enqueues a timer of playTime × 1000
                // ms, so playTime 180 gives 180,000 ms.
                if (item.status < 4 && Build.VERSION.SDK_INT < 24) {
                    ((TaskScheduler) downloadService).enqueue(item.task.taskId, item.task.app.bootParam,
                            item.task.playTime*1000);
                }

                reportStat(4, item.task.app.appId);
                ChapterDownloader.startInstallCheck(item.task.app.appId, item.task.app.bootParam);
                break;

            case 5:
                // State 5 only becomes 6 once the package is really present; otherwise the
                // installer is shown again and the install check restarted.
                if (BukaUtils.isAppInstalled(context, item.task.app.bootParam)) {
                    item.state = 6;
                    BukaUtils.launchAppByPackage(context, item.task.app.bootParam);
                    reportStat(5, item.task.app.appId);
                } else {
                    BukaUtils.installApk(context, item.filePath);
                    ChapterDownloader.startInstallCheck(item.task.app.appId, item.task.app.bootParam);
                }
                break;

            case 6:
                startGetVipTimer(holder, item);
                break;
        }

        // Redraws the install button for the new state and makes sure a database record exists,
        // writing it only when it has not yet been saved.
        bindInstallButton(holder.install, holder.progress, item);
        saveTaskRecord(item, false);
    }

    /**
     * Rebuilds state, downloadedKb and status for every row from the download service, the package
     * manager and the saved record, then redraws the list. Before the service connects every state
     * is 0. Only states 0, 1, 3, 4 and 6 are derived here, so a paused (2) or install-pending (5)
     * row is reported afresh.
     */
    private void refreshAllStates() {
        for (TaskItem item: taskItems) {
            Context context = getContext();
            int state = 0;
            // Checks run in priority order: an active download wins over an installed app, which
            // wins over a complete file, which wins over a partial one.
            if (taskService != null && item != null) {
                AppDownloadService service = (AppDownloadService) taskService;
                if (service.isDownloading(item.task.app.downUrl, item.filePath)) {
                    state = 1;
                } else if (BukaUtils.isAppInstalled(context, item.task.app.bootParam)) {
                    state = 6;
                } else if (FileUtil.hasFileContent(item.filePath)) {
                    state = 4;
                } else if (service.getDownloadedSize(item.task.app.downUrl, item.filePath) != 0) {
                    state = 3;
                }
            }

            item.state = state;
            // Finished or installed rows show the full size; all others read bytes on disk and
            // convert to KB, so 5,242,880 bytes gives 5120.
            if (state == 4 || state == 5 || state == 6) {
                item.downloadedKb = item.task.app.size;
            } else if (taskService != null) {
                int downloadSize = ((AppDownloadService) taskService).getDownloadedSize(item.task.app.downUrl,
                        item.filePath);
                item.downloadedKb = downloadSize/1024;
            }

            // Example for status 4: playTime 180 needs 180,000 ms; firstOpen 10:00:00 and lastRun
            // 10:03:05 are 185,000 ms apart, so the reward is claimable.
            if (item.task.completed) {
                item.status = 5;
            } else if (item.vipTask != null &&
                    item.vipTask.getLastRun() != null && item.vipTask.getFirstOpen() != null &&
                    item.vipTask.getLastRun().getTime() - item.vipTask.getFirstOpen().getTime()
                            >= item.task.playTime*1000) {
                item.status = 4;
            } else if (item.state == 6) {
                item.status = 2;
            } else {
                item.status = 1;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the event code with the app id; 55, 55 and "" are passed unchanged to
     * BukaUtils.reportAppEvent.
     */
    private void reportStat(int status, final int taskId) {
        BukaUtils.reportAppEvent(taskId, status, 55, 55, "");
    }
 
    /**
     * Does nothing until the download service is bound, or when the task id is 0 or the URL is
     * empty.
     */
    private void startDownload(Context context, TaskItem item, ServiceModule service) {
        if (service == null || item.task.taskId == 0 ||
                TextUtils.isEmpty(item.task.app.downUrl)) {
            return;
        }

        // The downloading notice is only sent when FileUtil.isPathValid rejects both the .tmp path
        // and the final path.
        if (!FileUtil.isPathValid(item.filePath + ".tmp") &&
                !FileUtil.isPathValid(item.filePath)) {
            ChapterDownloader.notifyDownloading(item.task.app.appId);
        }

        String url = item.task.app.downUrl;
        String localPath = item.filePath;

        // ApkDownloadHandler gets the task and the scheduler alongside the download, so it has
        // what it needs after the APK arrives.
        ApkDownloadHandler installer =
                new ApkDownloadHandler(context, item.task, downloadService);
        ((AppDownloadService) service).download(url,
                localPath, true, installer);
    }

    /**
     * Ensures the item has a RegisterTask. It copies the task and app fields into it and saves
     * only when the record's id is still 0 or report is true; ClaimTask passes true so the
     * completed flag is written over an existing record.
     */
    final void saveTaskRecord(TaskItem item, boolean report) {
        if (item.vipTask == null) {
            item.vipTask = new RegisterTask();
        }

        if (item.vipTask.getId() == 0 || report) {
            VipTask task = item.task;
            RegisterTask registerTask = item.vipTask;

            registerTask.setId(task.taskId);
            registerTask.setVipDayNum(task.vipDays);
            registerTask.setVipTicketNum(task.monthlyTicket);
            registerTask.setCompleted(task.completed);
            // Stored in milliseconds: playTime 300 becomes 300,000.
            registerTask.setDuration(task.playTime * 1000);

            registerTask.setAppId(task.app.appId);
            registerTask.setAppLogo(task.app.logo);
            registerTask.setAppName(task.app.name);
            registerTask.setAppPkg(task.app.bootParam);
            registerTask.setAppText(task.app.text);
            registerTask.setAppSize(task.app.size);
            registerTask.setAppUrl(task.app.downUrl);

            vipTaskDb.save(item.vipTask);
        }
    }

    /**
     * <p>启动应用, 未领取时开始计时</p>
     * @param holder ui holder
     * @param item active item
     */
    private void startGetVipTimer(TaskHolder holder, TaskItem item) {
        // Opens the app and reloads the record, so the check below sees the play time last stored
        // in the database.
        BukaUtils.launchAppByPackage(getContext(), item.task.app.bootParam);
        item.vipTask = vipTaskDb.findByTaskId(item.task.taskId);

        // Claimable or claimed tasks (4, 5) get no new timer; the launch is still reported.
        if (item.status < 4) {
            int interval = item.task.playTime*1000;
            if (item.vipTask != null && item.vipTask.getLastRun() != null) {
                long playTimeDiff = item.vipTask.getLastRun().getTime() - item.vipTask.getFirstOpen().getTime();
                // If the user has already played within a minute of the goal, only a 60 s timer is
                // set. Example: playTime 300, so the goal is 300,000 ms; 250,000 ms played ≥
                // 240,000, so interval becomes 60,000.
                if (playTimeDiff >= item.task.playTime*1000 - 60*1000) {
                    interval = 60*1000;
                }
            }
            item.status = 3;
            ((TaskScheduler) downloadService).scheduleTimer(item.task.taskId, item.task.app.bootParam, interval);
            bindButtonState(holder, item);
        }

        reportStat(5, item.task.app.appId);
    }

    /**
     * Draws the tip text, its icon and the claim button for statuses 1–5; any other value leaves
     * the views as they were.
     */
    private void bindButtonState(TaskHolder holder, TaskItem item) {
        switch (item.status) {
            case 1:
                holder.taskTips.setText(getString(2131690954, item.task.vipDays));
                holder.taskTips.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(2131231280), null, null, null);
                holder.getVip.setEnabled(false);
                holder.getVip.setText(2131690750);
                holder.getVip.setBackgroundResource(2131230900);
                break;

            case 2:
                holder.taskTips.setText(getString(2131690954, item.task.vipDays));
                holder.taskTips.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(2131231280), null, null, null);
                holder.getVip.setEnabled(true);
                holder.getVip.setText(2131689576);
                holder.getVip.setBackgroundResource(2131230903);
                break;

            case 3:
                holder.taskTips.setText(getString(2131690954, item.task.vipDays));
                holder.taskTips.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(2131231280), null, null, null);
                holder.getVip.setEnabled(false);

                Context context = getContext();
                // Countdown text: 59,500 ms gives 59 s in the seconds format. 125,000 ms gives 125
                // s, shown as 2 and 5. An exact minute borrows one, so 120,000 ms is shown as 1
                // and 60.
                int totalSeconds = (int) (item.remainingMillis / 1000);
                int remainingMinute = totalSeconds / 60;
                int remainingSecond = totalSeconds % 60;
                if (totalSeconds <= 60) {
                    holder.getVip.setText(context.getString(2131690464, totalSeconds));
                } else if (remainingSecond == 0) {
                    holder.getVip.setText(context.getString(2131690374, remainingMinute-1, 60));
                } else {
                    holder.getVip.setText(context.getString(2131690374, remainingMinute, remainingSecond));
                }

                holder.getVip.setBackgroundResource(2131230900);
                break;

            case 4:
                holder.taskTips.setText(getString(2131690955, item.task.vipDays));
                holder.taskTips.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(2131231281), null, null, null);
                holder.getVip.setEnabled(true);
                holder.getVip.setText(2131690750);
                holder.getVip.setBackgroundResource(2131230903);
                break;

            case 5:
                holder.taskTips.setText(getString(2131690950, item.task.vipDays));
                holder.taskTips.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(2131231281), null, null, null);
                holder.getVip.setEnabled(false);
                holder.getVip.setText(2131690754);
                holder.getVip.setBackgroundResource(2131230900);
                break;
        }
    }


    /**
     * Idle (0) and installed (6) rows show only the total size; every other state shows downloaded
     * against total, both given in KB to formatMegaBytes.
     */
    private void bindSize(TaskHolder holder, TaskItem item) {
        if (item.state == 0 || item.state == 6) {
            holder.size.setText(BukaUtils.formatMegaBytes(item.task.app.size));
        } else {
            String tips = getString(2131689573, BukaUtils.formatMegaBytes(item.downloadedKb),
                    BukaUtils.formatMegaBytes(item.task.app.size));
            holder.size.setText(Html.fromHtml(tips));
        }

        bindInstallButton(holder.install, holder.progress, item);
    }

    /**
     * downloadedKb and app.size are both KB. Example: size 20,480, downloaded 10,240 gives half a
     * bar. When they are equal the bar is set to 100 of 100, and state 0 always shows a full bar
     * in its own drawable.
     */
    private void bindInstallButton(Button installButton, ProgressBar progressBar, TaskItem item) {
        if (item.state == 0) {
            progressBar.setProgressDrawable(getResources().getDrawable(2131231517));
            progressBar.setMax(100);
            progressBar.setSecondaryProgress(100);
        } else {
            progressBar.setProgressDrawable(getResources().getDrawable(2131231516));
            if (item.task.app.size == item.downloadedKb) {
                progressBar.setMax(100);
                progressBar.setSecondaryProgress(100);
            } else {
                progressBar.setMax(item.task.app.size);
                progressBar.setSecondaryProgress(item.downloadedKb);
            }
        }

        // States 0, 4 and 5 share one label; 0 and 6 share one text colour, and the others use
        // text_title.
        switch (item.state) {
            case 0:
                installButton.setText(2131689574);
                installButton.setTextColor(getResources().getColor(2131099786));
                break;
            case 1:
                installButton.setText(2131689577);
                installButton.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 2:
                installButton.setText(2131689579);
                installButton.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 3:
                installButton.setText(2131689575);
                installButton.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 4:
                installButton.setText(2131689574);
                installButton.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 5:
                installButton.setText(2131689574);
                installButton.setTextColor(getResources().getColor(R.color.text_title));
                break;
            case 6:
                installButton.setText(2131689576);
                installButton.setTextColor(getResources().getColor(2131099786));
                break;
        }
    }

    /**
     * Claims the reward for one task on a background thread while a non-cancellable progress
     * dialog is up, then updates the row and the saved record. position is the adapter position
     * read from the button tag, so no +1 is applied when refreshing.
     */
    class ClaimTask extends ThreadPoolTask<Void, Void, BaseResponse> {
        private int position;
        private TaskItem taskItem;
        private String sign;

        private int userId;
        private String userKey;

        public ClaimTask(int position, TaskItem item) {
            this.position = position;
            this.taskItem = item;

            // User id and key are captured on the UI thread when the task is built; doInBackground
            // uses these copies.
            this.userId = UserManager.getInstance().getUser().getUserId();
            this.userKey = UserManager.getInstance().getUser().getUserKey();

            Context context = getContext();
            int userScore = this.userId;
            int taskId = this.taskItem.task.taskId;

            // The signed string is built from the user key. The separator characters are appended,
            // a four-character prefix is put in front, p is inserted after that prefix, and the
            // sum is inserted before p. The result is prefix, sum, p, key, separator.
            StringBuilder s = new StringBuilder(this.userKey);
            
            char charE = 'e';
            char charR = (char) (Math.ceil(Math.E) + 'o');
            char charO = 'o';
            char[] sep = new char[]{charE, charR, charR, charO, charR};

            String i = BukaUtil.class.getSimpleName().substring(0, 4).toLowerCase();
            String p = (char) (Math.pow(2.0, 5.0) + context.getString(2131689497).charAt(0)) + "ip";

            s.append(sep);
            s.insert(0, i);
            s.insert(4, p);
            // Integer addition, then inserted as decimal text: user 1000 and task 23 insert
            // "1023".
            s.insert(4, userScore + taskId);

            sign = BukaUtil.sign(s.toString());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog(FragmentVipTasks.this);
        }

        @Override
        protected BaseResponse doInBackground(Void... params) {
            BaseResponse response = null;

            MangaApi api = new MangaApi();
            int userId = this.userId;
            String userKey = this.userKey;
            int itemId = taskItem.task.taskId;
            String sign = this.sign;

            // Returns null when the request cannot be built or the server reply is empty;
            // onPostExecute treats null as failure.
            String query = null;
            try {
                JSONObject root = new JSONObject();
                root.put("f", "func_mission_complete");
                root.put("userid", userId);
                root.put("userkey", userKey);
                root.put("itemid", itemId);
                root.put("s", sign);
                query = root.toString();
            } catch (JSONException e) {
                return null;
            }

            String json = api.postToServer(query);
            if (!TextUtils.isEmpty(json)) {
                response = BaseResponse.parse(json);
            }

            return response;
        }

        @Override
        protected void onPostExecute(BaseResponse response) {
            super.onPostExecute(response);

            hideProgressDialog(FragmentVipTasks.this);

            // Only retCode 0 counts as success; the item becomes status 5 and the record is
            // rewritten with completed set.
            if (response != null && response.retCode == 0) {
                taskItem.task.completed = true;
                taskItem.status = 5;
                saveTaskRecord(taskItem, true);

                if (listener != null) {
                    listener.onTasksChanged();
                }

                if (isAdded()) {
                    refreshButtonAt(FragmentVipTasks.this, position, taskItem);

                    Toast.makeText(getContext(),
                            getString(2131690753, taskItem.task.vipDays),
                            Toast.LENGTH_LONG).show();
                }
            } else if (isAdded()) {
                // On failure a server message, when present, replaces the default text.
                String msg = getString(2131690752);
                if (response != null && !TextUtils.isEmpty(response.msg)) {
                    msg = response.msg;
                }

                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }

            // Called with the response in every case, including null.
            FileUtil.showDialogFor(getContext(), response);
        }
    }

    /**
     * The last fully or partly visible adapter position, header included.
     */
    @Override
    protected int getPreloadThreshold() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    protected void onDataLoaded(ValueHolder holder, boolean deleteCachedData) {
        // holder.index carries the server retCode from fetchPage, so any nonzero code, including
        // the default -1 for a missing "ret", discards the reply.
        if (holder == null || holder.index != 0 || holder.value == null) {
            return;
        }

        VipTaskList tasks = (VipTaskList) holder.value;
        bannerUrl = tasks.title;
        completedNum = tasks.description;

        taskItems.clear();
        positionById.clear();
        positionByUrl.clear();

        if (tasks.tasks != null) {
            int adapterPos = 0;

            for (VipTask task: tasks.tasks) {
                RegisterTask vipTask = vipTaskDb.findByTaskId(task.taskId);
                boolean appInstalled = BukaUtils.isAppInstalled(getContext(),
                        task.app.bootParam);

                // A task whose app is already installed is listed only if a local record exists
                // for it.
                if (!appInstalled || vipTask != null) {
                    taskItems.add(new TaskItem(task, vipTask));
                    positionById.put(task.taskId, adapterPos);
                    // If two tasks share a download URL, the later one's index wins in this map.
                    positionByUrl.put(task.app.downUrl, adapterPos);
                    ++adapterPos;
                }
            }

            // Only reached when the reply has an item array; locally saved tasks absent from the
            // reply are appended, each rebuilt from its record.
            if (deleteCachedData) {
                // 把下载过但是不在新列表中的包也显示出来
                List<RegisterTask> knownTasks = vipTaskDb.loadAll();
                for (RegisterTask task: knownTasks) {
                    // Id 0 marks a record that never received a task id, so it cannot be matched.
                    if (task.getId() == 0) {
                        continue;
                    }
                    int position = positionById.get(task.getId(), -1);
                    if (position == -1) {
                        VipTask serverTask = new VipTask(task);
                        taskItems.add(new TaskItem(serverTask, vipTaskDb.findByTaskId(serverTask.taskId)));
                        positionById.put(serverTask.taskId, adapterPos);
                        positionByUrl.put(serverTask.app.downUrl, adapterPos);
                        ++adapterPos;
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();

        // The first load binds ServiceMain and refreshAllStates runs when the connection arrives;
        // later loads refresh at once, because the connection and its service fields are already
        // set.
        if (serviceConnection == null) {
            if (serviceConnection == null) {
                Intent intent = new Intent(getContext(), ServiceMain.class);
                serviceConnection = new TaskServiceConnection();
                getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            refreshAllStates();
        }

        if (listener != null) {
            listener.onBannerChanged(bannerUrl);
        }

        FileUtil.showDialogFor(getContext(), tasks);
    }

    @Override
    protected ValueHolder fetchPage(int page) {
        int userId = UserManager.getInstance().getUser().getUserId();
        String userKey = UserManager.getInstance().getUser().getUserKey();

        MangaApi api = new MangaApi();

        int taskId = this.taskId;

        String query = null;
        try {
            JSONObject root = new JSONObject();
            root.put("f", "func_get_missions");
            root.put("id", taskId);
            root.put("userid", userId);
            root.put("userkey", userKey);

            query = root.toString();
        } catch (JSONException e) {
            return null;
        }

        String json = api.postToServer(query);
        VipTaskList taskList = null;
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(json)) {
            taskList = new VipTaskList();
            try {
                JSONObject root = new JSONObject(json);

                // Missing fields fall back to -1, "" or no array; a malformed item fails the whole
                // page with null.
                taskList.retCode = BukaUtils.optInt(root, "ret", -1);
                taskList.msg = BukaUtils.optString(root, "msg", "");
                taskList.title = BukaUtils.optString(root, "banner", "");
                taskList.description = BukaUtils.optString(root, "completed_num", "");

                JSONArray tasks = BukaUtils.optJsonArray(root, "items");
                if (tasks != null) {
                    int tasksCount = tasks.length();

                    taskList.tasks = new VipTask[tasksCount];

                    for (int index = 0; index < tasksCount; ++index) {
                        JSONObject task = tasks.getJSONObject(index);
                        taskList.tasks[index] = VipTask.fromJson(task);
                    }
                }
            } catch (JSONException e) {
                return null;
            }
        }

        if (taskList == null) {
            return null;
        }

        ValueHolder<VipTaskList> holder = new ValueHolder<>();
        // retCode goes in index, which onDataLoaded checks, and the item count goes in state.
        holder.index = taskList.retCode;
        holder.checked = false;
        holder.value = taskList;
        if (taskList.tasks != null) {
            holder.state = taskList.tasks.length;
        }

        return holder;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is only set when the host context implements OnTasksChangedListener;
        // otherwise it stays null and every notification is skipped.
        if (context instanceof OnTasksChangedListener) {
            listener = (OnTasksChangedListener) context;
        }
    }

    private FragmentVipTasks.OnTasksChangedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAO is created here, before any load or click can reach saveTaskRecord.
        vipTaskDb = new VipTaskDao();

        Bundle args = getArguments();
        if (args != null) {
            taskId = args.getInt("id", 0);
        }
    }

    private class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        /**
         * Overridden by both holders; position is the adapter position, header included.
         */
        public void bind(int position) {

        }
    }

    class HeaderHolder extends BaseHolder {
        @BindView(R.id.banner)
        SimpleDraweeView banner;

        @BindView(R.id.completed_num)
        TextView completedNum;

        public HeaderHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            banner.setImageURI(bannerUrl);
            completedNum.setText(FragmentVipTasks.this.completedNum);
        }
    }

    class TaskHolder extends BaseHolder {
        @BindView(R.id.logo)
        SimpleDraweeView logo;

        @BindView(com.huawei.android.hms.base.R.id.name)
        TextView name;

        @BindView(butterknife.R.id.text)
        TextView text;

        @BindView(com.huawei.android.hms.base.R.id.size)
        TextView size;

        @BindView(R.id.progress)
        ProgressBar progress;

        @BindView(R.id.install)
        Button install;

        @BindView(R.id.get_vip)
        Button getVip;

        @BindView(R.id.task_tips)
        TextView taskTips;

        @BindView(R.id.layout)
        View layout;

        TaskHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            // The header sits at position 0, so the row's item is at position − 1; the tags keep
            // the adapter position for the click handlers.
            TaskItem item = taskItems.get(position - 1);
            layout.setTag(position);

            logo.setImageURI(item.task.app.logo);
            name.setText(item.task.app.name);
            text.setText(item.task.app.text);
            size.setText(BukaUtils.formatMegaBytes(item.task.app.size));

            bindButtonState(this, item);
            bindSize(this, item);

            install.setTag(position);
            getVip.setTag(position);
        }

        void onClickLayout(View view) {
            int position = (Integer) view.getTag();
            // Passing the fragment selects the static onInstallClick overload, which supplies
            // getContext().
            onInstallClick(FragmentVipTasks.this, this, taskItems.get(position - 1));
        }

        void onClickInstall(Button button) {
            int position = (Integer) button.getTag();
            onInstallClick(FragmentVipTasks.this, this, taskItems.get(position - 1));
        }

        // 状态2打开应用开始计时, 状态4领取会员
        void onClickGetVip(Button button) {
            int position = (Integer) button.getTag();
            TaskItem item = taskItems.get(position - 1);
            if (item.status == 4) {
                // The adapter position is passed on unchanged, so ClaimTask refreshes this same
                // row.
                new ClaimTask(position, item).executeOnThreadPool(new Void[0]);
            } else {
                startGetVipTimer(this, item);
            }
        }
    }

    private class TaskAdapter extends RecyclerView.Adapter {
        private static final int VIEW_TYPE_HEADER = 1;
        private static final int VIEW_TYPE_TASK   = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_HEADER) {
                return new HeaderHolder(LayoutInflater.from(getContext()).inflate(2131493285, parent, false));
            } else {
                return new TaskHolder(LayoutInflater.from(getContext()).inflate(2131493284, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseHolder b = (BaseHolder) holder;
            b.bind(position);
        }

        @Override
        public int getItemCount() {
            // One extra for the header row.
            return taskItems.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else {
                return VIEW_TYPE_TASK;
            }
        }
    }

    /**
     * Only redraws a row currently on screen; an off-screen row picks up the mutated item when it
     * is next bound.
     */
    static void refreshButtonAt(FragmentVipTasks vipTasks, int position, TaskItem item) {
        TaskHolder holder = (TaskHolder) vipTasks.recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            vipTasks.bindButtonState(holder, item);
        } else {
            Log.d("buka", "register task holer is null");
        }
    }

    static void refreshSizeAt(FragmentVipTasks vipTasks, int position, TaskItem item) {
        TaskHolder holder = (TaskHolder) vipTasks.recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            vipTasks.bindSize(holder, item);
        } else {
            Log.d("buka", "download task holer is null");
        }
    }

    /**
     * The dialog is created once, indeterminate and not cancellable, then reused by later claims.
     */
    static void showProgressDialog(FragmentVipTasks vipTasks) {
        if (vipTasks.progressDialog == null) {
            vipTasks.progressDialog = ProgressDialog.show(vipTasks.getContext(),
                    null, vipTasks.getString(2131690755), true, false);
        } else {
            vipTasks.progressDialog.show();
        }
    }

    static void hideProgressDialog(FragmentVipTasks vipTasks) {
        if (vipTasks.progressDialog != null) {
            vipTasks.progressDialog.dismiss();
        }
    }

    static void onInstallClick(FragmentVipTasks vipTasks, TaskHolder holder, TaskItem item) {
        vipTasks.onInstallClick(vipTasks.getContext(), holder, item);
    }

    class TaskItem {
        public VipTask task;
        public RegisterTask vipTask;

        /**
         * The APK path is the apps directory plus the MD5 of the download URL, so the same URL
         * always maps to the same file.
         */
        String filePath;
        int downloadedKb;
        /**
         * Install state 0–6 as used by onInstallClick; status is the separate claim state,
         * starting at 1.
         */
        int state;
        boolean paused;
        long remainingMillis;

        // ui statue
        int status;

        TaskItem(VipTask task, RegisterTask vipTask) {
            this.task = task;
            this.vipTask = vipTask;

            filePath = String.format("%s%s.apk", PathConfig.getAppsDir(),
                    BukaUtils.md5(task.app.downUrl));

            downloadedKb = 0;
            state = 0;
            paused = false;
            remainingMillis = 0;
            status = 1;
        }
    }

    /**
     * Holds both services for the fragment: the sync service is used as the TaskScheduler and the
     * notify service as the AppDownloadService.
     */
    class TaskServiceConnection implements ServiceConnection {
        public void unregisterCallbacks() {
            ((TaskScheduler) downloadService).removeListener(taskCallback);
            ((AppDownloadService) taskService).removeListener(downloadListener);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder b = (ServiceBinder) service;
            if (b != null) {
                downloadService = b.getSyncService();
                ((TaskScheduler) downloadService).addListener(taskCallback);
                taskService = b.getNotifyService();
                ((AppDownloadService) taskService).addListener(downloadListener);

                // Rows were built before the service existed, so their states are derived again
                // now that downloads can be queried.
                refreshAllStates();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Removes both listeners when the service is lost.
            unregisterCallbacks();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (serviceConnection != null) {
            // Listeners are removed before unbinding.
            serviceConnection.unregisterCallbacks();
            getContext().unbindService(serviceConnection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up installs or downloads that finished while the fragment was hidden.
        refreshAllStates();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created here, so refreshAllStates and onDataLoaded depend on the view
        // having been created first.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(getResources().getColor(2131099970));
    }
}
