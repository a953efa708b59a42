/*
 * Shows recommendation items in a looping horizontal Gallery carousel. RecomAdapter reports a huge
 * count and maps each position back onto the real items with a modulo, and the constructor starts
 * the selection far from 0 so the user can scroll both ways. AutoScrollTask moves one item per
 * autoScrollDelay milliseconds through the Handler. A touch pauses it and lifting the finger
 * restarts it. Tapping the selected item dispatches that item's link, and row views come from the
 * ViewFactory, which is cast to RecomGalleryAdapter.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import app.support2.ScreenUtil;
import app.util.BukaUtils;

import cn.elvetro.manga.logic.RecomGalleryAdapter;
import cn.elvetro.manga.logic.ReaderConstants;
import cn.elvetro.manga.logic.RecommendItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HDViewRecomGallery extends Gallery {

    public static class RecomItem {
    }

    public interface ViewFactory {
    }

    public interface RecomGalleryListener {
    }

    /**
     * getCount is effectively infinite, so positions are mapped back onto the real items with a
     * modulo. With no items the count is 0, so no position is asked for.
     */
    class RecomAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            position = position % items.size();
            if (position > 0) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return items.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Without a view factory the recycled view is returned unchanged.
            position = position % items.size();
            if (viewFactory != null) {
                convertView = ((RecomGalleryAdapter) viewFactory).getView2(position, convertView,
                        (RecomItem) items.get(position), HDViewRecomGallery.this);
            }
            return convertView;
        }
    }

    class RecomItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int selectPosition = HDViewRecomGallery.this.getSelectedItemPosition();
            // Only a tap on the selected item opens a link, and only when a listener is set. Taps
            // on other positions do nothing here.
            if (listener != null && position == selectPosition) {
                position = position % items.size();
                RecommendItem item = items.get(position);
                Context context = HDViewRecomGallery.this.getContext();
                Bundle bundle = new Bundle();
                // The extras sent with every link are fixed: the gallery refer code, a null
                // refer_param, an empty title and support_sort 0.
                bundle.putInt("refer", ReaderConstants.REFER_RECOM_GALLERY);
                bundle.putString("refer_param", null);
                bundle.putString("title", "");
                bundle.putInt("support_sort", 0);
                BukaUtils.dispatchLinkAction(context, item.linkType, item.linkParam, bundle);
            }
        }
    }

    class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            int pos = HDViewRecomGallery.this.getSelectedItemPosition();
            // The task posts itself again after each step, so one post from startAutoScroll starts
            // a chain that stops when it is removed or when the selection nears Integer.MAX_VALUE
            // - 1.
            if (pos < Integer.MAX_VALUE - 1) {
                // Sending a DPAD_RIGHT key moves the selection by one item using Gallery's own key
                // handling.
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                handler.postDelayed(autoScrollTask, autoScrollDelay);
            }
        }
    }

    private List<RecommendItem> items = new ArrayList<>();
    private RecomAdapter adapter;
    private RecomGalleryListener listener;
    private ViewFactory viewFactory;
    private boolean touching = false;
    private Handler handler;
    private Runnable autoScrollTask;
    private int autoScrollDelay = 5000;
    private boolean autoScrolling;

    public HDViewRecomGallery(Context context) {
        super(context);

        int margin = ScreenUtil.dpToPx(40.0F, context);
        adapter = new RecomAdapter();
        setAdapter(adapter);
        setSelection(362880000);
        // The negative spacing makes neighbouring items overlap by 40 dp.
        setSpacing(-margin);
        setSoundEffectsEnabled(false);
        setOnItemClickListener(new RecomItemClickListener());

        handler = new Handler();
        autoScrollTask = new AutoScrollTask();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // DOWN cancels the pending step. UP or CANCEL restarts auto-scroll only when a DOWN was
        // seen first. Every event still reaches Gallery.
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            autoScrolling = false; // 暂停自滚
            handler.removeCallbacks(autoScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touching) {
                touching = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Move a single item per fling
        onKeyDown(event2.getX() > event1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        // Skipping super.onFling ignores the fling speed. A finger moving right selects the
        // previous item and any other fling selects the next one.
        return true;
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(autoScrollTask);
    }

    public void startAutoScroll() {
        // The autoScrolling flag prevents a second post, which would make the carousel advance
        // twice per delay. The delay is reset to 5000 ms each time.
        if (!autoScrolling) {
            autoScrolling = true;
            autoScrollDelay = 5000;
            handler.postDelayed(autoScrollTask, autoScrollDelay);
        }
    }

    public void clearItems() {
        // Removes the pending auto-scroll step along with the items.
        items.clear();
        handler.removeCallbacks(autoScrollTask);
    }

    public void setItems(RecommendItem[] _items) {
        // Replaces the item list with the given array; an empty array drops the count to 0.
        items.clear();
        Collections.addAll(items, _items);
        adapter.notifyDataSetChanged();
    }
    
    public void setRecomGalleryListener(RecomGalleryListener listener) {
        this.listener = listener;
    }

    public void setViewFactory(ViewFactory vf) {
        this.viewFactory = vf;
    }
}
