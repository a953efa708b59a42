/*
 * Puts a LoadingHelper between the view and the real decoder, and adds one extra page slot at each
 * end of the range, drawn as loading or end-of-content text. A type 2 result for an end slot sets
 * minNoMore or maxNoMore. onLoadingChanged then fires when that end is reached: either as the
 * result arrives while the view is already pinned there, or when alignPages later pins it.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class SlideImageViewWithLoading extends SlideImageView implements PageListener{

    /**
     * Given to the base class as its page source in setPageSource, wrapping the decoder that the
     * caller passes in.
     */
    protected LoadingHelper loadingHelper = new LoadingHelper(this);
    
    protected boolean maxNoMore = false;
    protected boolean minNoMore = false;
    
    
    /**
     * Last state from alignPages: 0 inside the strip, 1 pinned at the top, 2 pinned past the end.
     */
    protected int loadState = 0;
    
    
    public SlideImageViewWithLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public SlideImageViewWithLoading(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
 
    

    
    private void notifyLoading(boolean toPrevious) {
        // Fires only when the view already rests at that end: the top (state 1) for false, the
        // bottom (state 2) for true.
        if (toPrevious && loadState == 2) {
            onLoadingChanged(true);
            
        } else if (!toPrevious && loadState == 1) {
            onLoadingChanged(false);
        }
    }
    
    
    @Override
    public void recycle() {
        super.recycle();
        // Also detaches the decoder from loadingHelper and clears both end flags.
        loadingHelper.setDecoder(null);
        
        minNoMore = false;
        maxNoMore = false;

    }
    
    
    /***************************************************************************************         
     * 
     * 这几个方法非常重要，子类应覆盖这些方法
     * 
     */
    
    protected void onLoadingChanged(boolean toprevious) {
    }
    
    @Override
    public final void onImageLoaded(int type, int page, Object size, Bitmap image, Rect sourceRect, int status) {
             
        // A type 2 result for an end slot marks that end as exhausted. For the lower slot,
        // onLoadingChanged(false) follows at once if the view is pinned at the top; for the upper
        // slot, onLoadingChanged(true) follows if it is pinned at the bottom.
        if (type == 2) {
            
            if (page == getMinPage()) {
                minNoMore = true;
                notifyLoading(false);
            
            } else if (page == getMaxPage()) {
                maxNoMore = true;
                notifyLoading(true);
            }
        }
        
        // End slots never get a bitmap; they are only redrawn so their placeholder text updates.
        // Other pages go on to the base class.
        if (page == getMinPage() || page == getMaxPage()) {
            postInvalidate();
        } else {        
            super.onImageLoaded(type, page, size, image, sourceRect, status);
        }
    }
    
    
    @Override
    protected void drawPlaceholder(Canvas canvas, int page, Rect rect, Paint paint) {
        if (rect == null || rect.width() == 0) {
            return;
        }
        
        // Pages other than the end slots draw nothing here, which leaves the black background from
        // onDraw.
        if (page == getMinPage() || page == getMaxPage()) {
            
            String text;
            
            if (page == getMinPage() && minNoMore || page == getMaxPage() && maxNoMore) {
                text = "not any more!";
            } else {
                text = "loading ...";
            }

            paint.setColor(Color.WHITE);
            canvas.drawRect(rect, paint);

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.BLACK);
            paint.setTextSize(rect.height()/4);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); 
            canvas.drawText(text, rect.left + rect.width()/2, rect.top + rect.height()/2, paint);
        }
    }


    @Override
    public void setPageSource(PageDecoder decoder) {
        // The base class only ever sees loadingHelper as its source, and the caller's decoder goes
        // inside it.
        super.setPageSource(loadingHelper);
    
        loadingHelper.setDecoder(decoder);
    }
    
    
    @Override
    public final boolean setVisibleRange(int min, int max) {
        
        // The stored range is one wider on each side, so getMinPage() + 1 is the last min the
        // caller passed. A changed lower bound clears minNoMore; maxNoMore is cleared only when
        // the lower bound is unchanged and the upper one moved. Example: setVisibleRange(1, 8)
        // stores 0 to 9.
        if (min != getMinPage() + 1) {
            minNoMore = false;
        } else if (max != getMaxPage() - 1) {
            maxNoMore = false;
        }
        
       return super.setVisibleRange(min - 1, max + 1);
    }
    
    @Override
    protected void onScrollStateChanged(int state) {
        // onLoadingChanged fires when the view arrives at an exhausted end, not while it stays
        // there, because loadState still holds the previous state at this point.
        if (state == 1 && minNoMore && loadState != 1) {
            onLoadingChanged(false);
        } else if (state == 2 && maxNoMore && loadState != 2) {
            onLoadingChanged(true);
        }

        loadState = state;
    }
    
    
    
    @Override
    public final boolean setPageRange(int min, int max) {
        return super.setPageRange(min, max);
    }

}
