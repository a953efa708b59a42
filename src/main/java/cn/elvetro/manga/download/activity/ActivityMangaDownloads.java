/*
 * Shows downloaded and downloading mangas as list rows, one per manga, built from the chapter
 * records that a bound download service reports. Binding in onCreate leads to onServiceConnected,
 * which adds ServiceCallback for live events and asks queryAllBooks to stream chapters into
 * DownloadListener2. Its onFinish adds covers from local history, then either fetches missing
 * titles through MangaInfoTask or rebuilds the list at once. items2 is the shared model: live
 * events, menus and deletes all find rows in it by manga id and push status text through
 * updateItem or refreshList. The service field is set on connection and cleared by release.
 */
package cn.elvetro.manga.download.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.cache.ComicLibrary;
import app.support2.FileDeleteTask;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;
import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.ChapterInfo2;
import cn.elvetro.manga.logic.DownloadInfoDb;
import cn.elvetro.manga.logic.ItemListResult;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.service.BookListCallback;
import cn.elvetro.manga.service.DownloadCallback;
import cn.elvetro.manga.service.DownloadManager;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.ui.ActivityDownloadManager;
import cn.elvetro.manga.ui.DownloadQualityDialog;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityMangaDownloads extends ActivityMangasEditor {
    /**
     * Last row touched by a service event; it is reused while consecutive events name the same
     * manga, so findItem's linear search is skipped.
     */
    private DownloadItem currentItem;
    /**
     * Bound data service, cast to DownloadManager at each use; null until onServiceConnected and
     * again after release.
     */
    DownloadService service;
    /**
     * Title lookup started by onFinish; kept so that a newer lookup or onDestroy can cancel it.
     */
    private MangaInfoTask infoTask = null;
    /**
     * One DownloadItem per manga, in the order its first chapter was reported; cleared before each
     * requery.
     */
    private List<DownloadItem> items2 = new ArrayList();
    /**
     * Manga ids whose reported title equaled their id, collected in onBook for MangaInfoTask.
     */
    private List<Integer> pendingIds = new ArrayList();
    private DownloadServiceConnection connection = new DownloadServiceConnection();
    private ServiceCallback serviceCallback = new ServiceCallback();
    private DownloadListener2 downloadListener = new DownloadListener2();
    MenuActionListener menuListener = new MenuActionListener();
    /**
     * Value passed as the "refer" extra in openItem.
     */
    public static final int REFER_NONE = 0;
    /**
     * Indexed by a row's state in refreshStatus for every state other than 1 and 6, so a state
     * must stay within 0..6 to keep the index in bounds.
     */
    private static final int[] STATUS_NAME_IDS = {R.string.downloads_state_queued, R.string.downloads_state_error, R.string.downloads_state_checking, R.string.downloads_state_pausing, R.string.downloads_state_pause, R.string.action_download_loading, R.string.downloads_state_finished};

    /**
     * Linear search that returns the first row with this manga id, or null when none is loaded.
     */
    private DownloadItem findItem(int mangaId) {
        for (DownloadItem item : this.items2) {
            if (item.id == mangaId) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onDeleteIds(List<Integer> mangaIds) {
        deleteDownloads(mangaIds);
    }

    /**
     * Receives the outcome of DownloadQualityDialog; only onSufficient and onConfirm act on it.
     */
    class MenuActionListener implements DownloadQualityDialog.QualityCallback {
        MenuActionListener() {
        }

        @Override
        public void onInsufficient(int code, int downloadOption) {
        }

        /**
         * A nonzero mangaId retries that one manga; zero retries all of them.
         */
        @Override
        public void onSufficient(int code, int mangaId, int downloadOption) {
            if (mangaId != 0) {
                DownloadItem item = ActivityMangaDownloads.this.findItem(mangaId);
                if (item != null) {
                    // Rows in states 1 and 5 need no retry, so the method returns without calling
                    // the service.
                    switch (item.state) {
                        case 1:
                        case 5:
                            return;
                        default:
                            // A row already in state 6 keeps its status while retryAll is still
                            // sent; any other row shows state 5 at once. Example: state 4 becomes
                            // 5, then retryAll(id) runs.
                            if (item.state != 6) {
                                item.setState(5);
                            }
                            ((DownloadManager) ActivityMangaDownloads.this.service).retryAll(item.id);
                            return;
                    }
                }
                return;
            }
            // 0 retries every manga
            if (((DownloadManager) ActivityMangaDownloads.this.service).retryAll(0)) {
                // Rows are marked only when retryAll reports true; rows in states 1, 5 and 6 keep
                // their state and all others become 5.
                for (DownloadItem downloadItem : ActivityMangaDownloads.this.items2) {
                    switch (downloadItem.state) {
                        case 1:
                        case 5:
                        case 6:
                            break;
                        default:
                            downloadItem.setState(5);
                            break;
                    }
                }
            }
        }

        @Override
        public void onConfirm() {
            BukaUtils.openWirelessSettings(ActivityMangaDownloads.this);
        }
    }

    /**
     * Builds an option menu for the pressed row by state; labels and selectItemKeys are parallel
     * arrays, so the key at the clicked index gives MangaDownloadsOptionListener the action: 3
     * open folder, 0 delete, 2 start, 1 pause.
     */
    @Override
    protected void onItemLongClick(int position, ActivityMangasEditor.EditItem item) {
        DownloadItem selectItem = findItem(item.mangaId);
        // Rows no longer in items2, for example after a requery cleared it, get no menu.
        if (selectItem == null) {
            return;
        }
        String[] items = null;
        int[] selectItemKeys = null;
        switch (selectItem.state) {
            case 1:
                items = new String[]{getString(R.string.action_download_opendir), getString(R.string.action_download_delete)};
                selectItemKeys = new int[]{3, 0};
                break;
            case 2:
            case 4:
                items = new String[]{getString(R.string.action_download_opendir), getString(R.string.action_download_start), getString(R.string.action_download_delete)};
                selectItemKeys = new int[]{3, 2, 0};
                break;
            // States 5 and 6 offer no delete entry, only open folder and pause.
            case 5:
            case 6:
                items = new String[]{getString(R.string.action_download_opendir), getString(R.string.action_download_pause)};
                selectItemKeys = new int[]{3, 1};
                break;
            default:
                items = new String[]{getString(R.string.action_download_opendir), getString(R.string.action_download_pause), getString(R.string.action_download_delete)};
                selectItemKeys = new int[]{3, 1, 0};
                break;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(selectItem.title);
        dialog.setItems(items, new MangaDownloadsOptionListener(this, selectItemKeys, selectItem));
        dialog.setPositiveButton(R.string.btn_close, null);
        dialog.show();
    }

    @Override
    protected void openItem(int position, ActivityMangasEditor.EditItem item) {
        // Opens the chapter manager for one manga; request code 0 is the one onActivityResult
        // checks.
        Intent intent = new Intent(this, ActivityDownloadManager.class);
        intent.putExtra("downLoadMarMangaId", item.mangaId);
        intent.putExtra("downLoadMarMangaTitle", item.title);
        intent.putExtra("refer", 0);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 8 from that screen triggers a full reload: rows are cleared and the service
        // restreams every chapter into DownloadListener2, whose onFinish rebuilds the list.
        if (requestCode == 0 && resultCode == 8) {
            this.items2.clear();
            if (this.service != null) {
                ((DownloadManager) this.service).queryAllBooks(this.downloadListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.my_downloads_title);
        showEmptyText(R.string.no_downloads);
        Intent serviceIntent = new Intent(this, ServiceMain.class);
        // Rows are loaded only after the connection is made, in onServiceConnected.
        bindService(serviceIntent, this.connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        // The field is set at construction, so this check always passes; release removes the
        // callback and nulls service before the binding is dropped.
        if (this.connection != null) {
            this.connection.release();
            unbindService(this.connection);
        }
    }

    /**
     * One chapter record as the service reports it; state uses the same codes as
     * DownloadItem.state.
     */
    public class DownloadTask {
        public int chapterId;
        public long downloaded;
        public int mangaId;
        /**
         * Private, yet read and written by DownloadItem and DownloadListener2 through the
         * enclosing class.
         */
        private int state;
        public int statusCode;
        public String title;
        public long total;

        public DownloadTask(int mangaId, int chapterId, int total, int downloaded, int state, String mangaTitle, String title, String subTitle, int statusCode) {
            this.mangaId = mangaId;
            this.chapterId = chapterId;
            this.total = total;
            this.downloaded = downloaded;
            this.state = state;
            this.title = title;
            this.statusCode = statusCode;
        }
    }

    /**
     * Gathers a manga's chapters into one list row: its state rises to the highest chapter state,
     * and representative is the chapter whose progress the status text shows.
     */
    class DownloadItem {
        final ActivityMangaDownloads activity = ActivityMangaDownloads.this;
        public String coverPath;
        public int finishedCount;
        public int id;
        public int itemCount;
        public String statusText;
        public String title;
        private final ArrayList<DownloadTask> chapters = new ArrayList<>();
        /**
         * Chapter shown in the status text while the row is in state 6; set by addChapter,
         * updateChapterState and updateProgress.
         */
        private DownloadTask representative = null;
        public int state = 0;

        public DownloadItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        private DownloadTask findChapter(int chapterId) {
            for (DownloadTask task : this.chapters) {
                if (task.chapterId == chapterId) {
                    return task;
                }
            }
            return null;
        }

        /**
         * Recomputes statusText from state and passes it with a subtitle to updateItem, which gets
         * the row disabled while the state is 6.
         */
        private void refreshStatus() {
            switch (this.state) {
                // State 1 shows the queued_text string filled with the number of chapters in this
                // row.
                case 1:
                    this.statusText = ActivityMangaDownloads.this.getString(R.string.queued_text, new Object[]{Integer.valueOf(this.chapters.size())});
                    break;
                case 6:
                    // Status codes 0 and 1 show raw counts, such as "Ch 3 12/40"; other codes show
                    // both values through formatFileSize. This relies on representative being set
                    // whenever the state is 6.
                    if (this.representative.statusCode == 0 || this.representative.statusCode == 1) {
                        this.statusText = String.format("%s %d/%d", this.representative.title, Long.valueOf(this.representative.downloaded), Long.valueOf(this.representative.total));
                    } else {
                        this.statusText = String.format("%s %s/%s", this.representative.title, BukaUtils.formatFileSize(this.representative.downloaded), BukaUtils.formatFileSize(this.representative.total));
                    }
                    break;
                default:
                    this.statusText = ActivityMangaDownloads.this.getString(ActivityMangaDownloads.STATUS_NAME_IDS[this.state]);
                    break;
            }
            String subTitle = this.state == 6 ? ActivityMangaDownloads.this.getString(R.string.cloud_downloading) : "";
            ActivityMangaDownloads.this.updateItem(this.id, this.statusText, subTitle, this.state != 6);
        }

        /**
         * Appends a chapter; finishedCount counts chapters in state 1, and the row's state only
         * rises here. Example: chapters arriving with states 4, 6, 2 leave the row at 6 with the
         * second chapter as representative.
         */
        public void addChapter(DownloadTask task) {
            this.chapters.add(task);
            this.itemCount++;
            if (task.state == 1) {
                this.finishedCount++;
            }
            if (task.state > this.state) {
                this.state = task.state;
                if (task.state == 6) {
                    this.representative = task;
                }
            }
            refreshStatus();
        }

        /**
         * Pauses each unfinished chapter and tells the service to stop this manga; rows in state
         * 1, 3 or 4, or with no bound service, are left alone.
         */
        public void pause() {
            if (ActivityMangaDownloads.this.service == null || this.state == 3 || this.state == 4 || this.state == 1) {
                return;
            }
            for (DownloadTask task : this.chapters) {
                if (task.state != 1) {
                    task.state = 4;
                }
            }
            ((DownloadManager) ActivityMangaDownloads.this.service).stopTask(this.id);
            // After stopTask, a manga the service still reports as queued gives state 3; otherwise
            // the row settles at 4.
            if (((DownloadManager) ActivityMangaDownloads.this.service).isChapterQueued(this.id)) {
                this.state = 3;
                refreshStatus();
            } else {
                this.state = 4;
                refreshStatus();
            }
        }

        /**
         * Applies a chapter's new state to both the chapter and the whole row, then recounts
         * finished chapters from scratch, so finishedCount stays right even when a chapter leaves
         * state 1. Unknown chapter ids change nothing.
         */
        public void updateChapterState(int chapterId, int state) {
            if (this.representative == null || this.representative.chapterId != chapterId) {
                this.representative = findChapter(chapterId);
            }
            if (this.representative != null) {
                this.state = state;
                this.representative.state = state;
                this.representative.state = state;
                this.itemCount = this.chapters.size();
                this.finishedCount = 0;
                for (DownloadTask task : this.chapters) {
                    if (task.state == 1) {
                        this.finishedCount++;
                    }
                }
                refreshStatus();
            }
        }

        /**
         * Records progress for one chapter and forces the row into state 6 with that chapter as
         * representative; ids not among the row's chapters change nothing.
         */
        public void updateProgress(int chapterId, long downloaded, long total, int statusCode) {
            if (this.representative == null || this.representative.chapterId != chapterId) {
                this.representative = findChapter(chapterId);
            }
            if (this.representative != null) {
                this.state = 6;
                this.representative.downloaded = downloaded;
                this.representative.total = total;
                this.representative.statusCode = statusCode;
                this.representative.state = 6;
                refreshStatus();
            }
        }

        /**
         * Sets the row state without touching chapter states, as the retry menu does with state 5.
         */
        public void setState(int state) {
            this.state = state;
            refreshStatus();
        }
    }

    private class DownloadServiceConnection implements ServiceConnection {
        private DownloadServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ServiceBinder, and the object from getDataService is treated
            // as a DownloadManager by every later call.
            ServiceBinder binder = (ServiceBinder) service;
            if (binder != null) {
                ActivityMangaDownloads.this.service = binder.getDataService();
                ((DownloadManager) ActivityMangaDownloads.this.service).addListener(ActivityMangaDownloads.this.serviceCallback);
                registerListener(ActivityMangaDownloads.this);
            }
        }

        /**
         * Removes the callback and nulls service; the null check makes a second call, from
         * onServiceDisconnected or onDestroy, do nothing.
         */
        public void release() {
            if (ActivityMangaDownloads.this.service != null) {
                ((DownloadManager) ActivityMangaDownloads.this.service).removeListener(ActivityMangaDownloads.this.serviceCallback);
                ActivityMangaDownloads.this.service = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            release();
        }
    }

    /**
     * Receives the chapter stream: onBook once per chapter, then onFinish once at the end.
     */
    private class DownloadListener2 implements BookListCallback {
        private DownloadListener2() {
        }

        @Override
        public void onBook(int mangaId, int chapterId, int total, int finished, String mangaTitle, String title, int statusCode, int httpCode) {
            String[] titles = title.split("\n");
            String chapterTitle = titles.length > 0 ? titles[0] : "";
            String subTitle = titles.length > 1 ? titles[1] : "";
            // a title equal to the id means the real title is fetched after the list is loaded
            if (mangaTitle.equals(Integer.toString(mangaId))) {
                ActivityMangaDownloads.this.pendingIds.add(Integer.valueOf(mangaId));
            }
            // map the service's status code to the list state
            int downloadState = 0;
            // Example: statusCode 2 gives state 6 and 3 gives 1; codes outside 1..5 leave state 0.
            switch (statusCode) {
                case 1:
                    downloadState = 5;
                    break;
                case 2:
                    downloadState = 6;
                    break;
                case 3:
                    downloadState = 1;
                    break;
                case 4:
                    downloadState = 4;
                    break;
                case 5:
                    downloadState = 2;
                    break;
            }
            DownloadTask task = new DownloadTask(mangaId, chapterId, finished, total, downloadState, mangaTitle, chapterTitle, subTitle, httpCode);
            // The chapter joins the first row with the same manga id; when none exists a new row
            // is appended.
            boolean isNewManga = true;
            Iterator<DownloadItem> it = ActivityMangaDownloads.this.items2.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                DownloadItem item = it.next();
                if (item.id == mangaId) {
                    item.addChapter(task);
                    isNewManga = false;
                    break;
                }
            }
            if (isNewManga) {
                DownloadItem newItem = ActivityMangaDownloads.this.new DownloadItem(mangaId, mangaTitle);
                newItem.addChapter(task);
                ActivityMangaDownloads.this.items2.add(newItem);
            }
        }

        /**
         * Runs after the last onBook: attaches cover paths from local history, then either starts
         * a title lookup or rebuilds the list.
         */
        @Override
        public void onFinish() {
            MangaLocalList mList = new MangaLocalList();
            if (mList.open(ActivityMangaDownloads.this)) {
                MangaHistoryDao.HistoryRecord[] histories = mList.getAll();
                if (histories != null && histories.length > 0) {
                    for (DownloadItem item : ActivityMangaDownloads.this.items2) {
                        // The first history record with the row's id supplies the cover; rows with
                        // no record keep a null coverPath.
                        for (MangaHistoryDao.HistoryRecord historyItem : histories) {
                            if (historyItem.mangaId == item.id) {
                                String coverPath = historyItem.logoUrl;
                                // An empty or null logoUrl becomes an empty cover path.
                                if (TextUtils.isEmpty(coverPath)) {
                                    coverPath = "";
                                } else {
                                    // The extension is checked on a lowercased copy of the URL. A URL
                                    // ending in something other than .jpg or .png is turned into a
                                    // thumbnail URL.
                                    String lowerPath = coverPath.toLowerCase();
                                    if (!lowerPath.endsWith(".jpg") && !lowerPath.endsWith(".png")) {
                                        coverPath = BukaUtils.buildThumbUrl(coverPath, "");
                                    }
                                }
                                item.coverPath = coverPath;
                                break;
                            }
                        }
                    }
                }
            }
            // The lookup runs only for a signed-in user (user id not 0); otherwise rows keep their
            // id as the title.
            if (!ActivityMangaDownloads.this.pendingIds.isEmpty() && AccountManager2.getInstance().getUserId() != 0) {
                int i = 0;
                int[] ids = new int[ActivityMangaDownloads.this.pendingIds.size()];
                for (Integer pendingId : ActivityMangaDownloads.this.pendingIds) {
                    int index = i;
                    i++;
                    ids[index] = pendingId.intValue();
                }
                // A lookup still in flight is cancelled so that only the newest result is applied.
                if (ActivityMangaDownloads.this.infoTask != null) {
                    ActivityMangaDownloads.this.infoTask.cancel(true);
                }
                ActivityMangaDownloads.this.infoTask = new MangaInfoTask(ids);
                ActivityMangaDownloads.this.infoTask.executeOnThreadPool(new Void[0]);
                // Returning skips refreshList here; MangaInfoTask.onPostExecute calls it once the
                // lookup ends.
                return;
            }
            refreshList(ActivityMangaDownloads.this);
        }
    }

    /**
     * Fetches simple info for the given ids on a thread pool and applies the titles to rows.
     */
    private class MangaInfoTask extends ThreadPoolTask<Void, Void, ItemListResult> {
        private int[] ids;

        public MangaInfoTask(int[] ids) {
            this.ids = ids;
        }

        @Override
        protected ItemListResult doInBackground(Void... params) {
            // Null or empty ids give a null result without a request.
            if (this.ids != null && this.ids.length != 0) {
                MangaApi api = new MangaApi();
                ItemListResult result = api.getSimpleInfo(this.ids);
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(ItemListResult result) {
            super.onPostExecute(result);
            // Titles apply only for retCode 0 with items present and a service still bound; each
            // matched row gets the new title, and the service's deleteByName receives the id and
            // title.
            if (result != null && result.retCode == 0 && result.items != null && ActivityMangaDownloads.this.items2 != null && ActivityMangaDownloads.this.service != null) {
                for (ChapterInfo2 inf : result.items) {
                    DownloadItem item = ActivityMangaDownloads.this.findItem(inf.mangaId);
                    if (item != null) {
                        item.title = inf.title;
                        ((DownloadManager) ActivityMangaDownloads.this.service).deleteByName(inf.mangaId, inf.title);
                    }
                }
            }
            // Runs even when the lookup failed, so rows still appear, titled by id.
            refreshList(ActivityMangaDownloads.this);
        }
    }

    /**
     * Each event is posted with runOnUiThread, so items2 and the rows are changed on the UI
     * thread.
     */
    private class ServiceCallback implements DownloadCallback {
        private ServiceCallback() {
        }

        @Override
        public void onDownloadStart(final int mangaId, final int chapterId) {
            ActivityMangaDownloads.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cached row is looked up again only when the event names another manga.
                    if (ActivityMangaDownloads.this.currentItem == null || ActivityMangaDownloads.this.currentItem.id != mangaId) {
                        ActivityMangaDownloads.this.currentItem = ActivityMangaDownloads.this.findItem(mangaId);
                    }
                    if (ActivityMangaDownloads.this.currentItem != null) {
                        // A started chapter puts its row into state 6.
                        ActivityMangaDownloads.this.currentItem.updateChapterState(chapterId, 6);
                    }
                }
            });
        }

        @Override
        public void onDownloadFinish(final int mangaId, final int chapterId, final int state) {
            ActivityMangaDownloads.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ActivityMangaDownloads.this.currentItem == null || ActivityMangaDownloads.this.currentItem.id != mangaId) {
                        ActivityMangaDownloads.this.currentItem = ActivityMangaDownloads.this.findItem(mangaId);
                    }
                    if (ActivityMangaDownloads.this.currentItem != null) {
                        // Finish codes map to row states: 0 gives 1, 5 gives 4, and every other
                        // code gives 2.
                        int modelState = 2;
                        switch (state) {
                            case 0:
                                modelState = 1;
                                break;
                            case 5:
                                modelState = 4;
                                break;
                        }
                        ActivityMangaDownloads.this.currentItem.updateChapterState(chapterId, modelState);
                    }
                }
            });
        }

        @Override
        public void onDownloadProgress(final int mangaId, final int chapterId, final long downloaded, final long total, final int state, final int statusCode) {
            ActivityMangaDownloads.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ActivityMangaDownloads.this.currentItem == null || ActivityMangaDownloads.this.currentItem.id != mangaId) {
                        ActivityMangaDownloads.this.currentItem = ActivityMangaDownloads.this.findItem(mangaId);
                    }
                    if (ActivityMangaDownloads.this.currentItem != null) {
                        // The event's state is passed as updateProgress's statusCode, which picks
                        // counts or file sizes in the status text.
                        ActivityMangaDownloads.this.currentItem.updateProgress(chapterId, downloaded, total, state);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds every EditItem from items2 and replaces the editor's list; statusText is stored in
     * coverUrl and coverPath in imageKey, and every row starts unselected. Rows in state 6 get the
     * cloud_downloading subtitle and are disabled.
     */
    static void refreshList(ActivityMangaDownloads fe) {
        ArrayList<ActivityMangasEditor.EditItem> items = new ArrayList<>();
        for (DownloadItem item : fe.items2) {
            ActivityMangasEditor.EditItem editItem = fe.new EditItem();
            editItem.mangaId = item.id;
            editItem.title = item.title;
            editItem.imageKey = item.coverPath;
            editItem.coverUrl = item.statusText;
            editItem.selected = false;
            editItem.subtitle = item.state == 6 ? fe.getString(R.string.cloud_downloading) : "";
            editItem.enabled = item.state != 6;
            items.add(editItem);
        }
        fe.setItems(items);
    }

    /**
     * Clears the rows and restarts the chapter stream; the list is redrawn only when that stream's
     * onFinish runs.
     */
    static void registerListener(ActivityMangaDownloads fe) {
        fe.items2.clear();
        if (fe.service != null) {
            ((DownloadManager) fe.service).queryAllBooks(fe.downloadListener);
        }
    }

    /**
     * Collects the file paths of the chosen mangas, removes their chapters and books from the
     * service, then deletes the files on a thread pool behind a progress dialog.
     */
    public void deleteDownloads(List<Integer> mangaIds) {
        if (mangaIds != null && !mangaIds.isEmpty()) {
            ArrayList<String> paths = new ArrayList<>();
            for (Integer onId : mangaIds) {
                int mangaId = onId.intValue();
                DownloadItem onItem = findItem(mangaId);
                // Ids with no loaded row are skipped entirely.
                if (onItem != null) {
                    ArrayList<DownloadInfoDb.DownloadInfo> info2List = ComicLibrary.getInstance().findItems(onItem.id);
                    if (info2List != null && !info2List.isEmpty()) {
                        for (DownloadInfoDb.DownloadInfo info : info2List) {
                            paths.add(info.relaPath);
                        }
                    }
                    // Each manga's book and sub directories follow its recorded chapter paths in
                    // the delete list.
                    paths.add(PathConfig.getDownloadBookDir(mangaId));
                    paths.add(PathConfig.getDownloadSubDir(mangaId));
                    for (DownloadTask dtask : onItem.chapters) {
                        // Service removals are skipped when no service is bound; the files are
                        // still deleted.
                        if (this.service != null) {
                            ((DownloadManager) this.service).removeChapter(dtask.mangaId, dtask.chapterId);
                        }
                    }
                    if (this.service != null) {
                        ((DownloadManager) this.service).removeBook(mangaId);
                    }
                }
            }
            // The dialog and task start even when no id matched, with an empty path array.
            String[] pathNames = new String[paths.size()];
            pathNames = paths.toArray(pathNames);
            ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.download_file_del));
            // Style 1 is ProgressDialog's horizontal bar, here 0..100; the user can't dismiss it,
            // so only code can close it.
            pDialog.setProgressStyle(1);
            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgress(0);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
            FileDeleteTask task = new FileDeleteTask(pathNames, new MangaDownloadsProgressListener(this, pDialog));
            task.executeOnThreadPool(new Void[0]);
        }
    }
}
