/*
 * Turns pages horizontally from touch gestures, and lets a zoomed image pan first while it still
 * has room in the turn direction. handleDown stores the foreground image's bounds offset, and
 * handleScroll and handleFling read that stored value alongside the live offset. Dragging more
 * than 30 px starts a switch, and each scroll step moves its progress by a share of the view
 * width, chaining into a new switch when progress leaves 0..1; a fling settles the switch.
 * reverseDirection inverts the horizontal sense and uses HorzSwitchEffect instead of the slide.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cn.elvetro.common.widget.BukaViewSwitcher;

public class SwitchableImageViewInBuka_Horz extends SwitchableImageViewInBuka {

	/**
	 * Used for drag and fling movement; it is set through super.setSwitchEffect, so it never
	 * overwrites currentSwitchAnim.
	 */
	private BukaViewSwitcher.SwitchEffect defaultSwitchAnim = new BukaViewSwitcher.SlideEffect();
	/**
	 * Applied again on every beginSwitch, so an effect chosen through setSwitchEffect lasts across
	 * switches.
	 */
	private BukaViewSwitcher.SwitchEffect currentSwitchAnim = new BukaViewSwitcher.SlideEffect();
	
	/**
	 * Bounds offset captured at touch-down, or null when the foreground view is not a
	 * ViewBukaImageInSwitcher.
	 */
	private Rect imageBoundsOffset = null;
	
	private boolean reverseDirection = false; //反正翻页方式

	public SwitchableImageViewInBuka_Horz(Context context, boolean reverseDirection) {
		super(context);
		this.reverseDirection = reverseDirection;
		if(reverseDirection) {
			defaultSwitchAnim = new HorzSwitchEffect();
			currentSwitchAnim = new HorzSwitchEffect();
		}
	}

	@Override
	public boolean beginSwitch(boolean forward) {
		setSwitchEffect(currentSwitchAnim);
		boolean ok = super.beginSwitch(forward);
		if(!ok)
			return false;
		return true;
	}
	
	@Override
	public BukaViewSwitcher.SwitchEffect setSwitchEffect(BukaViewSwitcher.SwitchEffect effect) {
		currentSwitchAnim = effect;
		return super.setSwitchEffect(effect);
	}
	
	@Override
	public boolean handleDown(MotionEvent e) {
		View viewChild = getForegroundView();
		if (viewChild != null && viewChild instanceof ViewBukaImageInSwitcher)
			imageBoundsOffset = ((ViewBukaImageInSwitcher) viewChild).getImageBoundsOffset();
		else
			imageBoundsOffset = null;
		// Returns false so the down event is not consumed and the gestures that follow still
		// arrive.
		return false;
	}
	
	@Override
	public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		//e1是首次按下位置
		
		if(!isSwitching()) {
			float diff_x = e2.getX() - e1.getX();
			if(reverseDirection)
				diff_x = e1.getX() - e2.getX();
			// A drag to the left (negative diff_x) starts a forward switch; in reverse mode the
			// sign is flipped first.
			if(!beginSwitch(diff_x < 0)) {
				return false;
			}
		}
		
		boolean forward = isForward();
		if(reverseDirection)
			forward = !isForward();
		
		//如果图片还可以拖动，且没有到达拖动边界，则继续拖动，不计算为翻页动作
		View viewChild = getForegroundView();
		if (viewChild != null && viewChild instanceof ViewBukaImageInSwitcher) {
			//移动图片
			ViewBukaImageInSwitcher imageView = (ViewBukaImageInSwitcher) viewChild;
			if(imageView.isZoomed()) {
				// If the image had room on the turn side at touch-down, the fling turns no page.
				if(imageBoundsOffset != null) {
					int canMoveX = forward ? imageBoundsOffset.right : imageBoundsOffset.left;
					if(canMoveX > 0)
						return false;
				}
				
				Rect _imageBoundsOffset = imageView.getImageBoundsOffset();
				if (_imageBoundsOffset != null) {
					int canMoveX = forward ? _imageBoundsOffset.right : _imageBoundsOffset.left;
					if(canMoveX > 0) {
						// The image gets the fling only while it can still move; if the image does
						// not consume it, the code falls through to settle the page.
						if(imageView.getChildImageOperateEvent().onFlingAt(velocityX, velocityY))
							return true;
					}
				}
			}
		}
		
		// For example, forward with velocityX -800 gives -1 * -800 = 800 > 0, so the switch
		// settles forward.
		boolean forward_fling = ((forward) ? -1 : 1) * velocityX > 0 ? true : false;
		float radio_velocityX = velocityX/getWidth();
		if(reverseDirection)
			radio_velocityX = -velocityX/getWidth();
		
		//做动画
		super.setSwitchEffect(defaultSwitchAnim);
		Math.abs(radio_velocityX);
		settleSwitch(forward_fling);
		return true;
	}

	@Override
	public boolean handleScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
		float diff_x =  (e2.getX() - e1.getX());
		if(reverseDirection)
			diff_x = (e1.getX() - e2.getX()) ;
		boolean forward = isForward();
		if(reverseDirection)
			forward = !isForward();
		
		if(!isSwitching()) {
			// Drags of 30 px or less from the down point are left unconsumed, so small movements
			// do not start a page turn.
			if(Math.abs(diff_x) > 30) {
				if(!beginSwitch(diff_x < 0))
					return false;
				super.setSwitchEffect(defaultSwitchAnim);
			}
			else {
				return false;
			}
		}
		else {
			//如果图片还可以拖动，且没有到达拖动边界，则继续拖动，不计算为翻页动作
			View viewChild = getForegroundView();
			if (viewChild != null && viewChild instanceof ViewBukaImageInSwitcher) {
				//移动图片
				ViewBukaImageInSwitcher imageView = (ViewBukaImageInSwitcher) viewChild;
				Rect _imageBoundsOffset = imageView.getImageBoundsOffset();
				if (_imageBoundsOffset != null) {
					int canMoveX = forward ? _imageBoundsOffset.right : _imageBoundsOffset.left;
					if(canMoveX > 0) {
						// The image receives the total drag since touch-down as well as the step
						// distances.
						float diff_move_x = e2.getX() - e1.getX();
						float diff_move_y = e2.getY() - e1.getY();
						if(imageView.getChildImageOperateEvent().onScrollAt(distanceX, distanceY, diff_move_x, diff_move_y)) {
							return true;
						}
					}
				}
			}
		}
		// The scroll distance is treated as old minus new position, so with forward true a
		// leftward step (positive distanceX) advances progress. Example: a 50 px step on a 1000 px
		// view gives +0.05.
		boolean forward_flow = ((forward) ? 1 : -1) * distanceX > 0 ? true : false;
		float progress_offset = forward_flow ? Math.abs(distanceX/getWidth()) : -Math.abs(distanceX/getWidth());
		float canMoveRatioInBound = 1f;
		if(imageBoundsOffset != null) {
			//如果图像边界上右面还有空间，移动的速度为原先的33%
			int _canMoveX = forward ? imageBoundsOffset.right : imageBoundsOffset.left;
			if(_canMoveX > 0)
				canMoveRatioInBound = 0.33f;
		}
		// With room left on the image at touch-down, the 0.05 step becomes 0.0165, which slows the
		// page while the image could still pan.
		progress_offset *= canMoveRatioInBound;
		float progress = progress_offset + getSwitchProgress();
		if (progress <= 0.0f) {
			finishSwitch(false);
			boolean nforward = diff_x < 0 ? true : false;
			beginSwitch(nforward);
			super.setSwitchEffect(defaultSwitchAnim);
			progress = -progress;
		}
		else if (progress >= 1.0f) {
			finishSwitch(true);
			boolean nforward = diff_x < 0 ? true : false;
			beginSwitch(nforward);
			super.setSwitchEffect(defaultSwitchAnim);
			progress -= 1.0f;
		}
		setSwitchProgress(progress);
		return true;
	}
	
	@Override
	protected int getChildrenResourceId() {
		return R.layout.layout_buka_img_viewswitcher_in_horz;
	}
	
	@Override
	public int type() {
		return 2;
	}
	
	private static class HorzSwitchEffect implements BukaViewSwitcher.SwitchEffect {
		HorzSwitchEffect() {}
		
		@Override
		public BukaViewSwitcher.TransformState createTransform(float progress, int viewWidth, int viewHeight) {
			BukaViewSwitcher.TransformState transform = new BukaViewSwitcher.TransformState();
			// Integer division: for a 1080 px view, 54 + 1080 = 1134, so full progress shifts the
			// page slightly beyond its width.
			float transX = (viewWidth/20 + viewWidth) * progress;
			transform.translationX = transX;
			return transform;
		}

		@Override
		public int getDuration() {
			return 500;
		}
	}

}
