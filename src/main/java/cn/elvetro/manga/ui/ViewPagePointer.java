/*
 * Draws a row of page-indicator dots, centred in the view, with the current page drawn larger and
 * in a different color. Each setter that changes the dot count, diameter or spacing recomputes
 * contentWidth before redrawing, and onDraw uses that width to centre the row. setCurrentPage
 * skips the recompute because the width does not depend on which page is selected.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.support2.ScreenUtil;

public class ViewPagePointer extends View {
	private int pageCount = 0;
	private int currentPage = 0;
	/**
	 * Colors are ARGB ints. The normal dot is white at partial alpha, and the selected dot is
	 * opaque white.
	 */
	private int normalColor = 0x60FFFFFF;
	private int selectedColor = 0xFFFFFFFF;
	private int selectedDiameter = 12;
	private int diameter = 8;
	private int spacing = 5;
	
	private int contentWidth;
	private Paint paint;
	
	public ViewPagePointer(Context context) {
		super(context);
		
		init();
	}

	public ViewPagePointer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public ViewPagePointer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init();
	}
	
	/**
	 * Converts only these default sizes from dp to pixels. The setters store their arguments
	 * unchanged, so callers pass pixel values.
	 */
	private void init(){
		diameter = ScreenUtil.dpToPx(diameter, getContext());
		selectedDiameter = ScreenUtil.dpToPx(selectedDiameter, getContext());
		spacing = ScreenUtil.dpToPx(spacing, getContext());
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	/**
	 * Counts every dot at the normal size and then swaps one for the selected size. With 3 pages,
	 * diameter 8, spacing 5 and selected 12, this gives 24+10=34, then 34-8+12=38.
	 */
	private void computeWidth(){
		contentWidth = pageCount*diameter + (pageCount-1)*spacing;
		contentWidth = contentWidth - diameter + selectedDiameter;
	}
	
	public void setCurrentPage(int page){
		currentPage = page;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is drawn for a count of 0 or less. contentWidth would then be meaningless
		// anyway.
		if(pageCount >= 1){
		    int x = (getWidth() - contentWidth)/2;
			int y = getHeight()/2;
			
			for(int i=0;i<pageCount;i++){
	           int d = diameter;
			   if(currentPage == i) {
				  d = selectedDiameter;
				  paint.setColor(selectedColor);
		       }
			   else {
				  paint.setColor(normalColor);
			   }
			   
			   //开始画点
			   canvas.drawCircle(x+d/2, y, d/2, paint);
			   x+=d+spacing;
			}
		}
	}
	
	public void setPageCount(int count){
		pageCount = count;
		computeWidth();
		
		postInvalidate();
	}
	
	public void setPointDiameter(int diameter){
		this.diameter = diameter;
		computeWidth();
		
		postInvalidate();
	}
	
	public void setPointNormalColor(int normalColor){
       this.normalColor = normalColor;
	   
	   postInvalidate();
	}
	
	public void setPointSelDiameter(int selectedDiameter){
	   this.selectedDiameter = selectedDiameter;
	   computeWidth();
	   
	   postInvalidate();
	}
	
	public void setPointSelectedColor(int selectedColor){
	   this.selectedColor = selectedColor;
	   postInvalidate();
	}
	
	public void setSpacing(int spacing){
	   this.spacing = spacing;
	   computeWidth();
	   postInvalidate();
	}
}
