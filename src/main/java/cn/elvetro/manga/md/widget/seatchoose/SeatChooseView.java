/*
 * Draws a grid of seat bitmaps supplied by a SeatAdapter, with a shaded strip of row labels along
 * the left edge. One finger pans the grid, two fingers pinch-zoom it, and a short tap reports the
 * seat's row and column to an ItemClickListener. Every size comes from a base seat width, computed
 * from the measured size and the adapter counts and then multiplied by the shared scale. offsetX
 * and offsetY shift the whole grid, and onDraw, onTouchEvent and ScaleListener all read and write
 * the same scale and offset fields. setAdapter must be called first: it links the adapter and
 * posts the base-width and zoom-limit setup.
 */
package cn.elvetro.manga.md.widget.seatchoose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.elvetro.manga.md.widget.seatchoose.adapter.SeatAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SeatChooseView extends View implements SeatAdapter.ViewCallback {
    // scale span factors
    private ScaleGestureDetector scaleDetector = null;
    /**
     * Pixel shift of the grid, kept at or below zero by the drag and zoom handlers, so the grid
     * never moves right of or below its resting position.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Zoom factor applied to seat size and padding alike; ScaleListener holds it between 1 and
     * maxScale.
     */
    private float scale = 1;
    /**
     * Recomputed in setAdapter so a seat can grow to about twice baseSeatSize pixels, but never to
     * less than 2.
     */
    private float maxScale = 2;

    // core
    private SeatAdapter adapter;

    // size
    private int basePaddingX = 30;              // 座位区域的左右padding
    private int basePaddingY = 30;              // 座位区域的上下padding
    private int rowLabelWidth = 20;             // Label(总行号)区域宽度
    private int seatBaseWidth;                  // 未缩放时的座位宽度
    private int minSeatWidth = 10;              // 最小座位宽度

    // option
    private float proportion = 1;               // 座位高/宽
    /**
     * Density-scaled target size, used only to derive maxScale.
     */
    private int baseSeatSize = 18;
    /**
     * Scaled bitmap per seat state, emptied every frame, so each state is scaled once per draw at
     * the current seat size.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
    /**
     * Centre y of each drawn row, filled during the seat pass and read back in row order by the
     * label pass.
     */
    private List<Integer> rowCenterYs = new LinkedList<Integer>();
    /**
     * Lets onDraw compute the base width only once instead of on every frame.
     */
    private boolean sizeInitialized = false;

    // touch
    private boolean isScaling;
    /**
     * Move events since the last ACTION_DOWN; five or fewer still count as a tap.
     */
    private int moveCount = 0;
    private float lastTouchX;
    private float lastTouchY;
    private ItemClickListener itemClickListener;

    private Paint shadePaint;
    private Paint textPaint;
    /**
     * labelX is for one-character labels; labelXWide is shifted further left so longer labels stay
     * roughly centred in the strip.
     */
    private int labelX;
    private int labelXWide;
    private int labelOffsetY;

    public SeatChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Sizes are given in dp and turned into pixels here; the compound assignment truncates
        // each product, e.g. 30 * 2.75 becomes 82.
        float density = getResources().getDisplayMetrics().density;
        basePaddingX *= density;
        basePaddingY *= density;
        rowLabelWidth *= density;
        baseSeatSize *= density;
        minSeatWidth *= density;

        ScaleListener myScaleListener = new ScaleListener();
        scaleDetector = new ScaleGestureDetector(context, myScaleListener);

        shadePaint = new Paint();
        shadePaint.setColor(Color.argb(80, 0, 0, 0));
        shadePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        // Text is 40% of the strip width: a 40px strip gives 16px text, so labelX = 20 - 4 = 16
        // and labelXWide = 20 - 8 = 12.
        int textSize = (int) (rowLabelWidth / 2.5f);
        textPaint.setTextSize(textSize);
        labelX = rowLabelWidth / 2 - textSize / 4;
        labelXWide = rowLabelWidth / 2 - textSize / 2;

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        labelOffsetY = (int) (Math.ceil(metrics.bottom - metrics.ascent) - 6);
    }

    /**
     * True when the grid is shorter than the view, or when offsetY still keeps the grid's bottom
     * at or below the view's bottom edge; ScaleListener snaps offsetY when this is false.
     */
    static boolean isWithinVerticalBounds (SeatChooseView obj) {
        int height = obj.getWholeViewHeight();
        return height < obj.getMeasuredHeight() || obj.offsetY + height >= obj.getMeasuredHeight();
    }

    private int getColumn() {
        return adapter.getColumnCount();
    }

    /**
     * Fits the grid along its dominant axis, with a floor of minSeatWidth: more columns than rows
     * splits the width among columns, otherwise the height among rows. The padding on the other
     * axis then grows to centre a grid smaller than the view. E.g. width 1080, padding 82, 20
     * columns: (1080 - 164) / 20 = 45px per seat.
     */
    private void getDefaultSeatWidth() {
        sizeInitialized = true;
        if (this.getColumn() > this.getRow()) {
            seatBaseWidth = ((getMeasuredWidth() - basePaddingX * 2) / getColumn());
            if(seatBaseWidth < minSeatWidth){
                seatBaseWidth = minSeatWidth;
            }

            int viewHeight = this.getWholeViewHeight();
            if (viewHeight < this.getMeasuredHeight()) {
                // getTopPadding multiplies this by scale, so the centring is exact at scale 1.
                basePaddingY = (this.getMeasuredHeight() - this.getSeatWholeHeight()) / 2;
            }
        } else {
            // Each row's height share is divided by proportion (height over width) to get the
            // width: 880px for 10 rows at proportion 1.2 gives 88 / 1.2 = 73.
            seatBaseWidth = (int) ((((getMeasuredHeight() - basePaddingY * 2) / getRow()) / proportion));
            if(seatBaseWidth < minSeatWidth){
                seatBaseWidth = minSeatWidth;
            }

            int viewWidth = this.getWholeViewWidth();
            if (viewWidth < this.getMeasuredWidth()) {
                basePaddingX = (this.getMeasuredWidth() - this.getSeatWholeWidth()) / 2;
            }
        }
    }

    private int getLeftPadding(){
        return (int) (basePaddingX * scale);
    }

    private int getRow() {
        return adapter.getRowCount();
    }

    private float getSeatHeight() {
        return seatBaseWidth * proportion * scale;
    }

    private int getSeatWholeHeight(){
        return (int) (getSeatHeight() * getRow());
    }

    private int getSeatWholeWidth() {
        return (int) (getSeatWidth() * getColumn());
    }

    private float getSeatWidth() {
        return seatBaseWidth * scale;
    }

    private int getTopPadding(){
        return (int) (basePaddingY * scale);
    }

    /**
     * Padding counts on both sides and is scaled along with the seats.
     */
    private int getWholeViewHeight() {
        return getTopPadding() * 2 + getSeatWholeHeight();
    }

    private int getWholeViewWidth() {
        return getLeftPadding() * 2 + getSeatWholeWidth();
    }

    static boolean isWithinHorizontalBounds(SeatChooseView obj) {
        int width = obj.getWholeViewWidth();
        return width < obj.getMeasuredWidth() || obj.offsetX + width >= obj.getMeasuredWidth();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Seat size depends on scale, which may have changed since the last frame, so old scaled
        // bitmaps and row centres are dropped.
        this.bitmapCache.clear();
        this.rowCenterYs.clear();

        if (adapter != null) {
            if (!sizeInitialized) {
                getDefaultSeatWidth();
            }
            // Truncated to whole pixels so tiles butt together exactly and match the integer
            // division used for hit testing in onTouchEvent.
            final int seatWidth = (int) getSeatWidth();
            final int seatHeight = (int) getSeatHeight();

            for (int row = 0; row < getRow(); row++) {
                for (int col = 0; col < getColumn(); col++) {

                    int status = adapter.getSeatState(row, col);
                    int left = col * seatWidth + offsetX + getLeftPadding();
                    int top = row * seatHeight + offsetY + getTopPadding();
                    // Recorded once per row, from its first column, before a missing bitmap can
                    // skip the seat.
                    if (col == 0) {
                        rowCenterYs.add(top + seatHeight / 2);
                    }

                    Bitmap bitmap;
                    if (this.bitmapCache.containsKey(status)) {
                        bitmap = this.bitmapCache.get(status);
                    } else {
                        bitmap = adapter.getSeatBitmap(status);
                        if (bitmap == null) {
                            // A state with no bitmap is not cached, so the adapter is asked again
                            // for every seat with that state.
                            continue;
                        }
                        bitmap = Bitmap.createScaledBitmap(bitmap, seatWidth, seatHeight, true);
                        this.bitmapCache.put(status, bitmap);
                    }

                    canvas.drawBitmap(bitmap, left, top, null);
                }
            }

            // Label texts
            canvas.drawRect(0f, 0f, rowLabelWidth, getMeasuredHeight(), shadePaint);
            // Labels come after the seats so the shade and text sit on top; the label index
            // follows the order of the recorded centres.
            int row = 0;
            for (Integer top : this.rowCenterYs) {
                String label = adapter.getSeatLabel(row++);
                // labelOffsetY / 2 is integer division, applied before it is added to the row
                // centre.
                float y = top + labelOffsetY / 2;
                if (label != null) {
                    if (label.length() == 1) {
                        canvas.drawText(label, labelX, y, textPaint);
                    } else {
                        canvas.drawText(label, labelXWide, y, textPaint);
                    }
                }
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The method always returns true, so the view keeps getting every event of the gesture.
        super.onTouchEvent(event);

        if (adapter != null) {
            // getAction is compared unmasked, so only the plain primary-pointer actions match
            // these cases.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveCount++;
                    break;
                case MotionEvent.ACTION_DOWN:
                    moveCount = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    // Offsets and padding are removed to get grid coordinates, then divided by the
                    // integer seat size. E.g. x = 300, offsetX = -100, padding 82: 300 + 100 - 82
                    // = 318, and 318 / 45 gives column 7.
                    if (moveCount <= 5) {
                        float x = event.getX();
                        float y = event.getY();

                        x -= offsetX;
                        y -= offsetY;

                        x -= getLeftPadding();
                        y -= getTopPadding();
                        // Taps on the padding before the grid are negative and ignored; taps past
                        // the last row or column fail the count check.
                        if (x >= 0 && y >= 0) {
                            int row = (int) (y / (int) this.getSeatHeight());
                            int col = (int) (x / (int) this.getSeatWidth());
                            if (row < getRow() && col < getColumn()) {
                                if (this.itemClickListener != null) {
                                    this.itemClickListener.onSeatClicked(row, col);
                                }
                            }
                        }
                    }

                    moveCount = 0;
                    break;

            }

            // drag with one pointer, scale with two
            int touchCount = event.getPointerCount();
            if (touchCount == 1) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isScaling = false;
                        this.lastTouchX = event.getX();
                        this.lastTouchY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isScaling) {
                            final float x = event.getX();
                            final float y = event.getY();

                            final float dx = x - this.lastTouchX;
                            final float dy = y - this.lastTouchY;

                            int curOffsetX = this.offsetX;
                            int curOffsetY = this.offsetY;
                            this.offsetX = (int) dx + curOffsetX;
                            this.offsetY = (int) dy + curOffsetY;

                            final int widthChange = getWholeViewWidth();
                            final int heightChange = getWholeViewHeight();
                            // A grid smaller than the view on an axis is pinned at 0, as is any
                            // positive offset, so the left or top edge cannot move inward.
                            if (widthChange < this.getMeasuredWidth() || this.offsetX > 0) {
                                this.offsetX = 0;
                            }

                            if (heightChange < this.getMeasuredHeight() || this.offsetY > 0) {
                                this.offsetY = 0;
                            }

                            // A drag that would pull the right or bottom edge inside the view
                            // restores the previous offset, rejecting the move on that axis
                            // instead of snapping it.
                            if (widthChange >= this.getMeasuredWidth() && this.offsetX + widthChange < this.getMeasuredWidth()) {
                                this.offsetX = curOffsetX;
                            }

                            if (heightChange >= this.getMeasuredHeight() && this.offsetY + heightChange < this.getMeasuredHeight()) {
                                this.offsetY = curOffsetY;
                            }

                            this.invalidate();

                            this.lastTouchX = x;
                            this.lastTouchY = y;
                        }
                        break;
                }
            } else if (touchCount == 2) {
                // Once set, isScaling blocks one-finger dragging until the next ACTION_DOWN, so
                // the finger left after a pinch cannot jerk the grid.
                isScaling = true;
                return scaleDetector.onTouchEvent(event);
            }
        }

        return true;
    }

    /**
     * The setup is deferred with post, so getDefaultSeatWidth reads the measured size later than
     * this call. E.g. baseSeatSize 54px and seat width 45 give maxScale 2.4; width 60 gives 1.8,
     * raised to 2.
     */
    public void setAdapter(SeatAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setView(this);
        this.post(new Runnable() {
            @Override
            public void run() {
                getDefaultSeatWidth();
                maxScale = baseSeatSize * 2.0f / seatBaseWidth;
                maxScale = Math.max(maxScale, 2.0f);
                invalidate();
            }
        });
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Takes effect only if set before the base width is computed, by the first draw or the
     * runnable posted in setAdapter.
     */
    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private float focusX = 0;
        private float focusY = 0;
        private float lastScaleFactor = 1;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final int widthChange = getWholeViewWidth();
            final int heightChange = getWholeViewHeight();

            float newscale = detector.getScaleFactor();
            // The step is the ratio of this factor to the previous one; factors 1.1 then 1.21 give
            // a step of 1.1, which multiplies scale.
            final float stepScale = newscale / lastScaleFactor;
            lastScaleFactor = newscale;

            float lastscale = scale;
            scale *= stepScale;

            // Outside the range, scale is snapped to 1 or kept at its old value, and the offsets
            // are left untouched.
            if (scale < 1) {
                scale = 1;
                return false;
            }

            if (scale > maxScale) {
                scale = lastscale;
                return false;
            }

            // The focus from onScaleBegin, as a fraction of the view, decides how much growth goes
            // left or up. E.g. focus at 0.75, content 1000px, step 1.1: offsetX drops by 1000 *
            // 0.1 * 0.75 = 75.
            float anchorX = focusX / getMeasuredWidth();
            float anchorY = focusY / getMeasuredHeight();
            final float changedScale = stepScale - 1;

            if (changedScale > 0) {
                offsetX -= (int) (widthChange * changedScale * anchorX);

                // If the right edge would leave the view, the offset is snapped so that edge lines
                // up with the view's edge.
                if (!isWithinHorizontalBounds(SeatChooseView.this)) {
                    offsetX = getMeasuredWidth() - getWholeViewWidth();
                }

                float delta = (changedScale * heightChange * anchorY);
                offsetY -= (int) delta;

                if (!isWithinVerticalBounds(SeatChooseView.this)) {
                    offsetY = getMeasuredHeight() - getWholeViewHeight();
                }
            } else {
                // On shrink, changedScale is negative, so the offsets rise; they are clamped to 0,
                // then to the right or bottom edge.
                offsetX -= (int) (widthChange * changedScale * anchorX);
                if (offsetX > 0) {
                    offsetX = 0;
                }
                if (!isWithinHorizontalBounds(SeatChooseView.this)) {
                    offsetX = getMeasuredWidth() - getWholeViewWidth();
                }

                float delta = (changedScale * heightChange * anchorY);
                offsetY -= (int) delta;

                if (offsetY > 0) {
                    offsetY = 0;
                }
                if (!isWithinVerticalBounds(SeatChooseView.this)) {
                    offsetY = getMeasuredHeight() - getWholeViewHeight();
                }
            }
            invalidate();

            // Returning false leaves the event unconsumed, so the detector keeps measuring its
            // factor from the span at the gesture start. That is why the step is found by dividing
            // by lastScaleFactor.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            // Seeds the previous factor so the first step is measured from the gesture start.
            lastScaleFactor = detector.getScaleFactor();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    public interface ItemClickListener {
        /**
         * Row and column are zero-based and always inside the adapter's counts.
         */
        void onSeatClicked(int row, int col);
    }

}
