/*
 * An ImageView that places its bitmap only through the image matrix and responds to gesture
 * callbacks from BukaImageSwitcher. It handles pinch scaling about a fixed pivot, scroll panning
 * clamped by alignRect, flings, and double-tap zoom. Each layout resets the matrix to
 * getFitImagePosition, which fits the whole bitmap into the view and centers it on the other axis.
 * When a pinch ends, onTouchUp uses MatrixAnimator to snap back to the fit size, down to a
 * three-times cap, or back inside the view, while FlingRunner drives scroller-based panning. Both
 * runners and the pinch share the animating flag, and while it is set, new drags, scrolls, flings,
 * double taps and animations are refused.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.Scroller;

public class BukaImageView extends ImageView implements BukaImageSwitcher.GestureTarget {
	
	/**
	 * Shared busy flag, set by an accepted drag start, by MatrixAnimator and by FlingRunner
	 * through setAnimating.
	 */
	private boolean animating = false;
	/**
	 * True only between an accepted onDragStart and the next onTouchUp, so onTouchUp can tell a
	 * finished pinch from a plain release.
	 */
	private boolean gestureActive = false;
	/**
	 * Pivot captured at drag start; every pinch step and the three-times cap rescale scale about
	 * it.
	 */
	private float pivotX = 0.0f;
	private float pivotY = 0.0f;
	
	private boolean doubleTapToEnlarge = true;
	protected MatrixAnimator matrixAnimator = new MatrixAnimator();
	protected FlingRunner flingRunner = new FlingRunner();

	
	/**
	 * The scale type must be MATRIX or setImageMatrix has no visible effect, and both runners need
	 * their scrollers built before any gesture arrives.
	 */
	public BukaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setScaleType(ScaleType.MATRIX);
		matrixAnimator.init(context);
		flingRunner.init(context);
	}

	@Override
	public boolean onDragStart(float x, float y) {
		// Accepting a drag sets animating, so scrolls and flings are ignored for the rest of the
		// pinch.
		if(animating) return false;
		//原来的中心点/支点
		pivotX = x;
		pivotY = y;
		animating = true;
		gestureActive = true;
		
		return true;
	}

	@Override
	public boolean onDragMove(float ratio, float span) {		
		// A span under 50 skips scaling but still reports the event as handled; otherwise ratio is
		// post-multiplied onto the current matrix, so factors compound across calls.
		if (span < 50){
			return true; // at least 50 pixels of move are expected
		}
		
		Matrix matrix = getImageMatrix();
		
		if(matrix == null){
			return true;
		}
		
		matrix.postScale(ratio, ratio, pivotX, pivotY);
		setImageMatrix(matrix);
		postInvalidate();
		
		return true;
	}

	@Override
	public void onTouchUp() {
		// A pinch is finalised here; gestureActive is cleared first so a later release without a
		// drag goes to onSettle instead.
		if (gestureActive){
			gestureActive = false;
			animating = false;
			
			// resize animation next
			// if the image rect is smaller than the fit rect, animate back to the fit position
			// otherwise, scale down to at most 3 times the view size or move it back into the view. 
			Rect rect = getImageRect();
			// The fit rect is the bitmap bounds mapped through the fit matrix, and the +1 absorbs
			// truncation in getImageRect. For example, a 1000×2000 bitmap in a 500×500 view fits
			// at 250×500, so if it is pinched to 200×400 it animates back to fit.
			Matrix fitMatrix = getFitImagePosition(); 
			RectF bounds = getImageResourceRectF();
			fitMatrix.mapRect(bounds);
			int dw = getWidth();
			int dh = getHeight();
			if((rect.width()+1 < bounds.width()) || (rect.height()+1 < bounds.height())){
				matrixAnimator.animateTo(fitMatrix, 500);
			} else if(rect.width() > 3*dw && rect.height() > 3*dh){
				// scale down to 3*dw, 3*dh
				float widthRatio = 3.0f * dw / getImageResourceRect().width();
				Matrix resizeMatrix = new Matrix(getImageMatrix());
				
				float[] values = new float[9];
				resizeMatrix.getValues(values);
				float ratio = widthRatio / values[Matrix.MSCALE_X];
				resizeMatrix.postScale(ratio, ratio, pivotX, pivotY);
				matrixAnimator.animateTo(resizeMatrix, 500);
			}else { // check if image is within the bounds
				// The size is acceptable here, so only the position is corrected, and shifts of 2
				// px or less are left alone to avoid tiny animations.
				Rect imageBounds = new Rect(0, 0, dw, dh);
				Rect newRect = alignRect(rect, imageBounds, 0, 0);
				int xoffset = newRect.left - rect.left;
				int yoffset = newRect.top - rect.top;
				//反弹回来
				if(Math.abs(xoffset) > 2 || Math.abs(yoffset) > 2){
					Matrix matrix = new Matrix(getImageMatrix());
					matrix.postTranslate(xoffset, yoffset);
					matrixAnimator.animateTo(matrix, 500);
				}
			}
			
		}else{
			// the gesture is not begun
			post(new Runnable(){
				@Override
				public void run(){
					onSettle();
				}
			});
		}
	}
	
	/**
	 * Empty hook that runs after a release without a pinch; subclasses override it.
	 */
	public void onSettle(){}

	@Override
	public boolean onDoubleTapAt(float x, float y) {
		if(animating) return false;
		// isZoomed compares only size, so a fit-size image that has been panned returns straight
		// to the fit matrix path only when its size differs.
		if(isZoomed()){
			Matrix fitMatrix = getFitImagePosition();
			animateTo(fitMatrix);
		}else{
			if(doubleTapToEnlarge){ // enlarge only when enabled
				Matrix matrix = new Matrix(getImageMatrix());
				// Enlarges 1.6× about the tap, then alignRect centers any axis that still fits and
				// removes gaps on overhanging axes. For example, a 250×500 fit rect in a 500×500
				// view becomes 400×800 and is centered horizontally at left 50.
				matrix.postScale(1.6f, 1.6f, x, y);
				RectF rect = getImageResourceRectF();
				matrix.mapRect(rect);
				
				// calculate translation
				Rect dstRect = alignRect(new Rect((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom),
						new Rect(0, 0, getWidth(), getHeight()), 0, 0);  
				matrix.postTranslate(dstRect.left-rect.left, dstRect.top-rect.top);
				matrixAnimator.animateTo(matrix, 500);
			}
		}
		return true;
	}

	@Override
	public void onPressAt(float x, float y) {
		// stop fling
		flingRunner.stop();
	}

	@Override
	public boolean onScrollAt(float distanceX, float distanceY, float x, float y) {
		// Returns true to consume the scroll without moving while anything is animating.
		if(animating) return true;
		
		Matrix matrix = getImageMatrix();
		if(matrix == null) return false;
		RectF bounds = getImageResourceRectF();
		matrix.mapRect(bounds);
		Rect rect = new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
		Rect realRect = new Rect(0, 0, getWidth(), getHeight());
		// Scroll distances run opposite to finger motion, hence the negation. For example, with
		// left −100, width 1000, view 500 and distanceX 30, the candidate left is −130 and is
		// kept, so xoffset is −30; with distanceX −150 the left becomes 50, alignRect pins it to
		// 0, and xoffset is 100.
		rect.offset((int)(-distanceX), (int)(-distanceY));
		Rect dstRect = alignRect(rect, realRect, 0, 0);
		int xoffset = dstRect.left - (int)bounds.left;
		int yoffset = dstRect.top - (int)bounds.top;
		if(xoffset != 0 || yoffset != 0){
			matrix.postTranslate(xoffset, yoffset);

			setImageMatrix(matrix);
			postInvalidate();
			return true;
		}
		// False when clamping leaves no movement on either axis.
		return false;
	}

	@Override
	public boolean onFlingAt(float velocityX, float velocityY) {
		if(animating) return true;
		
		Rect rect = getImageRect();
		int dw = getWidth();
		int dh = getHeight();
		// A fling starts only if content is hidden on the side the velocity would reveal, with 1
		// px of slack for rounding; for example, a positive velocityX needs left < −1.
		if((velocityX>0 && rect.left<-1) || (velocityX<0 && rect.right>dw+1)
				|| (velocityY>0 && rect.top<-1) || (velocityY<0 && rect.bottom>dh+1)){
			flingRunner.fling((int)velocityX, (int)velocityY, 0, 0);
			return true;
		}
		
		return false;
	}

	/**
	 * Silently does nothing while any animation, fling or pinch holds the animating flag.
	 */
	public void animateTo(final Matrix mat){
		matrixAnimator.animateTo(mat, 500);
	}
	
	/**
	 * Returns a rect of src's size placed inside area. On each axis it is centered if it fits,
	 * pinned if a leading or trailing gap would exceed the overscroll allowance, and left
	 * unchanged otherwise, so gaps up to the allowance are tolerated. Leading edges are compared
	 * against the raw allowance, so area is expected to start at 0,0, as it does at every call
	 * here. For example, with area width 500, src left 30, width 800 and allowance 0, the result
	 * is left 0.
	 */
	protected Rect alignRect(Rect src, Rect area, int overScrollX, int overScrollY){
		Rect dst = new Rect();
		
		// boundary check: left & right
		if(src.width() <= area.width()){
			dst.left = area.left + (area.width()-src.width())/2;
		}else if(src.left > overScrollX){ // left-top corner of content is in the middle of screen
			dst.left = overScrollX;
		}else if(src.right < area.right-overScrollX){ // right-bottom corner of content is in the middle of screen(horizontally)
			dst.left = area.right - src.width() - overScrollX;
		}else{ // content center is in the middle of screen
			dst.left = src.left; 
		}
		
		// boundary check: top & bottom
		if(src.height() <= area.height()){
			dst.top = area.top + (area.height()-src.height())/2;
		}else if(src.top > overScrollY){ // top-left corner of content is in the middle of screen
			dst.top = overScrollY;
		}else if(src.bottom < area.bottom-overScrollY){ // bottom-right corner of content if in the middle of screen(vertically)
			dst.top = area.bottom - src.height() - overScrollY;
		}else{ // content center is in the middle of screen
			dst.top = src.top;
		}
		
		dst.right = dst.left + src.width();
		dst.bottom = dst.top + src.height();
		
		return dst;
	}
	
	/**
	 * Compares aspect ratios by cross-multiplying. A bitmap relatively narrower than the view fits
	 * its height and is centered horizontally; otherwise it fits its width and is centered
	 * vertically. For example, 1000×2000 in 500×500 gives a scale of 0.25 and dx (500−250)/2 =
	 * 125.
	 */
	public Matrix getFitImagePosition(){
		float scale, dx, dy;
		int dw = getWidth();
		int dh = getHeight();
		RectF rect = getImageResourceRectF();
		
		if(rect.width()*dh < rect.height()*dw){
			scale = dh/rect.height();
			dx = (dw-scale*rect.width())/2;
			dy = 0.0f;
		}else{
			scale = dw/rect.width();
			dx = 0.0f;
			dy = (dh-scale*rect.height())/2;
		}
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);
		
		return matrix;
	}
	
	/**
	 * The bitmap bounds are mapped through the current matrix and truncated to ints.
	 */
	public Rect getImageRect(){
		Matrix matrix = getImageMatrix();
		if(matrix == null) return null;
		
		RectF bounds = getImageResourceRectF();
		matrix.mapRect(bounds);
		
		return new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
	}
	
	/**
	 * Reports the bitmap size in pixels at origin 0,0, or an empty rect when there is no drawable
	 * or bitmap.
	 */
	public Rect getImageResourceRect(){
		Rect rect = new Rect(0, 0, 0, 0);
		Drawable drawable = getDrawable();
		if(drawable == null) return rect;
		
		Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
		if(bitmap == null) return rect;
		
		rect.right = bitmap.getWidth();
		rect.bottom = bitmap.getHeight();
		
		return rect;
	}
	
	public RectF getImageResourceRectF(){
		Rect rect = getImageResourceRect();
		return new RectF(rect.left, rect.top, rect.right, rect.bottom);
	}
	
	/**
	 * Only the integer width and height are compared with the fit rect, so position is ignored.
	 */
	public boolean isZoomed(){
		Rect rect = getImageRect();
		
		RectF bounds = getImageResourceRectF();
		Matrix fitMatrix = getFitImagePosition();
		fitMatrix.mapRect(bounds);
		Rect oldRect = new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
		
		return (rect.width() != oldRect.width() || rect.height() != oldRect.height());
	}
	
	/**
	 * Uses a Scroller purely as a clock running x from 0 to 1000 over the duration, so currX/1000
	 * is the progress. Each frame interpolates only translation and scale and builds a fresh
	 * matrix, so any skew in either endpoint is dropped.
	 */
	class MatrixAnimator implements Runnable{
		private Scroller scroller = null;
		public void init(Context context){
			scroller = new Scroller(context);
		}

		private Matrix startMatrix = null;
		private Matrix endMatrix = null;
		
		public void animateTo(Matrix matrix, int durationInMillis){
			// Refused while the shared flag is set, including during a pinch or a fling.
			if(isAnimating())
				return;

			if(getImageMatrix()==null || matrix == null)
				return;

			// Copies are taken so that later changes to either source matrix do not move the
			// endpoints.
			startMatrix = new Matrix(getImageMatrix());
			endMatrix = new Matrix(matrix);
			
			setAnimating(true);
			scroller.startScroll(0, 0, 1000, 0, durationInMillis);
			post(this);
		}
		
		@Override
		public void run(){
			if(scroller.computeScrollOffset()){
				float timeRatio = (float)scroller.getCurrX()/1000;
				float[] startValues = new float[9];
				float[] endValues = new float[9];
				startMatrix.getValues(startValues);
				endMatrix.getValues(endValues);
				// interpolate linearly between the start and end values
				float transX = (endValues[Matrix.MTRANS_X] - startValues[Matrix.MTRANS_X]) * timeRatio + startValues[Matrix.MTRANS_X];
				float transY = (endValues[Matrix.MTRANS_Y] - startValues[Matrix.MTRANS_Y]) * timeRatio + startValues[Matrix.MTRANS_Y];
				float scaleX = (endValues[Matrix.MSCALE_X] - startValues[Matrix.MSCALE_X]) * timeRatio + startValues[Matrix.MSCALE_X];
				float scaleY = (endValues[Matrix.MSCALE_Y] - startValues[Matrix.MSCALE_Y]) * timeRatio + startValues[Matrix.MSCALE_Y];
				// Scaling about (transX, transY) after translating is the same as scaling first
				// and then translating. For example, with trans (100,50) and scale 2, bitmap point
				// (10,0) lands at (120,50).
				Matrix matrix = new Matrix();
				matrix.postTranslate(transX, transY);
				matrix.postScale(scaleX, scaleY, transX, transY);
				setImageMatrix(matrix);
				
				// Reposts until the scroller reports that it is no longer running, then clears the
				// flag.
				if(timeRatio >= 0 && timeRatio <=1.0f){
					post(this);
					return;
				}
			}
			
			setAnimating(false);
		}
	}
	
	/**
	 * The OverScroller tracks the image's top-left corner in view coordinates, and each frame
	 * applies only the change since lastX and lastY as a translation on the current matrix.
	 */
	class FlingRunner implements Runnable{
		private OverScroller scroller = null;
		private boolean flinging = false;
		private int lastX = 0;
		private int lastY = 0;
		
		public void init(Context context){
			scroller = new OverScroller(context);
			scroller.setFriction(0.1f);
		}
		
		/**
		 * Mirrors flinging into the shared animating flag, so gestures and animateTo wait for the
		 * fling to finish.
		 */
		public void setFlinging(boolean v){
			flinging = v;
			setAnimating(flinging);
		}
		
		/**
		 * 
		 * @param velocityX
		 * @param velocityY
		 * @param overscrollX 计算可行区域时，在ContentView边距内缩后，再往外扩多少
		 * @param overscrollY 同上
		 */
		public void fling(int velocityX, int velocityY, int overscrollX, int overscrollY){
			if(isAnimating()) return;
			
			Rect rect = getImageRect();
			lastX = rect.left; //上一次fling到哪里
			lastY = rect.top;  //上一次fling到哪里
			
			int dw = getWidth();
			int dh = getHeight();
			// There is nothing to fling when the image fits on both axes.
			if(rect.width() <= dw && rect.height() <= dh) return;
			
			// calculate min & max values for scrolling
			int minX, maxX, minY, maxY;
			// These are the bounds for the top-left corner. On an overhanging axis the range runs
			// from the right edge at the view's right edge (dw − width) to the left edge at 0, and
			// on a fitting axis the corner is fixed centered. For example, with width 800 and dw
			// 500, minX is −300 and maxX is 0.
			if(rect.width() <= dw){ //图片真实宽度比屏幕宽度还小
				minX = maxX = (dw-rect.width())/2;
			}else{
				minX = dw-rect.width();
				maxX = 0;
			}
			if(rect.height() <= dh){
				minY = maxY = (dh-rect.height())/2;
			}else{
				minY = dh-rect.height();
				maxY = 0;
			}
			
			// avoid horizontal over-scroll
			if(rect.width() <= dw){
				overscrollX = 0;
			}
			
			// avoid vertical over-scroll
			if(rect.height() <= dh){
				overscrollY = 0;
			}
			
			// avoid horizontal fling unless the content covers the view horizontally
			if(!(rect.left <= 0 && rect.right >= dw)){
				velocityX = 0;
			}
			
			// avoid vertical fling unless the content covers the view vertically
			if(!(rect.top <= 0 && rect.bottom >= dh)){
				velocityY = 0;
			}
			
			setFlinging(true);
			scroller.fling(rect.left, rect.top, velocityX, velocityY, minX, maxX, minY, maxY, overscrollX, overscrollY);
			post(this);
		}
		
		public void stop(){
			if(flinging){
				scroller.forceFinished(true);
				setFlinging(false);
			}
		}

		@Override
		public void run(){
			if(scroller.computeScrollOffset()){
				int x = scroller.getCurrX();
				int y = scroller.getCurrY();
				Matrix matrix = new Matrix(getImageMatrix());
				matrix.postTranslate(x-lastX, y-lastY); //Scroller会给出xy坐标，我们需要算出上次到这次移动了多少像素
				setImageMatrix(matrix);
				lastX = x;
				lastY = y;
				post(this);
				return;
			}
			// Reached once the scroller has finished or been forced to finish, releasing the
			// shared flag.
			setFlinging(false);
		}
	}
	
	protected boolean isAnimating(){
		return animating;
	}
	
	protected void setAnimating(boolean v){
		animating = v;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout pass replaces the matrix with the fit matrix, discarding any zoom or pan,
		// and this is also how subclass fit changes that call requestLayout take effect.
		setImageMatrix(getFitImagePosition());
	}
	
	public void setDoubleTapToEnlarge(boolean v){
		doubleTapToEnlarge = v;
	}
}
