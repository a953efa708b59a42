/*
 * Shows a vertical strip of pages from a ChapterLoader inside a ViewGroup, with pinch and
 * double-tap zoom, fling scrolling and part-by-part stepping. Each page is as wide as pageWidth,
 * or the full view width for type-1 pages, and its height comes from its PageRange2 ratio
 * end/start, with gap pixels between pages. The scroll position is currentPage plus offsetY, the
 * top of that page relative to the view top, and offsetX. scrollBy and applyZoom change the
 * position, normalizeScroll clamps it and moves currentPage, relayoutPages rebuilds the PageSlot
 * list, and onLayout places the children. Loader callbacks may come from any thread and are posted
 * to SliderHandler, so image storage and relayout run on the handler's thread.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.support2.MutablePoint;

import cn.elvetro.manga.logic.ChapterLoader;
import cn.elvetro.manga.logic.ImageSlot;
import cn.elvetro.manga.logic.PageRange2;
import cn.elvetro.manga.logic.TaskCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BukaViewSlider extends ViewGroup implements TaskCallback {
	/**
	 * Touch point used for the slop test in onInterceptTouchEvent; set on ACTION_DOWN and moved to
	 * the current point once dragging starts.
	 */
	private int downX, downY;
	/**
	 * dragging becomes true once a move exceeds touchSlop. tapDisabled is set to !dragging after
	 * each intercepted-path event, so taps are ignored while events go to children, and
	 * onTouchEvent clears it.
	 */
	private boolean dragging, tapDisabled = false;
	/**
	 * Index of the topmost page with a slot; after normalizeScroll, offsetY is its top edge and is
	 * at most 0 unless pinned at the start.
	 */
	private int currentPage = 0;
	protected int getMaxPicNo() {
		return maxPicNo;
	}

	protected int getMinPicNo() {
		return minPicNo;
	}

	private int pageWidth = 0;
	/**
	 * offsetX stays in [view width - pageWidth, 0] when zoomed in. minPicNo..maxPicNo is an
	 * inclusive range; the default max of -1 makes it empty, so layout methods return early until
	 * setPicRange is called.
	 */
	private int offsetX = 0, offsetY = 0, minPicNo = 0, maxPicNo = -1;
	/**
	 * Pixel spacing between pages; every height sum in this class adds it once per page.
	 */
	private int gap = 10;
	/**
	 * Time of the last event fed to the detectors in onInterceptTouchEvent, so that onTouchEvent
	 * does not feed the same event twice.
	 */
	private long lastEventTime;
	ChapterLoader provider = null;
	/**
	 * Loaded images keyed by page number. onPageLoaded writes and prunes it and getPageImage reads
	 * it, each inside a synchronized block on the array itself.
	 */
	private final SparseArray<ImageSlot> pageImages = new SparseArray<ImageSlot>();
	private final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * On-screen slots for consecutive pages; after relayoutPages, the first entry is currentPage
	 * and the rest follow in page order.
	 */
	private final List<PageSlot> slots = new ArrayList<BukaViewSlider.PageSlot>();
	private final SlotPool slotPool = new SlotPool();
	private PageViewPool viewPool = null;
	private GestureDetector gestureDetector = null;
	private GestureHandler scaleDetector = null;
	private SliderHandler handler = new SliderHandler(this);
	/**
	 * Thread that built the view; refreshPages and resetLayout run directly only on it and
	 * otherwise post a message.
	 */
	private Thread uiThread = null;
	private int touchSlop;
	private final Paint paint = new Paint();
	private boolean doubleTapToEnlarge = true;
	/**
	 * Direction of the last vertical move larger than 20 px; it picks which side preloadPages
	 * requests and which neighbour onPageLoaded keeps.
	 */
	private boolean scrollForward = true;
	/**
	 * Set when a touch-down stops a running fling; scrollToNextPart and scrollToPrevPart refuse to
	 * run for 500 ms after it.
	 */
	private long lastDownTime = 0;
	// 0 idle, 1 dragging, 3 flinging, 4 zooming
	private int scrollState = 0;
	private FlingAnimator flingAnimator = null;
	private ZoomAnimator zoomAnimator = null;

	/**
	 * The handler field and uiThread both bind to the constructing thread, so the view must be
	 * built on the thread that drives its UI and looper.
	 */
	public BukaViewSlider(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context,
				new SliderGestureListener());
		ZoomGestureListener zl = new ZoomGestureListener();
		GestureHandler gh = new PinchZoomHandler(context);
		gh.listener = zl;
		this.scaleDetector = gh;
		viewPool = new PageViewPool(context);
		uiThread = Thread.currentThread();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Turns detector callbacks into scroll, fling, zoom and tap actions on the enclosing slider.
	 */
	class SliderGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (tapDisabled)
				return false;
			int screenWidth = getWidth();
			if (screenWidth == 0 || pageWidth == 0)
				return false;
			Point p = new Point((int) e.getX(), (int) e.getY());
			if (pageWidth != screenWidth) {
				if (zoomAnimator == null)
					zoomAnimator = new ZoomAnimator();
				zoomAnimator.start(p.x, p.y, screenWidth, 320);
			} else if (doubleTapToEnlarge) {
				if (zoomAnimator == null)
					zoomAnimator = new ZoomAnimator();
				zoomAnimator.start(p.x, p.y, (int) (screenWidth * 1.7), 320);
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch that lands during a fling stops it and records the time, which blocks part
			// stepping for 500 ms.
			if (flingAnimator != null && flingAnimator.isRunning()) {
				flingAnimator.stop();
				lastDownTime = SystemClock.uptimeMillis();
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Velocities are in pixels per second and start a type-0 friction fling; a zero
			// velocity on both axes starts nothing.
			final int velX = (int) velocityX;
			final int velY = (int) velocityY;
			if (velX != 0 || velY != 0) {
				if (flingAnimator == null)
					flingAnimator = new FlingAnimator();
				flingAnimator.start(0, velX, velY);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Scrolling is ignored while a pinch or zoom animation holds scrollState 4, so the
			// zoom focus does not drift.
			if (scrollState == 4)
				return false;
			// distanceX/Y are the finger's movement reversed, so they are negated to make the
			// content follow the finger.
			scrollBy(BukaViewSlider.this, -(int) distanceX, -(int) distanceY,
					true);
			scrollState = 1;
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (tapDisabled)
				return false;
			return onSingleTap(e);
		}
	}

	/**
	 * Captures the focus point and starting width when a pinch begins, multiplies the factor of
	 * each step into scale, applies the zoom live, and snaps to between one and three view widths
	 * when the pinch ends.
	 */
	private class ZoomGestureListener implements GestureHandler.ZoomListener {
		int focusX = 0, focusY = 0;
		private int startPageWidth = 0, viewWidth = 0;
		private float scale = 1;

		@Override
		public boolean onScaleBegin(float x, float y) {
			// Stopping a running zoom animation resets scrollState to 0 first, so a pinch can take
			// over from it; a running fling (state 3) still blocks the pinch.
			if (zoomAnimator != null && zoomAnimator.isRunning())
				zoomAnimator.stop();
			if (scrollState == 3
					|| scrollState == 4)
				return true;
			scrollState = 4;
			focusX = (int) x;
			focusY = (int) y;
			scale = 1f;
			viewWidth = BukaViewSlider.this.getWidth();
			startPageWidth = pageWidth;
			return true;
		}

		@Override
		public boolean onScale(float factor, float span) {
			// Steps are ignored while the fingers are 100 px apart or less, or if onScaleBegin did
			// not claim the zoom state.
			if (span <= 100 || scrollState != 4)
				return false;
			scale *= factor;
			// Width never goes below 0.618 of the view width; for example, a view width of 1000, a
			// start width of 1000 and a scale of 0.5 give 618, not 500.
			int dstWidth = (int) Math.max(startPageWidth * scale,
					viewWidth * 0.618);
			BukaViewSlider.applyZoom(BukaViewSlider.this, focusX, focusY,
					dstWidth);
			return true;
		}

		@Override
		public void onScaleEnd() {
			if (scrollState != 4)
				return;
			scrollState = 0;
			// Snaps back into range; with a view width of 1000, a page width of 700 animates to
			// 1000 and a page width of 3500 animates to 3000, both over 160 ms around the pinch
			// focus.
			if (pageWidth < viewWidth || pageWidth > viewWidth * 3) {
				int dstWidth = pageWidth < viewWidth ? viewWidth
						: viewWidth * 3;
				if (zoomAnimator == null)
					zoomAnimator = new ZoomAnimator();
				zoomAnimator.start(focusX, focusY, dstWidth, 160);
			}
		}
	}

	/**
	 * Holds the slider weakly so queued messages do not keep it alive. Codes: 1 page loaded, 2
	 * refresh, 3 reset layout, 4 custom view resized.
	 */
	static class SliderHandler extends Handler {
		private WeakReference<BukaViewSlider> sliderRef;

		public SliderHandler(BukaViewSlider slider) {
			sliderRef = new WeakReference<BukaViewSlider>(slider);
		}

		@Override
		public void handleMessage(Message msg) {
			BukaViewSlider slider = sliderRef.get();
			if (slider == null)
				return;
			switch (msg.what) {
			case 1: {
				// page loaded
				PageLoadMessage m = (PageLoadMessage) msg.obj;
				BukaViewSlider.onPageLoaded(slider, m.offset, m.page, m.data,
						m.image);
				// The onPageBound hook runs even when onPageLoaded returned early without storing
				// the image.
				slider.onPageBound(m.offset, m.page);
				break;
			}
			case 2: {
				slider.refreshPages();
				break;
			}
			case 3: {
				slider.resetLayout();
				break;
			}
			case 4: {
				// custom page view measured with another height
				slider.onSlotResized((View) msg.obj, msg.arg1, msg.arg2);
				break;
			}
			}
		}
	}

	private class PageLoadMessage {
		public int offset, page;
		public Object data;
		public ImageSlot image;
	}

	/**
	 * Adds a delta to the offsets, then normalizes. Relayout, redraw and, when verify is set,
	 * preloading happen only if normalizeScroll succeeded and an offset actually changed. The
	 * false result tells FlingAnimator that the content can no longer move.
	 */
	static boolean scrollBy(BukaViewSlider slider, int offsetX2,
			int offsetY2, boolean verify) {
		// Only moves of more than 20 px change the direction; a negative delta moves content
		// upward and counts as scrolling forward.
		if (offsetY2 < -20 || offsetY2 > 20)
			slider.scrollForward = offsetY2 <= 0;
		final int oldOffsetX = slider.offsetX;
		final int oldOffsetY = slider.offsetY;
		slider.offsetX += offsetX2;
		slider.offsetY += offsetY2;
		if (slider.normalizeScroll()) {
			if (oldOffsetX != slider.offsetX || oldOffsetY != slider.offsetY) {
				slider.relayoutPages();
				slider.invalidate();
				if (verify) {
					slider.preloadPages();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs on the handler thread for each loader result. It first corrects offsetY when the loaded
	 * bitmap's ratio differs from the estimate, then drops stored images outside the visible pages
	 * plus one page on the scrolling side, then stores this image if the page lies within one page
	 * of the visible ones and relays out.
	 */
	static void onPageLoaded(BukaViewSlider slider, int offset, int pic,
			Object param, ImageSlot image) {
		if (slider.provider == null || !ImageSlot.isReady(image))
			return;
		int w = slider.getWidth();
		int h = slider.getHeight();
		if (h == 0)
			return;
		PageRange2 range = (PageRange2) param;
		// The layout used the estimated aspect ratio from the PageRange2 (end / start). If the
		// loaded bitmap's ratio differs, offsetY is corrected so the visible content does not
		// jump.
		if (range != null
				&& range.end * image.bounds.width() != image.bounds.height()
						* range.start) {
			// Marks when offsetY was corrected, so normalizeScroll runs once afterwards.
			boolean adjusted = false;
			// When idle or zooming, only the current page is corrected. Adding (estimated - real
			// height) keeps its bottom edge fixed: an offsetY of -600 with an estimated height of
			// 1500 and a real height of 1250 becomes -350, and the bottom stays at 900.
			if (slider.scrollState == 0
					|| slider.scrollState == 4) {
				if (pic == slider.currentPage) {
					// Type-1 ranges are laid out at the full view width and others at pageWidth;
					// the real height uses image.state to choose between the two widths in the
					// same way.
					int thisScreenWidth = range.type == 1 ? w : slider.pageWidth;
					int thisPageHeight = range.start == 0 ? 0 : (thisScreenWidth * range.end / range.start);
					int rect_hight = image.bounds.width() == 0 ? 0
							: (image.bounds.height() * (image.state == 1 ? w
									: slider.pageWidth) / image.bounds
									.width());
					// compensate the height difference between the estimated and the loaded page
					slider.offsetY += thisPageHeight - rect_hight;
					// A positive offset would leave a band above the page (blank near the start of
					// the list, else the page before), so the offset is pinned to 0.
					if (slider.offsetY > 0) {
						slider.offsetY = 0;
					}
					adjusted = true;
				}
			} else if (slider.scrollForward) {
				// During a forward fling or drag, offsetY is not shifted; the flag only triggers a
				// normalize when the current page is partly above the top.
				adjusted = pic == slider.currentPage && slider.offsetY < 0;
			} else if (pic >= slider.currentPage) {
				int rebundH = slider.offsetY;
				for (int i = slider.currentPage; i < pic; i++) {
					PageRange2 pageRange = slider.provider.getItem(i);
					int pageScreenWidth = pageRange.type == 1 ? w : slider.pageWidth;
					rebundH += (pageRange.start == 0 ? 0 : (pageScreenWidth * pageRange.end / pageRange.start))
							+ slider.gap;
				}
				int thisScreenWidth = range.type == 1 ? w : slider.pageWidth;
				int thisPageHeight = range.start == 0 ? 0 : (thisScreenWidth * range.end / range.start);
				rebundH += thisPageHeight;
				if (rebundH >= 0 && rebundH < h) {
					int rect_hight = image.bounds.width() == 0 ? 0
							: (image.bounds.height() * (image.state == 1 ? w
									: slider.pageWidth) / image.bounds
									.width());
					slider.offsetY += thisPageHeight - rect_hight;
					adjusted = true;
				}
			}
			if (adjusted)
				slider.normalizeScroll();
		}

		// Pruning needs both the first and last visible pages; 2147483646 from either finder skips
		// it.
		int screenWidth1 = slider.getWidth();
		int screenHigth = slider.getHeight();
		if (screenHigth != 0) {
			int firstIdx = slider.findFirstVisible();
			if (firstIdx != 2147483646) {
				int lastIdx = slider.findLastVisible(screenWidth1, screenHigth);
				if (lastIdx != 2147483646) {
					synchronized (slider.pageImages) {
						// The index advances only when nothing was removed, because removeAt
						// shifts later entries down.
						for (int i = 0; i < slider.pageImages.size();) {
							int key = slider.pageImages.keyAt(i);
							// Forward keeps [first, last+1] and backward keeps [first-1, last], so
							// one not-yet-visible neighbour survives on the side being scrolled
							// toward.
							if (slider.scrollForward) {
								if (key < firstIdx || key > lastIdx + 1) {
									slider.pageImages.removeAt(i);
									continue;
								}
							} else {
								if (key < firstIdx - 1 || key > lastIdx) {
									slider.pageImages.removeAt(i);
									continue;
								}
							}
							i++;
						}
					}
				}
			}
		}

		int firstIdx = slider.findFirstVisible();
		if (firstIdx == 2147483646)
			return;
		int lastIdx = slider.findLastVisible(w, h);
		if (lastIdx == 2147483646)
			return;
		// The store window is one page wider on each side, clamped to the range; a result outside
		// it is discarded without being stored.
		firstIdx = Math.max(firstIdx - 1, slider.minPicNo);
		lastIdx = Math.min(lastIdx + 1, slider.maxPicNo);
		if (pic < firstIdx || pic > lastIdx)
			return;
		synchronized (slider.pageImages) {
			slider.pageImages.put(pic, image);
		}
		// For images whose state is 0, the onPageRequested hook is called after storing.
		if (image.state == 0) {
			slider.onPageRequested(pic);
		}
		slider.relayoutPages();
		slider.invalidate();
	}

	/**
	 * Scales offsets so the content point under the focus stays fixed: new = focus - (focus - old)
	 * * ratio. With focus 500, offsetX 0 and a width change from 1000 to 2000, offsetX becomes
	 * -500. Returning to exactly the view width forces offsetX to 0.
	 */
	static void applyZoom(BukaViewSlider slider, int focusX, int focusY,
			int dstPageWidth) {
		int w = slider.getWidth();
		// No-op without a measured width, with an unchanged width, or before pageWidth has been
		// initialised.
		if (w == 0 || dstPageWidth == slider.pageWidth || slider.pageWidth == 0)
			return;
		float zoomRatio = (float) dstPageWidth / slider.pageWidth;
		slider.offsetX = (dstPageWidth == w) ? 0 : (int) (focusX - (focusX - slider.offsetX)
				* zoomRatio);
		slider.offsetY = (int) (focusY - (focusY - slider.offsetY) * zoomRatio);
		slider.pageWidth = dstPageWidth;
		if (slider.normalizeScroll()) {
			slider.relayoutPages();
			slider.invalidate();
			slider.preloadPages();
		}
	}

	/**
	 * True within 500 ms of the touch-down that stopped a fling.
	 */
	private boolean wasRecentlyTouched() {
		return (SystemClock.uptimeMillis() - lastDownTime < 500);
	}

	// 2147483646 stands for "no page"
	private int findFirstVisible() {
		// A positive offsetY means there is blank space above currentPage, which normalizeScroll
		// treats as having passed the start.
		if (offsetY > 0)
			return 2147483646;
		return currentPage;
	}

	/**
	 * Walks from currentPage, starting at offsetY - gap so the first step gives the current page's
	 * bottom. Returns the first page whose bottom reaches screenHeight. With offsetY -200, a gap
	 * of 10, heights of 1500 and a screen of 1920: 1300, then 2810, so it returns currentPage + 1.
	 * Returns 2147483646 if the pages run out first.
	 */
	private int findLastVisible(int screenWidth, int screenHeight) {
		if (provider == null)
			return 2147483646;
		int h = this.offsetY - gap;
		for (int i = currentPage; i <= maxPicNo; i++) {
			PageRange2 range = this.provider.getItem(i);
			int thisScreenWidth = range.type == 1 ? screenWidth : pageWidth;
			h += ((range.start == 0) ? 0 : (thisScreenWidth * range.end / range.start))
					+ gap;
			if (h >= screenHeight)
				return i;
		}
		return 2147483646;
	}

	/**
	 * Returns false without a provider, with currentPage out of range, or before the view has a
	 * size; otherwise it clamps offsetX, moves currentPage until its page covers the view top,
	 * pins at either end, reports the edge state, and returns true.
	 */
	private boolean normalizeScroll() {
		if (null == this.provider || currentPage < minPicNo
				|| currentPage > maxPicNo) {
			return false;
		}
		// 1: top edge reached, 2: bottom edge reached
		int newScrollState = 0;
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return false;
		}
		// A pageWidth of 0, set by setPosition and onSizeChanged, means fit to the view width.
		if (pageWidth == 0) {
			pageWidth = w;
		}

		if (offsetX > 0) {
			offsetX = 0;
		}
		// Keeps a zoomed page covering the view horizontally; a page narrower than the view is
		// centred instead, so a width of 700 in a view of 1000 gets offsetX 150.
		if (offsetX + pageWidth < w) {
			offsetX = w - pageWidth;
		}
		if (pageWidth < w) {
			offsetX = (w - pageWidth) / 2;
		}

		if (offsetY < 0) {
			for (;;) {
				PageRange2 range = provider.getItem(currentPage);
				int thisScreenWidth = range.type == 1 ? w : pageWidth;
				int thisPageHeight = range.start == 0 ? 0 : (thisScreenWidth * range.end / range.start);
				// Skips pages lying wholly above the top; with offsetY -1600, a height of 1500 and
				// a gap of 10, currentPage advances and offsetY becomes -90.
				if (offsetY + thisPageHeight <= 0 && currentPage < maxPicNo) {
					currentPage++;
					offsetY += thisPageHeight + gap;
				} else {
					// If the pages end above the view bottom, the last page's bottom is anchored
					// to the bottom: start at h + gap and subtract heights walking back from
					// maxPicNo (i takes currentPage - 1 each turn) until offsetY is at most 0. If
					// even then the pages are shorter than the view, the first page is pinned at
					// the top.
					if (findLastVisible(w, h) == 2147483646) {
						offsetY = h + gap;
						for (int i = maxPicNo; i >= minPicNo; i = currentPage - 1) {
							currentPage = i;
							range = provider.getItem(currentPage);
							thisScreenWidth = range.type == 1 ? w : pageWidth;
							thisPageHeight = range.start == 0 ? 0 : (thisScreenWidth * range.end / range.start);
							offsetY -= thisPageHeight + gap;
							if (offsetY <= 0) {
								break;
							}
						}
						if (offsetY > 0) {
							currentPage = minPicNo;
							offsetY = 0;
						}
						newScrollState = 2;
					}
					break;
				}
			}
		} else if (offsetY > 0) {
			for (;;) {
				// Steps back one page at a time, subtracting its height plus gap, until offsetY is
				// at most 0 or minPicNo is reached.
				if (currentPage - 1 >= minPicNo) {
					currentPage--;
					PageRange2 range = provider
							.getItem(currentPage);
					int thisScreenWidth = range.type == 1 ? w : pageWidth;
					int thisPageHeight = range.start == 0 ? 0 : (thisScreenWidth * range.end / range.start);
					offsetY -= thisPageHeight + gap;
					if (offsetY > 0)
						continue;
				}
				// Still positive at minPicNo means blank space above the first page, so the top is
				// pinned and state 1 is reported.
				if (findFirstVisible() == 2147483646) {
					offsetY = 0;
					currentPage = minPicNo;
					newScrollState = 1;
				}
				break;
			}
		}
		// Called on every successful normalize, with 0 whenever neither edge was hit.
		onScrollStateChanged(newScrollState);
		return true;
	}

	/**
	 * Creates a slot for pic at index, or appends it when index is negative. A type-1 page whose
	 * stored image has a view uses that view as kind 1; anything else gets a pooled PageView as
	 * kind 0. The height is always computed from pageWidth here.
	 */
	private PageSlot addSlot(int pic, int index) {
		boolean addByImage = false;
		PageSlot slot = slotPool.obtain();
		PageRange2 range = provider.getItem(pic);
		if (range.type == 1) {
			ImageSlot image = getPageImage(pic);
			if (image != null && image.view != null) {
				// is custom view (not PageView)
				// make sure view exists
				if (image.view.getParent() == null) {
					// A custom view is attached at the end of the child list and only if it has no
					// parent yet.
					addViewInLayout(image.view, -1, layoutParams);
				}
				slot.page = pic;
				slot.view = image.view;
				slot.kind = 1;
				addByImage = true;
			}
		}
		if (!addByImage) {
			// is internal PageView
			PageView v = viewPool.obtain();
			v.setPage(pic);
			addViewInLayout(v, index, layoutParams);
			slot.page = pic;
			slot.view = v;
			slot.kind = 0;
		}
		slot.height = range.start == 0 ? 0 : pageWidth * range.end
				/ range.start;
		if (index < 0)
			slots.add(slot);
		else
			slots.add(index, slot);
		return slot;
	}

	/**
	 * Returns null for pages not loaded yet or already pruned.
	 */
	protected ImageSlot getPageImage(int pic) {
		synchronized (pageImages) {
			return pageImages.get(pic);
		}
	}

	/**
	 * Same height walk as findLastVisible, but for any y and always using the current view width;
	 * returns the page whose bottom first reaches y, or 2147483646.
	 */
	protected int findPageAt(int y) {
		if (provider == null)
			return 2147483646;
		int h = this.offsetY - gap;
		for (int i = currentPage; i <= maxPicNo; i++) {
			PageRange2 range = this.provider.getItem(i);
			int thisScreenWidth = range.type == 1 ? this.getWidth() : pageWidth;
			h += ((range.start == 0) ? 0 : (thisScreenWidth * range.end / range.start))
					+ gap;
			if (h >= y)
				return i;
		}
		return 2147483646;
	}

	/**
	 * Rebuilds slot positions from currentPage and offsetY. It aligns the first slot with
	 * currentPage, assigns tops page by page while reusing or appending slots, replaces a slot
	 * whose kind no longer matches its image's state, stops 200 px below the view bottom, recycles
	 * the slots left over, and requests a layout.
	 */
	private void relayoutPages() {
		if (currentPage < minPicNo || currentPage > maxPicNo
				|| null == this.provider) {
			return;
		}
		int py = offsetY;
		int screenWidth = getWidth();
		int screenHeight = getHeight();

		if (pageWidth == 0) {
			pageWidth = screenWidth;
		}

		// A height of -1 marks a slot for recomputation below; slots newly created by addSlot
		// already carry a height and skip that step.
		for (int i = 0; i < slots.size(); i++) {
			PageSlot slot = slots.get(i);
			slot.height = -1;
		}

		// align the first slot with the current page
		for (; !slots.isEmpty();) {
			PageSlot slot = slots.get(0);
			if (currentPage < slot.page) {
				int pic = slot.page - 1;
				addSlot(pic, 0);
			} else if (currentPage > slot.page) {
				slotPool.recycle(slot);
				slots.remove(0);
			} else {
				break;
			}
		}
		int i = 0;
		for (int pic = currentPage; pic <= maxPicNo; pic++) {
			i = pic - currentPage;
			PageSlot slot = (i < slots.size()) ? slots.get(i) : addSlot(pic, -1);
			ImageSlot image = getPageImage(pic);
			if (slot.height < 0) {
				if (null != image && image.state != slot.kind) {
					// view kind changed: replace the slot
					slotPool.recycle(slot);
					slot = slotPool.obtain();
					// image.state 1 reuses the image's own view; otherwise a pooled PageView is
					// attached at position i.
					if (image.state == 1) {
						if (image.view.getParent() == null) {
							addViewInLayout(image.view, -1, layoutParams);
						}
						slot.bind(pic, image.view, 1);
					} else {
						PageView v = viewPool.obtain();
						v.setPage(pic);
						attachViewToParent(v, i, layoutParams);
						slot.bind(pic, v, 0);
					}
					slots.set(i, slot);
				}
				// layout slot
				PageRange2 range = this.provider.getItem(pic);
				// Kind-1 slots use the full view width and kind-0 slots use the zoomed pageWidth.
				int thisScreenWidth = (slot.kind == 1) ? screenWidth : pageWidth;
				slot.height = range.start == 0 ? 0 : thisScreenWidth
						* range.end / range.start;
			}
			if (slot.kind == 0) {
				PageView v = (PageView) (slot.view);
				v.setImage(image);
			}
			slot.top = py;
			py += slot.height + gap;
			// The extra 200 px lays out a little beyond the bottom before the loop stops.
			if (py >= screenHeight + 200) {
				break;
			}
		}

		// i is the index of the last slot used; j is not incremented because each remove shifts
		// the next slot into place.
		for (int j = i + 1; j < slots.size();) {
			PageSlot slot = slots.get(j);
			slotPool.recycle(slot);
			slots.remove(j);
		}

		this.requestLayout();
	}

	/**
	 * Pages may be split into parts through range.items, where column and row are the top and
	 * bottom of a part in units of range.end; a page without items is one part. Returns the
	 * offsetY change that brings the previous part into view, or 0 when there is none.
	 */
	private int getPrevPartYOffset() {
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		int halfScreenHeight = screenHeight / 2;
		int currentPartTopY = offsetY;
		int adjustedScreenHeight = screenHeight / 10;
		int partFound = -1;
		boolean passedHalf = false;
		int foundPage = 2147483646;
		int pageTopY = 0;
		// find the last part starting above the middle of the screen
		for (int page = currentPage; page <= maxPicNo; page++) {
			PageRange2 range = this.provider.getItem(page);
			int thisScreenWidth = (range.type == 1) ? screenWidth : pageWidth;
			int thisPageHeight = (range.start == 0) ? 0 : (thisScreenWidth * range.end / range.start);
			MutablePoint[] parts = range.items;
			if (parts == null) {
				parts = new MutablePoint[] { new MutablePoint(0, range.end) };
			}
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].column * thisPageHeight / range.end + currentPartTopY >= halfScreenHeight) {
					passedHalf = true;
					break;
				}
				partFound = i;
				pageTopY = currentPartTopY;
				foundPage = page;
			}
			if (passedHalf)
				break;
			currentPartTopY += thisPageHeight + gap;
			if (currentPartTopY >= screenHeight)
				break;
		}
		if (foundPage == 2147483646)
			return 0;
		PageRange2 range = this.provider.getItem(foundPage);
		int thisScreenWidth = (range.type == 1) ? screenWidth : pageWidth;
		int imageOffset = (range.start == 0) ? 0 : (thisScreenWidth * range.end / range.start);
		MutablePoint[] parts = range.items;
		int partTopY = parts == null ? pageTopY : parts[partFound].column * imageOffset / range.end + pageTopY;
		// If that part's top is at or below -screenHeight/20 (for example -100 on a 2000 px view),
		// the part before it is targeted, which may be the last part of the previous page.
		// Otherwise the view moves down to show the part's top, by at most 80 % of the view
		// height.
		if (partTopY >= -adjustedScreenHeight / 2) {
			int sliceTopY;
			int sliceBottomOffset;
			if (partFound == 0) {
				if (foundPage == minPicNo)
					return 0;
				PageRange2 prevRange = this.provider.getItem(foundPage - 1);
				int prevScreenWidth = prevRange.type == 1 ? screenWidth : pageWidth;
				int prevImageOffset = prevRange.start == 0 ? 0
						: (prevScreenWidth * prevRange.end / prevRange.start);
				MutablePoint[] prevParts = prevRange.items;
				MutablePoint lastPart;
				if (prevParts != null && prevParts.length != 0) {
					lastPart = prevParts[prevParts.length - 1];
				} else {
					lastPart = new MutablePoint(0, prevRange.end);
				}
				sliceTopY = lastPart.column * prevImageOffset / prevRange.end
						+ (pageTopY - (prevImageOffset + gap));
				pageTopY -= gap + prevImageOffset;
				sliceBottomOffset = prevImageOffset * lastPart.row / prevRange.end;
			} else {
				sliceTopY = parts[partFound - 1].column * imageOffset / range.end
						+ pageTopY;
				sliceBottomOffset = imageOffset * parts[partFound - 1].row / range.end;
			}
			int bottom = sliceBottomOffset + pageTopY;
			int bottomPartHeight = bottom - sliceTopY;
			if (bottomPartHeight <= screenHeight + adjustedScreenHeight) {
				// A slice that fits within 110 % of the view is centred; a 1000 px slice with its
				// top at -1500 on a 2000 px view gives 500 + 1500 = 2000.
				return (screenHeight - bottomPartHeight) / 2 - sliceTopY;
			}
			// A taller slice gets its bottom aligned with the view bottom.
			return screenHeight - bottom;
		}
		return Math.min(-partTopY, screenHeight * 80 / 100);
	}

	/**
	 * Finds the first part whose bottom is at or below the middle of the view. If that bottom is
	 * within the view plus 5 %, the following part is targeted, centred if it fits within 110 % of
	 * the view and otherwise top-aligned. If the bottom lies further down, the view moves up by at
	 * most 80 % of its height.
	 */
	private int getNextPartYOffset() {
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		int halfScreenHeight = screenHeight / 2;
		int currentPartTopY = offsetY;
		int adjustedScreenHeight = screenHeight / 10;
		for (int page = currentPage; page <= maxPicNo; page++) {
			PageRange2 range = this.provider.getItem(page);
			int thisScreenWidth = (range.type == 1) ? screenWidth : pageWidth;
			int imageOffset = range.start == 0 ? 0 : (thisScreenWidth * range.end / range.start);
			MutablePoint[] parts = range.items;
			if (parts == null) {
				parts = new MutablePoint[] { new MutablePoint(0, range.end) };
			}

			for (int i = 0; i < parts.length; i++) {
				int partBottomY = parts[i].row * imageOffset / range.end + currentPartTopY;
				if (halfScreenHeight <= partBottomY) {
					if (partBottomY <= screenHeight + adjustedScreenHeight / 2) {
						int sliceTopY;
						int sliceBottomY;
						// After a page's last part, the target is the next page's first part,
						// whose page top is this page's top plus its height and gap; there is none
						// after maxPicNo.
						if (i == parts.length - 1) {
							if (page == maxPicNo)
								return 0;
							PageRange2 nextRange = this.provider
									.getItem(page + 1);
							MutablePoint[] nextParts = nextRange.items;
							MutablePoint firstPart;
							if (nextParts != null && nextParts.length != 0) {
								firstPart = nextParts[0];
							} else {
								firstPart = new MutablePoint(0, nextRange.end);
							}
							int nextScreenWidth = nextRange.type == 1 ? screenWidth : pageWidth;
							int nextImageOffset = (nextRange.start == 0) ? 0 : (nextScreenWidth * nextRange.end / nextRange.start);
							int nextPageTopY = imageOffset + gap + currentPartTopY;
							sliceTopY = firstPart.column * nextImageOffset
									/ nextRange.end + nextPageTopY;
							sliceBottomY = nextImageOffset * firstPart.row
									/ nextRange.end + nextPageTopY;
						} else {
							sliceTopY = parts[i + 1].column * imageOffset
									/ range.end + currentPartTopY;
							sliceBottomY = imageOffset * parts[i + 1].row
									/ range.end + currentPartTopY;
						}
						int sliceHeight = sliceBottomY - sliceTopY;
						if (sliceHeight <= screenHeight + adjustedScreenHeight) {
							return (screenHeight - sliceHeight) / 2 - sliceTopY;
						}
						return -sliceTopY;
					}
					// out of view
					return -Math.min(partBottomY - screenHeight,
							screenHeight * 80 / 100);
				}
			}
			// Walks on to the next page; pages starting below the view are not examined.
			currentPartTopY += imageOffset + gap;
			if (currentPartTopY >= screenHeight)
				break;
		}
		return 0;
	}

	/**
	 * Animates the step as a type-1 fling whose total distance is the returned delta; refused
	 * during a fling or within 500 ms of a touch that stopped one.
	 */
	public boolean scrollToNextPart() {
		if (scrollState == 3 || wasRecentlyTouched()) {
			return false;
		}
		int yOffsetDelta = getNextPartYOffset();
		if (yOffsetDelta != 0) {
			if (flingAnimator == null)
				flingAnimator = new FlingAnimator();
			flingAnimator.start(1, 0, yOffsetDelta);
			return true;
		}
		return false;
	}

	public boolean scrollToPrevPart() {
		if (scrollState == 3 || wasRecentlyTouched()) {
			return false;
		}
		int yOffsetDelta = getPrevPartYOffset();
		if (yOffsetDelta != 0) {
			if (flingAnimator == null)
				flingAnimator = new FlingAnimator();
			flingAnimator.start(1, 0, yOffsetDelta);
			return true;
		}
		return false;
	}

	/**
	 * Works out the page range on screen from the slots, then asks the loader for that range plus
	 * one page on the scrolling side and passes a look-ahead page two beyond it to
	 * provider.setFlag. It calls provider.clear() first, and builds the slots if none exist yet.
	 */
	public void preloadPages() {
		if (this.provider == null || minPicNo > maxPicNo)
			return;
		this.provider.clear();
		MutablePoint pointPages = null;
		int screenHight = getHeight();
		if (screenHight != 0) {
			if (this.slots.isEmpty() || pageWidth == 0)
				relayoutPages();
			if (!this.slots.isEmpty()) {
				// top becomes the page of the last slot starting at or above the view top, or the
				// first slot when no slot starts below the top.
				int top = this.slots.get(0).page;
				int bottom;
				int temp = top;
				for (Iterator<PageSlot> iterator = this.slots.iterator(); iterator
						.hasNext();) {
					PageSlot slot = iterator.next();
					if (slot.top > 0) {
						top = temp;
						break;
					}
					temp = slot.page;
				}

				// bottom becomes the page of the last slot starting at or above the view bottom,
				// or the last slot when none starts below it.
				bottom = this.slots.get(this.slots.size() - 1).page;
				temp = bottom;
				for (Iterator<PageSlot> iterator = this.slots.iterator(); iterator
						.hasNext();) {
					PageSlot slot = iterator.next();
					if (slot.top > screenHight) {
						bottom = temp;
						break;
					}
					temp = slot.page;
				}
				pointPages = new MutablePoint(top, bottom);
			}
		}
		if (pointPages == null) {
			return;
		}
		if (this.scrollForward) {
			if (pointPages.row <= maxPicNo) {
				// Missing pages are requested; among already stored pages only maxPicNo is
				// requested again. The loop runs through bottom + 1.
				for (int i = pointPages.column; i <= pointPages.row + 1; i++) {
					if (getPageImage(i) == null) {
						requestPage(i);
					} else if (i == maxPicNo) {
						requestPage(i);
					}
				}
				if (this.provider != null)
					this.provider.setFlag(pointPages.row + 2, this.scrollForward,
							5, this);
			}
		} else if (pointPages.column >= minPicNo) {
			for (int i = pointPages.row; i >= pointPages.column - 1; i--) {
				if (getPageImage(i) == null) {
					requestPage(i);
				} else if (i == minPicNo) {
					requestPage(i);
				}
			}
			if (this.provider != null)
				this.provider.setFlag(pointPages.column - 2, this.scrollForward,
						5, this);
		}
	}

	/**
	 * A missing page or either end of the range goes to provider.update with flag 3 and this
	 * slider as callback; a stored page only triggers the onPageRequested hook.
	 */
	private void requestPage(int page) {
		ImageSlot image = getPageImage(page);
		if (image == null || page == minPicNo || page == maxPicNo) {
			this.provider.update(page, this.provider.getItem(page),
					3, this);
		} else {
			onPageRequested(page);
		}
	}

	/**
	 * Default placeholder is a light grey fill of the page rectangle; subclasses may draw
	 * something else.
	 */
	protected void drawPlaceholder(Canvas canvas, int page, Rect rect, Paint paint) {
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(rect, paint);
	}

	/**
	 * On another thread this posts message 2, so the work always runs on the handler's thread.
	 */
	public void refreshPages() {
		if (Thread.currentThread() == uiThread) {
			normalizeScroll();
			relayoutPages();
			invalidate();
		} else {
			handler.obtainMessage(2).sendToTarget();
		}
	}

	/**
	 * Recycles every slot and child, drops stored images whose state no longer matches their
	 * range's type so they are rebuilt with the right kind, then lays out and preloads again. Off
	 * the UI thread it posts message 3 instead.
	 */
	public void resetLayout() {
		if (Thread.currentThread() == uiThread) {
			for (int i = 0; i < slots.size(); i++) {
				PageSlot slot = slots.get(i);
				slotPool.recycle(slot);
			}
			removeAllViews();
			slots.clear();
			if (provider != null) {
				synchronized (pageImages) {
					for (int i = 0; i < pageImages.size();) {
						int page = pageImages.keyAt(i);
						ImageSlot image = pageImages.valueAt(i);
						PageRange2 range = provider.getItem(page);
						if (image.state != range.type) {
							pageImages.removeAt(i);
						} else
							i++;
					}
				}
			}
			relayoutPages();
			preloadPages();
		} else
			handler.obtainMessage(3).sendToTarget();
	}

	/**
	 * Any custom view changing height rebuilds the whole layout.
	 */
	protected void onSlotResized(View v, int width, int height) {
		resetLayout();
	}

	/**
	 * Loader callback that may run on any thread; it only packs the result and posts message 1,
	 * and onPageLoaded handles it on the handler's thread.
	 */
	@Override
	public void onResult(int offset, int page, Object param, ImageSlot image,
			int flag) {
		PageLoadMessage msg = new PageLoadMessage();
		msg.offset = offset;
		msg.page = page;
		msg.data = param;
		msg.image = image;
		handler.obtainMessage(1, msg).sendToTarget();
	}

	@Override
	public void onProgress(int min, int max) {
		this.setPicRange(min, max);
	}

	/**
	 * Both bounds are inclusive; the layout is rebuilt immediately.
	 */
	public void setPicRange(int min, int max) {
		this.minPicNo = min;
		this.maxPicNo = max;
		resetLayout();
	}

	/**
	 * Does not lay out; setPicRange or refreshPages must follow before pages appear.
	 */
	public void setData(ChapterLoader provider) {
		this.provider = provider;
	}

	/**
	 * Requires a provider to be set. Afterwards normalizeScroll and relayoutPages return early
	 * until setData is called again.
	 */
	public void clear() {
		provider.clear();
		provider = null;
		synchronized (pageImages) {
			pageImages.clear();
		}
		viewPool.clear();
		slotPool.clear();
	}

	public Bitmap getCurImage() {
		ImageSlot img = this.getPageImage(currentPage);
		if (img != null && img.bitmap != null)
			return img.bitmap;
		return null;
	}

	public int getCurrentPicNo() {
		// Returns 2147483646 while currentPage is outside the range.
		if (this.currentPage < this.minPicNo || this.currentPage > this.maxPicNo)
			return 2147483646;
		return this.currentPage;
	}

	/**
	 * Resets zoom and scroll but does not relayout; the zero pageWidth becomes the view width on
	 * the next normalize or relayout.
	 */
	public void setPosition(int pic) {
		this.currentPage = pic;
		this.pageWidth = 0;
		this.offsetX = 0;
		this.offsetY = 0;
	}

	protected void onScrollStateChanged(int state) {
	}

	protected void onPageBound(int offset, int page) {
	}

	protected void onPageRequested(int page) {
	}

	/**
	 * Decides whether this view takes over a gesture from its children. It intercepts once a move
	 * strays more than touchSlop from the down point, and from then on asks the parent not to
	 * intercept. Events passing through here are fed to both detectors.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_MOVE && dragging) {
			tapDisabled = false;
			return true;
		} else if (super.onInterceptTouchEvent(event)) {
			tapDisabled = false;
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (Math.max(Math.abs(x - downX), Math.abs(y - downY)) > touchSlop) {
				dragging = true;
				downX = x;
				downY = y;
				ViewParent parent = this.getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			dragging = false;
			downX = (int) event.getX();
			downY = (int) event.getY();
			break;
		}
		case MotionEvent.ACTION_UP:
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		lastEventTime = event.getEventTime();
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While children get the events, taps are disabled so double or single taps do not fire
		// through a child.
		tapDisabled = !dragging;
		return dragging;
	}

	/**
	 * PageViews are placed at offsetX with the zoomed pageWidth; custom views span the full width
	 * at x 0. Both use the slot top and height from relayoutPages.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (currentPage < minPicNo || currentPage > maxPicNo)
			return;
		paint.setFilterBitmap(true);
		for (Iterator<PageSlot> iterator = this.slots.iterator(); iterator
				.hasNext();) {
			PageSlot slot = iterator.next();
			if (slot.kind == 0) {
				slot.view.layout(this.offsetX, slot.top,
						this.offsetX + this.pageWidth, slot.top
								+ slot.height);
			} else
				slot.view.layout(0, slot.top, r - l, slot.top
						+ slot.height);
		}
	}

	/**
	 * Custom views are measured with unbounded height; if the result differs from the slot height,
	 * message 4 is posted, and any pending message for the same view is removed first so only one
	 * rebuild runs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < slots.size(); i++) {
			PageSlot slot = slots.get(i);
			if (slot.kind == 1) {
				int hspec = MeasureSpec.makeMeasureSpec(0,
						MeasureSpec.UNSPECIFIED);
				slot.view.measure(widthMeasureSpec, hspec);
				if (slot.view.getMeasuredHeight() != slot.height) {
					handler.removeMessages(4,
							slot.view);
					handler.obtainMessage(4,
							slot.view.getMeasuredWidth(),
							slot.view.getMeasuredHeight(), slot.view)
							.sendToTarget();
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Resets zoom to fit the new width; preloading then builds the layout.
		pageWidth = 0;
		if (this.currentPage >= minPicNo && this.currentPage <= maxPicNo)
			this.preloadPages();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Skips an event already fed in onInterceptTouchEvent.
		if (event.getEventTime() != lastEventTime) {
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
		}
		tapDisabled = false;
		// Always consumes, so the rest of the gesture keeps arriving.
		return true;
	}

	public void setDoubleTapToEnlarge(boolean allow) {
		doubleTapToEnlarge = allow;
	}

	/**
	 * Values outside 0..100 are ignored.
	 */
	public void setGap(int gap) {
		if (gap >= 0 && gap <= 100)
			this.gap = gap;
	}

	protected boolean onSingleTap(MotionEvent e) {
		return false;
	}

	protected void onFlingEnd() {
	}

	/**
	 * Runs once per animation frame. It adds frame time to elapsed, reads cumulative offsets from
	 * the curve, and applies the change since the last frame through scrollBy. It stops when the
	 * curve finishes, when both speeds fall below 5 px/s, or when scrollBy reports no movement.
	 */
	private class FlingAnimator implements Runnable {
		private long startTime;
		private ScrollCurve curve;
		private int elapsed, lastX, lastY;
		private boolean running = false;

		public boolean isRunning() {
			return running;
		}

		public void start(int type, int velx, int vely) {
			// A start request while a fling is already active is ignored.
			if (scrollState == 3) {
				return;
			}
			removeCallbacks(this);
			scrollState = 3;
			running = true;
			startTime = SystemClock.uptimeMillis();
			lastX = lastY = elapsed = 0;
			// Type 1 is a part step with a fixed distance and eases in and out; anything else is a
			// touch fling with friction.
			if (type == 1) {
				DecelerateCurve decelerateCurve = new DecelerateCurve();
				decelerateCurve.setVelocity(0, vely);
				decelerateCurve.setDurationByHeight(getHeight());
				curve = decelerateCurve;
			} else {
				FrictionCurve frictionCurve = new FrictionCurve(3000);
				frictionCurve.setVelocity(velx, vely);
				curve = frictionCurve;
			}
			postOnAnimation(this);
		}

		/**
		 * The final relayout and preload run here, because scrollBy's preloading may have been
		 * skipped on the last frame.
		 */
		public void stop() {
			removeCallbacks(this);
			scrollState = 0;
			running = false;
			relayoutPages();
			invalidate();
			preloadPages();
			onFlingEnd();
		}

		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			int dt = (int) (now - startTime);
			if (dt > 0) {
				elapsed += dt;
				startTime = now;
				if (curve.isFinished(elapsed / 1000.0F)) {
					stop();
					return;
				}
				int scrollX = curve.getOffsetX(elapsed / 1000.0F);
				int scrollY = curve.getOffsetY(elapsed / 1000.0F);
				int stepX = Math.abs(scrollX - lastX);
				int stepY = Math.abs(scrollY - lastY);
				if (stepX > 0 || stepY > 0) {
					// Pixels per second over this frame; 3 px in 16 ms gives 187.
					int speedX = stepX * 1000 / dt;
					int speedY = stepY * 1000 / dt;
					// stop when too slow or when the content can't move anymore
					if (!((speedX < 5 && speedY < 5) || (!scrollBy(
							BukaViewSlider.this, scrollX - lastX, scrollY
									- lastY, true)))) {
						lastX = scrollX;
						lastY = scrollY;
					} else {
						stop();
						return;
					}
				}
			}
			postOnAnimation(this);
		}
	}

	/**
	 * Moves pageWidth linearly from the start width to deltaScale, the destination width, over
	 * duration ms. Going from 1000 to 1700 over 320 ms gives 1350 at 160 ms. The last frame
	 * applies the exact target.
	 */
	private class ZoomAnimator implements Runnable {
		private long startTime;
		private int elapsed, startScale, deltaScale, focusX, focusY;
		private boolean running;
		private int duration = 320;

		public boolean isRunning() {
			return running;
		}

		public void start(int focusX, int focusY, int dstScale, int duration) {
			if (pageWidth == 0 || dstScale == 0) {
				return;
			}
			removeCallbacks(this);
			// State 4 keeps onScroll from moving the content during the animation.
			scrollState = 4;
			startTime = SystemClock.uptimeMillis();
			elapsed = 0;
			startScale = pageWidth;
			deltaScale = dstScale;
			this.focusX = focusX;
			this.focusY = focusY;
			this.duration = duration;
			running = true;
			postOnAnimation(this);
		}

		public void stop() {
			removeCallbacks(this);
			scrollState = 0;
			running = false;
		}

		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			int deltaTime = (int) (now - startTime);
			if (deltaTime > 0) {
				elapsed += deltaTime;
				startTime = now;
				if (elapsed >= duration) {
					stop();
					applyZoom(BukaViewSlider.this, focusX, focusY, deltaScale);
					return;
				} else {
					int thisScale = (deltaScale - startScale) * elapsed
							/ duration + startScale;
					if (thisScale != pageWidth)
						applyZoom(BukaViewSlider.this, focusX, focusY,
								thisScale);
				}
			}
			postOnAnimation(this);
		}
	}

	public static final int ANIMATION_FLAG;

	static {
		ANIMATION_FLAG = 0;
	}

	/**
	 * Draws the image.bounds region of the slot's bitmap scaled to fill the view, using the
	 * slider's paint, or the placeholder while no bitmap is set.
	 */
	private class PageView extends View {
		private ImageSlot image = null;
		private boolean ready = false;
		private int page = -1;
		private final Rect bounds = new Rect();

		public PageView(Context context) {
			super(context);
		}

		public void reset() {
			image = null;
			ready = false;
		}

		public void setImage(ImageSlot image) {
			// Redraws only when a different ImageSlot object is set.
			boolean changed = (this.image != image);
			this.image = image;
			if (changed)
				postInvalidate();
		}

		/**
		 * Marks the view drawable; reset clears this, so a recycled view draws nothing until it
		 * gets a page again.
		 */
		public void setPage(int page) {
			this.page = page;
			ready = true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			ImageSlot image = this.image;
			if (!ready || width == 0 || height == 0)
				return;
			bounds.set(0, 0, width, height);
			if (image != null && image.bitmap != null) {
				canvas.drawBitmap(image.bitmap, image.bounds, bounds, paint);
			} else {
				drawPlaceholder(canvas, this.page, bounds, paint);
			}
		}
	}

	/**
	 * kind 0 holds a PageView and kind 1 a custom view; top and height are view pixels set by
	 * relayoutPages, where a height of -1 means recompute.
	 */
	private class PageSlot {
		public View view; // PageView or custom view
		public int page, top, height, kind;

		public void bind(int page, View view, int kind) {
			this.page = page;
			this.view = view;
			this.kind = kind;
		}
	}

	/**
	 * Reuses PageViews in first-in first-out order; a recycled view is detached from the slider
	 * and its image cleared.
	 */
	private class PageViewPool {
		private List<PageView> recycledViews = new LinkedList<PageView>();
		private Context context;

		public PageViewPool(Context context) {
			this.context = context;
		}

		public void clear() {
			recycledViews.clear();
		}

		public void recycle(PageView pageView) {
			detachViewFromParent(pageView);
			pageView.reset();
			recycledViews.add(pageView);
		}

		public PageView obtain() {
			return recycledViews.isEmpty() ? new PageView(context)
					: recycledViews.remove(0);
		}
	}

	/**
	 * Pool of reusable PageSlot objects
	 */
	public class SlotPool {
		private List<PageSlot> freeSlots = new LinkedList<PageSlot>();

		public void clear() {
			freeSlots.clear();
		}

		public PageSlot obtain() {
			return freeSlots.isEmpty() ? new PageSlot() : freeSlots.remove(0);
		}

		/**
		 * Gives back the slot's view first: a PageView goes to the view pool, while a custom view
		 * is removed from the layout.
		 */
		public void recycle(PageSlot slot) {
			if (slot.kind == 0) {
				viewPool.recycle((PageView) slot.view);
			} else
				removeViewInLayout(slot.view);
			slot.top = slot.height = 0;
			slot.view = null;
			freeSlots.add(slot);
		}
	}

	/**
	 * Time is in seconds since the start; offsets are cumulative in pixels, not per frame.
	 */
	private static interface ScrollCurve {
		public int getOffsetY(float time);

		public int getOffsetX(float time);

		public boolean isFinished(float time);
	}

	/**
	 * Moves a given distance by accelerating evenly for half the time and then decelerating
	 * evenly. With a distance of 1000 and a duration of 25000, totalTime is 2 * sqrt(0.04) = 0.4 s
	 * and the acceleration is 1000 / 0.04 = 25000. That gives 500 at 0.2 s and 1000 at 0.4 s.
	 */
	static class DecelerateCurve implements ScrollCurve {
		private int duration = 18000;
		private int distX = 0, distY = 0, accelX = 0, accelY = 0;
		private float totalTime = 0;

		@Override
		public int getOffsetY(float time) {
			float t;
			if (time < totalTime / 2) {
				t = accelY * time * time / 2;
				// The first-half offset is raised to at least 4 px so the first frames visibly
				// move.
				if (t > 0 && t < 4)
					t = 4;
				if (t < 0 && t > -4)
					t = -4;
			} else {
				float time2 = time - totalTime / 2;
				t = distY / 2 + totalTime / 2 * accelY * time2 - accelY * time2
						* time2 / 2;
				if ((t > 0 && t > distY) || (t < 0 && t < distY))
					t = distX;
			}
			return (int) t;
		}

		@Override
		public int getOffsetX(float time) {
			float t;
			if (time < totalTime / 2) {
				t = accelX * time * time / 2;
				if (t > 0 && t < 4)
					t = 4;
				if (t < 0 && t > -4)
					t = -4;
			} else {
				float time2 = time - totalTime / 2;
				t = distX / 2 + totalTime / 2 * accelX * time2 - accelX * time2
						* time2 / 2;
				// Overshoot past the target distance is clamped to it.
				if ((t > 0 && t > distX) || (t < 0 && t < distX))
					t = distX;
			}
			return (int) t;
		}

		@Override
		public boolean isFinished(float time) {
			return time > totalTime;
		}

		/**
		 * Larger values mean faster acceleration and so shorter steps on taller views; a height of
		 * 0 keeps the default.
		 */
		public void setDurationByHeight(int height) {
			if (height == 0)
				return;
			if (height >= 640) {
				duration = 25000;
			} else if (height >= 320) {
				duration = 18000;
			} else
				duration = 10000;
		}

		public void setVelocity(int velx, int vely) {
			distX = velx;
			distY = vely;
			// totalTime = 2 * sqrt(|distance| / duration) and the acceleration is distance /
			// (totalTime / 2)^2, cut to an int.
			totalTime = (float) Math.sqrt(Math.sqrt(vely * vely + velx * velx)
					/ duration) * 2;
			accelX = (int) (velx / (totalTime / 2 * (totalTime / 2)));
			accelY = (int) (vely / (totalTime / 2 * (totalTime / 2)));
		}
	}

	/**
	 * Slows from the start velocity to rest at a constant rate of duration px/s^2; distX and distY
	 * hold that signed deceleration. At 3000 px/s with a duration of 3000, totalTime is 1 s, the
	 * deceleration is -3000, and the offset at 1 s is -1500 + 3000 = 1500.
	 */
	static class FrictionCurve implements ScrollCurve {
		private int duration = 3000;
		private int distX = 0, distY = 0, velX = 0, velY = 0;
		private float totalTime = 0;

		public FrictionCurve(int duration) {
			this.duration = duration;
		}

		@Override
		public int getOffsetY(float time) {
			return (int) (distY * time * time / 2 + velY * time);
		}

		@Override
		public int getOffsetX(float time) {
			return (int) (distX * time * time / 2 + velX * time);
		}

		@Override
		public boolean isFinished(float time) {
			return time > totalTime;
		}

		public void setVelocity(int velx, int vely) {
			velX = velx;
			velY = vely;
			totalTime = (float) Math.sqrt(vely * vely + velx * velx) / duration;
			distX = (int) (-velx / totalTime);
			distY = (int) (-vely / totalTime);
		}
	}
}
