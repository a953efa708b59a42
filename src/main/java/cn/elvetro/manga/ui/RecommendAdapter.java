package cn.elvetro.manga.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.elvetro.manga.logic.RecommendItem;

/**
 * Draws the recommendations of a ViewRecommend into its waterfall: the cover (a plain box until
 * it is loaded) at the picture's proportions, a border, and the title under it.
 */
class RecommendAdapter implements WaterfallAdapter {
    final ViewRecommend view;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    RecommendAdapter(ViewRecommend view) {
        this.view = view;
        this.textPaint.setTextSize(view.textSize * view.getResources().getDisplayMetrics().scaledDensity);
        this.textPaint.setColor(0xFF333333);
    }

    /**
     * Lays the waterfall out again for the current items.
     */
    final void refresh() {
        view.waterfall.setAdapter(this);
    }

    @Override
    public int getCount() {
        return view.items.size();
    }

    @Override
    public int getColumnCount() {
        return view.columnCount;
    }

    @Override
    public int getSpacing() {
        return view.spacing;
    }

    /**
     * The picture's width and height are kept in count and position; a picture without them is
     * square.
     */
    @Override
    public int getItemHeight(int index, int width) {
        RecommendItem item = (RecommendItem) view.items.get(index);
        int coverHeight = item.count > 0 ? width * item.position / item.count : width;
        return coverHeight + view.titleHeight;
    }

    @Override
    public void drawItem(Canvas canvas, int index, Rect rect) {
        RecommendItem item = (RecommendItem) view.items.get(index);
        Rect cover = new Rect(rect.left, rect.top, rect.right, rect.bottom - view.titleHeight);
        Bitmap bitmap = view.imageLoader.getBitmap(index);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, cover, null);
        } else {
            canvas.drawRect(cover, view.bodyPaint);
        }
        canvas.drawRect(cover, view.borderPaint);
        String title = item.title;
        int end = textPaint.breakText(title, true, rect.width(), null);
        canvas.drawText(title, 0, end, rect.left, rect.bottom - textPaint.descent(), textPaint);
    }
}
