/*
 * Shows manga pages in one scrolling strip, with an extra slot before the first page and after the
 * last page that holds a label view telling the reader to drag for the adjacent chapter.
 * PageDelegate sits between the base slider and the outer ChapterLoader: it answers for those two
 * edge slots itself and forwards every other position. Loading results come back through onResult;
 * a result with what == 2 at an edge position marks that edge as reached and relabels it. The
 * scroll-state callbacks then compare the scroll state with the reached flags and report chapter
 * switches, page changes, flings and size changes to the ReaderListener.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.cache.BorderPageProvider.PageInfo;
import app.cache.PageNavigator.NavigationRequest;
import app.cache.ImagePageProvider.CachedPage;
import app.cache.CacheStore.Slot;
import app.cache.TextLayoutProvider.TextPageInfo;
import app.support.SettingsHolder;
import app.support2.DocumentUtils;
import cn.elvetro.common.widget.BukaViewSlider;
import cn.elvetro.manga.logic.ChapterLoader;
import cn.elvetro.manga.logic.ImageSlot;
import cn.elvetro.manga.logic.PageRange2;
import cn.elvetro.manga.logic.PageViewer;
import cn.elvetro.manga.logic.ReaderListener;
import cn.elvetro.manga.logic.TaskCallback;

/**
 * 【滑动】漫画页面阅读View<br>
 */
public class SlidableImageViewInBuka extends BukaViewSlider implements TaskCallback, PageViewer {

	/**
	 * Full-width label drawn as centered black text on white; its height is one eighth of its
	 * width, plus the status bar height while the top bar is shown.
	 */
	private class PageLabelView extends View {

		private final Paint fillPaint = new Paint();
		private final Paint barPaint  = new Paint();
		private final Rect textBounds = new Rect();
		private final Rect topBarBounds = new Rect();
		private String labelText = "";
		private boolean isFooter;
		private Handler handler;
		private Runnable refreshTask;
		/**
		 * Read once at construction, so it is the status bar height at the time the view was
		 * created.
		 */
		private int statusBarHeight = 0;

		
		public PageLabelView(Context context, boolean fotter) {
			super(context);
			this.isFooter = fotter;
			handler = new Handler(Looper.getMainLooper());
			statusBarHeight = DocumentUtils.getStatusBarHeight(getContext());
			// Posted to the main looper because the measured height depends on isTopBarShown(), so
			// a change of startReached needs a new layout and not only a redraw.
			refreshTask = new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			};
		}

		/**
		 * True only when the instance was built with the flag set (the header view in this class),
		 * startReached is true and a notch setting is present.
		 */
		private boolean isTopBarShown(){
			return startReached && isFooter && SettingsHolder.notchSupported != null;
		}
		
