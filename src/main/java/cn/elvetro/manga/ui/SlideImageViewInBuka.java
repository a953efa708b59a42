/*
 * Replaces the loading placeholders with its own drawing and turns the view's hooks into
 * PageEventListener calls. Pages without a cached bitmap show their item's number taken from
 * loadingHelper, while the extra slots at the two ends of the range show text from string
 * resources chosen by minNoMore and maxNoMore. A newly reached content page is reported once
 * through onPageSelected; loading changes, ready pages, hidden pages and taps go to onLoaded,
 * onSlideStateChanged, saveProgress and checkBalance.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import cn.elvetro.manga.a.ExtraPageItem;
import cn.elvetro.manga.logic.MangaItem;
import cn.elvetro.manga.a.VolumePageItem;
import cn.elvetro.manga.reader.ChapterPageItem;

public class SlideImageViewInBuka extends SlideImageViewWithLoading {
    
    private Bitmap placeholderBitmap = null;
    /**
     * Last page sent to onPageSelected, so the same page is not reported twice in a row.
     */
    private int lastReportedPage = NO_PAGE;
    
    private PageEventListener pageListener = null;
    
    public SlideImageViewInBuka(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public SlideImageViewInBuka(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    
    @Override
    public final void recycle() {
        super.recycle();
        placeholderBitmap = null;
    }


    @Override
    protected final void drawPlaceholder(Canvas canvas, int page, Rect rect, Paint paint) {
        // There is nothing to draw into an empty slot.
        if (rect == null || rect.width() == 0) {
            return;
        }
        
        // The end slots show a white box with centred text a quarter of the slot height tall; the
        // string depends on which end it is and on whether that end is marked as having no more
        // content.
        if (page == getMinPage() || page == getMaxPage()) {
            
            String text;
            
            if (page == getMinPage()) {
                if (minNoMore)
                    text = getContext().getString(2131296561);
                else {
                    text = getContext().getString(2131296559);
                }
            } else {
                if (maxNoMore)
                    text = getContext().getString(2131296560);
                else {
                    text = getContext().getString(2131296558);
                }
            }

            paint.setColor(Color.WHITE);
            canvas.drawRect(rect, paint);

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.BLACK);
            paint.setTextSize(rect.height()/4);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); 
            canvas.drawText(text, rect.left + rect.width()/2, rect.top + rect.height()/2, paint);
        } else {
            
            String text = "?";
            
            // Item types 1, 3 and 4 carry a zero-based index, which is shown plus one; any other
            // type, or no item, shows ?.
            MangaItem mi = loadingHelper.getItem(page);
            if (mi != null) {
                if (mi.type == 1) {
                    ChapterPageItem pi = (ChapterPageItem)mi;
                    text = String.format("%d", pi.index + 1);
                } else if (mi.type == 3) {
                    VolumePageItem pi = (VolumePageItem)mi;
                    text = String.format("%d", pi.index + 1);
                } else if (mi.type == 4) {
                    ExtraPageItem pi = (ExtraPageItem)mi;
                    text = String.format("%d", pi.index + 1);
                }
            }
            
            paint.setColor(Color.LTGRAY);

            canvas.drawRect(rect, paint);
            
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(0xff999999);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            
            
            int halfWidth = rect.width()/2;

            // A slot more than twice as wide as it is tall gets a text size of min(width / 4,
            // height * 3 / 4), and other slots get width / 4. Example: a 1080 x 1600 slot gives
            // size 270 and a baseline at top + 270 + (1600 - 540) / 2 = top + 800, the slot's
            // middle.
            if (halfWidth > rect.height()) {
                halfWidth = Math.min(halfWidth/2, rect.height()*3/4);
                paint.setTextSize(halfWidth);
                paint.setFakeBoldText(true);
                canvas.drawText(text, rect.left + rect.width()/2, rect.top + (rect.height() - halfWidth)/2, paint);
                
            } else { 
                int textSize = halfWidth/2;
                paint.setTextSize(textSize);
                paint.setFakeBoldText(true);

                canvas.drawText(text, rect.left + rect.width()/2, rect.top + textSize + (rect.height() - halfWidth)/2, paint);
                
            }
    
                    
        }
    }
    
    
    @Override
    public final void setPageSource(PageDecoder decoder) {
        super.setPageSource(decoder);
        // Decodes a drawable resource into placeholderBitmap each time a source is set; recycle
        // drops it again.
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), 2130837658);
    }

    public final void setPageListener(PageEventListener listener) {
        pageListener = listener;
    }
    
    @Override
    protected final void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        
        // Checks getCurrentPage after each layout. The end slots are never reported, and
        // lastReportedPage changes only when a report is made.
        int page = getCurrentPage();
        if (page != NO_PAGE && page != lastReportedPage) {
            if (page != getMinPage() && page != getMaxPage()) {
                lastReportedPage = page;
                
                if (pageListener!=null)
                    pageListener.onPageSelected(page);
            }
        }
    }
    
    
    @Override
    protected final void onLoadingChanged(boolean toprevious) {
        if (pageListener!=null)
            pageListener.onLoaded(toprevious);
    }

    @Override
    protected final void onPageReady(int page) {
        if (pageListener!=null)
            pageListener.onSlideStateChanged(page);
    }
    
    @Override
    protected final void onPageHidden(int page) {
        if (pageListener!=null)
            pageListener.saveProgress();
    }


    public final MangaItem getPageItem(int page) {
        return loadingHelper.getItem(page); 
    }

    // 重新请求屏幕上的页面
    public final void reload() {
        // preloadPages cancels and re-requests the pages around the current position, and the view
        // then redraws with whatever is cached.
        preloadPages();
        invalidate();
    }
    
    @Override
    protected final void onPageTapped() {
        if (pageListener!=null) {
            // Passes the current page, which is NO_PAGE if currentPage lies outside the range.
            pageListener.checkBalance(getCurrentPage());
        }
    }

}
