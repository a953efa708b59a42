/*
 * Shows a horizontal paged carousel of picture URLs, optionally with one ad inserted, that appears
 * endless and advances by itself. setData fills items, and the adapter reports Integer.MAX_VALUE
 * rows and maps each row to items by modulo. PagerSnapHelper keeps one page in place. Auto-scroll
 * is a Runnable that reposts itself on the Handler every autoScrollDelay ms; it starts on attach
 * and touch release and stops on detach and on touch down or move. Picture clicks report the
 * wrapped index and the URL to OnPictureClickListener, while the indicator gets the real item
 * count.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import cn.elvetro.manga.md.model.ad.AdInfo;
import cn.elvetro.manga.ui.R;

import java.util.ArrayList;
import java.util.List;

import app.support2.ScreenUtil;

public class RecommendHeaderGallery extends FrameLayout implements ASRPageIndicator.PageIndicatorCallback
{
    public interface OnPictureClickListener
    {
        void onPictureClick(int position, String url);
    }

    /**
     * One listener is shared by every PictureHolder; it reads the item index from the clicked
     * view's tag.
     */
    private ItemClickListener itemClickListener = new ItemClickListener();

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private GalleryAdapter adapter;

    private PagerSnapHelper snapHelper;

    /**
     * Holds String URLs and at most one AdInfo; the instanceof checks in the adapter on these two
     * classes pick the row layout.
     */
    private List<Object> items = new ArrayList<Object>();

    /**
     * Milliseconds between pages, passed to Handler.postDelayed.
     */
    private int autoScrollDelay = 5000;
    /**
     * Checked before every start and stop so that a second start does not queue a second loop and
     * a stop without a start does nothing.
     */
    private boolean autoScrolling = false;
    private Handler handler = new Handler();
    private Runnable autoScrollRunnable = new AutoScrollRunnable();

    private OnPictureClickListener listener;
    private LayoutInflater inflater = null;

    private ASRPageIndicator indicator;

    public RecommendHeaderGallery(@NonNull Context context)
    {
        super(context);

        inflater = LayoutInflater.from(context);

        LayoutInflater.from(context).inflate(R.layout.widget_recommend_gallery, this);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);

        snapHelper = new PagerSnapHelper();
        // PagerSnapHelper stops each fling on a single page and supplies the snap view that
        // getCurrentItem reads.
        snapHelper.attachToRecyclerView(recyclerView);

        indicator = findViewById(R.id.indicator);
        indicator.setRecyclerView(recyclerView);
        indicator.setCallback(this);

        recyclerView.setOnTouchListener(new AutoScrollTouchListener());

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public int getCurrentItem()
    {
        // Returns -1 when no child is laid out yet. AutoScrollRunnable skips that tick and
        // reposts itself, so auto-scroll carries on.
        final View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null)
            return -1;

        return layoutManager.getPosition(snapView);
    }

    @Override
    public boolean canScrollHorizontally(int direction)
    {
        // Reports horizontal scrolling as possible in both directions whatever the current
        // position.
        return true;
    }

    public void stopAutoScroll()
    {
        if (autoScrolling)
        {
            autoScrolling = false;
            // removeCallbacks drops the pending tick, which ends the self-reposting loop.
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    public void setData(List<String> urls, AdInfo adItem)
    {
        items.clear();
        items.addAll(urls);

        // Only an AdInfo with type 1 is inserted, and a position outside 0..size is replaced by
        // the end. Example: three URLs and position 7 give index 3, so the ad becomes the fourth
        // item.
        if (adItem != null && adItem.type == 1)
        {
            int index = adItem.position;

            if (index < 0 || index > items.size())
                index = items.size();

            items.add(index, adItem);
        }

        // The indicator is hidden when there is exactly one item, the ad included.
        indicator.setVisibility(items.size() == 1 ? View.GONE : View.VISIBLE);
        indicator.setRealItemCount(items.size());
        adapter.notifyDataSetChanged();

        final int currentPosition = getCurrentItem();
        // The list is recentred only when nothing is shown yet or it sits at row 0, so later
        // refreshes keep the current page.
        if (currentPosition == -1 || currentPosition == 0)
        {
            // 1073741823 / itemCount * itemCount rounds down to a multiple of itemCount, whose
            // modulo is 0: with 4 items, 1073741823 / 4 = 268435455, and times 4 gives 1073741820,
            // which maps to items[0].
            final int itemCount = items.size();
            // Start near the middle of the endless list, on a first item, so it can scroll both ways
            if (itemCount > 0)
                layoutManager.scrollToPosition(1073741823 / itemCount * itemCount);
        }
    }

    public void startAutoScroll()
    {
        if (!autoScrolling)
        {
            autoScrolling = true;
            handler.postDelayed(autoScrollRunnable, autoScrollDelay);
        }
    }

    public void setOnPictureClickListener(OnPictureClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if (!autoScrolling)
        {
            autoScrolling = true;
            // Attaching starts the loop the same way startAutoScroll does; the flag prevents a
            // second pending post if the loop is already running.
            handler.postDelayed(autoScrollRunnable, autoScrollDelay);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (autoScrolling)
        {
            // Detaching removes the pending tick, so no scroll runs while the view is off the
            // window.
            autoScrolling = false;
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    private class AutoScrollRunnable implements Runnable
    {
        @Override
        public void run()
        {
            final int index = getCurrentItem();
            if (index == -1)
            {
                handler.postDelayed(autoScrollRunnable, autoScrollDelay);
                return;
            }

            // Scrolls to the next adapter row; with Integer.MAX_VALUE rows, index + 1 wraps back
            // to items[0] through the modulo instead of reaching an end.
            recyclerView.smoothScrollToPosition(index + 1);

            if (handler != null)
                handler.postDelayed(autoScrollRunnable, autoScrollDelay);
        }
    }

    private class AutoScrollTouchListener implements OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // DOWN and MOVE pause the loop and UP and CANCEL resume it, so the carousel does not
            // advance while it is being dragged.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    stopAutoScroll();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startAutoScroll();
                    break;

                default:
                    break;
            }

            // Returning false leaves the event to the RecyclerView, so dragging and snapping still
            // work.
            return false;
        }
    }

    private class ItemClickListener implements OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // The tag is the wrapped index set in PictureHolder.bindItem, not the adapter row.
            int position = (Integer) view.getTag();

            // The size check covers an index left on a view after setData has shrunk items; an
            // AdInfo at that index is not reported.
            if (listener != null && position < items.size())
            {
                Object item = items.get(position);
                if (item instanceof String)
                    listener.onPictureClick(position, (String)item);
            }
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter
    {
        @Override
        public int getItemViewType(int position)
        {
            final int itemCount = items.size();
            // Type 0 is used for an empty list; onCreateViewHolder gives any type other than 2 a
            // PictureHolder.
            if (itemCount == 0)
                return 0;

            Object item = items.get(position % itemCount);
            if (item instanceof AdInfo)
                return 2;

            return 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            if (viewType != 2)
                return new PictureHolder(inflater.inflate(R.layout.item_recommend_image, parent, false));

            return new AdHolder(inflater.inflate(R.layout.item_recommend_ad, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            BaseHolder baseHolder = (BaseHolder) holder;

            final int itemCount = items.size();
            // With no data the holder is left unbound, since the modulo below would divide by
            // zero.
            if (itemCount == 0)
                return;

            // Example: with 5 items, row 1073741827 maps to 1073741827 % 5 = 2.
            int pos = position % itemCount;

            baseHolder.bindItem(pos, items.get(pos));
        }

        // The items repeat endlessly
        @Override
        public int getItemCount()
        {
            return Integer.MAX_VALUE;
        }
    }

    private abstract class BaseHolder extends RecyclerView.ViewHolder
    {
        public BaseHolder(@NonNull View itemView)
        {
            super(itemView);
        }

        /**
         * Receives the wrapped index into items and the object stored there.
         */
        public abstract void bindItem(final int position, final Object item);
    }

    private class PictureHolder extends BaseHolder
    {
        public SimpleDraweeView image;

        public PictureHolder(View itemView)
        {
            super(itemView);

            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            image.setOnClickListener(itemClickListener);
        }

        @Override
        public void bindItem(final int position, final Object item)
        {
            image.setImageURI((String)item);
            // The tag carries the index that ItemClickListener reads on click.
            image.setTag(position);
        }
    }

    private class AdHolder extends BaseHolder
    {
        private BukaGDTNativeAdView adView;

        public AdHolder(@NonNull View itemView)
        {
            super(itemView);

            adView = (BukaGDTNativeAdView) itemView.findViewById(R.id.ad_view);

            // The height is the screen width divided by 1.5, so 1080 px wide gives 720 px, a 3:2
            // box.
            final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.widthPixels / 1.5d));
            adView.setLayoutParams(params);
        }

        @Override
        public void bindItem(final int position, Object item)
        {
            AdInfo adItem = (AdInfo) item;

            // The ad is requested at the same width and height as its box, using the ids carried
            // by the AdInfo.
            adView.loadAd(ScreenUtil.widthPixels, (int) (ScreenUtil.widthPixels / 1.5d), adItem.sourceAppId, adItem.sourceAdId);
        }
    }

}
