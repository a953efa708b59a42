/*
 * Renders a vertical strip of pages scaled to a shared pageWidth, with pageGap pixels between
 * them; currentPage and offsetY give the first drawn page and the y of its top edge. Scrolling,
 * zooming and size changes move offsetX/offsetY and then call clampPosition, which moves
 * currentPage across page boundaries and keeps the strip within minPage..maxPage. prefetchNearby
 * and prefetch ask the PageSource for bitmaps, and results come back through onPageLoaded as
 * handler messages. onBitmapLoaded corrects the offset when a page's height differs from what was
 * expected, prunes the cache and stores the bitmap that onDraw paints. Page heights are always
 * info.height * pageWidth / info.width, with zero-width pages counted as zero height.
 */
package cn.elvetro.common.widget;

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

import cn.elvetro.manga.logic.ImageLoader.LoadRequest;
import cn.elvetro.manga.util.GestureHelper;
import cn.elvetro.manga.model.Segment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SlideImageView extends View implements PageListener {
	public static int noPage = SlideConstants.noPage;

	// 状态有关的变量
	
	int currentPage = 0;	
	int pageWidth = 0;
	int offsetX = 0;
	int offsetY = 0;
	int minPage = 0;
	int maxPage = -1;
	int pageGap = 10;
	
	// 控件有关变量
	
	PageSource source = null;		
	/**
	 * Maps page number to CachedPage; onBitmapLoaded writes and prunes it, and onDraw draws a
	 * placeholder for any absent key.
	 */
	Map cache = new HashMap();
	private GestureDetector gestureDetector = null;
	private GestureHelper scaleDetector = null;	
	private MessageHandler handler = new MessageHandler(this);	
	boolean filterBitmap = true;
	boolean locked = false;
	boolean scaling = false;		
	boolean pendingTap = false;
	
	boolean touchEnabled = true;
	boolean scrollEnabled = true;
	
	SlideScroller scroller = new SlideScroller(this);
	
	/**
	 * Direction of the last scroll large enough to count; it picks which side prefetchNearby loads
	 * and which extra page the cache keeps.
	 */
	boolean scrollingDown = true;
	
	PageSegment sizeTracker = new PageSegment(this);
	
	public SlideImageView(Context context) {
		super(context);
		initGestures(context);
	}

	public SlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestures(context);
	}

	public SlideImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGestures(context);
	}
	
	private void requestPage(int number, boolean nearBy) {
		if (source != null)
			source.preload(number, nearBy, 5, this);
	}
	
	private void initGestures(Context context) {
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(context, new GestureListener(this));
		if (scaleDetector == null)
			scaleDetector = GestureHelper.create(context, new ScaleListener(this));
	}

	// zooms the page width to newWidth around the focus point
	static void zoomTo(SlideImageView view, int focusX, int focusY, int newWidth) {
		int width = view.getWidth();
		// Skipped until both the view and the page have a width, since the scale divides by
		// pageWidth.
		if (width != 0 && newWidth != view.pageWidth && view.pageWidth != 0) {
			float scale = (float) newWidth / view.pageWidth;
			// Keeps the point under focusX fixed: pageWidth 1000 to 2000 with focusX 500 and
			// offsetX 0 gives 500 - 2 * 500 = -500; zooming to exactly the view width snaps to the
			// left edge.
			view.offsetX = newWidth == width ? 0 : (int) (focusX - scale * (focusX - view.offsetX));
			view.offsetY = (int) (focusY - (float) (focusY - view.offsetY) * newWidth / view.pageWidth);
			view.pageWidth = newWidth;
			if (view.clampPosition()) {
				view.invalidate();
				view.prefetchNearby();
			}
		}
	}

	static void onBitmapLoaded(SlideImageView view, int page, Object tag, Bitmap bitmap, Rect srcRect) {
		boolean adjust = false;
		if (view.source != null && bitmap != null && srcRect != null) {
			int height = view.getHeight();
			if (height != 0) {
				LoadRequest req = (LoadRequest) tag;
				// keep the visible content in place when the loaded page differs from the expected height
				if (req != null && req.height != srcRect.height()) {
					PageInfo pageInfo = view.source.getPage(page);
					// When scrolling down, only the current page, partly scrolled off the top, is
					// corrected.
					if (view.scrollingDown) {
						if (page == view.currentPage && view.offsetY < 0) {
							adjust = true;
						}
					} else if (page >= view.currentPage) {
						int top = view.offsetY;
						// Sums scaled heights and gaps from currentPage to find the loaded page's
						// top, then corrects only if its expected bottom edge lies on screen.
						for (int i = view.currentPage; i < page; i++) {
							PageInfo info = view.source.getPage(i);
							top += (info.width == 0 ? 0 : info.height * view.pageWidth / info.width) + view.pageGap;
						}
						int bottom = (pageInfo.width == 0 ? 0 : req.height * view.pageWidth / pageInfo.width) + top;
						if (bottom >= 0 && bottom < height) {
							adjust = true;
						}
					}
					if (adjust) {
						// Moving the top by expected minus actual height keeps the page's bottom
						// edge fixed: a page 500 wide drawn at 1000, expected 800 and actual 700,
						// gives offsetY += 200.
						view.offsetY += pageInfo.width == 0 ? 0 : (req.height - srcRect.height()) * view.pageWidth / pageInfo.width;
						view.clampPosition();
					}
				}
				// drop cached pages that are out of the visible range
				int viewHeight = view.getHeight();
				if (viewHeight != 0) {
					int first = view.getTopVisible();
					if (first != noPage) {
						int last = view.pageIndexAt(viewHeight);
						if (last != noPage) {
							// Keeps the visible pages plus one page ahead in the scroll direction.
							Iterator iterator = view.cache.keySet().iterator();
							while (iterator.hasNext()) {
								Integer key = (Integer) iterator.next();
								if (view.scrollingDown) {
									if (key < first || key > last + 1) {
										iterator.remove();
									}
								} else if (key < first - 1 || key > last) {
									iterator.remove();
								}
							}
						}
					}
				}
				// The bitmap is kept only if the page lies within one page of the visible span,
				// clamped to minPage..maxPage.
				int first = view.getTopVisible();
				if (first != noPage) {
					int last = view.pageIndexAt(height);
					if (last != noPage) {
						first--;
						int min = Math.max(first, view.minPage);
						last++;
						int max = Math.min(last, view.maxPage);
						if (page >= min && page <= max) {
							CachedPage cp = new CachedPage();
							cp.bitmap = bitmap;
							cp.rect = srcRect;
							view.cache.put(page, cp);
							view.onPageShown(page);
							view.invalidate();
						}
					}
				}
			}
		}
	}

	static boolean scrollByOffset(SlideImageView view, int dx, int dy, boolean prefetch) {
		boolean moved = false;
		// Vertical moves of 20 pixels or less keep the previous direction, so small jitters do not
		// flip the prefetch side; content moving up (dy <= 0) means scrolling down.
		if (dy < -20 || dy > 20) {
			view.scrollingDown = dy <= 0;
		}
		int oldX = view.offsetX;
		int oldY = view.offsetY;
		view.offsetX += dx;
		view.offsetY += dy;
		// clampPosition returns true whenever it runs, so the offsets are compared to report only
		// real movement.
		if (view.clampPosition() && (oldX != view.offsetX || oldY != view.offsetY)) {
			view.invalidate();
			if (prefetch) {
				view.prefetchNearby();
			}
			moved = true;
		}
		return moved;
	}
	
	/**
	 * Returns the first page from currentPage whose bottom edge is at or below y, or noPage if the
	 * pages run out first. Starting at offsetY - pageGap makes the first sum the current page's
	 * bottom: offsetY -100, heights 500, gap 10 and y 800 give 400, then 910 for the next page,
	 * which is returned.
	 */
	private int pageIndexAt(int y) {
		if (source != null) {
			int top = offsetY - pageGap;
			for (int i = currentPage; i <= maxPage; i++) {
				PageInfo info = source.getPage(i);
				top += (info.width == 0 ? 0 : info.height * pageWidth / info.width) + pageGap;
				if (top >= y) {
					return i;
				}
			}
		}
		return noPage;
	}
	
	private CachedPage getCachedPage(int page) {
		return (CachedPage) cache.get(page);
	}

	/**
	 * Uncached pages are requested with the expected height so onBitmapLoaded can detect a
	 * mismatch; cached pages are only reported as shown.
	 */
	final void prefetch(int page) {
		if (getCachedPage(page) == null) {
			LoadRequest req = new LoadRequest();
			req.height = source.getPage(page).height;
			source.request(page, req, 3, this);
		}
		else onPageShown(page);
	}
	
	/**
	 * Returns true if it ran; false when there is no source, currentPage is out of range or the
	 * view has no size yet.
	 */
	final boolean clampPosition() {
		boolean change = false;
		if (source != null && currentPage >= minPage && currentPage <= maxPage) {
			int measuredWidth = getWidth();
			int measuredHeight = getHeight();
			if (measuredWidth == 0 || measuredHeight == 0)
				return change;
			
			if (pageWidth == 0)
				pageWidth = measuredWidth;
			
			int reason = 0;
			
			// horizontal clamp
			if (offsetX > 0) offsetX = 0;
			if (offsetX + pageWidth < measuredWidth) offsetX = measuredWidth - pageWidth;
			// Runs last, so a page narrower than the view is centred regardless of the two edge
			// clamps.
			if (pageWidth < measuredWidth) offsetX = (measuredWidth - pageWidth) / 2;
			
			// vertical clamp
			if (offsetY < 0) { // should go to next pages
				// Advances past each page whose bottom edge is at or above the view's top, adding
				// its height and gap to offsetY, never beyond maxPage.
				while (true) {
					PageInfo info = source.getPage(currentPage);
					int height = info.width == 0 ? 0 : info.height * pageWidth / info.width;
					if (offsetY + height <= 0 && currentPage < maxPage) {
						currentPage ++;
						offsetY += height + pageGap;
					}
					else break;
				}
				// If the view's bottom lies below the last page, pages are laid back upwards from
				// the bottom so the last page ends at the view's bottom; if all fit, the strip
				// starts at the top of minPage. Reason 2 marks the end.
				if (pageIndexAt(measuredHeight) == noPage) {
					offsetY = measuredHeight + pageGap;
					for (currentPage = maxPage; currentPage >= minPage; currentPage--) {
						PageInfo info = source.getPage(currentPage);
						int height = info.width == 0 ? 0 : info.height * pageWidth / info.width;
						offsetY -= height + pageGap;
						if (offsetY <= 0)
							break;
					}
					if (offsetY > 0) {
						offsetY = 0;
						currentPage = minPage;
					}
					reason = 2;
				}
			}
			else if (offsetY > 0) { // should go to previous pages
				// Steps back until a page reaches the top; reaching minPage with a gap still above
				// snaps to its top, with reason 1 marking the start.
				while (currentPage - 1 >= minPage) {
					currentPage --;
					PageInfo info = source.getPage(currentPage);
					int height = info.width == 0 ? 0 : info.height * pageWidth / info.width;
					offsetY -= height + pageGap;
					if (offsetY <= 0) break;
				}
				if (getTopVisible() == noPage) {
					currentPage = minPage;
					offsetY = 0;
					reason = 1;
				}
			}
			// Called on every clamp that runs, with reason 0 when neither end was hit.
			onPageChanged(reason);
			change = true;
		}
		return change;
	}
	
	final int getTopVisible() {
		// A positive offsetY means a gap above the current page, which yields noPage.
		return offsetY <= 0 ? currentPage : noPage;
	}
	
	public void release() {
		source.reset();
		source = null;
		cache.clear();
	}
	
	public final void setCurrentPage(int cp) {
		currentPage = cp;
		// A zero pageWidth is re-derived from the view width by the next clamp or draw.
		pageWidth = 0;
		offsetY = offsetX = 0;
	}
	
	@Override
	public void onPageLoaded(int type, int page, Object tag, Bitmap bmp, Rect rect, int effect) {
		LoadedPage loaded = new LoadedPage();
		loaded.type = type;
		loaded.page = page;
		loaded.tag = tag;
		loaded.bitmap = bmp;
		loaded.rect = rect;
		// hand the result over to the handler
		Message message = new Message();
		message.what = 1;
		message.obj = loaded;
		handler.sendMessage(message);
	}

	protected void drawPlaceholder(Canvas canvas, int page, Rect rect, Paint paint) {
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(rect, paint);
	}
	
	public void setSource(PageSource source) {
		this.source = source;
	}
	
	public final void setTouchEnabled(boolean value) {
		setEnabled(touchEnabled = value);
	}
	
	public boolean setRange(int currentPage, int maxPage) {
		this.minPage = currentPage;
		this.maxPage = maxPage;
		return true;
	}
	
	protected void onPageChanged(int reason) {}
	
	public final void setScrollEnabled(boolean sc) {
		scrollEnabled = sc;
	}

	/**
	 * Scrolls forward to the next segment past the view's middle; a page without segments acts as
	 * one segment, and segment values scale by height / info.height.
	 */
	public final boolean centerCurrentPage() {
		if (locked) return false;
		
		int delta = 0;
		int measuredWidth = getWidth();
		int measuredHeight = getHeight();
		int currentOffset = measuredHeight / 2;
		int top = offsetY;
		int halfScreen = measuredHeight / 10;		
		
		outer:
		for (int i = currentPage; i <= maxPage; i++) {
			PageInfo info = source.getPage(i);
			int height = info.width == 0 ? 0 : info.height * pageWidth / info.width;
			Segment[] subPages = info.segments;
			if (subPages == null) subPages = new Segment[] { new Segment(0, info.height) };
			for (int j = 0; info.height != 0 && j < subPages.length; j++) {
				int segHeight = info.height;
				int mid = subPages[j].length * height / segHeight + top; 
				// Positions above the middle are skipped; one far below the screen gets a plain
				// scroll of at most four fifths of the view.
				if (currentOffset > mid) continue;
				else if (mid > measuredHeight + halfScreen / 2) {
					delta = -Math.min(mid - measuredHeight, measuredHeight * 4 / 5); 
					break outer;
				}
				else {
					int start = 0, end = 0;					
					// in range, now find the boundary
					if (j == subPages.length - 1) {
						if (i == maxPage) {
							break outer;
						}
						// use next page's first segment
						PageInfo nextInfo = source.getPage(i + 1);
						Segment nseg = nextInfo.segments != null && nextInfo.segments.length != 0 
								? nextInfo.segments[0] : new Segment(0, nextInfo.height);
						int nheight = nextInfo.width == 0 ? 0 : nextInfo.height * pageWidth / nextInfo.width;
						start = height + top + pageGap + (nextInfo.height == 0 ? 0 : nseg.start * nheight / nextInfo.height);
						end = top + height + pageGap + (nextInfo.height == 0 ? 0 : nseg.length * nheight / nextInfo.height);
					}
					else {
						start = top + subPages[j + 1].start * height / info.height;
						end = top + subPages[j + 1].length * height / info.height;
					}
					// Targets fitting in the view plus a tenth are centred, otherwise their start
					// moves to the top: height 1000, start 1200 and end 1800 give (1000 - 600) / 2
					// - 1200 = -1000.
					if (end - start <= measuredHeight + halfScreen) // adjust middle screen
						delta = (measuredHeight - (end - start)) / 2 - start;
					else delta = 0 - start;
					break outer;
				}							
			}
			
			top += height + pageGap;
			if (top >= measuredHeight) break;
		}
		
		// A nonzero delta is animated by the scroller, and true reports that a scroll started.
		if (delta != 0) {
			ScrollAction action = new ScrollAction();
			action.setOffset(delta);
			action.setHeight(getHeight());
			scroller.start(action, false);
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean applyRange(int currentPage, int maxPage) {
		return setRange(currentPage, maxPage);
	}

	protected void onRangeChanged(int minPage, int maxPage) {}

	/**
	 * Backward counterpart of centerCurrentPage: finds the last segment starting above the view's
	 * middle, then scrolls to the segment before it.
	 */
	public final boolean alignToPage() {
		if (locked) return false;

		int delta = 0;
		int measuredWidth = getWidth();
		int measuredHeight = getHeight();
		int currentOffset = measuredHeight / 2;
		int top = offsetY;
		int halfScreen = measuredHeight / 10;
		
		int foundInterestingPage = noPage;
		int foundInterestingTop = 0;
		int foundInterestingSub = -1;
		
		for (int i = currentPage; i <= maxPage; i++) {
			PageInfo info = source.getPage(i);
			int height = info.width == 0 ? 0 : info.height * pageWidth / info.width;
			Segment[] subPages = info.segments;
			if (subPages == null) subPages = new Segment[] { new Segment(0, info.height) };
			boolean found = false;
			for (int j = 0; j < subPages.length; j++) {
				int segHeight = info.height;
				int mid = subPages[j].start * height / segHeight + top; 
				if (currentOffset > mid) {
					foundInterestingSub = j;
					foundInterestingPage = i;
					foundInterestingTop = top;
					continue;
				}
				else found = true;
				break;
			}
			if (found) break;
			top += height + pageGap;
			if (top  >= measuredHeight) break;
		}
		
		if (foundInterestingPage == noPage) return false;
		
		PageInfo info = source.getPage(foundInterestingPage);
		int height = info.width == 0 ? 0 : info.height * pageWidth / info.width;
		int mid = 0;
		if (info.segments == null) mid = foundInterestingTop;
		else mid = info.segments[foundInterestingSub].start * height / info.height + foundInterestingTop;
		
		// A start more than a twentieth of the view above the top gets a plain downward scroll
		// capped at four fifths of the height.
		if (mid < -halfScreen / 2) {
			delta = Math.min(-mid, measuredHeight * 4 /5); 
		}
		else {
			int start = 0, end = 0;					
			// in range, now find the boundary
			if (foundInterestingSub == 0) {
				// At the first segment the target is the previous page's last segment; at minPage
				// there is none and nothing scrolls.
				if (foundInterestingPage == minPage) return false;
				PageInfo prevInfo = source.getPage(foundInterestingPage - 1);
				int nheight = prevInfo.width == 0 ? 0 : prevInfo.height * pageWidth / prevInfo.width;
				Segment nseg = prevInfo.segments != null 
						&& prevInfo.segments.length != 0 ? prevInfo.segments[prevInfo.segments.length - 1] : new Segment(0, prevInfo.height);
				start = foundInterestingTop - (pageGap + nheight) + nseg.start * nheight / prevInfo.height;
				end = foundInterestingTop - (pageGap + nheight) + nseg.length * nheight / prevInfo.height;
			}
			else {
				start = foundInterestingTop + info.segments[foundInterestingSub - 1].start * height / info.height;
				end = foundInterestingTop + info.segments[foundInterestingSub - 1].length * height / info.height;
			}
			// Fitting targets are centred; taller ones have their end aligned with the view's
			// bottom.
			if (end - start <= measuredHeight + halfScreen) // adjust middle screen
				delta = (measuredHeight - (end - start)) / 2 - start;
			else delta = measuredHeight - end;
		}
		
		if (delta != 0) {
			ScrollAction action = new ScrollAction();
			action.setOffset(delta);
			action.setHeight(getHeight());
			scroller.start(action, false);
			return true;
		}
		
		return false;
	}
	
	public final int getCurrentPage() {
		return currentPage >= minPage && currentPage <= maxPage ? currentPage : noPage;
	}
	
	public final int getMinPage() {
		return minPage;
	}
	
	public final int getMaxPage() {
		return maxPage;
	}


	/**
	 * Resets the source and hands each page from currentPage down to the view's bottom to the
	 * visitor. It then loads one page past that span in the scroll direction and preloads the page
	 * after it.
	 */
	public final void prefetchNearby() {
		PageRange range = null;
		if (source != null && minPage <= maxPage) {
			source.reset();
			PageVisitor visitor = new VisiblePageVisitor(this);
			if (source != null) {
				int measuredHeight = getHeight();
				if (measuredHeight != 0) {
					if (pageWidth == 0) pageWidth = getWidth();
					
					int top = offsetY;
					int i = currentPage;
					while (i <= maxPage) {
						PageInfo info = source.getPage(i);
						int height = info.width == 0 ? 0 : info.height * pageWidth / info.width;
						visitor.visit(i);
						top += height + pageGap;
						if (top >= measuredHeight) break;
						i++;
					}
					range = new PageRange(currentPage, i);
				}
			}
		}
		
		if (range != null) {
			if (scrollingDown) {
				if (range.last < maxPage) {
					int pp = range.last + 1;
					prefetch(pp);
					requestPage(pp + 1, scrollingDown);
				}
			}
			else {
				if (currentPage > minPage) {
					int pp = currentPage - 1;
					prefetch(pp);
					requestPage(pp - 1, scrollingDown);
				}
			}
		}
	}
	
	protected void onPageShown(int page) {
	}
	protected void onScrollEnd() {
	}

	public final Bitmap getCurrentBitmap() {
		CachedPage currentPageCache = getCachedPage(currentPage);
		if (currentPageCache != null && currentPageCache.bitmap != null)
			return currentPageCache.bitmap;
		return null;
	}

	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn for an out-of-range currentPage, not even the background.
		if (currentPage < minPage || currentPage > maxPage) return;
		
		int measuredWidth = getWidth();
		int measuredHeight = getHeight();		
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		canvas.drawRect(new Rect(0, 0, measuredWidth, measuredHeight), paint);
		
		paint.setFilterBitmap(filterBitmap);
		int top = offsetY;
		if (pageWidth == 0)
			pageWidth = measuredWidth;
		
		// Pages are drawn until 200 pixels past the bottom; missing bitmaps go to drawPlaceholder,
		// which subclasses override.
		for (int i = currentPage; i <= maxPage; i++) {
			PageInfo info = source.getPage(i);
			int height = info.width == 0 ? 0 : pageWidth * info.height / info.width;
			
			CachedPage cp = getCachedPage(i);
			Rect destRect = new Rect(offsetX, top, offsetX + pageWidth, top + height);
			if (cp == null) {
				drawPlaceholder(canvas, i, destRect, paint);
			}
			else {
				canvas.drawBitmap(cp.bitmap, cp.rect, destRect, paint);
			}
			top += height + pageGap;
			if (top >= measuredHeight + 200) break;				
		}	
	}
		
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Forces a fit-to-width page for the new size.
		pageWidth = 0;
		if (currentPage >= minPage && currentPage <= maxPage)
			prefetchNearby();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (touchEnabled) {
			// Scale events go first; while scaling, the gesture detector sees nothing.
			if (scaleDetector != null) {
				scaleDetector.onTouchEvent(event);
				if (scaling) return true;
			}
			if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
				result = true;
			}
			else {
				// An ACTION_UP the gesture detector did not consume ends a pending tap with
				// onScrollEnd; every event is claimed while touch is enabled.
				if (pendingTap && event.getAction() == MotionEvent.ACTION_UP) {
					pendingTap = false;
					onScrollEnd();
				}
				result = true;
			}
		}
		return result;
	}
}
