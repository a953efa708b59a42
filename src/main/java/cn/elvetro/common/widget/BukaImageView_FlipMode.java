/*
 * Replaces the base fit so that an image relatively narrower than the view can sit against the
 * left or right edge with an 8 px margin instead of being centered, depending on posFlag.
 * setPosFlag requests a layout only when the flag changes, and the base onLayout then reapplies
 * this fit.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

public class BukaImageView_FlipMode extends BukaImageView{
	private int posFlag = 0; //三种情况 0 不靠边  1 靠左 2 靠右

	public BukaImageView_FlipMode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Matrix getFitImagePosition(){
		float scale, dx, dy;
		int dw = getWidth();
		int dh = getHeight();
		RectF rect = getImageResourceRectF();
		
		if(rect.width()*dh < rect.height()*dw){
			scale = dh/rect.height();
			dx = (dw-rect.width()*scale)/2;
			// align to the left or right edge with an 8 pixel margin
			if(posFlag == 1){
				// The edge alignment applies only when the centering gap is at least 8 px. For
				// example, with dw 500 and a scaled width of 300, dx is 100, which becomes 8 for
				// flag 1 or 492−300 = 192 for flag 2.
				if(!(dx < 8)){
					dx = 8;
				}
			}else if(posFlag == 2 && !(dx < 8)){
				dx = (dw-8)-rect.width()*scale;
			}
			dy = 0.0f;
		}else{
			scale = dw/rect.width();
			dx = 0.0f;
			dy = (dh-rect.height()*scale)/2;
		}
		
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);
		
		return matrix;
	}
	
	public int getPosFlag() {
		return posFlag;
	}

	public void setPosFlag(int posFlag) {
		if(this.posFlag != posFlag){
			this.posFlag = posFlag;
			requestLayout();
		}
	}
}
