/*
 * Custom View that draws one bitmap scaled into srcRect, a rectangle in view coordinates, and lets
 * gestures move and zoom it. setBitmap fits the image with updateSrcRect; getShiftedRect and
 * getZoomedRect build candidate rectangles that clampRect keeps centred or edge-bound; and the
 * static helpers animate to a rectangle, save or clear a snapshot in savedRect, or clamp the
 * current one. Touches go first to a GestureDetector and then to a GestureHelper, whose listeners
 * both receive this view. onDraw applies the background colour's alpha and, when enabled, a
 * brightness colour matrix chosen from the static test settings.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.elvetro.manga.util.GestureHelper;

public class ImageViewEx extends View {
	/**
	 * Static, so shared by every instance: testBrightness picks the colour-matrix band in onDraw,
	 * testSysBrightness turns on the periodic setGL16Mode call, and testFreshNum counts draws for
	 * it.
	 */
	public static int testBrightness;
	public static boolean testSysBrightness = false;
	public static int testFreshNum = 0;
	
	private boolean colorFilterEnabled = true;
	
	//位图在视图中的显示区域，左上角为原点，整型
	Rect srcRect = null;
	//原图片的内存缓存
	Bitmap bitmap = null;
	//双指缩放检测
	private GestureHelper scaleHelper = null;	
	//单指触摸检测
	private GestureDetector gestureDetector = null;
	
	/**
	 * Paint alpha for the bitmap, taken from the top byte of the last background colour; 0xff
	 * leaves the paint untouched.
	 */
	private int alpha = 0xff;

	public ImageViewEx(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);		
		initDetectors(context);
		// Every new instance restarts the shared draw counter.
		testFreshNum = 0;
	}
	public ImageViewEx(Context context,AttributeSet attrs) {
		super(context,attrs);
		initDetectors(context); 	
		testFreshNum = 0;
	}
	
	/**
	 * Works on a copy. With width 100: a 60-wide rect at left 70 is centred to 20..80; a 150-wide
	 * rect at left 10 moves to 0..150; one at -70..80 moves to -50..100, so a larger image never
	 * leaves a gap at either edge.
	 */
	static Rect clampRect(Rect srcRect,int width,int height) {
		Rect destRect = new Rect(srcRect);
		int rectW = destRect.width();
		if (rectW <= width) {
			//图像宽度小于显示宽度，居中显示
			destRect.left = (width - rectW) / 2;
			destRect.right = destRect.left + rectW;
		}
		else {
			//图像宽度大于显示宽度，限定边界
			if (destRect.left > 0) {
				destRect.left = 0;
				destRect.right = destRect.left + rectW;
			}	
			if (destRect.right < width) {
				destRect.right = width;
				destRect.left = destRect.right - rectW;
			}
		}
		
		int rectH = destRect.height();
		if (rectH <= height) {
			//图像高度小于显示高度，居中显示
			destRect.top = (height - rectH) / 2;
			destRect.bottom = destRect.top + rectH;			
		}
		else {
			//图像高度大于显示高度，限定边界
			if (destRect.top > 0) {
				destRect.top = 0;
				destRect.bottom = destRect.top + rectH;
			}
			
			if (destRect.bottom < height) {
				destRect.bottom = height;
				destRect.top = destRect.bottom - rectH;
			}
		}
		
		return destRect;
	}
	private void initDetectors(Context context) {		
		if (scaleHelper == null) {
			scaleHelper = GestureHelper.create(context, new ImageViewListener(this));
		}
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(context, new GestureListener(this));
		}
	}
	//以动画方式移动到目标区域
	static void animateToRect(ImageViewEx view, Rect target) {
		// Animates from the current srcRect to target; nothing happens if either is null.
		if (target != null && view.srcRect != null) {
			new RectAnimator(view).start(view.srcRect, target, 200);
		}
	}
	static void saveRect(ImageViewEx view) {
		// Keeps only the first snapshot; later calls do nothing until clearSavedRect nulls it.
		if (view.savedRect == null) {
			view.savedRect = new Rect(view.srcRect);
		}
	}
	static Rect clearSavedRect(ImageViewEx view) {
		view.savedRect = null;
		// Always returns null, so callers can clear a local rect in the same statement.
		return null;
	}
	static void clampSrcRect(ImageViewEx view) {
		int w = view.getWidth();
		int h = view.getHeight();
		// Skipped before layout, when the view has no size yet.
		if (w > 0 && h > 0) {
			view.srcRect = clampRect(view.srcRect, w, h);
		}
	}
	public final Bitmap getBitmap() {
		return bitmap;
	}
	/**
	 * Returns null when there is no rect or the view is unmeasured; otherwise the moved copy is
	 * clamped, so a shift past an edge stops at it.
	 */
	final public Rect getShiftedRect(int shiftX, int shiftY) {
		if (this.srcRect == null) {
			return null;
		}
		
		Rect newRect = new Rect(this.srcRect);
		
		newRect.left += shiftX;
		newRect.right += shiftX;
		newRect.top	+= shiftY;
		newRect.bottom += shiftY;
		
		int w = getWidth();
		int h = getHeight();

		if (w <= 0 || h <= 0) {
			return null;
		}
		
		return clampRect(newRect, w, h);
	}
	/**
	 * Doubles each edge's distance from centerPoint: centre x 50 with edges 20 and 80 gives -10
	 * and 110, which clampRect keeps because the rect is wider than a 100-wide view.
	 */
	public final Rect getZoomedRect(Point centerPoint){

		if (this.srcRect == null) {
			return null;
		}
		
		int w = getWidth();
		int h = getHeight();		
		if (w <= 0 || h <= 0) {
			return null;
		}

		Rect newSrcRect = new Rect();
		newSrcRect.left = (int)(centerPoint.x - (centerPoint.x - this.srcRect.left) * 2.0f);
		newSrcRect.top = (int)(centerPoint.y - (centerPoint.y - this.srcRect.top) * 2.0f);
		
		newSrcRect.right = (int)(centerPoint.x + (this.srcRect.right - centerPoint.x) * 2.0f);
		newSrcRect.bottom = (int)(centerPoint.y + (this.srcRect.bottom - centerPoint.y) * 2.0f);
		
		return clampRect(newSrcRect, w, h);
	}	
	/**
	 * Fits the region described by DisplaySpec into a dw by dh view and sets srcRect to where the
	 * whole bitmap lands; any missing bitmap, zero view size or unusable region size clears
	 * srcRect.
	 */
	public final void updateSrcRect(int iw,int ih,int dw,int dh)	{
		DisplaySpec	displaySpec = new DisplaySpec(iw,ih);
		
		if (bitmap == null || dw <= 0 || dh <= 0) {
			srcRect = null;
			return;
		}

		if (displaySpec.srcWidth < 0 && displaySpec.srcHeight < 0) {
			srcRect = null;
			return;
		}
		
		if (displaySpec.srcWidth == 0 || displaySpec.srcHeight == 0) {
			srcRect = null;
			return;
		}

		// A negative width or height is taken from the other using the view's aspect ratio, such
		// as height 200 in a 400x400 view giving width 200.
		if (displaySpec.srcWidth < 0) {
			displaySpec.srcWidth = displaySpec.srcHeight * dw / dh;
		}
		if (displaySpec.srcHeight < 0) {
			displaySpec.srcHeight = displaySpec.srcWidth * dh / dw;
		}
		
		int fullScreenRectW = 0;
		int fullScreenRectH = 0;
		int fullScreenRectLeft = 0;
		int fullScreenRectTop = 0;

		// Cross-multiplied to compare aspect ratios without division: a 100x200 region in a
		// 400x400 view is taller, so it fills height 400 with width 200 and is centred at left
		// 100.
		if (displaySpec.srcWidth * dh < displaySpec.srcHeight * dw)	{
			fullScreenRectW = displaySpec.srcWidth * dh / displaySpec.srcHeight;
			fullScreenRectH = dh;
			fullScreenRectLeft = (dw - fullScreenRectW) / 2;
			fullScreenRectTop = 0;
		}
		else {
			fullScreenRectW = dw;
			fullScreenRectH = displaySpec.srcHeight * dw / displaySpec.srcWidth;
			fullScreenRectLeft = 0;
			fullScreenRectTop = (dh - fullScreenRectH) / 2;
		}
				
		Rect	newSrcRect = new Rect();
		// Scales the region's offset by the fitted size, then moves left by it. Region x 0 in the
		// example gives left 100, and a 100-wide bitmap gives right 100 + 200*100/100 = 300.
		newSrcRect.left = -(displaySpec.srcX * fullScreenRectW / displaySpec.srcWidth - fullScreenRectLeft);
		newSrcRect.right = newSrcRect.left + fullScreenRectW * bitmap.getWidth() / displaySpec.srcWidth;
		newSrcRect.top = -(displaySpec.srcY * fullScreenRectH / displaySpec.srcHeight - fullScreenRectTop);
		newSrcRect.bottom = newSrcRect.top + bitmap.getHeight() * fullScreenRectH / displaySpec.srcHeight;
		srcRect = newSrcRect;
	}
	/**
	 * Fits using the current view size, so before layout srcRect becomes null; savedRect is
	 * cleared only when a bitmap is set.
	 */
	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			updateSrcRect(bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight());
			this.savedRect = null;
		}
	}

	boolean pendingReset = false;
	Rect savedRect = null;
	
	public final void setSrcRect(Rect srcRect) {
		this.srcRect = srcRect;
	}
	
	public final void setColorFilterEnabled(boolean enable) {
		this.colorFilterEnabled = enable;
	}
	
	public final Rect getSrcRect() {
		// Returns a copy, so callers cannot change the drawn rect through it.
		return srcRect == null ? null : new Rect(srcRect);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) return;
		
		int dw = getWidth();
		int dh = getHeight();		
		Rect zoomRect = srcRect;
		
		if (bitmap == null || dw == 0 || dh == 0 ||
				zoomRect == null) return;
		
		int iw = bitmap.getWidth();
		int ih = bitmap.getHeight();

		Paint paint = new Paint();
		if (this.alpha != 0xff) {
			paint.setAlpha(this.alpha);
		}
		if(	colorFilterEnabled ) {		
			if (ImageViewEx.testSysBrightness) {
				// Starting from 0, draws 1 to 6 call setGL16Mode and the 7th resets the counter
				// without calling it.
				if(++ImageViewEx.testFreshNum > 6) {
					ImageViewEx.testFreshNum = 0;
				}else {
									
					N2EpdController.setGL16Mode();
				}
			}
			
			
			
			ColorMatrix colorMatrix = new ColorMatrix();
			float[] matrix = new float[20];
			// Each row scales one colour channel and adds an offset, for example 200 * 1.2 - 50 =
			// 190. Higher testBrightness bands use larger factors; band edges are exclusive, so 20
			// still uses 1.2 and 21 uses 1.4.
			if(testBrightness > 0) {
				
				if(testBrightness > 20) {
					if(testBrightness > 40) {
						if(testBrightness > 60) {
							if(testBrightness > 80) {
								matrix[0] = 2.0f;matrix[1]=0.0f;matrix[2]=0.0f;matrix[3]=0.0f;matrix[4]=-254f;//R
								matrix[5] = 0.0f;matrix[6]=2.0f;matrix[7]=0.0f;matrix[8]=0.0f;matrix[9]=-254f;//G
								matrix[10] = 0.0f;matrix[11]=0.0f;matrix[12]=2.0f;matrix[13]=0.0f;matrix[14]=-254f;//B
								matrix[15] = 0.0f;matrix[16]=0.0f;matrix[17]=0.0f;matrix[18]=1.0f;matrix[19]=0.0f;//A
							}else {
								matrix[0] = 1.8f;matrix[1]=0.0f;matrix[2]=0.0f;matrix[3]=0.0f;matrix[4]=-200f;//R
								matrix[5] = 0.0f;matrix[6]=1.8f;matrix[7]=0.0f;matrix[8]=0.0f;matrix[9]=-200f;//G
								matrix[10] = 0.0f;matrix[11]=0.0f;matrix[12]=1.8f;matrix[13]=0.0f;matrix[14]=-200f;//B
								matrix[15] = 0.0f;matrix[16]=0.0f;matrix[17]=0.0f;matrix[18]=1.0f;matrix[19]=0.0f;//A
								
							}
						}else {
							matrix[0] = 1.6f;matrix[1]=0.0f;matrix[2]=0.0f;matrix[3]=0.0f;matrix[4]=-150f;//R
							matrix[5] = 0.0f;matrix[6]=1.6f;matrix[7]=0.0f;matrix[8]=0.0f;matrix[9]=-150f;//G
							matrix[10] = 0.0f;matrix[11]=0.0f;matrix[12]=1.6f;matrix[13]=0.0f;matrix[14]=-150f;//B
							matrix[15] = 0.0f;matrix[16]=0.0f;matrix[17]=0.0f;matrix[18]=1.0f;matrix[19]=0.0f;//A
						}
					}else {
						matrix[0] = 1.4f;matrix[1]=0.0f;matrix[2]=0.0f;matrix[3]=0.0f;matrix[4]=-100f;//R
						matrix[5] = 0.0f;matrix[6]=1.4f;matrix[7]=0.0f;matrix[8]=0.0f;matrix[9]=-100f;//G
						matrix[10] = 0.0f;matrix[11]=0.0f;matrix[12]=1.4f;matrix[13]=0.0f;matrix[14]=-100f;//B
						matrix[15] = 0.0f;matrix[16]=0.0f;matrix[17]=0.0f;matrix[18]=1.0f;matrix[19]=0.0f;//A
					}
				}else {
					matrix[0] = 1.2f;matrix[1]=0.0f;matrix[2]=0.0f;matrix[3]=0.0f;matrix[4]=-50f;//R
					matrix[5] = 0.0f;matrix[6]=1.2f;matrix[7]=0.0f;matrix[8]=0.0f;matrix[9]=-50f;//G
					matrix[10] = 0.0f;matrix[11]=0.0f;matrix[12]=1.2f;matrix[13]=0.0f;matrix[14]=-50f;//B
					matrix[15] = 0.0f;matrix[16]=0.0f;matrix[17]=0.0f;matrix[18]=1.0f;matrix[19]=0.0f;//A
				}
				colorMatrix.set(matrix);
				paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			}
			//设置启用滤镜
			paint.setFilterBitmap(true);			
		}
		// The source is the whole bitmap and srcRect is the destination, so srcRect alone decides
		// position and zoom.
		canvas.drawBitmap(bitmap, new Rect(0,0,iw,ih), srcRect, paint);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector goes first; an event it consumes never reaches the scale helper.
		if (gestureDetector != null && gestureDetector.onTouchEvent(event))	{
			return true;
		}
		if (scaleHelper != null && scaleHelper.onTouchEvent(event)) {
			return true;
		}
		
		return false;
    }
	@Override
	public void setBackgroundColor(int color) {
		// The unsigned shift keeps the alpha byte: 0x80FFFFFF gives 128, which onDraw applies to
		// the bitmap paint.
		this.alpha = color >>> 24;
		super.setBackgroundColor(color);
	}
}
