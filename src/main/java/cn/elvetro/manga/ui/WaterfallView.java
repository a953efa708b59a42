/*
 * A scroll view whose content is a vertical stack of a left column, a WaterfallBody and a right
 * column, with item layout and loading left to the body. Item queries and adapter changes are
 * forwarded to the body, and scroll changes tell the body to refresh its visible items. An
 * optional listener hears the scroll offsets and the distance left to the bottom.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class WaterfallView extends ScrollView {

	private LinearLayout contentLayout=null;
	private LinearLayout leftColumn=null;
	private LinearLayout rightColumn=null;
	private WaterfallBody body=null;
	
    public boolean enabled=true;

	WaterfallListener listener=null;
	
	public WaterfallView(Context context) {
		super(context);
		initLayout();
	}

	public WaterfallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public WaterfallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	private void initLayout(){
		// These params are full width and wrap-content tall; the same object is shared by both
		// columns and by the content layout.
		LinearLayout.LayoutParams wrapContent=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout=new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		leftColumn=new LinearLayout(getContext());
		leftColumn.setOrientation(LinearLayout.VERTICAL);
		body=new WaterfallBody(this, getContext());
		// The body is made clickable and focusable in touch mode so it can take taps and focus.
		body.setClickable(true);
		body.setFocusable(true);
		body.setFocusableInTouchMode(true);
		rightColumn=new LinearLayout(getContext());
		rightColumn.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(leftColumn,wrapContent);
		// Added without explicit params, so the body gets the container's default layout
		// parameters.
		contentLayout.addView(body);
		contentLayout.addView(rightColumn,wrapContent);
		this.addView(contentLayout, wrapContent);
		setDrawingCacheEnabled(false);
	}

	public Rect getItemRect(int page){
		return body==null?null:body.getItemRect(page);
	}
	public int[] getItemPositions(int minPage,int maxPage){
		return body!=null?body.getItemPositions(minPage, maxPage):null;
	}
	public void reloadItem(int page) {
		if(body!=null){
			body.reloadItem(page);
		}
	}
	@Override
	protected int computeVerticalScrollRange(){
		// Runs whenever the scroll view computes its range; for example, range 3000, height 800
		// and scrollY 2000 report 200 pixels left.
		if(listener!=null){
			// distance between the visible bottom and the end of the content
			listener.onDistanceToBottom(super.computeVerticalScrollRange()-(getHeight()+getScrollY()));
		}
		return super.computeVerticalScrollRange();
	}
	
	public int getBodyBottom(){
		int bottom=0;
		if(body!=null){
			// getLocalVisibleRect fills tmp with the visible part of the body in the body's own
			// coordinates; with no body, 0 is returned.
			Rect tmp=new Rect();
			body.getLocalVisibleRect(tmp);
			bottom=tmp.bottom;
		}
		return bottom;
	}

	public int getBodyTop(){
		int top=0;
		if(body!=null){
			Rect tmp=new Rect();
			body.getLocalVisibleRect(tmp);
			top=tmp.top;
		}
		return top;
	}
	public int getItemDisplayWidth(){
		return body.getItemDisplayWidth();
	}
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(body!=null){
			// Each draw of the scroll view also queues a redraw of the body.
			body.postInvalidate();
		}
	}
	@Override
	protected void onScrollChanged(int l,int t,int oldl,int oldt){		
		if(body!=null){
			// The body refreshes its visible items before the listener hears about the new offset.
			body.updateVisibleItems();
		}
		if(listener!=null){
			listener.onWaterfallScroll(t, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	public void setAdapter(WaterfallAdapter adapter) {
		if(body!=null){
			body.setAdapter(adapter);
		}
	}
	public void setIWaterfallView(WaterfallListener callback) {
		this.listener=callback;
	}
}
