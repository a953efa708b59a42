/*
 * Stand-in for androidx.recyclerview.widget.RecyclerView (androidx.recyclerview:recyclerview, an AAR
 * that no reachable registry serves). A plain ViewGroup: it creates and binds the adapter's holders
 * for the items its layout manager shows, lays them out, scrolls by drag or by call and tells its
 * OnScrollListeners, and lays out again when the adapter reports a change.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    Adapter mAdapter;
    LayoutManager mLayout;
    final Recycler mRecycler = new Recycler();
    final State mState = new State();
    final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private OnScrollListener mScrollListener;
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();
    private int mScrollState = SCROLL_STATE_IDLE;
    private final AdapterDataObserver mObserver = new RecyclerViewDataObserver();
    private boolean mHasFixedSize;

    private final int mTouchSlop;
    private float mLastX, mLastY, mDownX, mDownY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mRecycler.clear(this);
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mHasFixedSize = hasFixedSize;
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        requestLayout();
    }

    public void removeItemDecoration(ItemDecoration decor) {
        mItemDecorations.remove(decor);
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        mScrollListeners.remove(listener);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        if (mLayout != null) {
            mLayout.onScrollStateChanged(state);
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(this, state);
        }
        for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
            mScrollListeners.get(i).onScrollStateChanged(this, state);
        }
    }

    void dispatchOnScrolled(int dx, int dy) {
        onScrolled(dx, dy);
        if (mScrollListener != null) {
            mScrollListener.onScrolled(this, dx, dy);
        }
        for (int i = mScrollListeners.size() - 1; i >= 0; i--) {
            mScrollListeners.get(i).onScrolled(this, dx, dy);
        }
    }

    public void onScrolled(int dx, int dy) {
    }

    public void stopScroll() {
        setScrollState(SCROLL_STATE_IDLE);
    }

    public void scrollToPosition(int position) {
        if (mLayout != null) {
            mLayout.scrollToPosition(position);
        }
    }

    public void smoothScrollToPosition(int position) {
        if (mLayout != null) {
            mLayout.smoothScrollToPosition(this, mState, position);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollByInternal(x, y);
    }

    public void smoothScrollBy(int dx, int dy) {
        setScrollState(SCROLL_STATE_SETTLING);
        scrollByInternal(dx, dy);
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public void scrollTo(int x, int y) {
        // a RecyclerView keeps no absolute scroll position, as in the library
    }

    boolean scrollByInternal(int x, int y) {
        if (mLayout == null || mAdapter == null) {
            return false;
        }
        int consumedX = 0, consumedY = 0;
        if (x != 0 && mLayout.canScrollHorizontally()) {
            consumedX = mLayout.scrollHorizontallyBy(x, mRecycler, mState);
        }
        if (y != 0 && mLayout.canScrollVertically()) {
            consumedY = mLayout.scrollVerticallyBy(y, mRecycler, mState);
        }
        if (consumedX != 0 || consumedY != 0) {
            dispatchOnScrolled(consumedX, consumedY);
            invalidate();
        }
        return consumedX != 0 || consumedY != 0;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mLayout != null && mLayout.canScrollVertically() && mLayout.canScrollFurther(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return mLayout != null && mLayout.canScrollHorizontally() && mLayout.canScrollFurther(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mLayout == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = e.getX();
                mDownY = mLastY = e.getY();
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - mDownX, dy = e.getY() - mDownY;
                if ((mLayout.canScrollVertically() && Math.abs(dy) > mTouchSlop)
                        || (mLayout.canScrollHorizontally() && Math.abs(dx) > mTouchSlop)) {
                    mLastX = e.getX();
                    mLastY = e.getY();
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                break;
        }
        return mScrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLayout == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = e.getX();
                mDownY = mLastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScrollState != SCROLL_STATE_DRAGGING) {
                    float tx = e.getX() - mDownX, ty = e.getY() - mDownY;
                    if ((mLayout.canScrollVertically() && Math.abs(ty) > mTouchSlop)
                            || (mLayout.canScrollHorizontally() && Math.abs(tx) > mTouchSlop)) {
                        setScrollState(SCROLL_STATE_DRAGGING);
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    int dx = (int) (mLastX - e.getX()), dy = (int) (mLastY - e.getY());
                    scrollByInternal(mLayout.canScrollHorizontally() ? dx : 0, mLayout.canScrollVertically() ? dy : 0);
                }
                mLastX = e.getX();
                mLastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        if (MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY) {
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
            return;
        }
        mState.mItemCount = mAdapter == null ? 0 : mAdapter.getItemCount();
        int[] size = mLayout.measureContent(mRecycler, mState, widthSpec, heightSpec);
        setMeasuredDimension(resolveSize(size[0], widthSpec), resolveSize(size[1], heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutNow();
        dispatchOnScrolled(0, 0);
    }

    void layoutNow() {
        if (mLayout == null) {
            return;
        }
        mState.mItemCount = mAdapter == null ? 0 : mAdapter.getItemCount();
        mLayout.onLayoutChildren(mRecycler, mState);
        invalidate();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (int i = 0; i < mItemDecorations.size(); i++) {
            mItemDecorations.get(i).onDraw(c, this, mState);
        }
    }

    Rect getItemDecorInsetsForChild(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        Rect insets = lp.mDecorInsets;
        insets.set(0, 0, 0, 0);
        Rect tmp = new Rect();
        for (int i = 0; i < mItemDecorations.size(); i++) {
            tmp.set(0, 0, 0, 0);
            mItemDecorations.get(i).getItemOffsets(tmp, child, this, mState);
            insets.left += tmp.left;
            insets.top += tmp.top;
            insets.right += tmp.right;
            insets.bottom += tmp.bottom;
        }
        return insets;
    }

    static ViewHolder getChildViewHolderInt(View child) {
        if (child == null || !(child.getLayoutParams() instanceof LayoutParams)) {
            return null;
        }
        return ((LayoutParams) child.getLayoutParams()).mViewHolder;
    }

    public ViewHolder getChildViewHolder(View child) {
        return getChildViewHolderInt(child);
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolderInt(child);
        return holder != null ? holder.getAdapterPosition() : NO_POSITION;
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolderInt(getChildAt(i));
            if (holder != null && holder.mPosition == position) {
                return holder;
            }
        }
        return null;
    }

    public ViewHolder findViewHolderForItemId(long id) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolderInt(getChildAt(i));
            if (holder != null && holder.mItemId == id) {
                return holder;
            }
        }
        return null;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        if (mLayout != null) {
            return mLayout.generateLayoutParams(getContext(), attrs);
        }
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (mLayout != null) {
            return mLayout.generateLayoutParams(p);
        }
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    void onDataChanged() {
        mRecycler.markAllChanged();
        if (mLayout != null) {
            mLayout.onItemsChanged(this);
        }
        requestLayout();
    }

    void addHolderView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(lp)) {
            lp = generateLayoutParams(lp);
        }
        addViewInLayout(view, -1, lp, true);
    }

    void removeHolderView(View view) {
        removeViewInLayout(view);
    }

    // keeps the children in the order of their positions, as getChildAt(i) callers expect
    void orderChildren(List<View> ordered) {
        for (int i = 0; i < ordered.size(); i++) {
            View view = ordered.get(i);
            if (getChildAt(i) != view) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                detachViewFromParent(view);
                attachViewToParent(view, i, lp);
            }
        }
    }

    private class RecyclerViewDataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onDataChanged();
        }
    }

    public static class State {
        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    /** Holds the holders of the last layout (scrap) and the detached ones by view type (pool). */
    public final class Recycler {
        private final Map<Integer, ViewHolder> mScrap = new HashMap<>();
        private final SparseArray<ArrayList<ViewHolder>> mPool = new SparseArray<>();
        private final Map<Integer, ViewHolder> mUsed = new HashMap<>();

        void beginPass(RecyclerView rv) {
            mUsed.clear();
            for (int i = 0; i < rv.getChildCount(); i++) {
                ViewHolder holder = getChildViewHolderInt(rv.getChildAt(i));
                if (holder != null) {
                    mScrap.put(holder.mPosition, holder);
                }
            }
        }

        public View getViewForPosition(int position) {
            return getHolderForPosition(position).itemView;
        }

        ViewHolder getHolderForPosition(int position) {
            ViewHolder used = mUsed.get(position);
            if (used != null) {
                return used;
            }
            RecyclerView rv = RecyclerView.this;
            Adapter adapter = rv.mAdapter;
            int type = adapter.getItemViewType(position);
            ViewHolder holder = mScrap.remove(position);
            if (holder != null && holder.mItemViewType != type) {
                recycle(rv, holder);
                holder = null;
            }
            if (holder == null) {
                ArrayList<ViewHolder> pooled = mPool.get(type);
                if (pooled != null && !pooled.isEmpty()) {
                    holder = pooled.remove(pooled.size() - 1);
                } else {
                    holder = adapter.createViewHolder(rv, type);
                }
                holder.mBound = false;
                rv.addHolderView(holder.itemView);
                ((LayoutParams) holder.itemView.getLayoutParams()).mViewHolder = holder;
                holder.mOwner = rv;
            }
            if (!holder.mBound || holder.mPosition != position) {
                adapter.bindViewHolder(holder, position);
            }
            mUsed.put(position, holder);
            return holder;
        }

        /** hands a view laid out in this pass back to the pool */
        public void recycleView(View view) {
            ViewHolder holder = getChildViewHolderInt(view);
            mUsed.remove(holder.mPosition);
            recycle(RecyclerView.this, holder);
        }

        void endPass(RecyclerView rv, List<View> shown) {
            for (Iterator<Map.Entry<Integer, ViewHolder>> it = mUsed.entrySet().iterator(); it.hasNext(); ) {
                ViewHolder holder = it.next().getValue();
                if (!shown.contains(holder.itemView)) {
                    mScrap.put(holder.mPosition, holder);
                }
            }
            for (ViewHolder holder : new ArrayList<>(mScrap.values())) {
                recycle(rv, holder);
            }
            mScrap.clear();
            mUsed.clear();
            rv.orderChildren(shown);
        }

        private void recycle(RecyclerView rv, ViewHolder holder) {
            rv.removeHolderView(holder.itemView);
            holder.mPosition = NO_POSITION;
            holder.mBound = false;
            ArrayList<ViewHolder> pooled = mPool.get(holder.mItemViewType);
            if (pooled == null) {
                pooled = new ArrayList<>();
                mPool.put(holder.mItemViewType, pooled);
            }
            pooled.add(holder);
        }

        void markAllChanged() {
            RecyclerView rv = RecyclerView.this;
            for (int i = 0; i < rv.getChildCount(); i++) {
                ViewHolder holder = getChildViewHolderInt(rv.getChildAt(i));
                if (holder != null) {
                    holder.mBound = false;
                }
            }
        }

        void clear(RecyclerView rv) {
            rv.removeAllViewsInLayout();
            mScrap.clear();
            mUsed.clear();
            mPool.clear();
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();
        private boolean mHasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            mHasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return mHasStableIds;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            if (mHasStableIds) {
                holder.mItemId = getItemId(position);
            }
            holder.mBound = true;
            onBindViewHolder(holder, position, new ArrayList<Object>());
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(positionStart, itemCount);
            }
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        long mItemId = NO_ID;
        int mItemViewType = 0;
        boolean mBound;
        RecyclerView mOwner;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getPosition() {
            return mPosition;
        }

        public final long getItemId() {
            return mItemId;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder mViewHolder;
        final Rect mDecorInsets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemAnimator {
    }

    /** A scroll to a target position; the plain runner moves there at once. */
    public abstract static class SmoothScroller {
        private int mTargetPosition = NO_POSITION;
        private RecyclerView mRecyclerView;
        private LayoutManager mLayoutManager;

        public void setTargetPosition(int targetPosition) {
            mTargetPosition = targetPosition;
        }

        public LayoutManager getLayoutManager() {
            return mLayoutManager;
        }

        public PointF computeScrollVectorForPosition(int targetPosition) {
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).computeScrollVectorForPosition(targetPosition);
            }
            return null;
        }

        void start(RecyclerView recyclerView, LayoutManager layoutManager) {
            mRecyclerView = recyclerView;
            mLayoutManager = layoutManager;
            if (mTargetPosition == NO_POSITION || recyclerView.mAdapter == null) {
                return;
            }
            recyclerView.setScrollState(SCROLL_STATE_SETTLING);
            onStart();
            View target = layoutManager.findViewByPosition(mTargetPosition);
            if (target == null) {
                // the target is off screen: seek it, then bring it to its place
                PointF vector = computeScrollVectorForPosition(mTargetPosition);
                Action seek = new Action(0, 0);
                int size = layoutManager.canScrollVertically() ? recyclerView.getHeight() : recyclerView.getWidth();
                int dx = vector == null ? 0 : (int) (vector.x * size);
                int dy = vector == null ? 0 : (int) (vector.y * size);
                onSeekTargetStep(dx, dy, recyclerView.mState, seek);
                layoutManager.scrollToPosition(mTargetPosition);
                recyclerView.layoutNow();
                recyclerView.dispatchOnScrolled(dx, dy);
                target = layoutManager.findViewByPosition(mTargetPosition);
            }
            if (target != null) {
                Action action = new Action(0, 0);
                onTargetFound(target, recyclerView.mState, action);
                recyclerView.scrollByInternal(action.mDx, action.mDy);
            }
            onStop();
            recyclerView.setScrollState(SCROLL_STATE_IDLE);
        }

        protected abstract void onStart();

        protected abstract void onStop();

        protected abstract void onSeekTargetStep(int dx, int dy, State state, Action action);

        protected abstract void onTargetFound(View targetView, State state, Action action);

        public static class Action {
            int mDx, mDy;

            public Action(int dx, int dy) {
                mDx = dx;
                mDy = dy;
            }

            public void update(int dx, int dy, int duration, Interpolator interpolator) {
                mDx = dx;
                mDy = dy;
            }
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public abstract LayoutParams generateDefaultLayoutParams();

        public LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
            return new LayoutParams(c, attrs);
        }

        public LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
            return lp instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) lp) : new LayoutParams(lp);
        }

        public void onLayoutChildren(Recycler recycler, State state) {
        }

        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        /** content size {width, height}, padding included, for a RecyclerView that wraps its content */
        int[] measureContent(Recycler recycler, State state, int widthSpec, int heightSpec) {
            return new int[] {getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom()};
        }

        void onItemsChanged(RecyclerView recyclerView) {
        }

        boolean canScrollFurther(int direction) {
            return false;
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            return 0;
        }

        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            return 0;
        }

        public void scrollToPosition(int position) {
        }

        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
        }

        public void startSmoothScroll(SmoothScroller smoothScroller) {
            smoothScroller.start(mRecyclerView, this);
        }

        void onScrollStateChanged(int state) {
        }

        public void requestLayout() {
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }

        public int getItemCount() {
            Adapter adapter = mRecyclerView != null ? mRecyclerView.mAdapter : null;
            return adapter != null ? adapter.getItemCount() : 0;
        }

        public int getChildCount() {
            return mRecyclerView != null ? mRecyclerView.getChildCount() : 0;
        }

        public View getChildAt(int index) {
            return mRecyclerView != null ? mRecyclerView.getChildAt(index) : null;
        }

        public int getPosition(View view) {
            ViewHolder holder = getChildViewHolderInt(view);
            return holder != null ? holder.getLayoutPosition() : NO_POSITION;
        }

        public View findViewByPosition(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (getPosition(child) == position) {
                    return child;
                }
            }
            return null;
        }

        public int getWidth() {
            return mRecyclerView != null ? mRecyclerView.getWidth() : 0;
        }

        public int getHeight() {
            return mRecyclerView != null ? mRecyclerView.getHeight() : 0;
        }

        public int getPaddingLeft() {
            return mRecyclerView != null ? mRecyclerView.getPaddingLeft() : 0;
        }

        public int getPaddingTop() {
            return mRecyclerView != null ? mRecyclerView.getPaddingTop() : 0;
        }

        public int getPaddingRight() {
            return mRecyclerView != null ? mRecyclerView.getPaddingRight() : 0;
        }

        public int getPaddingBottom() {
            return mRecyclerView != null ? mRecyclerView.getPaddingBottom() : 0;
        }

        public int getDecoratedLeft(View child) {
            return child.getLeft() - ((LayoutParams) child.getLayoutParams()).mDecorInsets.left;
        }

        public int getDecoratedTop(View child) {
            return child.getTop() - ((LayoutParams) child.getLayoutParams()).mDecorInsets.top;
        }

        public int getDecoratedRight(View child) {
            return child.getRight() + ((LayoutParams) child.getLayoutParams()).mDecorInsets.right;
        }

        public int getDecoratedBottom(View child) {
            return child.getBottom() + ((LayoutParams) child.getLayoutParams()).mDecorInsets.bottom;
        }

        /** measures a child against its share of the cross axis; the scroll axis is open */
        void measureChild(View child, int crossSize, boolean vertical, int mainSize) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = mRecyclerView.getItemDecorInsetsForChild(child);
            int horizontal = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int verticalUsed = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            int widthSpec, heightSpec;
            if (vertical) {
                widthSpec = childSpec(crossSize, MeasureSpec.EXACTLY, horizontal, lp.width, false);
                heightSpec = childSpec(mainSize, mainSize > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED, verticalUsed, lp.height, true);
            } else {
                widthSpec = childSpec(mainSize, mainSize > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED, horizontal, lp.width, true);
                heightSpec = childSpec(crossSize, MeasureSpec.EXACTLY, verticalUsed, lp.height, false);
            }
            child.measure(widthSpec, heightSpec);
        }

        static int childSpec(int parentSize, int parentMode, int padding, int childDimension, boolean canScroll) {
            int size = Math.max(0, parentSize - padding);
            if (childDimension >= 0) {
                return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
            }
            if (canScroll) {
                if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED) {
                    return MeasureSpec.makeMeasureSpec(size, parentMode);
                }
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
                return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            }
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }

        /** decorated size of a measured child along one axis, margins included */
        static int decoratedSize(View child, boolean vertical) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = lp.mDecorInsets;
            return vertical
                    ? child.getMeasuredHeight() + insets.top + insets.bottom + lp.topMargin + lp.bottomMargin
                    : child.getMeasuredWidth() + insets.left + insets.right + lp.leftMargin + lp.rightMargin;
        }

        /** places a measured child with its decorated box starting at (left, top) */
        static void layoutDecorated(View child, int left, int top) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = lp.mDecorInsets;
            int l = left + insets.left + lp.leftMargin;
            int t = top + insets.top + lp.topMargin;
            child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
        }
    }
}
