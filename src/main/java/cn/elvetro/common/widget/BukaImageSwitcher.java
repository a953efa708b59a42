/*
 * View switcher that feeds each touch to a GestureDetector and a PinchZoomHandler. Both forward
 * events to the foreground view when it implements GestureTarget, and overridable handle* methods
 * are called when the target does not handle an event. onInterceptTouchEvent takes over the
 * gesture once horizontal movement exceeds the touch slop. It records each event's time so that
 * onTouchEvent does not feed the same event twice. The consumed flag decides whether a confirmed
 * single tap reaches handleSingleTap.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * the BukaImageSwitcher is a ViewSwitcher with gesture control
 *
 */
public class BukaImageSwitcher extends BukaViewSwitcher {
	/**
	 * Callbacks for a foreground view: pinch-zoom events arrive as drag start, move and up, and
	 * detector events arrive as tap, press, scroll and fling.
	 */
	public interface GestureTarget {
		boolean onDragStart(float x, float y);
		boolean onDragMove(float x, float y);
		void onTouchUp();

		boolean onDoubleTapAt(float x, float y);
		void onPressAt(float x, float y);
		boolean onScrollAt(float distanceX, float distanceY, float totalDx, float totalDy);
		boolean onFlingAt(float velocityX, float velocityY);
	}

	/**
	 * X position of the last down event or of the last step that crossed the slop.
	 */
	private float lastX;
	private int touchSlop;
	private boolean dragging;
	/**
	 * True when the latest intercepted event was passed on to a child. A confirmed single tap is
	 * then reported as handled without calling handleSingleTap.
	 */
	private boolean consumed;
	/**
	 * Time of the last event fed during interception, which onTouchEvent compares against.
	 */
	private long lastEventTime;
	private GestureHandler touchHelper = null;
	private GestureDetector gestureDetector = null;

	public BukaImageSwitcher(Context ctx) {
		super(ctx);

		gestureDetector = new GestureDetector(ctx, new SwitcherGestureListener());

		if (this.touchHelper == null) {
			ForegroundTouchListener listener = new ForegroundTouchListener();
			// The handler's zoom callbacks reach the foreground view through
			// ForegroundTouchListener.
			this.touchHelper = new PinchZoomHandler(ctx);
			this.touchHelper.listener = listener;
		}

		setSwitchEffect(new SlideEffect());

		// Slop distance in pixels, scaled for screen density.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// keep intercepting while a drag is in progress
		if (ev.getAction() == MotionEvent.ACTION_MOVE && dragging) {
			consumed = false;
			return true;
		}

		// intercept if the base switcher does
		if (super.onInterceptTouchEvent(ev)) {
			consumed = false;
			return true;
		}

		// handle other events
		switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				dragging = false;
				lastX = ev.getX();
				break;
			}
			case MotionEvent.ACTION_UP: {
				dragging = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float x = ev.getX();
				float y = ev.getY();
				// moved beyond the touch slop: treat as a drag
				if (Math.abs(x - lastX) > touchSlop) {
					dragging = true;
					lastX = x;

					// keep the parent from intercepting this gesture
					if (getParent() != null)
						getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				dragging = false;
				break;
			}
		}

		// feed the gesture handlers; remember the event so onTouchEvent doesn't process it twice
		touchHelper.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		lastEventTime = ev.getEventTime();
		// While not dragging, the child keeps the event, so consumed becomes true.
		consumed = !dragging;
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean processed = false;

		// Equal times mean this event was already fed during interception.
		if (lastEventTime != event.getEventTime()) {
			touchHelper.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
		}

		consumed = false;
		processed = true;
		// Always claims the event, so the rest of the gesture keeps arriving here.
		return processed;
	}

	protected boolean handleSingleTap(MotionEvent e) {
		return false;
	}

	/**
	 * override to handle the GestureDetector.onDown(MotionEvent e) event
	 * it is the first event a gesture need to handle
	 */
	public boolean handleDown(MotionEvent e) {
		return false;
	}

	/**
	 * override to handle the GestureDetector.onFling(MotionEvent e1, MotionEvent e2, float velocityX, float
	 * velocityY) event
	 */
	public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * override to handle the GestureDetector.onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float
	 * distanceY) event
	 */
	public boolean handleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	class SwitcherGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View fv = getForegroundView();
			if (fv != null && fv instanceof GestureTarget) {
				return ((GestureTarget)fv).onDoubleTapAt(e.getX(), e.getY());
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Any new touch-down cancels a running switch animation first.
			BukaImageSwitcher.this.cancelSwitch();
			View fv = getForegroundView();
			if (fv != null && fv instanceof GestureTarget) {
				((GestureTarget)fv).onPressAt(e.getX(), e.getY());
			}
			return handleDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean handled = false;
			// While a switch is running, the foreground view is skipped and only handleFling is
			// called.
			if (!isSwitching()) {
				View fv = getForegroundView();
				if (fv != null && fv instanceof GestureTarget) {
					handled = ((GestureTarget)fv).onFlingAt(velocityX, velocityY);
					if (handled) {
						return true;
					}
				}
			}
			return handleFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			boolean handled = false;
			if (!isSwitching()) {
				View fv = getForegroundView();
				if (fv != null && fv instanceof GestureTarget) {
					// The totals run from the gesture's start to the current event: e1.x=100 and
					// e2.x=40 give totalDx=-60.
					handled = ((GestureTarget)fv).onScrollAt(distanceX, distanceY, e2.getX() - e1.getX(),
							e2.getY() - e1.getY());
					if (handled) {
						return true;
					}
				}
			}
			return handleScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return consumed || handleSingleTap(e);
		}
	}

	/**
	 * Maps pinch-zoom callbacks to the foreground view's drag start, move and touch-up. A scale
	 * that begins during a switch is refused.
	 */
	private class ForegroundTouchListener implements GestureHandler.ZoomListener {
		@Override
		public boolean onScaleBegin(float scaleX, float scaleY) {
			if (BukaImageSwitcher.this.isSwitching()) {
				return false;
			}

			View fv = getForegroundView();
			if (fv != null && fv instanceof GestureTarget) {
				return ((GestureTarget)fv).onDragStart(scaleX, scaleY);
			}
			return false;
		}

		@Override
		public boolean onScale(float scaleX, float scaleY) {
			View fv = getForegroundView();
			if (fv != null && fv instanceof GestureTarget) {
				return ((GestureTarget)fv).onDragMove(scaleX, scaleY);
			}
			return false;
		}

		@Override
		public void onScaleEnd() {
			View fv = getForegroundView();
			if (fv != null && fv instanceof GestureTarget) {
				((GestureTarget)fv).onTouchUp();
			}
		}
	}
}
