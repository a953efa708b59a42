/*
 * Draws one dot per page of a bound RecyclerView and paints the current page's dot with a separate
 * fill. setRecyclerView attaches a scroll listener. When scrolling settles, the listener asks the
 * PageIndicatorCallback for the current item, stores it in currentPage and redraws. The page count
 * comes from the adapter, or, in looping mode, from setRealItemCount, where the adapter position
 * is also reduced modulo that count. onMeasure and onDraw both use radius, strokeWidth and
 * orientation to size and place the dots, and currentPage survives recreation through SavedState.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.ui.R;

public class ASRPageIndicator extends View {
    /**
     * Reacts only to scroll-state changes, not to each scroll step, so the filled dot moves once
     * the list comes to rest.
     */
    private class PageScrollListener extends RecyclerView.OnScrollListener {
        PageScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
            // State 0 is RecyclerView.SCROLL_STATE_IDLE. Without a callback the indicator keeps
            // its last page, since nothing else here reads the list position during scrolling.
            if (state == 0 && ASRPageIndicator.this.callback != null) {
                ASRPageIndicator.this.currentPage = ASRPageIndicator.this.callback.getCurrentItem();
                ASRPageIndicator.this.invalidate();
            }
        }
    }

    /**
     * Supplied by the owner to report the list's current item; the indicator has no other way to
     * learn it from the RecyclerView.
     */
    public interface PageIndicatorCallback {
        int getCurrentItem();
    }

    /**
     * Parcels only the current page, on top of the View's own saved state.
     */
    static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int savedPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The superclass state is written first and the int last; the Parcel constructor reads
            // them in the same order, so both must change together.
            super.writeToParcel(dest, flags);
            dest.writeInt(this.savedPage);
        }

        private SavedState(Parcel in) {
            super(in);
            this.savedPage = in.readInt();
        }
    }

    private boolean centered;
    private PageIndicatorCallback callback;
    /**
     * Raw adapter position of the selected item; in looping mode it can exceed the page count and
     * is reduced only when read through getRealCurrentPage.
     */
    private int currentPage;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, so dot edges are smoothed; pagePaint and strokePaint use
     * the same flag.
     */
    private final Paint fillPaint = new Paint(1);
    /**
     * Stroke width read from attributes and used for measuring and for dot offsets; setStrokeWidth
     * changes only strokePaint, not this field.
     */
    private float strokeWidth;
    /**
     * 0 lays the dots out horizontally and 1 vertically; setOrientation rejects any other value.
     */
    private int orientation;
    private final Paint pagePaint = new Paint(1);
    private float radius;
    /**
     * Number of distinct pages in looping mode, used both as the dot count and as the modulus for
     * the current page.
     */
    private int realItemCount;
    private RecyclerView recyclerView;

    /**
     * A single listener instance, so setRecyclerView can remove it from the previous list before
     * adding it to the next.
     */
    private RecyclerView.OnScrollListener scrollListener = new PageScrollListener();
    private final Paint strokePaint = new Paint(1);
    private boolean looping;

    public ASRPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.asrPageIndicatorStyle);
        // In the layout editor no resources or attributes are read, so every dimension stays zero
        // and the paints keep their default colors.
        if (!isInEditMode()) {
            Resources resources = getResources();
            int defaultPageColor = resources.getColor(R.color.default_circle_indicator_page_color);
            int defaultFillColor = resources.getColor(R.color.default_circle_indicator_fill_color);
            int defaultOrientation = resources.getInteger(R.integer.default_circle_indicator_orientation);
            int defaultStrokeColor = resources.getColor(R.color.default_circle_indicator_stroke_color);
            float defaultStrokeWidth = resources.getDimension(R.dimen.default_circle_indicator_stroke_width);
            float defaultRadius = resources.getDimension(R.dimen.default_circle_indicator_radius);
            boolean defaultCentered = resources.getBoolean(R.bool.default_circle_indicator_centered);
            boolean defaultLooping = resources.getBoolean(R.bool.default_circle_indicator_looping);
            // Each styled attribute falls back to the matching resource default read above; the
            // TypedArray is recycled once all values are copied out.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ASRPageIndicator, R.attr.asrPageIndicatorStyle, 0);
            this.centered = a.getBoolean(2, defaultCentered);
            this.orientation = a.getInt(0, defaultOrientation);
            this.strokeWidth = a.getDimension(9, defaultStrokeWidth);
            // pagePaint fills every dot, strokePaint outlines every dot and fillPaint paints the
            // current dot on top.
            this.pagePaint.setStyle(Paint.Style.FILL);
            this.pagePaint.setColor(a.getColor(5, defaultPageColor));
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setColor(a.getColor(8, defaultStrokeColor));
            this.strokePaint.setStrokeWidth(this.strokeWidth);
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(a.getColor(3, defaultFillColor));
            this.radius = a.getDimension(6, defaultRadius);
            this.looping = a.getBoolean(4, defaultLooping);
            Drawable background = a.getDrawable(1);
            // The background is replaced only when the style supplies one.
            if (background != null) {
                setBackgroundDrawable(background);
            }
            a.recycle();
        }
    }

    /**
     * Cross-axis size is one dot diameter plus padding and stroke. For example, radius 4, stroke 1
     * and no padding give 9px.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        int result = (int) (this.radius * 2.0f + getPaddingTop() + getPaddingBottom() + this.strokeWidth);
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(result, size);
        }
        return result;
    }

    /**
     * Main-axis size is n dots of diameter 2r with gaps of r between them, plus padding and
     * stroke. For example, 3 pages, radius 4, stroke 1 and no padding give 2*4 + 3*8 + 1 = 33px.
     */
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        // Before a list is bound there is no page count, so the spec size is returned as is, even
        // for UNSPECIFIED.
        if (this.recyclerView == null) {
            return size;
        }
        int itemCount = getPageCount();
        float extra = (float) (getPaddingLeft() + getPaddingRight());
        int result = (int) ((itemCount - 1) * this.radius + (itemCount * 2 * this.radius + extra) + this.strokeWidth);
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(result, size);
        }
        return result;
    }

    private void setRecyclerViewCurrentItem(int position) {
        // scrollToPosition jumps to the item without animating.
        this.recyclerView.scrollToPosition(position);
    }

    public int getFillColor() {
        return this.fillPaint.getColor();
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getPageColor() {
        return this.pagePaint.getColor();
    }

    /**
     * Without looping, every adapter item counts as a page; this reads the bound RecyclerView's
     * adapter, which setRecyclerView requires to be set.
     */
    public int getPageCount() {
        if (this.looping) {
            return this.realItemCount;
        }
        return this.recyclerView.getAdapter().getItemCount();
    }

    public float getRadius() {
        return this.radius;
    }

    /**
     * For example, with 5 real items, an adapter position of 12 selects dot 2.
     */
    public int getRealCurrentPage() {
        if (this.looping) {
            return this.currentPage % this.realItemCount;
        }
        return this.currentPage;
    }

    public int getStrokeColor() {
        return this.strokePaint.getColor();
    }

    public float getStrokeWidth() {
        return this.strokePaint.getStrokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.recyclerView != null) {
            int paddingStart;
            int paddingEnd;
            int paddingCross;
            int size;
            int pageCount = getPageCount();
            if (pageCount != 0) {
                // An out-of-range page is clamped by selecting the last page; setCurrentItem
                // invalidates, so the dots are drawn on the next pass instead of this one.
                if (getRealCurrentPage() >= pageCount) {
                    setCurrentItem(pageCount - 1);
                    return;
                }
                // Horizontal places dots along x with the top padding as cross offset; vertical
                // places them along y with the left padding.
                if (this.orientation == 0) {
                    size = getWidth();
                    paddingStart = getPaddingLeft();
                    paddingEnd = getPaddingRight();
                    paddingCross = getPaddingTop();
                } else {
                    size = getHeight();
                    paddingStart = getPaddingTop();
                    paddingEnd = getPaddingBottom();
                    paddingCross = getPaddingLeft();
                }
                // Dot centers are three radii apart, leaving a gap of one radius between dots of
                // diameter 2r.
                float spaceBetween = this.radius * 3.0f;
                float halfStroke = this.strokeWidth / 2.0f;
                // Both offsets put the first dot's center one radius plus half the stroke inside
                // the padding.
                float crossOffset = paddingCross + this.radius + halfStroke;
                float mainOffset = paddingStart + this.radius + halfStroke;
                // Shift the first dot so the whole row sits in the middle of the available space
                if (this.centered) {
                    // For example, width 100, no padding, radius 4, no stroke and 3 pages: 4 + 50
                    // - 18 moves the first center to 36, giving centers at 36, 48 and 60.
                    mainOffset += (size - paddingStart - paddingEnd) / 2.0f - pageCount * spaceBetween / 2.0f;
                }
                float radius = this.radius;
                // With a stroke, the fill shrinks by half the stroke width so it sits inside the
                // outline drawn at full radius; radius 4 and stroke 2 give a fill of radius 3.
                if (this.strokePaint.getStrokeWidth() > 0.0f) {
                    radius -= this.strokePaint.getStrokeWidth() / 2.0f;
                }
                for (int i = 0; i < pageCount; i++) {
                    float cx;
                    float cy;
                    float dx = i * spaceBetween + mainOffset;
                    if (this.orientation == 0) {
                        cx = dx;
                        cy = crossOffset;
                    } else {
                        cx = crossOffset;
                        cy = dx;
                    }
                    // A fully transparent page color skips the fill draw.
                    if (this.pagePaint.getAlpha() > 0) {
                        canvas.drawCircle(cx, cy, radius, this.pagePaint);
                    }
                    // The outline is drawn only when a positive stroke width has shrunk the fill
                    // radius.
                    if (radius != this.radius) {
                        canvas.drawCircle(cx, cy, this.radius, this.strokePaint);
                    }
                }
                // The current dot is drawn last, at full radius, so it covers that page's fill and
                // outline.
                float cx2 = getRealCurrentPage() * spaceBetween;
                if (this.orientation == 0) {
                    canvas.drawCircle(mainOffset + cx2, crossOffset, this.radius, this.fillPaint);
                } else {
                    canvas.drawCircle(crossOffset, mainOffset + cx2, this.radius, this.fillPaint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Vertical orientation swaps which spec each helper gets: measureWidth always sizes the
        // main axis and measureHeight the cross axis.
        if (this.orientation == 0) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState; the super state is restored before
        // the page is applied.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.currentPage = savedState.savedPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.savedPage = this.currentPage;
        return savedState;
    }

    public void setCallback(PageIndicatorCallback callback) {
        this.callback = callback;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    /**
     * Scrolls the list and moves the filled dot together; a RecyclerView must be bound first or
     * this throws IllegalStateException.
     */
    public void setCurrentItem(int item) {
        if (this.recyclerView == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        setRecyclerViewCurrentItem(item);
        this.currentPage = item;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * An orientation change alters the measured size, so layout is requested rather than just a
     * redraw.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case 0:
            case 1:
                this.orientation = orientation;
                requestLayout();
                return;
            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public void setPageColor(int pageColor) {
        this.pagePaint.setColor(pageColor);
        invalidate();
    }

    public void setRadius(float radius) {
        // Only invalidates; no new layout is requested here, though measuring depends on radius.
        this.radius = radius;
        invalidate();
    }

    /**
     * Neither redraws nor requests layout; the value is read on the next measure or draw.
     */
    public void setRealItemCount(int count) {
        this.realItemCount = count;
    }

    /**
     * Rebinding the same instance does nothing. The new list must already have an adapter; the
     * indicator then listens to its scroll-state changes.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != recyclerView) {
            if (!(this.recyclerView == null || this.scrollListener == null)) {
                this.recyclerView.removeOnScrollListener(this.scrollListener);
            }
            if (recyclerView.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
            this.recyclerView = recyclerView;
            recyclerView.addOnScrollListener(this.scrollListener);
            invalidate();
        }
    }

    public void setStrokeColor(int strokeColor) {
        this.strokePaint.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }
}
