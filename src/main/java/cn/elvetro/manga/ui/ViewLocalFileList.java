/*
 * Shows the children of a folder in a ListView inside this layout, lets the user walk down into
 * folders and back up, and reports selectable files and path changes through FileListCallback.
 * configure must run before init, because init starts the first FileListLoadTask, which lists
 * currentFile with fileType and then refills items and refreshes the adapter. Rows are bound by
 * bindItem, which picks an icon from the entry's extension and asks the BitmapLoader for image
 * thumbnails keyed "thum_" plus the path; onBitmapLoaded caches each result and sets it on the
 * ImageView tagged with that key. scrollHistory keeps one pixel offset per level, indexed depth -
 * 1, saved when scrolling stops and restored after each load.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.BitmapLoader;
import cn.elvetro.manga.logic.FileEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewLocalFileList extends RelativeLayout
        implements BitmapLoader.Listener {
    /**
     * Lowest folder the user may go back to; canGoBack compares currentPath against it after
     * trimming trailing slashes.
     */
    private String basePath;
    private String currentPath;

    private FileListAdapter adapter;
    private List<FileEntry> items;
    ListView listView;

    /**
     * Passed to FileEntry.listChildren to choose which entries are listed.
     */
    private int fileType;
    /**
     * Bit set over FileEntry.typeFlags: a file is selectable only if its extension is in the
     * typeGroups entry of a flag whose bits are all set here, so zero makes no file selectable.
     */
    private int filterFlags;

    private FileListCallback callback;
    /**
     * Folder whose children are listed; the load task reads it, and goBack climbs from it through
     * getParent.
     */
    private FileEntry currentFile;

    /**
     * Position bound most recently; bindItem compares the next position with it to tell the scroll
     * direction for preloading.
     */
    private int lastPosition = 0;
    private BitmapLoader thumbnailCache = new BitmapLoader();

    public ViewLocalFileList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface FileListCallback {
        void onFileSelected(FileEntry file);
        void onLoadStarted();
        void onLoadFinished();
        void onPathChanged(String path, String name, String prevPath);
    }

    /**
     * Fills a recycled row for items[position]. The icon's tag is cleared first and, for images,
     * set to the thumbnail key, so onBitmapLoaded only draws a late bitmap into a row that still
     * shows the same file.
     */
    static void bindItem(ViewLocalFileList list, ViewHolder holder, int position) {
        List<FileEntry> items = list.items;
        FileEntry item = items.get(position);

        holder.icon.setTag(null);
        if (item.isDirectory()) {
            holder.icon.setImageResource(R.drawable.icon_folder);
        } else if (Arrays.binarySearch(FileEntry.imageSuffixes, item.extension) >= 0) {
            // Handle image files with thumbnails
            boolean isScrollingDown = position >= list.lastPosition;
            list.lastPosition = position;
            int firstVisible = list.listView.getFirstVisiblePosition();
            int lastVisible = list.listView.getLastVisiblePosition();

            String thumbKey = new StringBuilder("thum_").append(item.path).toString();
            Bitmap thumbnail = list.thumbnailCache.getCachedBitmap(thumbKey);
            holder.icon.setTag(thumbKey);

            if (thumbnail != null) {
                holder.icon.setImageBitmap(thumbnail);
            } else {
                holder.icon.setImageResource(R.drawable.icon_picture);

                // Example: with rows 10 to 15 visible, visibleCount is 5, so the keys of rows 10
                // to 14 go to cancelRequests, then up to 10 rows are visited from 10 upward when
                // scrolling down or from 15 downward when scrolling up.
                if (lastVisible > firstVisible) {
                    int visibleCount = lastVisible - firstVisible;
                    String[] cancelKeys = new String[visibleCount];
                    for (int i = 0; i < visibleCount; i++) {
                        int idx = firstVisible + i;
                        cancelKeys[i] = idx >= 0 && idx < list.items.size()
                                ? new StringBuilder("thum_").append(list.items.get(idx).path).toString()
                                : "";
                    }
                    
                    list.thumbnailCache.cancelRequests(cancelKeys);

                    int step = isScrollingDown ? 1 : -1;
                    int start = isScrollingDown ? firstVisible : lastVisible;
                    for (int i = 0; i < visibleCount * 2; i++) {
                        int preloadIdx = start + i * step;
                        if (preloadIdx >= 0 && preloadIdx < list.items.size()) {
                            FileEntry preloadItem = list.items.get(preloadIdx);
                            String preloadKey = new StringBuilder("thum_").append(preloadItem.path).toString();
                            // Only image entries in the preload window are queued; folders and
                            // other files are skipped.
                            if (Arrays.binarySearch(FileEntry.imageSuffixes, preloadItem.extension) >= 0) {
                                list.thumbnailCache.enqueue(preloadKey, preloadItem.path, preloadIdx);
                            }
                        }
                    }
                }

                // The row being bound is queued after the preload pass; its position lets
                // onBitmapLoaded drop the result if that row is far off screen by then.
                list.thumbnailCache.enqueue(thumbKey, item.path, position);
            }
        } else if (Arrays.binarySearch(FileEntry.archiveSuffixes, item.extension) >= 0) {
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.icon.setImageResource(R.drawable.document_image_file);
        } else {
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.icon.setImageResource(R.drawable.default_icon);
        }

        holder.title.setText(item.name);
    }

    /**
     * Current level, 1 at init. handleItemClick and goBack change depth and scrollHistory
     * together, and readers check 1 <= depth <= scrollHistory.size() before using index depth - 1.
     */
    private int depth = 0;
    private ArrayList<Integer> scrollHistory;
    private FileListLoadTask loadTask;

    /**
     * Estimates the scroll offset in pixels, assuming every row is as tall as the first visible
     * one. Example: 100 px rows, first visible position 3 with its top at -40 gives 100 * 3 -
     * (-40) = 340. Returns 0 when no row is laid out.
     */
    private int getListViewScrollYPos() {
        View firstVisible = listView.getChildAt(0);
        if (firstVisible == null) return 0;

        int position = listView.getFirstVisiblePosition();
        int offset = firstVisible.getTop();
        return firstVisible.getHeight() * position - offset;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
    }

    /**
     * Reads items, the same list the load task clears and refills, so notifyDataSetChanged is
     * enough to show a new folder.
     */
    class FileListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;

            // New rows get a ViewHolder stored in the view's tag, with the subtitle hidden;
            // recycled rows reuse their holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.local_filelist_item, parent, false);
                holder.icon = view.findViewById(R.id.filelist_item_icon);
                holder.title = view.findViewById(R.id.filelist_item_title);
                holder.subtitle = view.findViewById(R.id.filelist_item_subtitle);
                holder.subtitle.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindItem(ViewLocalFileList.this, holder, position);
            return view;
        }
    }

    /**
     * Files whose extension matches a group enabled in filterFlags are reported to the callback;
     * other folders are entered as a new level with scroll offset 0, and other files are ignored.
     */
    static void handleItemClick(ViewLocalFileList list, int position) {
        if (position < 0 || position >= list.items.size()) return;

        FileEntry item = list.items.get(position);
        if (item == null) return;

        boolean isSelectable = false;
        
        if (list.filterFlags != 0) {
            for (int i = 0; i < FileEntry.typeFlags.length; i++) {
                // A flag counts only when all of its bits are set in filterFlags; the first group
                // containing the extension ends the search.
                if ((list.filterFlags & FileEntry.typeFlags[i]) == FileEntry.typeFlags[i]) {
                    String[] extensions = FileEntry.typeGroups[i];
                    for (String ext : extensions) {
                        if (ext.equals(item.extension)) {
                            isSelectable = true;
                            break;
                        }
                    }
                    if (isSelectable) break;
                }
            }
        }

        if (isSelectable) {
            if (list.callback != null) {
                list.callback.onFileSelected(item);
            }
        } else if (item.isDirectory()) {
            // depth and scrollHistory grow together, so depth - 1 indexes the new level's entry.
            list.depth++;
            list.scrollHistory.add(0);
            list.navigateTo(item);
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are ignored while a load runs, because items is about to be replaced and
            // loadFiles would not start another load anyway.
            if (isLoading()) return;
            handleItemClick(ViewLocalFileList.this, position);
        }
    }

    /**
     * True from the moment a task is created until its status reports FINISHED; loadFiles, goBack
     * and item clicks all check it.
     */
    private boolean isLoading() {
        return loadTask != null && 
               loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    class FileListLoadTask extends ThreadPoolTask<Void, Void, List<FileEntry>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null) {
                callback.onLoadStarted();
            }
        }

        @Override
        protected List<FileEntry> doInBackground(Void... params) {
            // Lists currentFile as it stands when the task runs, filtered by fileType.
            return currentFile.listChildren(fileType);
        }

        @Override
        protected void onPostExecute(List<FileEntry> result) {
            super.onPostExecute(result);
            
            if (callback != null) {
                callback.onLoadFinished();
            }
            
            // items is cleared and refilled rather than swapped for the result, because the
            // adapter reads this same list.
            items.clear();
            items.addAll(result);
            adapter.notifyDataSetChanged();
            
            post(new ResetSelectionRunnable(ViewLocalFileList.this));
            // The level's saved offset is applied once its rows are laid out: 0 for a folder just
            // entered, the one saved for the parent after goBack.
            post(new Runnable() {
                @Override
                public void run() {
                    if (1 <= depth && depth <= scrollHistory.size()) {
                        setListViewScrollYPos(scrollHistory.get(depth - 1));
                    }
                }
            });
        }
    }

    class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Saves the offset only once scrolling stops, overwriting the current level's entry;
            // the range check skips saving when scrollHistory is shorter than depth.
            if (scrollState == SCROLL_STATE_IDLE && 
                    1 <= depth && depth <= scrollHistory.size()) {
                int currentScrollY = getListViewScrollYPos();
                int targetPos = depth - 1;
                scrollHistory.set(targetPos, currentScrollY);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, 
                           int visibleItemCount, int totalItemCount) {
            // No-op
        }
    }

    @Override
    public void onBitmapLoaded(String key, Bitmap bitmap, int position) {
        if (bitmap == null) return;

        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        
        if (lastVisible < firstVisible) return;

        // Example: with rows 10 to 15 visible, visibleCount is 5, so positions 5 to 20 are kept
        // and any other position returns without caching.
        int visibleCount = lastVisible - firstVisible;
        int outerBound = visibleCount;
        int innerBound = -outerBound;

        if (position < firstVisible + innerBound ||
            position > lastVisible + outerBound) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            // Eviction stops once getCacheSize() is at most 3 * visibleCount, 15 in the example
            // above, and only recycles rows outside the kept window.
            if (thumbnailCache.getCacheSize() <= 3 * visibleCount) break;
            
            if (i < firstVisible + innerBound || 
                i > lastVisible + outerBound) {
                String thumbKey = new StringBuilder("thum_").append(items.get(i).path).toString();
                thumbnailCache.recycleBitmap(thumbKey);
            }
        }

        thumbnailCache.cacheBitmap(key, bitmap);

        // Finds the icon whose tag bindItem set to this key; if that row has been rebound to
        // another file its tag differs and nothing is drawn.
        ImageView imageView = findViewWithTag(key);
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public boolean canGoBack() {
        // Going back is allowed while currentPath differs from basePath but still contains it,
        // ignoring a trailing slash. Example: base /a with current /a/b gives true; current /a/
        // gives false.
        String currentNormalized = FileUtil.trimTrailingSlash(currentPath);
        String baseNormalized = FileUtil.trimTrailingSlash(basePath);
        return !currentNormalized.equals(baseNormalized) && 
               currentNormalized.contains(baseNormalized);
    }

    public void goBack() {
        // The depth check keeps scrollHistory.remove from being called below the first level.
        if (!canGoBack() || isLoading() || depth == 0) {
            return;
        }
        
        depth--;
        
        // After the decrement, index depth is the level being left, so the parent's offset is left
        // at depth - 1 for the load task to restore.
        scrollHistory.remove(depth);
        
        // Loading is asynchronous; the parent's saved offset is applied when its items arrive
        // (FileListLoadTask.onPostExecute).
        navigateTo(currentFile.getParent());
    }

    /**
     * Sets the new folder, starts its load and reports the change with the previous path.
     * loadFiles returns early during a load, but the path, currentFile and onPathChanged are still
     * updated here.
     */
    public void navigateTo(FileEntry item) {
        String oldPath = currentPath;
        currentPath = item.path;
        currentFile = item;
        
        loadFiles();
        
        if (callback != null) {
            callback.onPathChanged(currentPath, item.name, oldPath);
        }
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * At most one load runs at a time; a call during a load returns without queueing another.
     */
    public void loadFiles() {
        if (isLoading()) return;
        
        loadTask = new FileListLoadTask();
        loadTask.executeOnThreadPool();
    }

    /**
     * Builds the list and starts the first load; configure must have set currentFile and fileType
     * before this, and a callback set earlier receives onLoadStarted.
     */
    public void init() {
        items = new ArrayList<>();
        adapter = new FileListAdapter();

        // Registers this view as the loader's listener, so finished thumbnails arrive in
        // onBitmapLoaded.
        thumbnailCache.setConfig(2, this);

        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.local_filelist, this, true);

        listView = view.findViewById(R.id.item_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnScrollListener(new ScrollListener());

        // The first level is depth 1, with offset 0 at scrollHistory index 0.
        depth = 1;
        scrollHistory = new ArrayList<>();
        scrollHistory.add(0);

        loadFiles();
    }

    /**
     * Only stores the settings and wraps initialPath in a FileEntry; nothing is loaded until init
     * or navigateTo.
     */
    public void configure(String baseDir, String initialPath, 
                        int typeFlag, int filterValue) {
        basePath = baseDir;
        currentPath = initialPath;
        fileType = typeFlag;
        filterFlags = filterValue;
        currentFile = new FileEntry(initialPath);
    }

    /**
     * depth is left as it is, so after this the range checks in the scroll listener and load task
     * skip saving and restoring offsets.
     */
    public void clear() {
        if (items != null) items.clear();
        if (thumbnailCache != null) thumbnailCache.release();
        if (scrollHistory != null) scrollHistory.clear();
    }

    /**
     * Inverts getListViewScrollYPos using the first child's height. Example: yPos 340 with 100 px
     * rows gives position 3 and offset 300 - 340 = -40, placing row 3 40 px above the top. The
     * jump is posted so it runs after pending layout.
     */
    public void setListViewScrollYPos(int yPos) {
        View firstVisible = listView.getChildAt(0);
        if (firstVisible == null) return;

        final int height = firstVisible.getHeight();
        final int position = (int) Math.floor(yPos / height);
        final int offset = height * position - yPos;
        
        post(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(position, offset);
            }
        });
    }

    public void setLocalFileListViewCallback(FileListCallback callback) {
        this.callback = callback;
    }
}