		public void setLabelRes(int resId) {
			String label = getContext().getString(resId);
			// An unchanged label does nothing. A layout request is posted only once startReached
			// is true, the only case in which the height gains the bar.
			if(label != null && !label.equals(labelText)) {
				labelText = label;
				if(startReached && handler != null) {
					handler.post(refreshTask);
				}
				postInvalidate();
			}
		}
		
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Pending refreshes are dropped and the handler is nulled, so later setLabelRes calls
			// only invalidate and never post.
			if(handler != null) {
				handler.removeCallbacks(refreshTask);
				handler = null;
			}
		}
		
		protected void onDraw(Canvas canvas) {

			if(isTopBarShown()) {
				//draw status bar background above the label
				topBarBounds.set(0, 0, getWidth(), statusBarHeight);
				barPaint.setColor(Color.BLACK);
				canvas.drawRect(topBarBounds, barPaint);
			}
			
			// With the bar shown, the white text area begins below the black strip.
			int textTop = isTopBarShown() ? statusBarHeight : 0;
			
			textBounds.set(0, textTop, getWidth(), getHeight());
	
			fillPaint.setColor(Color.WHITE);
			canvas.drawRect(textBounds, fillPaint);
	
			fillPaint.setTextAlign(Align.CENTER);
			fillPaint.setColor(Color.BLACK);
	
			// A quarter of the text-area height; e.g. width 800 gives height 100 and a font size
			// of 25.
			int fontSize = textBounds.height() / 4;
			fillPaint.setTextSize(fontSize);
			fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			/**
			 * y = centerY - (bottom-top)/2 - top
			 */
			FontMetrics fontMetrics = fillPaint.getFontMetrics();
			float vXpos = textBounds.centerX();
			// fontMetrics.top is negative, so it is added back. E.g. centerY 50, top -26, bottom 7
			// gives 50 - 16.5 + 26 = 59.5 as the baseline, which centers the glyph box.
			float vYpos = textBounds.centerY() - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;
			canvas.drawText(labelText, vXpos, vYpos, fillPaint);	
	
		}

		
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int defw = getSuggestedMinimumWidth();
			int width = getDefaultSize(defw, widthMeasureSpec);
			// E.g. a width of 1080 gives a height of 135 before the bar is added.
			int height = width / 8;
			if(isTopBarShown()) {
				height += statusBarHeight;				
			}		
			setMeasuredDimension(width, height);
		}

	}
	
	/**
	 * 适配上层的Logic部分的ChapterLoader数据和View内部PageProvider约定的delegate解耦合代理类
	 * 
	 *
	 */
	private class PageDelegate implements ChapterLoader {

		/**
		 * Null until setData and again after clear; each method below then returns a neutral value
		 * or does nothing.
		 */
		private ChapterLoader delegate = null;

		public PageDelegate() {

		}
		
		
		@Override
		public Slot getStatus(int pos) {
			return delegate == null ? null : delegate.getStatus(pos);
		}

		@Override
		public void clear() {
			if(delegate != null) {
				delegate.clear();
			}
		}

		@Override
		public void update(int pos, Object data, int slotId, TaskCallback callback) {
			
			// Edge positions are routed to this view's onResult with the header or footer slot,
			// before the call reaches the outer loader.
			if(pos == getMinPicNo()) {
				SlidableImageViewInBuka.this.onResult(0, pos, data, headerSlot, 0);
			} else if(pos == getMaxPicNo()) {
				SlidableImageViewInBuka.this.onResult(0, pos, data, footerSlot, 0);
			}
			
			if(delegate != null) {
				// The caller's callback is replaced by this view, so outer results always pass
				// through onResult.
				delegate.update(pos, data, slotId, SlidableImageViewInBuka.this);
			}
			
		}

		@Override
		public void setFlag(int pos, boolean add, int flag, TaskCallback callback) {
			if(delegate != null) {
				delegate.setFlag(pos, add, flag, callback);
			}
		}

		@Override
		public PageRange2 getItem(int pos) {
			// Edge slots report the size of their label view, not a page size.
			if (pos == getMinPicNo()) {
				return getSlotSize(SlidableImageViewInBuka.this, 0);
			} else if (pos == getMaxPicNo()) {
				return getSlotSize(SlidableImageViewInBuka.this, 1);
			}

			if(delegate == null) {
				// Fallback size when no chapter is attached, matching defaultSize's 800 by 100.
				return new PageRange2(800, 100);
			}
			
			return delegate.getItem(pos);
		}

		public void setDelegate(ChapterLoader delegate) {
			this.delegate = delegate;
		}

	};

	private final PageDelegate pageDelegate = new PageDelegate();

	/**
	 * Both flags are set by onResult when an edge slot yields what == 2, and cleared by
	 * setPageRange or clear.
	 */
	private boolean endReached = false;
	private boolean startReached = false;
	/**
	 * Last scroll state seen; 1 and 2 are the states compared with the start and end edges.
	 */
	private int scrollState2 = 0;
	/**
	 * Same value that findPageAt and getCurrentPicNo are compared with for "no page", so nothing
	 * counts as already reported.
	 */
	private int lastReportedPicNo = Integer.MAX_VALUE - 1;
	
	private final ImageSlot headerSlot = new ImageSlot();
	private final ImageSlot footerSlot = new ImageSlot();

	private PageRange2 headerSize = null;
	private PageRange2 footerSize = null;

	private ReaderListener eventCallback = null;

	private PageLabelView headerView;
	private PageLabelView footerView;	//footer中显示的状态提示vew，可以被外部的view覆盖
	private PageRange2 defaultSize;
	
	public SlidableImageViewInBuka(Context context) {
		super(context);
		
		headerView = new PageLabelView(getContext(), true);
		footerView = new PageLabelView(getContext(), false);		
		// start is used as the slot width and end as the height, here 800 by 100.
		defaultSize = new PageRange2(1, 800, 100);

		// Labels are set before the slots are filled, so the slots receive views that already
		// carry text.
		headerView.setLabelRes(R.string.bk_reader_drag_prev);
		footerView.setLabelRes(R.string.bk_reader_drag_next);
		
		setHeaderView(headerView);
		setFooterView(footerView);
	}

	/**
	 * 拖动到漫画章节之外的空白区域<br>
	 * 尝试滑到下一章节或者上一章节<br>
	 * 
	 * @param bEndPages
	 */
	private void onEdgeDragChanged(boolean bEndPages){
		// Fires only when the scroll is already in the matching state, i.e. the user is dragging
		// at that edge while the load finishes.
		if(bEndPages && scrollState2 == 2){
			dispatchEdgeEvent(true);			
		}else if(!bEndPages && scrollState2 == 1){
			dispatchEdgeEvent(false);			
		}		
	}
	
	private void dispatchEdgeEvent(boolean endReached) {
		if(eventCallback != null) {
			// 0 asks for the next chapter, 1 for the previous one.
			int modeChanged = endReached ? 0 : 1; 
			eventCallback.onModeChanged(modeChanged);
		}		
	}

	static PageRange2 getSlotSize(SlidableImageViewInBuka img, int picNo) {
		PageRange2 size = null;
		// picNo here selects the slot (0 header, 1 footer), not a page; a missing size falls back
		// to defaultSize, then to 800 by 100.
		if (picNo == 0) {
			size = img.headerSize;
		} else if (picNo == 1) {
			size = img.footerSize;
		}
		if (size == null) {
			size = img.defaultSize;
		}

		if (size == null) {
			size = new PageRange2(800, 100);
		}
		
		return size; 
	}
	
	/**
	 * 将view装入slot并返回其尺寸
	 * 
	 * @param slot 要填充的slot
	 * @param customSlotView 外部传入的用来代替默认view对象的view
	 * @param defaultSlotView 内建的默认的view对象
	 * @return slot的尺寸，没有可用的view或默认尺寸时返回null
	 */
	private PageRange2 prepareSlot(ImageSlot slot, View customSlotView, View defaultSlotView) {

		View view = customSlotView != null ? customSlotView : defaultSlotView;

		if(view == null || defaultSize == null) {
			return null;
		}
		
		// Each slot gets its own copy of the default size, because onSlotResized writes into
		// the size object and must not change defaultSize itself.
		PageRange2 range = new PageRange2(1, defaultSize.start, defaultSize.end);
		
		slot.state = 1;
		slot.view = view;
		slot.bounds = new Rect(0, 0, range.start, range.end);

		return range;
	}
	
	@Override
	protected boolean onSingleTap(MotionEvent e) {

		float vx = e.getX(); // 点击X轴坐标
		float vy = e.getY(); // 点击Y轴坐标
		
		// The page is found by vertical position only; a page gets first chance to handle the tap,
		// and the raw screen coordinates go to the listener otherwise.
		int pos = findPageAt((int) vy);
		boolean picResponded = false;
		if(pos != Integer.MAX_VALUE - 1) {
			ImageSlot imageStatus = getPageImage(pos);
			picResponded = eventCallback != null && eventCallback.onItemAction(pos, imageStatus);
		}
 
		if(picResponded) {
			return true;
		}
		
		return eventCallback == null ? false : eventCallback.onTouchEvent((int) e.getRawX(), (int) e.getRawY());
	}

	@Override
	protected void drawPlaceholder(Canvas canvas, int pos, Rect bounds, Paint paint) {
		if(bounds == null || bounds.width() == 0) {
			return;
		}

		// Real pages get a gray box with their number; the two edge slots get a chapter prompt
		// instead.
		boolean autoPlaceholder = pos != getMinPicNo() && pos != getMaxPicNo();
		if(autoPlaceholder)	{
			paint.setColor(Color.LTGRAY);
			canvas.drawRect(bounds, paint);
	
			paint.setTextAlign(Align.CENTER);
			paint.setColor(0xff999999);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	
			Slot status = pageDelegate.getStatus(pos);
			String number = "?";
			// the page number field depends on the slot type
			if (status != null) {
				// The slot id tells which cache type to cast to; each stores a zero-based index,
				// shown here one-based.
				if (status.id == 1) {
					PageInfo pageInfo = (PageInfo) status;
					number = String.format("%d", pageInfo.pageOffset + 1);
				} else if (status.id == 2) {
					CachedPage pageStatus = (CachedPage) status;
					number = String.format("%d", pageStatus.pageOffset + 1);
				} else if(status.id == 3) {
					NavigationRequest request = (NavigationRequest) status;
					number = String.format("%d", request.index + 1);
				} else if(status.id == 4) {
					TextPageInfo pageInfo = (TextPageInfo) status;
					number = String.format("%d", pageInfo.pageIndex + 1);
				} else {
					number = "?";
				}
			}
	
			// Half the width, shrunk for wide boxes. E.g. 800 by 100: 400 > 100, halved to 200,
			// capped at 75, baseline at top + 12. A 400 by 800 box keeps 200 and draws at size 100
			// at the center.
			int fontSize = bounds.width() / 2;
			if (fontSize > bounds.height()) {
				fontSize = fontSize / 2;
				fontSize = Math.min(fontSize, bounds.height() * 3 / 4);
	
				paint.setTextSize(fontSize);
				paint.setFakeBoldText(true);
				canvas.drawText(number, bounds.left + bounds.width() / 2, bounds.top + (bounds.height() - fontSize) / 2, paint);
			} else {
				paint.setTextSize(fontSize / 2);
				paint.setFakeBoldText(true);
				canvas.drawText(number, bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2, paint);
			}
		}
		else {
			
			String text = "";
			if(pos == getMinPicNo()) {
				// The prompt changes from "drag" to the chapter text once that edge has been
				// reached.
				text = startReached ? getContext().getString(R.string.bk_reader_prev_chapter) : getContext().getString(R.string.bk_reader_drag_prev);
			} else {
				text = endReached ? getContext().getString(R.string.bk_reader_next_chapter) : getContext().getString(R.string.bk_reader_drag_next);				
			}
						
			paint.setColor(Color.WHITE);
			canvas.drawRect(bounds, paint);
	
			paint.setTextAlign(Align.CENTER);
			paint.setColor(0xff000000);
	
			int fontSize = bounds.height() / 4;
			paint.setTextSize(fontSize);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	
			canvas.drawText(text, bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2, paint);
		}

	}

	@Override
	protected void onFlingEnd() {

		if (eventCallback != null) {
			eventCallback.onStart(getCurrentPicNo());
		}
		
	}

	@Override
	protected void onPageBound(int width, int height) {
		if (eventCallback != null) {
			eventCallback.onSizeChanged(width, height);
		}
	}

	@Override
	protected void onScrollStateChanged(int newState) {

		// A switch is dispatched only on entering the edge state, not on every repeat of it.
		if (newState == 1 && startReached && scrollState2 != 1) {
			dispatchEdgeEvent(false);
		} else if (newState == 2 && endReached && scrollState2 != 2) {
			dispatchEdgeEvent(true);
		}

		scrollState2 = newState;

		// report only real page changes, never the header or footer slot
		int picNo = getCurrentPicNo();
		// Repeated reports of the same page and the two edge slots are skipped, so onIndexChanged
		// sees only real page changes.
		if (picNo == Integer.MAX_VALUE - 1 || picNo == lastReportedPicNo || picNo == getMinPicNo() || picNo == getMaxPicNo()) {
			return;
		}

		lastReportedPicNo = picNo;
		if (eventCallback != null) {
			eventCallback.onIndexChanged(picNo);
		}

	}

	@Override
	protected void onPageRequested(int position) {

		// as the switching views do, only the current page's image stops the reader there
		if (eventCallback != null && position == getCurrentPicNo()) {
			eventCallback.onStop(position);
		}
	}

	@Override
	protected void onSlotResized(View view, int width, int height) {
		// headerSize and footerSize are the per-slot copies made in prepareSlot, so resizing never
		// alters defaultSize.
		if(view == headerSlot.view) {
			headerSlot.bounds.set(0, 0, width, height);
			headerSize.start = width;
			headerSize.end = height;
		} else if(view == footerSlot.view) {
			footerSlot.bounds.set(0, 0, width, height);
			footerSize.start = width;
			footerSize.end = height;
		}
		
		resetLayout();
	}

	@Override
	public void setData(ChapterLoader source) {

		// The base slider always talks to the delegate, which is how the edge slots stay under
		// this class's control.
		pageDelegate.setDelegate(source);

		super.setData(pageDelegate);
	}

	@Override
	public void clear() {

		super.clear();

		pageDelegate.setDelegate(null);
		// After clear both edges show as unreached again until new results arrive.
		startReached = endReached = false;
	}

	@Override
	public int type() {
		return 1;
	}

	@Override
	public void show() {
		scrollToNextPart();
	}
	
	@Override
	public void refresh() {
		scrollToPrevPart();
	}
	
	/**
	 * 处理图片加载状况，并转回上级view
	 */
	@Override
	public void onResult(int what, int pos, Object source, ImageSlot status, int slotId) {
		
		// what == 2 at an edge means the adjacent chapter is available; the label changes and a
		// drag already in progress is answered at once.
		if(what == 2) {
			if(pos == getMinPicNo()) {
				startReached = true;
				if(headerView != null) {
					headerView.setLabelRes(R.string.bk_reader_prev_chapter);
				}
				onEdgeDragChanged(false);				
			} else if(pos == getMaxPicNo()) {
				endReached = true;
				if(footerView != null) {
					footerView.setLabelRes(R.string.bk_reader_next_chapter);
				}
				onEdgeDragChanged(true);				
			}
		}
		
		// An edge result without a slot redraws the pages instead of going to the base class.
		if(status == null && (pos == getMinPicNo() || pos == getMaxPicNo())) {
			this.refreshPages();
		} else {
			super.onResult(what, pos, source, status, slotId);
		}
		
	}

	@Override
	public void setPageRange(int startPicNo, int endPicNo) {
		
		// Only one edge is reset per call, and the start check wins; e.g. a call that moves both
		// ends resets only startReached.
		if (startPicNo != getMinPicNo() + 1) {
			startReached = false;
			if(headerView != null) {
				headerView.setLabelRes(R.string.bk_reader_drag_prev);
			}
		} else if (endPicNo != getMaxPicNo() - 1) {
			endReached = false;
			if(footerView != null) {
				footerView.setLabelRes(R.string.bk_reader_drag_next);
			}
		}

		// One extra position on each side holds the header and footer; e.g. pages 1..20 become
		// 0..21.
		super.setPicRange(startPicNo - 1, endPicNo + 1);
	}

	@Override
	public void onProgress(int startPicNo, int endPicNo) {
		setPageRange(startPicNo, endPicNo);
	}

	@Override
	public Bitmap getCurrentImage() {
		return getCurImage();
	}

	@Override
	public void setEventCallback(ReaderListener cb) {
		eventCallback = cb;
	}

	@Override
	public void setFooterView(View view) {

		// A passed-in view takes precedence; null restores the built-in label. When no slot can be
		// prepared, the old size and layout stay as they were.
		PageRange2 range = prepareSlot(footerSlot, view, footerView);
		if(range != null) {
			footerSize = range; 
			resetLayout();
		}
	} 

	@Override
	public void setHeaderView(View view) {

		PageRange2 range = prepareSlot(headerSlot, view, headerView);
		if(range != null) {
			headerSize = range; 
			resetLayout();
		}
	}

}
