/*
 * Shows a paged grid of manga entries and loads their cover images asynchronously. loadData asks
 * the GridCallback for the page that starts at totalCount. parseResult appends only the entries
 * whose mid is not already in mangaList, and MangaGridAdapter renders that list. Covers come from
 * a PictureLoader: getView and onScrollIdle queue loads for the visible range plus one more screen
 * in the scroll direction, and do not queue while isScrolling is set. onBitmapLoaded puts each
 * bitmap on the view tagged with its mid and trims the cache. bindAdapter creates logoLoader, so
 * it must run before clearGrid, refresh, release or any getView call.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.MangaListResult2;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.StatusResult;

import com.huawei.android.hms.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PictureLoader.BitmapListener so that the loader configured in bindAdapter reports
 * finished covers back through onBitmapLoaded.
 */
public class HDViewNetMangaGrid extends HDViewAsyncBaseGrid implements PictureLoader.BitmapListener {

    /**
     * getMangaPage receives the number of entries received so far, and its return value is cast to
     * MangaListResult2 in parseResult. onMangaClick is called only for items whose source is 0.
     */
    public interface GridCallback {
        public Object getMangaPage(int offset);
        public void onMangaClick(MangaInfo msg);
    }

    private List<MangaInfo> mangaList = new ArrayList<>();
    private MangaGridAdapter adapter = new MangaGridAdapter();
    private GridItemClickListener itemClickListener = new GridItemClickListener();
    private GridCallback callback;
    private PictureLoader logoLoader;
    /**
     * Counts every entry returned by every page, including duplicates that are not added, so the
     * next offset moves by the raw page length. For example, a 20-entry page with 2 known mids
     * adds 18 rows but raises totalCount by 20.
     */
    private int totalCount = 0;
    /**
     * Set by onScrollTouch and onScrollFling and cleared by onScrollIdle; while it is true,
     * getView only shows cached covers.
     */
    private boolean isScrolling = false;
    /**
     * Updated in getView by comparing the first visible position with lastFirstPosition; it keeps
     * its old value when the two are equal.
     */
    boolean scrollForward = true;
    private int lastFirstPosition = 0;

    /**
     * Stored as the tag of each inflated row, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView cover;
        TextView title;
        TextView author;
        TextView subtitle;
        RatingBar ratingBar;
        View divider;
    }

    class MangaGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mangaList.size();
        }

        @Override
        public Object getItem(int position) {
            return mangaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(2131493113, null);
                holder = new ViewHolder();
                holder.cover = convertView.findViewById(2131297115);
                holder.title = convertView.findViewById(R.id.name);
                holder.author = convertView.findViewById(2131296385);
                holder.subtitle = convertView.findViewById(2131296976);
                holder.ratingBar = convertView.findViewById(2131297408);
                holder.divider = convertView.findViewById(2131297035);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MangaInfo item = mangaList.get(position);
            String title = item.title;
            String subtitle = item.lastUpdate;
            // For source 0, a finished entry gets a formatted title and a fixed subtitle, and an
            // unfinished one gets a formatted lastUpdate. For source 1 only the title is
            // formatted. Any other source shows the raw title and lastUpdate.
            if (item.source == 0) {
                if (item.finish == 1) {
                    title = String.format(getContext().getString(2131690157), item.title);
                    subtitle = getContext().getString(2131690199);
                } else {
                    subtitle = String.format(getContext().getString(2131690267), item.lastUpdate);
                }
            } else if (item.source == 1) {
                title = String.format(getContext().getString(2131689968), item.title);
            }
            // The title goes through Html.fromHtml, so the format strings above may carry markup.
            holder.title.setText(Html.fromHtml(title));
            holder.author.setText(item.author);
            holder.subtitle.setText(subtitle);
            holder.ratingBar.setNumStars(5);
            // Divides rate by 20 to get a value on five stars: a rate of 100 fills all five, and
            // 86 gives 4.3.
            holder.ratingBar.setRating(item.rate / 20.0f);

            // Hide the divider on the last row
            if (position / getNumColumns() == (mangaList.size() - 1) / getNumColumns()) {
                // Compares row indexes. With 3 columns and 8 items the last row is 7 / 3 = 2, so
                // positions 6 and 7 hide the divider and positions 0 to 5 show it.
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // 封面从相应路径加载图片
            holder.cover.setTag(item.mid);
            // The mid tag set just above lets findViewWithTag in onScrollIdle and onBitmapLoaded
            // locate this cover later. The scroll direction is also tracked here, because each
            // bind reports the current first visible position.
            int first = getFirstVisiblePosition();
            int last = getLastVisiblePosition();
            if (first > lastFirstPosition) {
                scrollForward = true;
            } else if (first < lastFirstPosition) {
                scrollForward = false;
            }
            lastFirstPosition = first;

            // 读图片
            Bitmap bitmap = logoLoader.getBitmap(item.mid);
            // When no cached bitmap exists, the placeholder is shown, so a recycled row never
            // keeps the previous entry's cover.
            setCoverBitmap(holder.cover, bitmap);
            // 放入加载队列
            if (bitmap == null && !isScrolling && position >= first - getNumColumns() &&
                    position <= last + getNumColumns()) {
                // ids holds the mid of each visible position and is passed to removeTasks before
                // the new range is queued.
                int count = last - first + 1;
                int ids[] = new int[count];
                for (int i = 0; i < count; i++) {
                    int index = first + i;
                    ids[i] = (index >= 0 && index < mangaList.size()) ? mangaList.get(index).mid : 0;
                }
                logoLoader.removeTasks(ids);
                // Forward queues first through first + 2 * count - 1, and backward queues last
                // down to last - 2 * count + 1. Positions outside the list are skipped. With
                // 10..19 visible, forward queues 10..29 and backward queues 19 down to 0.
                if (scrollForward) {
                    for (int i = 0; i < count * 2; i++) {
                        int index = first + i;
                        if (index >= 0 && index < mangaList.size()) {
                            logoLoader.enqueue(mangaList.get(index).mid, mangaList.get(index).logoPath);
                        }
                    }
                } else {
                    for (int i = 0; i < count * 2; i++) {
                        int index = last - i;
                        if (index >= 0 && index < mangaList.size()) {
                            logoLoader.enqueue(mangaList.get(index).mid, mangaList.get(index).logoPath);
                        }
                    }
                }
                // The entry being bound is queued last. This also covers a row just above first
                // while scrolling forward, which the forward loop does not reach.
                logoLoader.enqueue(item.mid, item.logoPath);
            }
            return convertView;
        }
    }

    /**
     * Besides the image, it records under a key tag whether a real bitmap is shown; onScrollIdle
     * reads that flag to skip covers that are already loaded.
     */
    private void setCoverBitmap(ImageView cover, Bitmap bitmap) {
        if (bitmap != null) {
            cover.setImageBitmap(bitmap);
            cover.setTag(2131296965, true);
        } else {
            cover.setImageResource(2131230971);
            cover.setTag(2131296965, false);
        }
    }

