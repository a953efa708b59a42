/*
 * Lists the downloaded and queued chapters of one manga, whose id comes from the intent. The user
 * can pause or resume everything, delete selected chapters, or open the manga. onCreate binds to
 * ServiceMain; once connected, the activity registers as a download listener and queries the book
 * list. Per-row callbacks fill ViewDownloadList, and onFinish switches between the empty state and
 * the normal bar. Download callbacks are moved onto the UI thread, filtered to this manga, and
 * update item states and the command button. commandStatus decides what the command button does,
 * and resultCode (8 after a deletion or after a child result of 8) is returned to the caller on
 * exit.
 */
package cn.elvetro.manga.ui;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.cache.ComicLibrary;
import app.support2.FileDeleteTask;
import app.support2.FileUtil;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.DownloadInfoDb.DownloadInfo;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.service.BookListCallback;
import cn.elvetro.manga.service.DownloadCallback;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;

import java.io.File;
import java.util.LinkedList;

public class ActivityDownloadManager extends BukaTranslucentActivity implements DownloadCallback, MarkerInterface, View.OnClickListener, DownloadQualityDialog.QualityCallback {
    /**
     * Result returned to the caller when nothing set resultCode to 8.
     */
    public static final int RESULT_NONE = 0;

    /**
     * Null until onServiceConnected runs and again after releaseService; loadDownloads checks for
     * null before querying.
     */
    DownloadService downloadService = null;
    private DownloadServiceConnection serviceConnection;
    ViewDownloadList downloadList;
    /**
     * Taken from the "downLoadMarMangaId" extra (default 0); every service callback for a
     * different manga id is ignored.
     */
    int mangaId = 0;

    private TextView editText;
    private LinearLayout normalBar;
    private Button commandButton;
    private LinearLayout editBar;
    private Button selectAllButton;
    private Button deleteButton;
    private Button actionButton;
    private TextView emptyText;

    /**
     * Command button state: 0 shows the stop text and stopping all on click, 1 shows the resume
     * text and opens the quality dialog, 3 shows the paused text and ignores clicks. Any other
     * value, including the reset value 2, disables the button.
     */
    private int commandStatus = 2;
    /**
     * Starts at RESULT_NONE and becomes 8 after a deletion or an activity result of 8;
     * finishWithResult and onBackPressed pass it to setResult.
     */
    private int resultCode = RESULT_NONE;

    class DownloadListCallback implements BookListCallback {
        /**
         * Rows for another manga are skipped. The title is split on newlines into two lines:
         * "A\nB" gives "A" and "B", and a single line gives an empty second title.
         */
        @Override
        public void onBook(int mid, int cid, int row, int count, String tag, String engTitle, int size, int status) {
            if (mangaId != mid) return;
            String[] titles = engTitle.split("\n");
            String title1 = titles.length > 0 ? titles[0] : "";
            String title2 = titles.length > 1 ? titles[1] : "";
            downloadList.addItem(mid, cid, 0, count, row, size, tag, title1, title2, status);
        }

