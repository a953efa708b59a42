package cn.elvetro.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;

public class BukaImageView_ClipMode extends BukaImageView {
	public BukaImageView_ClipMode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Matrix getFitImagePosition(){
		Rect rect = getImageResourceRect();
		int dw = getWidth();
		int dh = getHeight();
		// Images no narrower than 0.7 times the view's aspect use the regular fit; narrower ones
		// are fitted to the width and shown from the top.
		if(rect.width()*dh >= rect.height()*dw*0.7){ // using regular mode
			return super.getFitImagePosition();
		}else{ // using standard mode
			float scale = (float)dw/rect.width();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			
			return matrix;
		}
	}

	public boolean scrollToBottomEdge(){
		Rect rect = getImageRect();
		if(rect == null) return false; //和图片没有关联
		
		int dh = getHeight();
		// Up to a tenth of the view height below the bottom is treated as already at the edge.
		if(dh*1.1 >= rect.bottom){ // no scroll need, the bottom content is invisible due to padding area.
			return false;
		}
		
		// Pages by three quarters of the view height, or less if the remaining part is shorter;
		// the offset is negative to move content up.
		int yoffset = -Math.min(dh*3/4, rect.bottom-dh);
		Matrix matrix = new Matrix(getImageMatrix());
		matrix.postTranslate(0, yoffset);
		animateTo(matrix);
		return true;
	}
	
	public boolean scrollToTopEdge(){
		Rect rect = getImageRect();
		if(rect == null) return false;
		
		int dh = getHeight();
		// Same ten percent tolerance at the top edge as at the bottom.
		if(-dh*0.1 <= rect.top){ // no scroll need, the top content is invisible due to padding area.
			return false;
		}
		
		int yoffset = Math.min(dh*3/4, -rect.top);
		Matrix matrix = new Matrix(getImageMatrix());
		matrix.postTranslate(0, yoffset);
		animateTo(matrix);
		return true;
	}
}