    class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With no callback set, clicks are ignored. Source 0 items are forwarded to
            // onMangaClick, source 1 items only show a toast, and other sources do nothing.
            if (callback != null) {
                MangaInfo item = mangaList.get(position);
                if (item.source == 0) {
                    callback.onMangaClick(item);
                } else if (item.source == 1) {
                    Toast.makeText(getContext(), 2131690208, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public HDViewNetMangaGrid(Context context) {
        super(context);
    }

    public HDViewNetMangaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindAdapter(BaseAdapter adapter) {
        // The adapter argument is ignored: a new MangaGridAdapter replaces the field and is the
        // one passed to the base class.
        adapter = this.adapter = new MangaGridAdapter();
        super.bindAdapter(adapter);

        // The column count comes from an integer resource. It drives both the last-row divider
        // test and the extra row allowed in getView's load range.
        int numCol = getContext().getResources().getInteger(2131361811);
        setNumColumns(numCol);
        setOnGridItemClickListener(itemClickListener);

        logoLoader = new PictureLoader();
        logoLoader.configure(1, this);
    }

    @Override
    public void release() {
        // clearGrid uses logoLoader without a null check, so this requires that bindAdapter has
        // run.
        clearGrid();
        if (logoLoader != null) {
            logoLoader.release();
        }
        super.release();
    }

    @Override
    public void refresh() {
        // clearGrid resets totalCount to 0, so the load started by restart asks the callback for
        // offset 0.
        clearGrid();
        restart(null);
    }

    public void clearGrid() {
        // Resets the paging offset and the list together, then drops queued cover loads and cached
        // bitmaps so that no old cover is shown for a new entry.
        totalCount = 0;
        mangaList.clear();
        adapter.notifyDataSetChanged();
        logoLoader.clearTasks();
        logoLoader.clearCache();
    }

    @Override
    protected Object loadData() {
        // Without a callback this returns null, which parseResult turns into a null status.
        if (callback != null) {
            return callback.getMangaPage(totalCount);
        }
        return null;
    }

    @Override
    protected StatusResult parseResult(Object result) {
        if (result == null) {
            return null;
        }
        // success carries hasMore and total carries the count of new rows. For example, with mids
        // 1, 2 and 3 listed, a page of 3 and 4 adds only 4, so total is 1 while totalCount grows
        // by 2.
        MangaListResult2 listResult = (MangaListResult2) result;
        StatusResult statusResult = new StatusResult();
        statusResult.code = listResult.retCode;
        statusResult.success = listResult.hasMore;

        // When mangas is null, totalCount is unchanged and total keeps the value StatusResult
        // starts with.
        if (listResult.mangas != null) {
            totalCount += listResult.mangas.length;
            // 添加数据
            int n = 0;
            for (MangaInfo info : listResult.mangas) {
                boolean found = false;
                for (MangaInfo old : mangaList) {
                    if (info.mid == old.mid) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    mangaList.add(info);
                    n++;
                }
            }
            statusResult.total = n;
        }
        return statusResult;
    }

    @Override
    protected void onLoadStarted() {

    }

    /**
     * Both onScrollTouch and onScrollFling mark the grid as scrolling, which stops getView from
     * queuing loads until onScrollIdle
     * runs.
     */
    @Override
    protected void onScrollTouch() {
        isScrolling = true;
    }

    @Override
    protected void onScrollIdle() {
        // Repeats the queueing from getView once scrolling stops. It runs only when first is at
        // least 0 and last is inside the list.
        isScrolling = false;
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        int count = last - first + 1;
        int listSize = mangaList.size();
        if (first >= 0 && listSize > last) {
            // 清理老的移出屏幕的任务
            int ids[] = new int[count];
            for (int i = 0; i < count; i++) {
                int index = first + i;
                ids[i] = (index >= 0 && index < mangaList.size()) ? mangaList.get(index).mid : 0;
            }
            logoLoader.removeTasks(ids);

            // 添加新的任务
            int maxTask = count * 2;
            int i = 0;
            if (scrollForward) {
                for (i = 0; i < maxTask; i++) {
                    int index = first + i;
                    if (index >= 0 && index < mangaList.size()) {
                        ImageView cover = (ImageView) findViewWithTag(mangaList.get(index).mid);
                        // A cover that is not found, because it is off screen or not bound yet, is
                        // always queued. A cover that is found has passed through setCoverBitmap
                        // in getView, so its flag is set, and it is skipped when it already shows
                        // a bitmap.
                        if (cover == null || !(Boolean) cover.getTag(2131296965)) {
                            logoLoader.enqueue(mangaList.get(index).mid, mangaList.get(index).logoPath);
                        }
                    }
                }
            } else {
                for (i = 0; i < maxTask; i++) {
                    int index = last - i;
                    if (index >= 0 && index < mangaList.size()) {
                        ImageView cover = (ImageView) findViewWithTag(mangaList.get(index).mid);
                        if (cover == null || !(Boolean) cover.getTag(2131296965)) {
                            logoLoader.enqueue(mangaList.get(index).mid, mangaList.get(index).logoPath);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onScrollFling() {
        isScrolling = true;
    }

    /**
     * The positions to keep are the visible screen and the next screen in the scroll direction.
     * For example, scrolling forward with items 10..19 visible keeps 10..29.
     */
    @Override
    public void onBitmapLoaded(int id, Bitmap bitmap) {
        // The cover is updated before the cache is trimmed. When scrolling backward with 10..19
        // visible, the kept range besides the visible screen is 0..9.
        if (bitmap != null && mangaList != null) {
            int firstVisiblePosition = getFirstVisiblePosition();
            int lastVisiblePosition = getLastVisiblePosition();
            int numVisibleItems = lastVisiblePosition - firstVisiblePosition + 1;
            ImageView cover = (ImageView) findViewWithTag(id);
            if (cover != null) {
                setCoverBitmap(cover, bitmap);
            }

            int i;
            int listSize = mangaList.size();
            int start = 0;
            int end = 0;
            // 清理缓存
            if (scrollForward) {
                start = firstVisiblePosition + numVisibleItems;
                end = lastVisiblePosition + numVisibleItems;
            } else {
                start = firstVisiblePosition - numVisibleItems;
                end = lastVisiblePosition - numVisibleItems;
            }
            // Recycling stops once the cache holds no more than one screen of bitmaps, so
            // positions near the start of the list are checked first.
            for (i = 0; i < listSize && logoLoader.getCacheSize() > numVisibleItems; i++) {
                if ((i < start || i > end) && (i < firstVisiblePosition || i > lastVisiblePosition)) {
                    logoLoader.recycleBitmap(mangaList.get(i).mid);
                }
            }
            // The new bitmap is cached after trimming, so this pass cannot recycle it.
            logoLoader.cacheBitmap(id, bitmap);
        }
    }

    /**
     * Must be called before loading starts; until then, loadData yields no page.
     */
    public void setIViewNetBaseGrid(GridCallback callback) {
        this.callback = callback;
    }

    /**
     * Has no effect before bindAdapter, because logoLoader is still null until then.
     */
    public void setLogoloaderMaxTaskCount(int count) {
        if (logoLoader != null) {
            logoLoader.setMaxWorkers(count);
        }
    }
}
