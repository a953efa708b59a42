package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a WaterfallView: lays the adapter's items out in columns, each item going under the
 * shortest column, draws them, and reports layouts and taps to the view's listener.
 */
class WaterfallBody extends View {
	private final WaterfallView waterfall;
	private WaterfallAdapter adapter=null;
	private final List<Rect> itemRects=new ArrayList<Rect>();
	private int itemWidth=0;
	private float downX;
	private float downY;

	WaterfallBody(WaterfallView waterfall, Context context) {
		super(context);
		this.waterfall=waterfall;
	}

	public void setAdapter(WaterfallAdapter adapter) {
		this.adapter=adapter;
		requestLayout();
		invalidate();
	}

	/**
	 * Places every item again for the given width and returns the height of the longest column.
	 */
	private int layoutItems(int width) {
		itemRects.clear();
		if(adapter==null || adapter.getCount()==0){
			return 0;
		}
		int columns=Math.max(1, adapter.getColumnCount());
		int spacing=adapter.getSpacing();
		itemWidth=(width-spacing*(columns+1))/columns;
		int[] bottoms=new int[columns];
		for(int i=0;i<columns;i++){
			bottoms[i]=spacing;
		}
		for(int index=0;index<adapter.getCount();index++){
			int column=0;
			for(int i=1;i<columns;i++){
				if(bottoms[i]<bottoms[column]){
					column=i;
				}
			}
			int left=spacing+column*(itemWidth+spacing);
			int height=adapter.getItemHeight(index, itemWidth);
			itemRects.add(new Rect(left, bottoms[column], left+itemWidth, bottoms[column]+height));
			bottoms[column]+=height+spacing;
		}
		int height=0;
		for(int bottom:bottoms){
			height=Math.max(height, bottom);
		}
		return height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width=MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, layoutItems(width));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(waterfall.listener!=null){
			waterfall.listener.onWaterfallLayout();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(adapter==null){
			return;
		}
		Rect clip=canvas.getClipBounds();
		for(int i=0;i<itemRects.size();i++){
			Rect rect=itemRects.get(i);
			if(Rect.intersects(clip, rect)){
				adapter.drawItem(canvas, i, rect);
			}
		}
	}

	/**
	 * A touch that ends near where it began is a tap on the item under it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downX=event.getX();
				downY=event.getY();
				break;
			case MotionEvent.ACTION_UP:
				int slop=ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if(Math.abs(event.getX()-downX)<slop && Math.abs(event.getY()-downY)<slop){
					for(int i=0;i<itemRects.size();i++){
						if(itemRects.get(i).contains((int)event.getX(), (int)event.getY())){
							if(waterfall.listener!=null){
								waterfall.listener.onWaterfallItemClick(i);
							}
							break;
						}
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	public Rect getItemRect(int page) {
		if(page<0 || page>=itemRects.size()){
			return null;
		}
		return itemRects.get(page);
	}

	/**
	 * The indexes of the items that reach into the band from minY to maxY, in the body's own
	 * coordinates.
	 */
	public int[] getItemPositions(int minY, int maxY) {
		List<Integer> found=new ArrayList<Integer>();
		for(int i=0;i<itemRects.size();i++){
			Rect rect=itemRects.get(i);
			if(rect.bottom>=minY && rect.top<=maxY){
				found.add(i);
			}
		}
		int[] positions=new int[found.size()];
		for(int i=0;i<positions.length;i++){
			positions[i]=found.get(i);
		}
		return positions;
	}

	public void reloadItem(int page) {
		Rect rect=getItemRect(page);
		if(rect!=null){
			invalidate(rect);
		}
	}

	public void updateVisibleItems() {
		invalidate();
	}

	public int getItemDisplayWidth() {
		return itemWidth;
	}
}
