/*
 * Lets the fit position frame a chosen sub-rect of the bitmap, and allows vertical pulls past the
 * edges of up to a tenth of the view height. Scrolls beyond the top or bottom are damped, and
 * flings run only when zoomed, with a tenth of the view as overscroll. onSettle flings a zoomed
 * image back so it covers the view, and slides a fit-size image to the fit position if it has
 * moved.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class BukaImageView_SpecArea extends BukaImageView {
	/**
	 * Stored in bitmap pixel coordinates; null means the base whole-bitmap fit is used.
	 */
	private Rect fitArea = null;
	/**
	 * Remembers that the previous zoomed fling started against a horizontal edge.
	 */
	private boolean edgeReached = false;
	
	public BukaImageView_SpecArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onScrollAt(float distanceX, float distanceY, float x, float y) {
		if(isAnimating()) return true;
		
		Matrix matrix = getImageMatrix();
		if(matrix == null) return false;
		RectF bounds = getImageResourceRectF();
		matrix.mapRect(bounds);
		Rect rect = new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
		Rect realRect = new Rect(0, 0, getWidth(), getHeight());
		// With dh 1000, a pull past an edge moves a third as far, and alignRect tolerates a gap of
		// up to 100 px before pinning.
		if(rect.top >= 0 && distanceY < 0 || rect.bottom <= realRect.bottom && distanceY > 0) {
			// damp the scroll when the content is pulled past its top or bottom edge
			distanceY = distanceY/3; 
		}
		rect.offset((int)(-distanceX), (int)(-distanceY));
		Rect dstRect = alignRect(rect, realRect, 0, getHeight()/10);
		int xoffset = dstRect.left - (int)bounds.left;
		int yoffset = dstRect.top - (int)bounds.top;
		if(xoffset != 0 || yoffset != 0){ 
			matrix.postTranslate(xoffset, yoffset);

			setImageMatrix(matrix);
			postInvalidate();
			return true;
		}
		return false;
	}

	@Override
	public boolean onFlingAt(float velocityX, float velocityY){
		if(isAnimating()) return true;
		
		if(isZoomed()){
			Rect rect = getImageRect();
			int dw = getWidth();
			int dh = getHeight();
			// The first fling against a horizontal edge still runs, but a second in a row returns
			// false, and any fling away from an edge resets the flag.
			if((rect.left>=0 && velocityX>0) || (rect.right<=dw && velocityX<0)){
				// a second fling against an already reached edge is not handled here
				if(edgeReached){
					return false;
				}else{
					edgeReached = true;
				}
			}else{
				edgeReached = false;
			}
			flingRunner.fling((int)velocityX, (int)velocityY, dw/10, dh/10);
			return true;
		}
		return false;
	}
	
	@Override
	public Matrix getFitImagePosition(){
		if(fitArea==null){
			return super.getFitImagePosition();
		}else{
			Matrix matrix = new Matrix();
			int dw = getWidth();
			int dh = getHeight();
			Rect rect = getImageResourceRect();
			// The axis whose view-to-area ratio is smaller sets the scale so fitArea fills it, and
			// fitArea is centered on the other axis before alignRect adjusts the whole scaled
			// bitmap. For example, with a view of 500×1000 and fitArea 250×250 at (100,200), the
			// scale is 2, dx is −200 and dy is 250−400 = −150.
			if((float)dw/fitArea.width() < (float)dh/fitArea.height()){
				float scale = (float)dw/fitArea.width();
				float dx = -scale*fitArea.left;
				float dy = (dh-scale*fitArea.height())/2-scale*fitArea.top;
				Rect newRect = new Rect((int)dx, (int)dy, (int)(dx+rect.width()*scale), (int)(dy+rect.height()*scale));  
				newRect = alignRect(newRect, new Rect(0, 0, dw, dh), 0, 0);
				matrix.postScale(scale, scale);
				matrix.postTranslate(newRect.left, newRect.top);
			}else{
				float scale = (float)dh/fitArea.height();
				float dx = (dw-scale*fitArea.width())/2-scale*fitArea.left;
				float dy = -scale*fitArea.top;
				Rect newRect = new Rect((int)dx, (int)dy, (int)(dx+rect.width()*scale), (int)(dy+rect.height()*scale));  
				newRect = alignRect(newRect, new Rect(0, 0, dw, dh), 0, 0);
				matrix.postScale(scale, scale);
				matrix.postTranslate(newRect.left, newRect.top);
			}
			return matrix;
		}
	}

	/**
	 * Reports how far the image extends past each view edge, with positive values meaning hidden
	 * content, or null when it is not zoomed.
	 */
	public Rect getImageBoundsOffset(){
		if(!isZoomed())
			return null;
		Rect rect = getImageRect();
		if(rect != null)
			return new Rect(-rect.left, -rect.top, rect.right-getWidth(), rect.bottom-getHeight());
		else
			return null;
	}
	
	@Override
	public void onSettle(){
		Rect rect = getImageRect();
		int dw = getWidth();
		int dh = getHeight();
		// so paddings in borders are not allowed
		if(isZoomed() && (rect.left>0 || rect.right<dw || rect.top>0 || rect.bottom<dh)) {
			flingRunner.fling(0, 0, dw/10, dh/10);
		}
		
		// If that fling started, animating is set and this step is skipped; otherwise a fit-size
		// image sitting away from the fit position animates to it.
		if(!isAnimating()){
			RectF bounds = getImageResourceRectF();
			Matrix fitMatrix = getFitImagePosition();
			fitMatrix.mapRect(bounds);
			Rect newRect = new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);

			// check if fit image position needs to be updated 
			if(!rect.equals(newRect) 
					&& rect.width() == newRect.width() && rect.height() == newRect.height()
					){
				animateTo(fitMatrix);
			}
		}
	}
	
	/**
	 * Null or zero-size areas clear the focus, and any other area is copied and takes effect on
	 * the next fit computation.
	 */
	public void setFitImagePosition(Rect area){
		if(area==null || area.width()==0 || area.height()==0){
			fitArea = null;
		}else{
			fitArea = new Rect(area);
		}
	}
}
