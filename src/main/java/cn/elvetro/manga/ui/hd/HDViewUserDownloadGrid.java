/*
 * Shows the user's downloads as a grid with one cell per manga, grouping the chapter tasks
 * reported by the download service and keeping each cell's status and progress text current. load
 * binds to ServiceMain or reuses the binding, and reloadList asks the DownloadManager for every
 * book; MangaListCallback groups the tasks into DownloadItem objects, then onFinish adds covers
 * from the local history list and starts MangaInfoTask for mangas named only by their id.
 * DownloadListener2 posts service events to the handler, and they reach a DownloadItem, which
 * recomputes its texts and redraws its cell through refreshItemView. Cover images load through
 * PictureLoader in scroll order, and onBitmapLoaded trims the cache around the visible range.
 * initView must run before load, and release unbinds the service and drops the loader.
 */
package cn.elvetro.manga.ui.hd;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.support2.ScreenUtil;
import app.support2.ThreadPoolTask;
import app.util.BukaUtils;

import butterknife.R;

import cn.elvetro.manga.logic.AccountManager2;
import cn.elvetro.manga.logic.ChapterInfo2;
import cn.elvetro.manga.logic.ItemListResult;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaHistoryDao;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.StatusResult;
import cn.elvetro.manga.service.BookListCallback;
import cn.elvetro.manga.service.DownloadCallback;
import cn.elvetro.manga.service.DownloadManager;
import cn.elvetro.manga.service.DownloadService;
import cn.elvetro.manga.service.ServiceBinder;
import cn.elvetro.manga.service.ServiceMain;
import cn.elvetro.manga.ui.DownloadQualityDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class HDViewUserDownloadGrid extends HDViewAsyncBaseGrid implements PictureLoader.BitmapListener, DownloadQualityDialog.QualityCallback {
    public static final int NO_GROUP = 0;

    /**
     * One grid cell's data: all queued chapter tasks of one manga, plus a status and two display
     * strings derived from them. status uses the item codes produced by DownloadTask.setState, and
     * a larger code wins when tasks are summarised.
     */
    class DownloadItem {
        public String coverUrl = ""; //封面Url
        public int mangaId = 0; //漫画id
        public String title = ""; //名称
        public int taskCount = 0; //任务数量
        public int finishedCount = 0; //已完成任务数量
        public int status = 0;
        public String statusText = "";
        public String progressText = "";
        /**
         * Caches the task last touched by updateTaskResult, so repeated progress for the same
         * chapter and flag skips the linear findTask search.
         */
        private DownloadTask currentTask; //最后处理的任务

        /**
         * Tasks are appended in the order the service reports them; findTask returns the first
         * match, so a duplicate chapter id is never reached after the first.
         */
        private ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
        final HDViewUserDownloadGrid grid = HDViewUserDownloadGrid.this;

        public DownloadItem() {
        }

        /**
         * Builds the item from its first task and computes the summary at once, so a new cell
         * already has texts when the adapter draws it.
         */
        public DownloadItem(int mangaId, String title, DownloadTask task) {
            this.mangaId = mangaId;
            this.title = title;
            tasks.add(task);
            refreshSummary();
        }

        /**
         * Linear search by chapter id; returns null when no task matches, and callers check for
         * that.
         */
        private DownloadTask findTask(int chapterId) {
            Iterator<DownloadTask> iter = tasks.iterator();
            while (iter.hasNext()) {
                DownloadTask task = iter.next();
                if (task.chapterId == chapterId) return task;
            }
            return null;
        }

        public void addTask(DownloadTask task) {
            tasks.add(task);
            refreshSummary();
        }

        /**
         * Pausing only applies when the item is not already pausing (3), paused (4) or finished
         * (1), and needs a bound service. Each task not in state 1 is set to 4, the manga's
         * running task is stopped, and the item becomes 3 ("STATUS_PAUSING") while the service
         * still reports the manga as queued, otherwise 4 ("STATUS_PAUSED").
         */
        public void pauseDownload() {
            if (downloadService == null) return;

            if (status != 3 && status != 4 && status != 1) {
                //先设置任务状态
                for (Iterator<DownloadTask> it = tasks.iterator(); it.hasNext(); ) {
                    DownloadTask task = it.next();

                    //已结束的任务不处理
                    if (task.state == 1) continue;
                    task.state = 4;
                }

                //终止当前任务
                ((DownloadManager) downloadService).stopTask(mangaId);

                //判断任务队列中是否存在，否则设置为暂停
                if (((DownloadManager) downloadService).isChapterQueued(mangaId)) {
                    System.out.println("STATUS_PAUSING");
                    setStatus(3);
                } else {
                    System.out.println("STATUS_PAUSED");
                    setStatus(4);
                }
                refreshItemView(this);
            }
        }

        /**
         * Rebuilds counts and status from scratch: status becomes the highest task state. Example:
         * states 1, 4 and 6 give taskCount 3, finishedCount 1 and status 6. Fields are reset first
         * because setStatus and updateTaskResult read the old status.
         */
        public void refreshSummary() {
            statusText = "";
            progressText = "";
            taskCount = 0;
            finishedCount = 0;
            status = 0;

            Iterator<DownloadTask> iter = tasks.iterator();
            while (iter.hasNext()) {
                DownloadTask task = iter.next();

                taskCount++;
                if (task.state == 1) finishedCount++;

                // When the maximum reaches 6, updateTaskResult runs so that currentTask points at
                // that task before setStatus(6) reads its chapter name and counts; status was
                // reset to 0 above, so the pause guard there does not fire.
                if (task.state > status) {
                    status = task.state;
                    if (status == 6)
                        updateTaskResult(task.chapterId, (int) task.downloadedCount, (int) task.totalCount, task.flag);
                }
            }
            setStatus(status);
            refreshItemView(this);
        }

        /**
         * Takes a raw service status, converts it through DownloadTask.setState and resummarises;
         * events for a chapter not in this item are ignored.
         */
        public void updateTaskProgress(int chapterId, int state) {
            DownloadTask task = findTask(chapterId);
            if (task != null) {
                task.setState(state);

                refreshSummary();
            }
        }

        /**
         * Records byte or page counts for one chapter and switches the item to the downloading
         * status 6. Returns early while pausing or paused, so progress events that arrive after a
         * pause do not bring the cell back to 6.
         */
        public void updateTaskResult(int chapterId, int downloaded, int total, int flag) {
            //已暂停时,不进行任何处理
            if (status == 3
                    || status == 4) return;

            // Looks the task up again only when the cached one has a different chapter or flag; a
            // missing chapter leaves currentTask null and the status unchanged.
            if (currentTask == null || currentTask.chapterId != chapterId || currentTask.flag != flag)
                currentTask = findTask(chapterId);

            if (currentTask != null) {
                currentTask.totalCount = total;
                currentTask.downloadedCount = downloaded;
                if (currentTask.flag != flag)
                    currentTask.flag = flag;

                setStatus(6);
            }

            if (refreshEnabled)
                refreshItemView(this);
        }

        /**
         * Status 6 requires currentTask to be set, since its chapter name and counts fill both
         * texts. Example with flag 0: totalCount 12 and downloadedCount 5 give the progress text
         * "12/5"; other flags print both values through formatFileSize.
         */
        public void setStatus(int status) {
            if (status == 6) {
                statusText = getContext().getString(2131690163, currentTask.chapterName);
                if (currentTask.flag == 0 || currentTask.flag == 1) {
                    progressText = String.format("%d/%d", currentTask.totalCount, currentTask.downloadedCount);
                } else {
                    progressText = String.format("%s/%s", BukaUtils.formatFileSize(currentTask.totalCount), BukaUtils.formatFileSize(currentTask.downloadedCount));
                }
                if (this.status != 6) {
                    this.status = 6;
                }
            } else {
                // Any other status shows the task count in statusText and a fixed string for the
                // status in progressText, taken from statusTextIds by index, so status must stay
                // within 0 to 6.
                statusText = getContext().getString(2131690160, taskCount);
                if (status == 1) {
                    progressText = getResources().getString(2131690159);
                } else {
                    progressText = getResources().getString(statusTextIds[status]);
                }
            }
            // The final assignment stores the argument, so calling setStatus(5) moves the item to
            // 5 even when it was 6 before.
            this.status = status;
        }
    }

    /**
     * One chapter download. The constructor takes the service's raw status and stores it in the
     * item's code space through setState; mangaId and extraName are accepted but not kept.
     */
    public class DownloadTask {
        public DownloadTask(int mangaId, int chapterId, int minValue, int maxValue, int status, String chapterName, String extraName, int qualityType) {
            this.chapterId = chapterId;
            this.downloadedCount = minValue;
            this.totalCount = maxValue;
            setState(status);
            this.chapterName = chapterName;
            this.flag = qualityType;
        }

        private int state;

        /**
         * Maps service status to item state: 1→5, 2→6, 3→1, 4→4, 5→2, anything else →0. Example: a
         * finish event with service status 0 is posted as 3 by onDownloadFinish and lands here as
         * state 1, which refreshSummary counts as finished.
         */
        public void setState(int status) {
            switch (status) {
                case 1:
                    state = 5;
                    break;
                case 2:
                    state = 6;
                    break;
                case 3:
                    state = 1;
                    break;
                case 4:
                    state = 4;
                    break;
                case 5:
                    state = 2;
                    break;
                default:
                    state = 0;
            }
        }

        public int chapterId;
        public long downloadedCount;
        public long totalCount;
        public String chapterName;
        public int flag;
    }

    /**
     * Seven string ids indexed by item status 0 to 6, read by setStatus for every status except 6
     * and 1.
     */
    private final static int[] statusTextIds = {2131689793, 2131690005, 2131690011, 2131690016,
            2131690015, 2131690024, 2131690021};

    private Handler handler;
    DownloadService downloadService = null;
    private DownloadServiceConnection connection;

    private ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
    /**
     * Manga ids whose stored name equals the id itself; used as a set (key and value are the same)
     * so each id is fetched once by MangaInfoTask.
     */
    private HashMap<Integer, Integer> pendingIds = new HashMap<Integer, Integer>();

    private DownloadListener2 downloadListener = new DownloadListener2();

    private GridAdapter adapter;
    private PictureLoader imageLoader;

    /**
     * Generation stamp of the current list query; callbacks carrying an older stamp are dropped,
     * so a reload started mid-query discards the earlier results.
     */
    private long loadStamp = 0;
    /**
     * Set by load and cleared in MangaListCallback.onFinish; while set, load returns at once and
     * start and progress events are not applied.
     */
    private boolean loading = false;
    private boolean serviceBound = false;
    private boolean refreshEnabled = true;
    /**
     * True between a touch or fling and the idle callback; getView skips starting cover loads
     * while it is set.
     */
    private boolean scrolling = false;
    /**
     * Scroll direction, worked out in getView from the change of the first visible position;
     * decides whether cover loads go forward from the first visible row or backward from the last.
     */
    private boolean scrollDown = true;
    private int lastFirstPosition = 0;

    private UserDownloadCallback callback;
    /**
     * Cache for onDownloadProgress so consecutive events for the same manga skip findItem;
     * reloadList clears it because the items it points into are replaced.
     */
    private DownloadItem lastItem;

    public interface UserDownloadCallback {
    }

    public HDViewUserDownloadGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the adapter, the cover loader and the handler that later callbacks post to; must run
     * before load, since getView and onScrollIdle use imageLoader without a null check. The
     * handler uses the looper of the thread that calls this.
     */
    public void initView() {
        ScreenUtil.dpToPx(5.0f, getContext());

        //初始化adapter
        adapter = new GridAdapter();
        setGridAdapter(adapter);

        imageLoader = new PictureLoader();
        imageLoader.configure(1, this);

        handler = new Handler();

        // A tap opens the download manager screen for the tapped manga, passing its id and title.
        setOnGridItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(getContext(), HDActivityDownloadManager.class);
                intent.putExtra("extra_mangaid", items.get(pos).mangaId);
                intent.putExtra("extra_manganame", items.get(pos).title);
                getContext().startActivity(intent);
            }

        });

        // A long press opens the action dialog and consumes the event, so no tap follows it.
        setOnGridItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                showMangaActions(HDViewUserDownloadGrid.this, items.get(pos).mangaId);
                return true;
            }

        });
    }

    public void setIHDViewUserDownloadGrid(UserDownloadCallback cb) {
        callback = cb;
    }

    /**
     * If already bound, reloads right away; otherwise binds through the application context, and
     * onServiceConnected starts the reload once the service answers. The connection object is
     * reused across calls.
     */
    public void load() {
        if (loading) return;
        loading = true;

        if (serviceBound) {
            reloadList();
        } else {
            Intent intent = new Intent(getContext(), ServiceMain.class);
            if (connection == null)
                connection = new DownloadServiceConnection();
            getContext().getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    @Override
    public void refresh() {
        startLoad(null);
    }

    /**
     * The grid's contents come from reloadList's service query, not from these async hooks; they
     * return fixed values, with parseResult always reporting failure and a zero total.
     */
    @Override
    protected StatusResult parseResult(Object param) {
        StatusResult res = new StatusResult();
        res.code = 0;
        res.total = 0;
        res.success = false;
        return res;
    }

    @Override
    protected void onLoadStarted() {
    }

    @Override
    protected Object loadData() {
        return "ok";
    }

    /**
     * Touch and fling only raise the scrolling flag; onScrollIdle clears it and does the loading
     * that getView skipped.
     */
    @Override
    protected void onScrollTouch() {
        scrolling = true;
    }

    @Override
    protected void onScrollFling() {
        scrolling = true;
    }

    /**
     * Once scrolling stops, visible covers are dropped from the loader queue and then up to twice
     * the visible count of covers are enqueued in scroll direction. Example: visible 4 to 9 gives
     * length 6 and totalCount 12; scrolling down enqueues 4 to 15, scrolling up 9 down to -2,
     * skipping negative and out-of-range indexes.
     */
    @Override
    protected void onScrollIdle() {
        scrolling = false;
        int firstPos = getFirstVisiblePosition();
        int lastPos = getLastVisiblePosition();
        int length = lastPos - firstPos + 1;
        // Returns when nothing is visible or the visible range runs past the list, as can happen
        // while the list is being rebuilt.
        int count = items.size();

        //空的
        if (firstPos < 0 || count <= lastPos) return;

        //移除可见图片的下载
        int index;
        // Visible manga ids, with 0 for any index outside the list, passed to removeTasks before
        // re-enqueueing.
        int ids[] = new int[length];
        for (int i = 0; i < length; i++) {
            index = firstPos + i;
            ids[i] = (index >= 0 && index < items.size()) ? items.get(index).mangaId : 0;
        }
        imageLoader.removeTasks(ids);

        final int totalCount = length * 2;

        //优先加载下一页图像
        //上一页数据加入
        final int dir = scrollDown ? 1 : -1;
        index = scrollDown ? firstPos : lastPos;
        for (int i = 0; i < totalCount; i++) {
            int id = dir * i + index;
            if (id < 0 || id >= items.size()) continue;
            ImageView iv = (ImageView) findViewWithTag(items.get(id).mangaId);
            // A cover is enqueued when its view is not on screen or is still marked by
            // setCoverBitmap as showing the placeholder; a cover already loaded is skipped.
            if (iv == null || !((Boolean) iv.getTag(R.id.tag_bookshelf)).booleanValue())
                imageLoader.enqueue(items.get(id).mangaId, items.get(id).coverUrl);
        }
    }

    /**
     * Order matters: the handler is cleared first so queued service events become no-ops, the
     * service listener is removed before unbinding, and the loader is emptied before it is
     * dropped. After this, getView and onScrollIdle would fail on the null loader.
     */
    @Override
    public void release() {
        handler = null;
        setViewAsyncGridListener(null);

        // releaseService also sets downloadListener to null, so a later onServiceConnected on this
        // view returns early without registering.
        if (connection != null) {
            connection.releaseService();
            getContext().getApplicationContext().unbindService(connection);
            connection = null;
        }
        serviceBound = false;
        imageLoader.clearTasks();
        imageLoader.release();
        imageLoader = null;
        items.clear();
        pendingIds.clear();
        super.release();
    }

    @Override
    public void onInsufficient(int confirmId, int quality) {
    }

    @Override
    public void onConfirm() {
        //设置无线网络
        BukaUtils.openWirelessSettings(getContext());
    }

    /**
     * Callback from the quality dialog when downloading can go ahead. confirmId 0 retries every
     * manga and marks each item that is not 6, 1 or 5 as 5; any other value is a manga id whose
     * item, unless 1 or 5, is retried alone and, unless 6, marked 5.
     */
    @Override
    public void onSufficient(int quality, int confirmId, int chapterCount) {
        // If the service refuses retryAll, no item is touched, so the cells keep matching the
        // service.
        if (confirmId == 0) {
            if (!((DownloadManager) downloadService).retryAll(0)) return;

            Iterator<DownloadItem> iter = items.iterator();
            while (iter.hasNext()) {
                DownloadItem item = iter.next();
                if (item.status != 6 && item.status != 1 && item.status != 5) {
                    item.setStatus(5);
                    refreshItemView(item);
                }
            }
        } else {
            // A manga removed since the dialog opened is ignored.
            DownloadItem item = findItem(confirmId);
            if (item == null) return;

            if (item.status != 1 && item.status != 5) {
                if (item.status != 6)
                    item.setStatus(5);
                refreshItemView(item);
                ((DownloadManager) downloadService).retryAll(item.mangaId);
            }
        }
    }

    /**
     * Shows the loaded cover if its view is on screen, then recycles cached bitmaps outside the
     * visible range widened in scroll direction until the cache holds at most 1.5 times the
     * visible count. Example: visible 0 to 7 gives maxCount 12, and scrolling down keeps indexes 0
     * to 11.
     */
    @Override
    public void onBitmapLoaded(int id, Bitmap bitmap) {
        GridView grid = getGridView();
        if (grid == null || bitmap == null || imageLoader == null) return;

        int firstPos = grid.getFirstVisiblePosition();
        int lastPos = grid.getLastVisiblePosition();
        int length = lastPos - firstPos + 1;

        //缓存的最大数量
        int maxCount = (int) ((length) * 1.5f);

        //设置图片
        ImageView iv = (ImageView) grid.findViewWithTag(id);
        if (iv != null) setCoverBitmap(iv, bitmap);

        // 按滚动方向扩展保留区间
        if (scrollDown) {
            // The range grows by the extra half-screen only on the side the user scrolls toward,
            // so covers about to appear are kept.
            lastPos += maxCount - length;
        } else {
            firstPos -= maxCount - length;
        }

        // The loop stops as soon as the cache size is within maxCount, so bitmaps nearest the
        // start of the list are recycled first.
        for (int i = 0; i < items.size() && imageLoader.getCacheSize() > maxCount; i++) {
            if (i < firstPos || i > lastPos)
                imageLoader.recycleBitmap(items.get(i).mangaId);
        }
        // The new bitmap is cached after trimming, so it is never recycled by this same call.
        imageLoader.cacheBitmap(id, bitmap);
    }

    /**
     * Linear search by manga id; each manga has one item because onBook merges tasks by id.
     * Returns null when none matches.
     */
    private DownloadItem findItem(int mangaId) {
        if (items == null) return null;

        Iterator<DownloadItem> iter = items.iterator();
        while (iter.hasNext()) {
            DownloadItem item = iter.next();
            if (item.mangaId == mangaId) return item;
        }
        return null;
    }

    /**
     * Holds a cell's child views so getView looks them up only when it inflates a cell.
     */
    class ItemViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView statusView;
        TextView progressView;

        View dividerView;
    }

    /**
     * Redraws one cell in place without rebuilding the adapter, using the manga id that getView
     * set as the cell's view id; a cell that is off screen or recycled for another manga is not
     * found and is skipped.
     */
    public void refreshItemView(DownloadItem item) {
        final GridView gridView = getGridView();
        if (gridView != null) {
            ViewGroup itemView = (ViewGroup) gridView.findViewById(item.mangaId);
            if (itemView != null) {
                TextView progressView = (TextView) itemView.findViewById(R.id.text2);
                TextView statusView = (TextView) itemView.findViewById(R.id.text3);

                progressView.setText(item.progressText);
                statusView.setText(item.statusText);
                // Finished items (1) use one colour for both texts; otherwise the status text is
                // highlighted only while downloading (6) and progress keeps the other colour,
                // matching getView.
                if (item.status == 1) {
                    statusView.setTextColor(getResources().getColor(2131099811));
                    progressView.setTextColor(getResources().getColor(2131099811));
                } else {
                    if (item.status == 6)
                        statusView.setTextColor(getResources().getColor(2131099798));
                    else
                        statusView.setTextColor(getResources().getColor(2131099811));
                    progressView.setTextColor(getResources().getColor(2131099798));
                }
            }
        }
    }

    /**
     * Static entry for posted service events: finds the manga's item and applies the raw chapter
     * status; unknown mangas are ignored.
     */
    static void updateItemStatus(HDViewUserDownloadGrid view, int mangaId, int chapterId, int status) {
        DownloadItem item = view.findItem(mangaId);
        if (item != null)
            item.updateTaskProgress(chapterId, status);
    }

    /**
     * Adapter over items; getItemId returns the position, because cells are located by the manga
     * id set as view id instead.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return (items == null || position >= items.size()) ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a cell, updates the scroll direction and shows the cached cover or the
         * placeholder. A missing cover starts loads for the visible range first, then for this
         * item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(2131493120, null);

                holder = new ItemViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(com.huawei.android.hms.base.R.id.name);
                holder.statusView = (TextView) convertView.findViewById(R.id.text3);
                holder.progressView = (TextView) convertView.findViewById(R.id.text2);
                holder.dividerView = convertView.findViewById(R.id.divider);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            DownloadItem item = items.get(position);
            // Using the manga id as view id lets refreshItemView find this cell later; two cells
            // for one manga would clash, which onBook's merging avoids.
            convertView.setId(item.mangaId);
            holder.nameView.setText(item.title);
            holder.statusView.setText(item.statusText);
            holder.progressView.setText(item.progressText);
            if (item.status == 1) {
                holder.statusView.setTextColor(getResources().getColor(2131099811));
                holder.progressView.setTextColor(getResources().getColor(2131099811));
            } else {
                if (item.status == 6)
                    holder.statusView.setTextColor(getResources().getColor(2131099798));
                else
                    holder.statusView.setTextColor(getResources().getColor(2131099811));
                holder.progressView.setTextColor(getResources().getColor(2131099798));
            }

            // Hides the divider on the last row. Example: 3 columns and 7 items give last row
            // (7-1)/3 = 2, so position 6 has no divider and positions 3 to 5 do.
            holder.dividerView.setVisibility((position / getNumColumns() == (items.size() - 1) / getNumColumns()) ? View.GONE : View.VISIBLE);

            // The cover's tag is the manga id, so onBitmapLoaded and onScrollIdle can find it
            // with findViewWithTag.
            holder.coverView.setTag(Integer.valueOf(item.mangaId));

            int firstPos = getFirstVisiblePosition();
            int lastPos = getLastVisiblePosition();

            // An unchanged first position keeps the previous direction.
            if (firstPos > lastFirstPosition)
                scrollDown = true;
            else if (firstPos < lastFirstPosition)
                scrollDown = false;
            lastFirstPosition = firstPos;

            Bitmap bitmap = imageLoader.getBitmap(item.mangaId);
            setCoverBitmap(holder.coverView, bitmap);

            // Cover loads start from getView only when not scrolling and only for rows within one
            // column-row of the visible range. During a scroll, onScrollIdle handles this
            // once scrolling settles.
            if (bitmap == null && !scrolling && position >= (firstPos - getNumColumns()) && position <= (lastPos + getNumColumns())) {
                //移除可见图片的下载
                int index;
                int length = lastPos - firstPos + 1;
                int ids[] = new int[length];
                for (int i = 0; i < length; i++) {
                    index = firstPos + i;
                    ids[i] = (index >= 0 && index < items.size()) ? items.get(index).mangaId : 0;
                }
                imageLoader.removeTasks(ids);

                //优先加载下一页图像
                //上一页数据加入
                final int dir = scrollDown ? 1 : -1;
                index = scrollDown ? firstPos : lastPos;
                // Unlike onScrollIdle, only length covers are enqueued here, one screen from the
                // start index in scroll direction.
                for (int i = 0; i < length; i++) {
                    int id = dir * i + index;
                    if (id < 0 || id >= items.size()) continue;
                    imageLoader.enqueue(items.get(id).mangaId, items.get(id).coverUrl);
                }
                // The current item is enqueued last, even when it lies outside the range above.
                imageLoader.enqueue(item.mangaId, item.coverUrl);
            }
            return convertView;
        }
    }

    /**
     * Action choices for one manga: labels[i] is shown in the dialog and actionTypes[i] is what
     * selecting position i does, so both arrays must keep the same length and order.
     */
    class DownloadOptions {
        public DownloadOptions(int mangaId) {
            this.mangaId = mangaId;
        }

        public int mangaId = 0;
        public String[] labels = null;
        public int[] actionTypes = null;
    }

    // 动作类型: 0 删除, 1 暂停, 2 开始, 3 详情
    static void showMangaActions(HDViewUserDownloadGrid view, int mangaId) {
        // Menus by item status: 1 offers details and delete; 6 or 5 offer details and pause; 4 or
        // 2 offer details, start and delete; any other status offers details, pause and delete.
        DownloadItem item = view.findItem(mangaId);
        if (item != null) {
            DownloadOptions ops = view.new DownloadOptions(item.mangaId);
            if (item.status == 1) {
                ops.labels = new String[2];
                ops.labels[0] = view.getContext().getString(2131690261);
                ops.labels[1] = view.getContext().getString(2131690017);
                ops.actionTypes = new int[2];
                ops.actionTypes[0] = 3;
                ops.actionTypes[1] = 0;
            } else {
                if (item.status == 6 || item.status == 5) {
                    ops.labels = new String[2];
                    ops.labels[0] = view.getContext().getString(2131690261);
                    ops.labels[1] = view.getContext().getString(2131690019);
                    ops.actionTypes = new int[2];
                    ops.actionTypes[0] = 3;
                    ops.actionTypes[1] = 1;
                } else {
                    ops.labels = new String[3];
                    ops.actionTypes = new int[3];
                    ops.labels[0] = view.getContext().getString(2131690261);
                    ops.actionTypes[0] = 3;
                    if (item.status == 4 || item.status == 2) {
                        ops.labels[1] = view.getContext().getString(2131690020);
                        ops.labels[2] = view.getContext().getString(2131690017);
                        ops.actionTypes[1] = 2;
                        ops.actionTypes[2] = 0;
                    } else {
                        ops.labels[1] = view.getContext().getString(2131690019);
                        ops.labels[2] = view.getContext().getString(2131690017);
                        ops.actionTypes[1] = 1;
                        ops.actionTypes[2] = 0;
                    }
                }
            }

            // Each branch above fills both arrays, so the dialog is always built when the item
            // exists.
            if (ops.labels == null || ops.actionTypes == null) return;

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(view.getContext());
            alertBuilder.setTitle(item.title);
            alertBuilder.setItems(ops.labels, view.new DownloadOptionClickListener(ops));
            // The dialog cannot be dismissed by tapping outside; the negative button with a null
            // listener closes it.
            alertBuilder.setCancelable(false);
            alertBuilder.setNegativeButton(view.getContext().getString(2131690264), null);
            alertBuilder.show();
        }
    }

    /**
     * Runs the chosen action; the item is looked up again by id because the list may have been
     * reloaded while the dialog was open.
     */
    class DownloadOptionClickListener implements DialogInterface.OnClickListener {
        private DownloadOptions options;

        public DownloadOptionClickListener(DownloadOptions options) {
            this.options = options;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The menu closes before any follow-up dialog opens.
            dialog.dismiss();

            DownloadItem item = findItem(options.mangaId);
            if (item == null) return;

            // A position beyond the action list is ignored.
            if (options == null || which >= options.actionTypes.length) return;
            // Delete: if the service still reports the manga as queued, only a message with one
            // button is shown; otherwise a confirmation asks, with DownloadAllListener on the
            // positive button and DownloadTaskCancelListener on the negative one.
            if (options.actionTypes[which] == 0) {
                if (downloadService != null) {
                    if (((DownloadManager) downloadService).isChapterQueued(item.mangaId)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                        alertBuilder.setMessage(getContext().getString(2131690006));
                        alertBuilder.setTitle(getContext().getString(2131689496));
                        alertBuilder.setCancelable(false);
                        alertBuilder.setPositiveButton(getContext().getString(2131689722), new DismissDialogListener(item));
                        alertBuilder.show();
                        return;
                    }
                }

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                alertBuilder.setMessage(getContext().getString(2131690008, item.title));
                alertBuilder.setCancelable(true);
                alertBuilder.setPositiveButton(getContext().getString(2131689722), new DownloadAllListener(item));
                alertBuilder.setNegativeButton(getContext().getString(2131689720), new DownloadTaskCancelListener(item));
                alertBuilder.show();
            } else if (options.actionTypes[which] == 1) {
                // Pause does nothing without a bound service or when the item is already pausing,
                // paused or finished.
                item.pauseDownload();
            } else if (options.actionTypes[which] == 2) {
                if (downloadService == null) return;
                // Start only applies to items that are neither finished (1) nor in state 5;
                // without external storage a message is shown instead of the quality dialog.
                if (item.status != 1 && item.status != 5) {
                    if (!PathConfig.isSdMounted()) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                        alertBuilder.setMessage(getResources().getString(2131690028));
                        alertBuilder.setCancelable(false);
                        alertBuilder.setPositiveButton(getResources().getString(2131689722), new DownloadTaskCancelListener(item));
                        alertBuilder.show();
                        return;
                    }

                    // The quality dialog answers through onSufficient, onInsufficient or onConfirm
                    // on this view.
                    DownloadQualityDialog.showQualityDialog(getContext(), 0, item.mangaId, false, HDViewUserDownloadGrid.this);
                }
            } else if (options.actionTypes[which] == 3) {
                // Details opens the manga detail screen with the id and title under the keys "mid"
                // and "mname".
                Intent intent = new Intent(getContext(), HDActivityMangaDetail.class);
                intent.putExtra("mid", item.mangaId);
                intent.putExtra("mname", item.title);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Also records in the tag_bookshelf tag whether a real bitmap is shown, which onScrollIdle
     * reads to skip covers already loaded; a null bitmap shows the placeholder.
     */
    private void setCoverBitmap(ImageView coverView, Bitmap bitmap) {
        if (bitmap != null) {
            coverView.setImageBitmap(bitmap);
            coverView.setTag(R.id.tag_bookshelf, Boolean.valueOf(true));
        } else {
            coverView.setImageResource(2131230971);
            coverView.setTag(R.id.tag_bookshelf, Boolean.valueOf(false));
        }
    }

    /**
     * Restarts the list query; returns without effect before the service is bound.
     */
    void reloadList() {
        if (downloadService == null) return;

        // callback must be a HDViewUserManga.UserMangaCountListener, since it is cast without a
        // check; when its screen is on tab 1, that tab is refreshed too.
        if (callback != null) {
            HDViewUserManga.UserMangaCountListener listener = (HDViewUserManga.UserMangaCountListener) callback;
            if (listener.userManga.currentTab == 1)
                listener.userManga.refreshCurrentTab();
        }

        // Clears old items and pending ids before the query, so results from the new stamp start
        // from an empty list.
        lastItem = null;
        items.clear();
        pendingIds.clear();
        loadStamp = System.currentTimeMillis();
        //查询所有下载任务列表
        ((DownloadManager) downloadService).queryAllBooks(new MangaListCallback(loadStamp));
    }

    /**
     * Service events may arrive on another thread, so each is posted to handler and applied there;
     * a null handler after release drops them.
     */
    class DownloadListener2 implements DownloadCallback {
        @Override
        public void onDownloadStart(final int mangaId, final int chapterId) {
            // Start events are skipped while a load is running, since the list being rebuilt would
            // not hold the item yet.
            if (!loading && handler != null)
                handler.post(new Runnable() {
                    public void run() {
                        updateItemStatus(HDViewUserDownloadGrid.this, mangaId, chapterId, 2);
                    }
                });
        }

        @Override
        public void onDownloadFinish(final int mangaId, final int chapterId, final int status) {
            // Finish events are posted even during a load; an item not yet in the list is simply
            // not found.
            if (handler != null)
                handler.post(new Runnable() {
                    public void run() {
                        // Translates the finish code into the raw status setState expects: 0
                        // becomes 3 (item state 1), 5 becomes 4 (item state 4), and any other
                        // value 5 (item state 2).
                        int statusTmp = 5;
                        if (status == 0) {
                            statusTmp = 3;
                        } else if (status == 5) {
                            statusTmp = 4;
                        }
                        updateItemStatus(HDViewUserDownloadGrid.this, mangaId, chapterId, statusTmp);
                    }
                });
        }

        @Override
        public void onDownloadProgress(final int mangaId, final int chapterId, final long total, final long downloaded,
                                   final int qualityType, final int failed) {
            // Progress is applied only outside a load and while refresh is enabled.
            if (!loading && handler != null && refreshEnabled)
                handler.post(new Runnable() {
                    public void run() {
                        // Only events where the downloaded count has reached the total change the
                        // cell; earlier progress events are ignored.
                        if (downloaded >= total) {
                            if (lastItem == null || lastItem.mangaId != mangaId)
                                lastItem = findItem(mangaId);
                            if (lastItem == null) return;
                            lastItem.updateTaskResult(chapterId, (int) downloaded, (int) total, qualityType);
                        }
                    }
                });
        }
    }

    /**
     * Binds this view to the download service and keeps the listener registration in step with the
     * binding.
     */
    class DownloadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            if (binder == null || downloadListener == null) return;

            serviceBound = true;
            // The listener is removed before it is added so that repeated connections never
            // register it twice.
            downloadService = binder.getDataService();
            ((DownloadManager) downloadService).removeListener(downloadListener);
            ((DownloadManager) downloadService).addListener(downloadListener);
            reloadList();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            releaseService();
        }

        /**
         * Called on disconnect and from release; clears the bound flag so the next load binds
         * again, and drops the service reference.
         */
        public void releaseService() {
            serviceBound = false;
            if (downloadService != null) {
                if (downloadListener != null) {
                    ((DownloadManager) downloadService).removeListener(downloadListener);
                    downloadListener = null;
                }
                downloadService = null;
            }
        }
    }

    /**
     * Fetches real titles for mangas whose stored name was their id, then writes them into the
     * items.
     */
    class MangaInfoTask extends ThreadPoolTask<Void, Void, Void> {
        private ItemListResult mangaInfo;
        private int[] mangaIds;

        public MangaInfoTask(int[] ids) {
            mangaIds = ids;
        }

        /**
         * Runs on a pool thread; with no ids it skips the network call and leaves mangaInfo null.
         */
        @Override
        protected Void doInBackground(Void... nothing) {
            if (mangaIds == null || mangaIds.length == 0)
                return null;

            MangaApi mangaApi = new MangaApi();
            mangaInfo = mangaApi.getSimpleInfo(mangaIds);
            return null;
        }

        /**
         * Runs after the background part; any failed or empty reply, or a service unbound
         * meanwhile, leaves the items unchanged.
         */
        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);
            if (mangaInfo == null || mangaInfo.retCode != 0 || mangaInfo.items == null) return;

            if (items == null) return;

            if (downloadService == null) return;

            // Each returned entry renames its item and passes the title to the service's
            // deleteByName; entries for mangas no longer listed are skipped.
            Iterator<ChapterInfo2> iter2 = Arrays.asList(mangaInfo.items).iterator();
            while (iter2.hasNext()) {
                ChapterInfo2 minfo = iter2.next();
                DownloadItem item = findItem(minfo.mangaId);
                if (item != null) {
                    item.title = minfo.title;
                    ((DownloadManager) downloadService).deleteByName(minfo.mangaId, minfo.title);
                }
            }

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives one callback per task from queryAllBooks and a final onFinish; every call is
     * ignored unless its stamp still matches loadStamp.
     */
    class MangaListCallback implements BookListCallback {
        private long generation = 0;

        public MangaListCallback(long generation) {
            this.generation = generation;
        }

        @Override
        public void onBook(int mangaId, int chapterId, int maxValue, int minValue, String catalogUrl,
                                 String catalogName, int status, int qualityType) {
            //是否主线程取消了
            if (generation != loadStamp || items == null) return;

            // catalogName may carry two lines: the first is the chapter name and the second the
            // extra name; missing lines become empty strings.
            String[] catalogNames = catalogName.split("\n");
            String chapterName = (catalogNames.length > 0) ? catalogNames[0] : "";
            String extraName = (catalogNames.length > 1) ? catalogNames[1] : "";

            // 名称仅为漫画id时，稍后从服务器获取书名
            if (catalogUrl.equals(Integer.toString(mangaId))) {
                // catalogUrl serves as the manga's title; when it is only the numeric id, the id
                // is queued for a title lookup.
                pendingIds.put(mangaId, mangaId);
            }

            // Tasks of the same manga are merged into one item, which keeps one cell and one view
            // id per manga.
            boolean add = true;
            DownloadTask task = new DownloadTask(mangaId, chapterId, minValue, maxValue, status, chapterName, extraName, qualityType);
            Iterator<DownloadItem> iter = items.iterator();
            while (iter.hasNext()) {
                DownloadItem item = iter.next();
                if (item.mangaId == mangaId) {
                    add = false;
                    item.addTask(task);
                    break;
                }
            }

            if (add)
                items.add(new DownloadItem(mangaId, catalogUrl, task));
        }

        /**
         * Ends the load: reports the count, adds covers and starts title lookups. Only the latest
         * query reaches this point.
         */
        @Override
        public void onFinish() {
            //中途有可能取消了加载
            if (generation != loadStamp) return;

            // Clearing loading here lets load and service events act again, even when the list
            // turns out empty.
            loading = false;

            // An empty list reports a count of 0 and skips covers and title lookups.
            if (items == null || items.size() == 0) {
                if (callback != null)
                    ((HDViewUserManga.UserMangaCountListener) callback).onCountChanged(0);
                return;
            }

            // Covers come from the local history list: each item takes the normalised logo url of
            // the first record with its manga id; items without a record keep an empty url.
            MangaLocalList mangaLocalList = new MangaLocalList();
            if (mangaLocalList.open(getContext())) {
                MangaHistoryDao.HistoryRecord[] mangaHistoryRecords = mangaLocalList.getAll();
                if (mangaHistoryRecords != null && mangaHistoryRecords.length > 0) {
                    int j;
                    Iterator<DownloadItem> iter = items.iterator();
                    while (iter.hasNext()) {
                        DownloadItem item = iter.next();
                        for (j = 0; j < mangaHistoryRecords.length; j++) {
                            if (mangaHistoryRecords[j].mangaId == item.mangaId) {
                                item.coverUrl = BukaUtils.normalizeImageUrl(mangaHistoryRecords[j].logoUrl);
                                break;
                            }
                        }
                    }
                }
            }

            if (adapter != null)
                adapter.notifyDataSetChanged();

            // Title lookups run only for a signed-in user, with a non-zero user id; otherwise the
            // ids stay pending until the next reload clears them.
            if (pendingIds.size() > 0) {
                AccountManager2 accountMgr = AccountManager2.getInstance();
                if (accountMgr.getUserId() != 0) {
                    // Copies the pending ids into an array for the task; the map's values equal
                    // its keys.
                    int[] mangaIds = new int[pendingIds.size()];
                    Iterator<Integer> iter = pendingIds.values().iterator();
                    int i = 0;
                    while (iter.hasNext()) mangaIds[i++] = iter.next().intValue();
                    (new MangaInfoTask(mangaIds)).executeOnThreadPool();
                }
            }

            // The count reported is the number of mangas, not of chapter tasks.
            int count = items.size();
            if (callback != null)
                ((HDViewUserManga.UserMangaCountListener) callback).onCountChanged(count);
        }
    }
}
