/*
 * Shows a range of pages as one vertical strip that the user drags, zooms and steps through
 * segment by segment. The layout lives in currentPage, offsetX, offsetY and pageWidth: the
 * top-left corner of currentPage sits at (offsetX, offsetY), each page is scaled to pageWidth, and
 * pages follow each other with pageSpacing between them. Drags and zooms go through alignPages,
 * which clamps these values and reports a scroll state, and then preloadPages asks the page source
 * for the visible and neighbouring images. Decoded images arrive in onImageLoaded, which forwards
 * them through handler, while onPageImageDecoded takes a page's bitmap and stores it in pageCache
 * for onDraw to read.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.elvetro.manga.util.GestureHelper;
import cn.elvetro.manga.b.PageSegment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SlideImageView extends View implements PageListener {
    public static int NO_PAGE = PageConstants.NO_PAGE;
    
    //当前要显示的页面号
    int currentPage = 0;

    //翻页时的页面的大小
    int pageWidth = 0;
    /**
     * Screen position of currentPage's top-left corner. After alignPages returns true, offsetY is
     * never above zero, so currentPage is the first visible page. offsetX then lies between width
     * - pageWidth and 0, or centres a page that is narrower than the view.
     */
    int offsetX = 0;
    int offsetY = 0;
    
    //允许显示的页面范围
    int minPage = 0;
    /**
     * Together with minPage 0 this starts as an empty range, so getCurrentPage returns NO_PAGE,
     * and onDraw and preloadPages do nothing until a range is set.
     */
    int maxPage = -1;  //inclusive
    
    //页间间距
    int pageSpacing = 10;

    /**
     * Supplies each page's PageInfo (its size and optional segments) and carries out image
     * requests. onDraw, ensurePageLoaded and both scrollTo methods use it directly, so it has to
     * be set before they run.
     */
    PageDecoder pageSource = null;
    /**
     * Maps an Integer page number to its CachedBitmap; onPageImageDecoded both fills it and trims
     * it to the pages around the visible ones.
     */
    Map pageCache = new HashMap();

    private GestureDetector gestureDetector = null;
    private GestureHelper touchHelper = null;
    private MessageHandler handler = new MessageHandler(this);

    /**
     * Passed to Paint.setFilterBitmap in onDraw, so scaled page bitmaps are drawn with filtering
     * when this is true.
     */
    boolean filterBitmap = true;
    
    /**
     * When true, scrollToNextPage and scrollToPreviousPage do nothing and return false.
     */
    boolean locked = false;
    /**
     * When true, onTouchEvent stops after touchHelper, so the gesture detector never sees the
     * event.
     */
    boolean consumeTouch = false;
    /**
     * Becomes one onPageTapped call on the next ACTION_UP that the gesture detector does not
     * consume, and is then cleared.
     */
    boolean pendingTap = false;
    /**
     * When false, onTouchEvent returns false at once.
     */
    boolean touchEnabled = true;
   
    SmoothScroller autoTurnAnimator = new SmoothScroller(this, 3000);
    /**
     * Runs the distance chosen by scrollToNextPage and scrollToPreviousPage; those distances are
     * computed as changes to offsetY.
     */
    SmoothScroller scrollAnimator = new SmoothScroller(this, 6*1000);
    
    
    /**
     * Direction of the last drag longer than 20 pixels; it decides which neighbour preloadPages
     * loads and which side of the visible pages the cache keeps.
     */
    boolean scrollForward = true;

    SlideTask slideTask = new SlideTask(this);
    
    public SlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }
 
    public SlideImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures(context);
    }

    /**
     * Does nothing until a source is set; the direction and the constant are passed through
     * unchanged.
     */
    private void requestPageLoad(int page, boolean forward) {
        if (pageSource != null)
            pageSource.requestPage(page, forward, 5, this);
    }
    
    /**
     * Both constructors call this, and the null checks keep an existing detector and helper.
     */
    private void initGestures(Context context) {
        if (gestureDetector==null)
            gestureDetector = new GestureDetector(context, new GestureListener2(this));
        if (touchHelper==null)
            touchHelper = GestureHelper.create(context, new TouchListener(this));
    }

    //以(focusX, focusY)为中心缩放页面宽度
    void zoomPages(int focusX, int focusY, int newWidth) {
        int w = getWidth();
        
        // Nothing to do before the view is laid out, when the width is unchanged, or before
        // pageWidth has been fitted by alignPages or onDraw.
        if (w == 0 || newWidth == pageWidth || pageWidth == 0)
            return;
        
        // Keeps the focus point fixed: a content point at distance d from the focus ends up at
        // scale * d from it. Example: pageWidth 1000 to 1500 with focusX 500 and offsetX 0 gives
        // scale 1.5 and offsetX 500 - 1.5 * 500 = -250. Zooming exactly to the view width resets
        // offsetX to 0.
        float scale = (float) newWidth / pageWidth;
        offsetX = (newWidth == w ? 0 : (int) (focusX - scale * (focusX - offsetX)));
        offsetY = (int) (focusY - (float) (focusY - offsetY) * newWidth / pageWidth);
        pageWidth = newWidth;
        
        // alignPages clamps the new offsets and may change currentPage. A false result means there
        // is no source, currentPage is out of range or the view has no size, so nothing is drawn
        // or requested.
        if (alignPages()) {
            invalidate();
            preloadPages();
        }
    }

    //图片解码完成后放入缓存
    void onPageImageDecoded(int page, Object extra, Bitmap bitmap, Rect sourceRect) {
        // Drops results that arrive after recycle or that lack an image or a source rectangle; the
        // size checks below need a laid-out view.
        if (pageSource == null || bitmap == null || sourceRect == null)
            return;
        
        int h = getHeight();
        if (h == 0)
            return;
        
        // extra is the ImageSize that ensurePageLoaded sent with the request, holding the source
        // height the layout assumed for the page.
        ImageSize expectedSize = (ImageSize) extra;
        
        //实际高度与预估高度不同时，修正偏移
        if (expectedSize != null && expectedSize.height != sourceRect.height()) {
            boolean adjustOffset;
            PageInfo pageInfo = pageSource.getPageInfo(page);
            
            // Going forward, only the top page is corrected, and only while its top is above the
            // screen. Going backward, a page at or below currentPage is corrected when its assumed
            // bottom edge lies inside the view.
            if (scrollForward) {
                adjustOffset = (page == currentPage && offsetY < 0);
            } else if (page >= currentPage) {
                int pageTop = offsetY;
                // Adds the scaled height plus spacing of each page from currentPage onward to find
                // where this page's top is drawn.
                for (int k = currentPage; k < page; k++) {
                    PageInfo info = pageSource.getPageInfo(k);
                    pageTop += (info.width == 0 ? 0: pageWidth * info.height/info.width) + pageSpacing;
                }
                
                int expectedBottom = (pageInfo.width == 0 ? 0: pageWidth * expectedSize.height/pageInfo.width) + pageTop;
                adjustOffset = (expectedBottom >= 0 && expectedBottom < h);
            } else {
                adjustOffset = false;
            }
            
            if (adjustOffset) {
                // Moves offsetY by the scaled difference between the assumed and decoded heights.
                // Example: pageWidth 1080, page width 720, assumed height 1000 and decoded height
                // 1200 give 1080 * -200 / 720 = -300, so the strip moves up 300 pixels.
                offsetY += (pageInfo.width == 0 ? 0: pageWidth * (expectedSize.height - sourceRect.height())/pageInfo.width);
                // Re-clamps, because the shift can push offsetY past a page boundary or past the
                // end of the range.
                alignPages();
            }
        }
        
        //移除不再相邻的页面
        int currentHeight = getHeight();
        if (currentHeight != 0) {
            // Keeps the visible pages plus one more on the side being scrolled toward, and evicts
            // the rest. Nothing is evicted while offsetY is above zero, or while the pages from
            // currentPage onward do not reach the bottom edge.
            int firstPage = getFirstVisiblePage();
            if (firstPage != NO_PAGE) {
                int lastPage = pageAtOffset(currentHeight);
                if (lastPage != NO_PAGE) {
                    Iterator iterator = pageCache.keySet().iterator();
                    while (iterator.hasNext()) {
                        Integer cachedPage = (Integer) iterator.next();
                        
                        if (scrollForward) {
                            if (cachedPage.intValue() >= firstPage && cachedPage.intValue() <= lastPage + 1)
                                continue;
                        } else {
                            if (cachedPage.intValue() >= firstPage - 1 && cachedPage.intValue() <= lastPage)
                                continue;
                        }
                        
                        iterator.remove();
                    }
                }
            }
        }
        
        int first = getFirstVisiblePage();
        if (first == NO_PAGE)
            return;
        
        int last = pageAtOffset(h);
        if (last == NO_PAGE)
            return;
        
        // The new bitmap is kept only if it lies within one page of the visible ones, clamped to
        // the range. Example: with pages 4 to 6 visible in a range of 0 to 10, pages 3 to 7 are
        // accepted. When no first or last visible page can be found, the bitmap is dropped.
        int minCached = Math.max(first - 1, minPage);
        int maxCached = Math.min(last + 1, maxPage);
        
        if (page >= minCached && page <= maxCached) {
            CachedBitmap cachedBitmap = new CachedBitmap();
            cachedBitmap.bitmap = bitmap;
            cachedBitmap.sourceRect = sourceRect;
            pageCache.put(page, cachedBitmap);
            // Subclasses hear about the page only once its bitmap is in the cache.
            onPageReady(page);
            invalidate();
        }
    }

    //拖动页面，返回是否产生了移动
    boolean moveBy(int dx, int dy) {
        // Vertical steps of up to 20 pixels keep the old direction, so jitter does not flip which
        // neighbour is preloaded; a larger upward drag (negative dy) means forward.
        if (dy < -20 || dy > 20)
            scrollForward = dy <= 0;
        
        int oldOffsetX = offsetX;
        int oldOffsetY = offsetY;
        
        offsetX += dx;
        offsetY += dy;
        
        // Returns false without redrawing when alignPages cannot lay out, or when clamping cancels
        // the whole move, for example a drag past the last page while the end is already pinned.
        if (!alignPages())
            return false;
        
        if (oldOffsetX == offsetX && oldOffsetY == offsetY)
            return false;
        
        invalidate();
        preloadPages();
        return true;
    }
 

    /**
     * Cancels pending work, then forgets the source and every cached bitmap. It expects a source
     * to be set, since cancel is called on it directly.
     */
    public void recycle() {
        pageSource.cancel(); 
        pageSource = null;
        pageCache.clear();

    }
    
  
    /**
     * Jumps to a page at its top-left corner. pageWidth is reset to 0 so the next alignPages or
     * onDraw fits it to the view width again. This method neither redraws nor preloads by itself.
     */
    public final void setCurrentPage(int page) {
        currentPage = page;
        pageWidth = 0;
        offsetX = 0;
        offsetY = 0;
    }
 
    
    
    /**
     * Only packs the arguments into a LoadResult and sends it as message 1 through handler; status
     * is not included, and no view field changes here.
     */
    @Override
    public void onImageLoaded(int type, int page, Object extra, Bitmap image, Rect sourceRect, int status) {
        LoadResult ret = new LoadResult();
        ret.type = type;
        ret.page = page;
        ret.size = extra;
        ret.bitmap = image;
        ret.rect = sourceRect;
        
        Message msg = new Message();
        msg.what = 1;
        msg.obj = ret;
        handler.sendMessage(msg);
    }
    
    
    /***************************************************************************************         
     * 
     * 这几个方法非常重要，子类应覆盖这些方法
     * 
     */
    
    
    protected void drawPlaceholder(Canvas canvas, int page, Rect rect, Paint paint) {
        // Fills the page's slot with light grey while its bitmap is not cached.
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(rect, paint);
    }
    
    protected void onPageHidden(int page) {
    }
    
    protected void onPageReady(int page) {
    }
    
    protected void onPageTapped() {
    }
    
    /**
     * Sets the inclusive range and always reports success. It neither moves currentPage nor
     * realigns, so a currentPage outside the new range makes getCurrentPage return NO_PAGE and
     * makes onDraw draw nothing.
     */
    public boolean setVisibleRange(int min, int max) {
        minPage = min;
        maxPage = max;
        return true;
    }
    
    @Override
    public boolean setPageRange(int min, int max) {
        return setVisibleRange(min, max); 
    }
    
    
    public final int getMinPage() {
        return minPage;
    }
    
    public final int getMaxPage() {
        return maxPage; 
    }
    
    /**
     * Only stores the decoder; images are first requested when onSizeChanged or a later
     * preloadPages runs.
     */
    public void setPageSource(PageDecoder decoder) {
        pageSource = decoder;
    }
    
    /**
     * alignPages calls this after every successful layout, with 0 for a position inside the strip,
     * 1 when the top of minPage is pinned to the screen top, and 2 when it ran past the last page.
     */
    protected void onScrollStateChanged(int state) {
    }
    
    public final void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        setEnabled(enabled);
    }
    
    public final int getCurrentPage() {
        if (currentPage >= minPage && currentPage <= maxPage) {
            return currentPage;
        }
        
        return NO_PAGE;
    }
    
    
    
    /**
     * Scrolls forward by one segment, a vertical band of a page given in source pixels; a page
     * without segments counts as one band. Returns true when an animation was started, and false
     * when locked or when nothing is left to show.
     */
    public final boolean scrollToNextPage() {
        
        if (locked)
            return false;
        
        int outter_width =  getWidth();
        int outter_height = getHeight();
        // Bands that end above the middle of the view count as already read. snapHeight, a tenth
        // of the height, is the slack allowed before a band counts as overhanging or too tall.
        int center_y =      outter_height/2;
        int targetOffsetY = offsetY;
        int snapHeight =    outter_height/10;
        
        int requiredScrollDistance = 0;
        
        PageInfo currentPageInfo, nextPageInfo;
        int currentPageHeight, nextPageHeight;
        int nextScaledRectTop, nextScaledRectBottom;
        
        // targetOffsetY tracks the screen top of the page being examined, starting at offsetY and
        // growing by each scaled height plus spacing; pages that start at or below the bottom edge
        // are not examined.
        search:
        for (int page = currentPage; page <= maxPage; page++) {
            
            currentPageInfo =     pageSource.getPageInfo(page);
            currentPageHeight =   (currentPageInfo.width == 0 ? 0 :
                    pageWidth * currentPageInfo.height /  currentPageInfo.width);
            
            PageSegment[] segments = currentPageInfo.segments;
            
            if (segments == null) {
                segments = new PageSegment[] {
                    new PageSegment(0, currentPageInfo.height)
                };
            }
            
            for (int k = 0; currentPageInfo.height != 0 && k < segments.length; k++) {
                
                // Scales the band's source bottom to screen space: on a 2000-pixel page shown 3000
                // pixels tall, a bottom at 1000 lands 1500 pixels below the page top.
                int scaledRectBottom = (segments[k].bottom * currentPageHeight / currentPageInfo.height) + targetOffsetY;
                
                //底部还在屏幕中线以上的区域跳过
                if (scaledRectBottom < center_y)
                    continue;
                
                //区域底部超出屏幕较多时，先滚动露出它的剩余部分
                if (scaledRectBottom > outter_height + snapHeight/2) {
                    // This applies once the overhang passes half of snapHeight, and the step is
                    // capped at 80% of the view. Example: height 1000 and a bottom at 1100 exceed
                    // 1050, which gives -min(100, 800) = -100.
                    requiredScrollDistance = -Math.min(scaledRectBottom - outter_height, (outter_height * 80) / 100);
                    break search;
                }
                
                //取下一个区域
                if (k < segments.length - 1) {
                    nextScaledRectTop = (segments[k + 1].top * currentPageHeight / currentPageInfo.height) + targetOffsetY;
                    nextScaledRectBottom = (segments[k + 1].bottom * currentPageHeight / currentPageInfo.height) + targetOffsetY;
                } else {
                    
                    // There is no page after the last one, so no target is set and the method
                    // returns false.
                    if (page == maxPage)
                        break search;
                    
                    nextPageInfo = pageSource.getPageInfo(page + 1);
                    
                    PageSegment nextPageSegment = null;
                    
                    // The next page contributes its first segment, or its whole height when it has
                    // none, placed one spacing below the current page's scaled bottom.
                    if (nextPageInfo.segments == null || nextPageInfo.segments.length == 0) {
                        nextPageSegment = new PageSegment(0, nextPageInfo.height);
                    } else {
                        nextPageSegment = nextPageInfo.segments[0];
                    }
                    
                    nextPageHeight = (nextPageInfo.width == 0 ? 0: pageWidth * nextPageInfo.height/nextPageInfo.width);
                    
                    nextScaledRectTop = targetOffsetY +
                                        currentPageHeight +
                                        pageSpacing +
                                        (nextPageInfo.height == 0 ? 0 : nextPageSegment.top * nextPageHeight / nextPageInfo.height);
                    
                    nextScaledRectBottom = targetOffsetY +
                                        currentPageHeight +
                                        pageSpacing +
                                        (nextPageInfo.height == 0 ? 0 : nextPageSegment.bottom * nextPageHeight / nextPageInfo.height);
                }
                
                //下一个区域不超过一屏时居中显示，否则顶部对齐
                int segmentHeight = nextScaledRectBottom - nextScaledRectTop;
                
                // Bands up to 110% of the view are centred, and taller ones get their top at the
                // screen top. Example: height 1000 with a band top of 900 and a height of 600
                // gives (1000 - 600) / 2 - 900 = -700, so the band lands from 200 to 800.
                if (segmentHeight <= outter_height + snapHeight) {
                    requiredScrollDistance = (outter_height - segmentHeight)/2 - nextScaledRectTop;
                } else {
                    requiredScrollDistance = -nextScaledRectTop;
                }
                
                break search;
            }
            
            targetOffsetY +=    currentPageHeight;
            targetOffsetY +=    pageSpacing;
            
            // Stops once the next page would start below the view; if no band passed the tests
            // above, no scroll happens.
            if (targetOffsetY >= outter_height)
                break;
        }
        
        if (requiredScrollDistance != 0) {
            scrollAnimator.setDistance(requiredScrollDistance);
            scrollAnimator.start();
            return true;
        }

        return false;
    }
    
    
    /**
     * Scrolls back by one segment, mirroring scrollToNextPage. It first finds the band holding the
     * middle of the view, then either reveals that band's hidden top or brings the band before it
     * into view.
     */
    public final boolean scrollToPreviousPage() {
        
        if (locked)
            return false;
        
        
        
        int outter_width = getWidth();
        int outter_height = getHeight();
        int center_y =      outter_height/2;
        
        int requiredScrollDistance = 0;
        int targetOffsetY = offsetY;
        int baseOffset = outter_height/10;
        
        int last_visible_page = NO_PAGE;
        int last_visible_index = -1;
        int last_visible_offset = 0;
        
        boolean found = false;
        
        PageInfo currentPageInfo;
        int currentPageHeight, currentScaledRectTop, currentScaledRectBottom;
        
        // Records the last band whose scaled top is above the middle. The walk stops at the first
        // band whose top is at or below the middle, or when pages leave the screen.
        for (int k = currentPage; k <= maxPage; k++) {

            currentPageInfo = pageSource.getPageInfo(k);
            currentPageHeight = (currentPageInfo.width == 0 ? 0: pageWidth * currentPageInfo.height/currentPageInfo.width);
            
            PageSegment[] segments = currentPageInfo.segments;
            
            if (segments == null) {
                segments = new PageSegment[] {
                    new PageSegment(0, currentPageInfo.height)
                };
            }
            
            for (int sk = 0; sk < segments.length; sk++) {      
                
                int scaledRectTop = targetOffsetY +
                    (segments[sk].top * currentPageHeight / currentPageInfo.height);
                
                
                if (scaledRectTop >= center_y) {
                    found = true;
                    break;
                }
                
                last_visible_index = sk;
                last_visible_page = k;
                last_visible_offset = targetOffsetY;
                
                
            }
            
            if (found)
                break;
            
            targetOffsetY += currentPageHeight;
            targetOffsetY += pageSpacing;
            
            if (targetOffsetY >= outter_height)
                break;
        }
        
        
        // Returns false when no band starts above the middle of the view.
        if (last_visible_page == NO_PAGE)
            return false;
        
        
        currentPageInfo =       pageSource.getPageInfo(last_visible_page);
        currentPageHeight =     (currentPageInfo.width == 0 ? 0: pageWidth * currentPageInfo.height/currentPageInfo.width);
        // A page without segments counts as one segment starting at the page's own top.
        currentScaledRectTop =  (currentPageInfo.segments == null ? last_visible_offset: last_visible_offset + (currentPageInfo.segments[last_visible_index].top * currentPageHeight / currentPageInfo.height));
        
        //区域顶部被遮住较多时，先滚动露出它的顶部，否则对齐前一个区域
        boolean pageScrollDown = (currentScaledRectTop >= -baseOffset/2);
        
        if (!pageScrollDown) {
            
            // The band's top is more than half of baseOffset (a twentieth of the height) above the
            // screen, so the view scrolls down to expose it, capped at 80% of the view. Example:
            // height 1000 and a top of -400 give min(400, 800) = 400.
            requiredScrollDistance = Math.min(-currentScaledRectTop, (outter_height * 80) / 100);
            
        } else {
            
            //判断从上一页是否可获取内容
            if (last_visible_index == 0) {
                // The first band of the first page in range has nothing before it.
                if (last_visible_page == minPage) {
                    return false;
                }
                
                // The band before is the previous page's last segment, or the whole page when it
                // has none; its top lies one page height plus spacing above last_visible_offset.
                currentPageInfo = pageSource.getPageInfo(last_visible_page - 1);
                
                PageSegment currentPageSegment = null;
                
                if (currentPageInfo.segments == null || currentPageInfo.segments.length == 0) {
                    currentPageSegment = new PageSegment(0, currentPageInfo.height);
                } else {
                    currentPageSegment = currentPageInfo.segments[currentPageInfo.segments.length - 1];
                }
                
                currentPageHeight = (currentPageInfo.width == 0 ? 0: pageWidth * currentPageInfo.height/currentPageInfo.width);
                
                last_visible_offset -= currentPageHeight + pageSpacing;
                currentScaledRectTop = last_visible_offset + (currentPageHeight * currentPageSegment.top / currentPageInfo.height);
                currentScaledRectBottom = last_visible_offset + (currentPageHeight * currentPageSegment.bottom / currentPageInfo.height);
                
            } else {
                currentPageInfo = pageSource.getPageInfo(last_visible_page);
                currentPageHeight = (currentPageInfo.width == 0 ? 0: pageWidth * currentPageInfo.height/currentPageInfo.width);
                
                // Otherwise the band before lies in the same page, at index last_visible_index -
                // 1.
                currentScaledRectTop = last_visible_offset + (currentPageInfo.segments[last_visible_index - 1].top * currentPageHeight / currentPageInfo.height);
                currentScaledRectBottom = last_visible_offset + (currentPageInfo.segments[last_visible_index - 1].bottom * currentPageHeight / currentPageInfo.height);
            }
            
            //如果前一个区域的高度小于一整页的高度，则将其放到正中间，不然移到下面
            int segmentHeight = currentScaledRectBottom - currentScaledRectTop;
            
            // Bands up to 110% of the view are centred, and taller ones get their bottom on the
            // bottom edge. Example: height 1000 and a band bottom of -100 give 1000 - (-100) =
            // 1100.
            if (segmentHeight <= outter_height + outter_height/10) {
                requiredScrollDistance = (outter_height - segmentHeight)/2 - currentScaledRectTop;
            } else {
                requiredScrollDistance = outter_height - currentScaledRectBottom;
            }
        }
        
        if (requiredScrollDistance != 0) {
            scrollAnimator.setDistance(requiredScrollDistance);
            scrollAnimator.start();
            return true;
        }
        
        return false;
    }
    
    
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Nothing is drawn when currentPage lies outside the range, which includes the empty
        // starting range.
        if (currentPage < minPage || currentPage > maxPage)
            return;
    
        int outter_width =  getWidth();
        int outter_height = getHeight();
        
       
        //绘制背景色
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(new Rect(0, 0, outter_width, outter_height), paint);
        
        paint.setFilterBitmap(filterBitmap);
        
        //绘制页面
        PageInfo currentPageInfo;
        
        int pageTop = offsetY;
        
        CachedBitmap cachedBitmap;
        
        int currentPageHeight;
        
        // Fits pages to the view width the first time, just as alignPages does.
        if (pageWidth == 0)
            pageWidth = outter_width;

        
        // Draws pages from currentPage downward, scaling each cached sourceRect into the page's
        // slot, until the next page would start 200 pixels below the view; uncached pages get
        // drawPlaceholder.
        for (int k = currentPage; k <= maxPage; k++) {
            
            currentPageInfo = pageSource.getPageInfo(k);
            
            currentPageHeight = (currentPageInfo.width == 0 ? 0: pageWidth * currentPageInfo.height/currentPageInfo.width);
                                
            cachedBitmap = getCachedBitmap(k);
            
            Rect viewRect = new Rect(offsetX, pageTop, offsetX + pageWidth, pageTop + currentPageHeight);
            
            if (cachedBitmap == null) {
                drawPlaceholder(canvas, k, viewRect, paint);
            } else {
                canvas.drawBitmap(cachedBitmap.bitmap, cachedBitmap.sourceRect, viewRect, paint);

            }
         
            
            pageTop += currentPageHeight + pageSpacing;
            
            if (pageTop >= outter_height + 200)
                break;
        }
        
    }
    
  
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        // A new size changes which pages are visible, so images are requested again when
        // currentPage is in range.
        if (currentPage < minPage || currentPage > maxPage)
            return;
        
        preloadPages();
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        if (!touchEnabled)
            return false;
        
        // touchHelper sees every event first, even the ones the gesture detector handles later.
        if (touchHelper != null) {
            touchHelper.onTouchEvent(event);
            
            if (consumeTouch)
                return true;

        }
        
        if (gestureDetector != null && gestureDetector.onTouchEvent(event))
            return true;
        
        if (pendingTap) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                pendingTap = false;                
                onPageTapped();
            }
        }
        
        // Returns true while touch is enabled, so the view keeps receiving the rest of each
        // gesture.
        return true;
    }
    
    
    /**
     * Requests the page's image when it is not cached, sending an ImageSize with the page's
     * current height that comes back as extra to onPageImageDecoded. A cached page is reported
     * through onPageReady at once.
     */
    final void ensurePageLoaded(int page) {

        CachedBitmap cachedBitmap = getCachedBitmap(page);

        if (cachedBitmap == null) {
            ImageSize size = new ImageSize();

            PageInfo info = pageSource.getPageInfo(page);

            size.height = info.height;

            pageSource.requestImage(page, size, 3, this);
        } else {
            onPageReady(page);
        }
    }

    /**
     * Normalises the layout after any change: it fits pageWidth, clamps offsetX and moves
     * currentPage so it is the top visible page with offsetY <= 0. Returns false without changing
     * anything when there is no source, currentPage is outside the range or the view has no size.
     */
    final boolean alignPages() {
        if (pageSource == null) {
            return false;
        }

        if (currentPage < minPage || currentPage > maxPage) {
            return false;
        }

        int w = getWidth();
        int h = getHeight();
        
        if (w == 0 || h == 0)
            return false;

        
        int nSlideState = 0;
        
        if (pageWidth == 0)
            pageWidth = w;
        
        // A page wider than the view keeps covering it from edge to edge; a narrower page is
        // centred instead.
        if (offsetX > 0)
            offsetX = 0;
        if (offsetX + pageWidth < w)
            offsetX = w - pageWidth;
        
        if (pageWidth < w) {
            offsetX = (w - pageWidth) / 2;
        }
        
        PageInfo currentPageInfo;
        int currentPageHeight;
        
        if (offsetY < 0) {
            // Skips pages whose bottom is at or above the screen top. Example: offsetY -1200, page
            // height 1000 and spacing 10 move on to the next page with offsetY -190.
            while(true) {
                
                currentPageInfo = pageSource.getPageInfo(currentPage);
                currentPageHeight = (currentPageInfo.width == 0 ? 0: pageWidth * currentPageInfo.height/currentPageInfo.width);
                    
                if (offsetY + currentPageHeight <= 0) {
                    if (currentPage < maxPage) {
                        currentPage++;
                        offsetY += currentPageHeight + pageSpacing;
                        
                        continue;
                    }
                }
                
                break;
            }
            
            //如果一直循环到了最后一页，页面总高度还不足也屏幕高度
            if (NO_PAGE == pageAtOffset(h)) {
                // The strip ends above the bottom edge, so it is rebuilt from maxPage upward with
                // that page's bottom exactly on the bottom edge. The count starts one spacing
                // below the edge because each step subtracts height plus spacing. If all pages
                // together are shorter than the view, the first page is pinned to the top.
                offsetY = h + pageSpacing;
    
                for (currentPage = maxPage; currentPage >= minPage; currentPage--) {
                   
                    currentPageInfo = pageSource.getPageInfo(currentPage);
                    currentPageHeight = (currentPageInfo.width == 0 ? 0: pageWidth * currentPageInfo.height/currentPageInfo.width);
    
                    offsetY -= currentPageHeight + pageSpacing;
                    if (offsetY <= 0) {
                        break;
                    }
                }
                
                if (offsetY > 0) {
                    currentPage = minPage;
                    offsetY = 0;
                }
                
                nSlideState = 2;
            }
        } else if (offsetY > 0) { //offsetY > 0
            
            //目前第一页已经显示了
            while (currentPage - 1 >= minPage) {
                
                // Moves up one page at a time until currentPage's top is at or above the screen
                // top. Example: offsetY 300, a previous page of height 1000 and spacing 10 give
                // offsetY -710.
                currentPage--;
                currentPageInfo = pageSource.getPageInfo(currentPage);
                
                currentPageHeight = (currentPageInfo.width == 0 ? 0: pageWidth * currentPageInfo.height/currentPageInfo.width);
                offsetY -= currentPageHeight + pageSpacing;
                
                if (offsetY <= 0) {
                    break;
                }
            }
            
            //计算到最后仍然不够一屏，则显示最上面
            if (NO_PAGE == getFirstVisiblePage()) {
                // The view is scrolled past the first page, so that page's top is pinned to the
                // screen top.
                offsetY = 0;
                currentPage = minPage;
                
                nSlideState = 1;
            }
        }
        
        // Reported on every successful call, including 0 for positions inside the strip.
        onScrollStateChanged(nSlideState);
        
        return true;
        
    }
    
    
    /**
     * Returns currentPage only when its top is at or above the screen top; with a gap above it the
     * answer is NO_PAGE.
     */
    final int getFirstVisiblePage() {
        if (offsetY <= 0)
            return currentPage;
    
        return NO_PAGE;
    }
    
    
    /**
     * Returns the first page from currentPage onward whose bottom edge is at or below the given y.
     * y starts one spacing above offsetY, so each step of height plus spacing lands on a page
     * bottom. Example: offsetY -100, spacing 10 and heights of 800 give bottoms 700 and 1510, so a
     * y of 1000 yields currentPage + 1. Returns NO_PAGE when the pages end above y.
     */
    private int pageAtOffset(int offsetX) {
      
        if (pageSource == null)
            return NO_PAGE;
        
        PageInfo currentPageInfo;
        int currentPageHeight;
        
        int y = offsetY - pageSpacing;
        for (int i = currentPage; i <= maxPage; i++) {
            currentPageInfo = pageSource.getPageInfo(i);
            
            currentPageHeight = (currentPageInfo.width == 0 ? 0: pageWidth * currentPageInfo.height/currentPageInfo.width);
            y += currentPageHeight + pageSpacing;
            
            if (y >= offsetX)
                return i;
        }
        
        return NO_PAGE;
    }
    

    private CachedBitmap getCachedBitmap(int page) {
        return (CachedBitmap)pageCache.get(page);
    }

    //遍历屏幕上露出的页面
    private PageRange visitVisiblePages(PageVisitor visitor) {
        // Visits currentPage and each following page until the next one would start at or below
        // the bottom edge. The range returned ends at the last visited page, or at maxPage + 1
        // when the loop runs off the range. Returns null when there is no source or no height.
        if (pageSource == null)
            return null;
        
        int h = getHeight();
        if (h == 0)
            return null;
        
        // Also fits pageWidth, since this can run before any draw.
        if (pageWidth == 0)
            pageWidth = getWidth();
        
        int pageTop = offsetY;
        int page;
        for (page = currentPage; page <= maxPage; page++) {
            PageInfo info = pageSource.getPageInfo(page);
            int pageHeight = (info.width == 0 ? 0: pageWidth * info.height/info.width);
            
            visitor.visit(page);
            
            pageTop += pageHeight + pageSpacing;
            if (pageTop >= h)
                break;
        }
        
        return new PageRange(currentPage, page);
    }
    
    
    //加载相邻page的图片
    final public void preloadPages() {
        if (pageSource == null)
            return;
        
        if (minPage > maxPage)
            return;
        
        // Cancels the source's pending work before asking again for the current position.
        pageSource.cancel();
        
        // VisiblePageCollector is handed each visible page in turn.
        PageVisitor visitor = new VisiblePageCollector(this);
        PageRange range = visitVisiblePages(visitor);
        
        if (range != null) {
            // Only the side being scrolled toward is prepared: the next page is loaded and the one
            // after it is requested. Example: visible pages 4 to 6, going forward, load page 7 and
            // request page 8.
            if (scrollForward) {
                if (range.max < maxPage) {
                    ensurePageLoaded(range.max + 1);
                    requestPageLoad(range.max + 2, scrollForward);
                }
            } else {
                if (currentPage > minPage) {
                    ensurePageLoaded(currentPage - 1);
                    requestPageLoad(currentPage - 2, scrollForward);
                }
            }
        }
    }
    

}
