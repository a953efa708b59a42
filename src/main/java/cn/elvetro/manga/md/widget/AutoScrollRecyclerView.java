/*
 * A horizontal picture carousel that shows one picture at a time and moves to the next one on a
 * timer. The adapter reports Integer.MAX_VALUE items and maps each position onto the data list by
 * modulo, so scrolling seems endless in both directions. setData jumps to a position near the
 * middle of that range. A PagerSnapHelper keeps one item snapped, and getCurrentItem reads that
 * snapped position for both the timer task and setData. The timer runs only while the view is
 * attached, and a click reports the real data index that is stored on each picture view.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.R;

import app.support2.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollRecyclerView extends RecyclerView {
    public interface OnPictureClickListener {
        void onPictureClick(int index, String url);
    }

    private LinearLayoutManager layoutManager;
    private PictureAdapter adapter;
    private List<String> data = new ArrayList<>();
    /**
     * Read only when a view holder is created, so setPictureRatio affects only holders created
     * after the call.
     */
    private float pictureRatio = 2.25f;
    private PagerSnapHelper snapHelper;
    private ItemClickListener itemClickListener = new ItemClickListener();
    private OnPictureClickListener pictureClickListener;
    private int autoScrollIntervalMs = 5000;
    /**
     * Prevents a second chain of timer posts when the view is attached again while a chain is
     * already running.
     */
    private boolean autoScrolling = false;
    /**
     * A Handler built with no looper uses the constructing thread's looper, so the timer task runs
     * on that thread.
     */
    private Handler handler = new Handler();
    private Runnable autoScrollTask = new AutoScrollTask();

    public AutoScrollRecyclerView(Context context) {
        super(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        adapter = new PictureAdapter();
        setAdapter(adapter);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
        int padding16 = ScreenUtil.dpToPx(16f, context);
        // Side padding plus setClipToPadding(false) lets neighbouring pictures draw into the
        // padded edges beside the snapped one.
        setPadding(padding16, 0, padding16, 0);
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * 得到正在展示的图，如果还在展示过渡图，返回-1
     */
    public int getCurrentItem() {
        // findSnapView returns null when the layout has no view to snap to, and getCurrentItem
        // passes that on as -1.
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return -1;
        }
        // This is a position in the virtual range, not an index into data.
        return layoutManager.getPosition(snapView);
    }

    @Override
    protected void onAttachedToWindow() {
        // 自动滚动计时
        super.onAttachedToWindow();
        if (!autoScrolling) {
            autoScrolling = true;
            // The first advance comes one full interval after attach.
            handler.postDelayed(autoScrollTask, autoScrollIntervalMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 取消自动滚动计时
        super.onDetachedFromWindow();
        if (autoScrolling) {
            autoScrolling = false;
            // Each run reposts itself, so removing the pending post ends the whole chain.
            handler.removeCallbacks(autoScrollTask);
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // 可以水平滚动
        return true;
    }

    private class PictureAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            PictureViewHolder holder = (PictureViewHolder) viewHolder;
            int cnt = data.size();
            if (cnt == 0) {
                return;
            }

            // Turns a virtual position into a data index, for example position 1073741824 with 3
            // pictures gives index 1.
            int realPos = position % cnt;

            holder.pictureView.setImageURI(data.get(realPos));
            // The tag carries the real index so the click listener can find the URL without asking
            // the adapter.
            holder.pictureView.setTag(realPos);
        }

        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PictureViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131493154, parent, false));
        }

        @Override
        public int getItemCount() {
            // 无限轮播，最大整数
            return Integer.MAX_VALUE;
        }
    }

    private class PictureViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView pictureView;

        public PictureViewHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.image);
            pictureView.setOnClickListener(itemClickListener);
            // The ratio is applied once per holder, at creation.
            pictureView.setAspectRatio(pictureRatio);
        }
    }

    private class ItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            // Holders that were never bound have no tag. The size check covers data that shrank
            // after the view was bound.
            int pos = (int) tag;
            if (pictureClickListener != null && pos < data.size()) {
                pictureClickListener.onPictureClick(pos, data.get(pos));
            }
        }
    }

    public void setData(List<String> urls) {
        data.clear();
        data.addAll(urls);
        // The adapter is notified before the position is read, so the scroll below targets the new
        // data.
        adapter.notifyDataSetChanged();
        if (data.isEmpty()) {
            return;
        }
        // -1 means no picture is snapped yet, for example before the first layout. Otherwise the
        // shown position is carried into the new centre.
        int oldCnt = getCurrentItem();
        // 调整位置到无限轮播居中
        if (oldCnt == -1) {
            int cnt = data.size();
            // Starts near the middle of the virtual range on a multiple of the count, so index 0
            // is shown and both directions have room. With 3 pictures, 1073741823 / 3 * 3 =
            // 1073741823. The list is not empty here, so cnt is never zero.
            scrollToPosition(Integer.MAX_VALUE / 2 / cnt * cnt);
        } else {
            int cnt = data.size();
            // With 4 pictures and an old position of 1073741824, the target is 1073741823 / 4 * 4
            // + 0 = 1073741820, which maps to index 0 of the new list.
            scrollToPosition(Integer.MAX_VALUE / 2 / cnt * cnt + oldCnt % cnt);
        }
    }

    public void setPictureClickListener(OnPictureClickListener listener) {
        pictureClickListener = listener;
    }

    public void setPictureRatio(float ratio) {
        pictureRatio = ratio;
    }

    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            int cur = getCurrentItem();
            // Returning here also skips the repost below, so no further tick is scheduled until
            // the view is attached again after a detach.
            if (cur == -1) {
                // 检测到正在展示过渡图，不进行滚动
                return;
            }
            // Moves to the next virtual position. The modulo in onBindViewHolder wraps from the
            // last picture back to index 0.
            smoothScrollToPosition(cur + 1);
            if (handler != null) {
                // Reposting from inside the task keeps a fixed interval between advances.
                handler.postDelayed(autoScrollTask, autoScrollIntervalMs);
            }
        }
    }
}