        @Override
        public void onFinish() {
            if (downloadList == null || downloadList.getCount() == 0) {
                showEmptyState();
            }
            else {
                editText.setVisibility(View.VISIBLE);
                normalBar.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.GONE);

                commandStatus = downloadList.getCommandBtnStatus();
                updateCommandButton(commandStatus);

                actionButton.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                downloadList.refreshList();
            }
        }
    }

    /**
     * Disables the command button state and leaves only the action button and the empty-state text
     * visible.
     */
    private void showEmptyState() {
        commandStatus = 2;
        actionButton.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        normalBar.setVisibility(View.GONE);
        editBar.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
    }

    /**
     * Hides the empty-state views before querying, so they reappear only through onFinish or the
     * unbound-service path.
     */
    final void loadDownloads() {
        commandStatus = 2;
        actionButton.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        if (downloadService == null) {
            showEmptyState();
            return;
        }
        // Clearing first keeps a reload, such as after onActivityResult, from showing duplicate
        // rows.
        downloadList.clearItems();
        downloadService.queryBooks(mangaId, new DownloadListCallback());
    }

    final void setEditMode(boolean isEditMode) {
        // Delete is disabled on every mode switch; only updateSelectionButtons turns it back on
        // once at least one chapter is selected.
        deleteButton.setEnabled(false);
        if (isEditMode) {
            editText.setText(R.string.petactiviy_value_done);
            editBar.setVisibility(View.VISIBLE);
            normalBar.setVisibility(View.GONE);
        } else {
            editText.setText(R.string.download_manager_edit_button);
            editBar.setVisibility(View.GONE);
            normalBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is enabled first and disabled only in the final branch, so it is enabled only for
     * states 0, 1 and 3; the state is stored even when disabled.
     */
    void updateCommandButton(int status) {
        commandButton.setEnabled(true);
        commandStatus = status;
        if (status == 0) {
            commandButton.setText(R.string.download_manager_stop_button);
        } else if (status == 1) {
            commandButton.setText(R.string.download_manager_resume_success);
        } else if (status == 3) {
            commandButton.setText(R.string.download_manager_paulsed);
        } else {
            commandButton.setEnabled(false);
        }
    }

    /**
     * The select-all label set here is compared in onClick to choose between selecting all and the
     * other selection update, so label and action must stay in step.
     */
    public void updateSelectionButtons(int selecedCnt, boolean isSelectAll) {
        deleteButton.setEnabled(selecedCnt > 0);

        if (isSelectAll) {
            selectAllButton.setText(R.string.download_manager_deselect_all);
            selectAllButton.setTextColor(getResources().getColor(R.color.bt_white_text));
            selectAllButton.setBackgroundResource(R.drawable.bt_black_v2_selector);
        } else {
            selectAllButton.setText(R.string.download_manager_select_all);
            selectAllButton.setTextColor(getResources().getColor(R.color.paper_bg));
            selectAllButton.setBackgroundResource(R.drawable.bt_orange_selector);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child result of 8 is kept as this screen's own result and the list is reloaded from
        // the service.
        if (resultCode == 8) {
            this.resultCode = 8;
            loadDownloads();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves select mode; a later one finishes with resultCode.
        if (downloadList.isSelectMode()) {
            downloadList.toggleSelectMode();
            setEditMode(false);
        } else {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloadEdit:
                // The current label tells which mode is active. Entering select mode also resets
                // the select-all button to its select look, since the previous session may have
                // left it on deselect.
                if (editText.getText().equals(getResources().getString(R.string.download_manager_edit_button))) {
                    selectAllButton.setText(R.string.download_manager_select_all);
                    selectAllButton.setTextColor(getResources().getColor(R.color.paper_bg));
                    selectAllButton.setBackgroundResource(R.drawable.bt_orange_selector);
                    downloadList.toggleSelectMode();
                    setEditMode(downloadList.isSelectMode());
                } else {
                    downloadList.toggleSelectMode();
                    setEditMode(downloadList.isSelectMode());
                }
                break;
            case R.id.downloadCommand:
                // States 2 and 3 are ignored here.
                if (commandStatus == 3
                        || commandStatus == 2) {
                    // do nothing
                } else {
                    // Stopping shows state 3 right away, marks every row with status 100 and asks
                    // the service to stop this manga's tasks.
                    if (commandStatus == 0) {
                        updateCommandButton(3);
                        downloadList.setStatusAll(100);
                        downloadService.stopTask(mangaId);
                    } else {
                        // For state 1 the quality dialog is shown with zero arguments; its result
                        // comes back through onSufficient, where chapter id 0 means the whole
                        // manga.
                        DownloadQualityDialog.showQualityDialog(this, 0, 0, false, this);
                    }
                }
                break;
            case R.id.downloadDelete:
                // A non-cancelable confirmation dialog; only the positive button's listener
                // continues the deletion.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivityDownloadManager.this);
                builder.setMessage(getString(R.string.message_download_manager_delete_confirm))
                        .setCancelable(false)
                        .setPositiveButton(
                                getString(R.string.readeractivity_value_ok),
                                new DownloadManagerConfirmListener(this))
                        .setNegativeButton(
                                getString(R.string.readeractivity_value_cancel),
                                new CancelDialogListener(this));
                builder.show();

                break;
            case R.id.downloadOpenReader:
                openChapterReader();
                break;
            // The empty-state action button does the same as the open button in the normal bar.
            case R.id.downloadAction:
                openChapterReader();
                break;
            case R.id.downloadSelectAll:
                // The button's current label decides whether everything is selected or
                // updateSelection is called.
                if (selectAllButton.getText().equals(getResources().getString(R.string.download_manager_select_all))) {
                    downloadList.selectAll();
                } else {
                    downloadList.updateSelection();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Leaves select mode first so the bars are reset, then opens the manga through BukaUtils with
     * type 0 and the reader refer type.
     */
    private void openChapterReader() {
        if (downloadList.isSelectMode()) {
            downloadList.toggleSelectMode();
            setEditMode(false);
        }
        BukaUtils.openMangaDetailByType(this, 0, mangaId, ReaderConstants.REFER_TYPE, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        Intent it = getIntent();
        // A missing title becomes "" so the list adapter and the toolbar title never get null.
        String title = it.getStringExtra("downLoadMarMangaTitle");
        if (title == null)
            title = "";
        mangaId = it.getIntExtra("downLoadMarMangaId", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's navigation arrow follows the same two-step rule as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadList.isSelectMode()) {
                    downloadList.toggleSelectMode();
                    setEditMode(false);
                } else {
                    finishWithResult(ActivityDownloadManager.this);
                }
            }
        });

        ((TextView) findViewById(butterknife.R.id.title)).setText(title);

        /**
         * normal bar
         **/
        editText = (TextView) findViewById(R.id.downloadEdit);
        editText.setOnClickListener(this);

        normalBar = (LinearLayout) findViewById(R.id.downloadManagerNormalBar);

        commandButton = (Button) findViewById(R.id.downloadCommand);
        commandButton.setOnClickListener(this);

        Button openReaderButton = (Button) findViewById(R.id.downloadOpenReader);
        openReaderButton.setOnClickListener(this);
        /**
         * edit bar
         **/
        editBar = (LinearLayout) findViewById(R.id.downloadManagerEditBar);

        selectAllButton = (Button) findViewById(R.id.downloadSelectAll);
        selectAllButton.setOnClickListener(this);

        deleteButton = (Button) findViewById(R.id.downloadDelete);
        deleteButton.setOnClickListener(this);
        /**
         * No download yet
         **/
        actionButton = (Button) findViewById(R.id.downloadAction);
        actionButton.setOnClickListener(this);

        emptyText = (TextView) findViewById(R.id.emptyText);

        downloadList = (ViewDownloadList) findViewById(R.id.downloadList);
        downloadList.initAdapter(title);
        // When item was clicked in select mode
        downloadList.setOnClickCallback(this);

        StatsReporter.getInstance();

        serviceConnection = new DownloadServiceConnection();
        Intent serviceIntent = new Intent(this, ServiceMain.class);

        // BIND_AUTO_CREATE starts the service if needed; the list is loaded only later, from
        // onServiceConnected.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    class DownloadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            /**
             * service is connected so retrieve the download manager instance
             **/
            ServiceBinder dlBinder = (ServiceBinder) service;
            // The listener added here is removed again in releaseService, on disconnect or on
            // destroy.
            if (dlBinder != null) {
                downloadService = dlBinder.getDataService();
                downloadService.addListener(ActivityDownloadManager.this);
                loadDownloads();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service connection is lost; the service reference is dropped so
            // later code sees null.
            releaseService();
        }

        public void releaseService() {
            if (downloadService != null) {
                downloadService.removeListener(ActivityDownloadManager.this);
                downloadService = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before unbinding so the service stops calling into this
        // activity.
        if (serviceConnection != null) {
            serviceConnection.releaseService();
            unbindService(serviceConnection);
        }

        downloadService = null;

        if (downloadList != null) {
            downloadList.reset();
        }

        StatsReporter.getInstance();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (downloadList != null) {
            // Per-item refresh is stopped while paused and turned back on in onResume.
            downloadList.setNeedRefreshItem(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downloadList != null) {
            downloadList.setNeedRefreshItem(true);
        }
    }

    @Override
    public void onConfirm() {
        // Opens the system wireless settings.
        BukaUtils.openWirelessSettings(this);
    }

    @Override
    public void onDownloadFinish(final int mid, final int cid, final int result) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mangaId != mid) return;
                switch (result) {
                    case 0:
                        downloadList.setItemStatus(cid, 3);
                        break;
                    case 5:
                        downloadList.setItemStatus(cid, 4);
                        break;
                    default:
                        downloadList.setItemStatus(cid, 5);
                        break;
                }
                updateCommandButton(downloadList.getCommandBtnStatus());
            }
        });
    }

    @Override
    public void onDownloadProgress(final int mid, final int cid, final long current, final long total, final int speed, final int page) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mangaId != mid) return;
                // Progress where current is above total, such as 120 of 100, is dropped.
                if (total >= current) {
                    downloadList.updateProgress(cid, total, current, speed);
                }
            }
        });
    }

    @Override
    public void onDownloadStart(final int mid, final int cid) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mangaId != mid) return;
                // A row already in status 4 is not overwritten by a start event; otherwise it
                // becomes 2 and the button switches to stop (state 0).
                if (downloadList.getItemStatus(cid) != 4) {
                    downloadList.setItemStatus(cid, 2);
                    updateCommandButton(0);
                }
            }
        });
    }

    /**
     * Only rows in status 3 can be opened. Five storage locations are checked in order, and the
     * first hit counts as present. If none is found, a warning is shown, but the chapter can still
     * be opened on confirm.
     */
    public void confirmAndOpen(int chapterId, int status, String title, final String mangaName) {
        if (status != 3)
            return;

        final int cid = chapterId;
        boolean exists = false;
        if (new File(PathConfig.getBookFilePath(mangaId, chapterId)).exists())
            exists = true;
        else if (FileUtil.canReadWrite(new File(PathConfig.getDownloadFilePath(mangaId, chapterId))))
            exists = true;
        else if (new File(PathConfig.getDownloadVolumeDir(mangaId, chapterId)).exists())
            exists = true;
        else if (FileUtil.canReadWrite(new File(PathConfig.getDownloadChapterDir(mangaId, chapterId))))
            exists = true;
        else {
            DownloadInfo downloadInfo = ComicLibrary.getInstance().findItem(mangaId, cid);
            if (downloadInfo != null && (new File(downloadInfo.relaPath)).exists())
                exists = true;
        }

        if (!exists) {
            final String mTitle = title;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.manga_detail_download_file_disappear))
                    .setTitle(R.string.manga_detail_string_hint)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            openChapterInReader(cid, mTitle, mangaName);
                        }
                    })
                    .setNegativeButton(getString(R.string.readeractivity_value_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } else
            openChapterInReader(cid, title, mangaName);
    }

    private void openChapterInReader(int chapterId, String title, String mangaName) {
        String subTitle = title;

        // If the local list cannot be opened, the method returns without starting the reader.
        MangaLocalList lst = new MangaLocalList();
        if (!lst.open(ActivityDownloadManager.this))
            return;

        MangaHistoryDao.HistoryRecord hisInfo = lst.findByMid(mangaId);
        // History is inserted for a new manga, or updated only when the chapter differs, so
        // reopening the same chapter keeps the saved position.
        if (hisInfo == null) {
            lst.insertHistory(mangaId, mangaName, chapterId, subTitle, 0, "", 0, "0", 0, 0);
        } else if (chapterId != hisInfo.chapterId) {
            lst.updateReadProgress(mangaId, chapterId, 0, subTitle);
        }

        Intent intent = new Intent(ActivityDownloadManager.this, ActivityBukaReader.class);
        // The bundle carries only the manga id and refer type; the chosen chapter is recorded in
        // the history entry written above.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("mid", mangaId);
        bundle.putInt("ref", ReaderConstants.REFER_TYPE);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The row is marked 100 before the service pauses it; if the service reports nothing queued
     * for this manga, the command button shows paused (state 3).
     */
    public void pauseItem(int chapterId) {
        downloadList.setItemStatus(chapterId, 100);
        downloadService.pauseTask(mangaId, chapterId);
        if (downloadService.isChapterQueued(mangaId) == false) {
            updateCommandButton(3);
        }
    }

    @Override
    public void onSufficient(int mangaId, int chapterId, int required) {
        if (chapterId == 0) {
            downloadList.setStatusAll(1);
            downloadService.retryAll(this.mangaId);
        } else {
            downloadList.setItemStatus(chapterId, 1);
            downloadService.resumeTask(this.mangaId, chapterId);
        }
    }

    @Override
    public void onInsufficient(int required, int chapterId) {
        // With chapter id 0 no row is changed.
        if (chapterId != 0) {
            downloadList.setItemStatus(chapterId, 4);
        }
    }

    /**
     * Static so helper listeners can finish the activity with the current resultCode.
     */
    static void finishWithResult(ActivityDownloadManager activity) {
        activity.setResult(activity.resultCode);
        activity.finish();
    }

    static void deleteSelectedChapters(final ActivityDownloadManager activity) {
        // The result is set to 8 before the empty-selection check, so the caller is told of a
        // change even when nothing was deleted.
        activity.resultCode = 8;
        if (activity.downloadList != null) {
            int[] cids = activity.downloadList.getSelChapterId();
            // True when every listed chapter is selected, such as 5 of 5 rows; the flag goes to
            // the delete callback.
            final boolean isDeleteWholeManga = cids.length == activity.downloadList.getCount();
            if (cids.length == 0)
                return;

            LinkedList<String> deleteList = new LinkedList<String>();
            // For each chapter, the book file, its ".tmp" sibling, the volume directory and the
            // chapter directory are each added only if they exist. The library's relaPath is added
            // whenever a record is found, without an existence check.
            for (int i = 0; i < cids.length; i++) {
                String file = PathConfig.getBookFilePath(activity.mangaId, cids[i]);
                if (new File(file).exists())
                    deleteList.add(file);
                file += ".tmp";
                if (new File(file).exists())
                    deleteList.add(file);
                String dir = PathConfig.getDownloadVolumeDir(activity.mangaId, cids[i]);
                if (new File(dir).exists())
                    deleteList.add(dir);
                dir = PathConfig.getDownloadChapterDir(activity.mangaId, cids[i]);
                if (FileUtil.isExistingDirectory(dir))
                    deleteList.add(dir);

                DownloadInfo downloadInfo = ComicLibrary.getInstance().findItem(activity.mangaId, cids[i]);
                if (downloadInfo != null)
                    deleteList.add(downloadInfo.relaPath);
            }

            String[] srcFiles = new String[deleteList.size()];
            for (int i = 0; i < deleteList.size(); i++)
                srcFiles[i] = deleteList.get(i);

            // A non-cancelable 0–100 progress dialog that the delete callback receives, together
            // with the chapter ids and the whole-manga flag.
            final ProgressDialog progressDlg = new ProgressDialog(activity);
            progressDlg.setMessage(activity.getString(R.string.message_delete_download));
            progressDlg
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDlg.setIndeterminate(false);
            progressDlg.setMax(100);
            progressDlg.setProgress(0);
            progressDlg.setCancelable(false);
            progressDlg.setCanceledOnTouchOutside(false);
            progressDlg.show();

            // The deletion runs on the thread pool and reports back through
            // DownloadManagerCallback.
            FileDeleteTask task = new FileDeleteTask(srcFiles, new DownloadManagerCallback(activity, progressDlg, cids, isDeleteWholeManga));
            task.executeOnThreadPool(new Void[0]);
        }
    }
}
