/*
 * Posts a Flag event on the default EventBus with true when a touch on this list starts and false
 * when it ends or is cancelled, so subscribers can tell when the user is touching it. onTouchEvent
 * also posts false once a drag moves mostly vertically beyond a small slop, and returns
 * interceptTouch as its handled result.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.elvetro.manga.md.model.values.Flag;

import org.greenrobot.eventbus.EventBus;

import app.support2.ScreenUtil;

public class MyHorizontalRecyclerView extends RecyclerView {
    private int touchSlop = 0;
    private float downX = 0f;
    private float downY = 0f;
    /**
     * Returned by onTouchEvent and reset to true on every ACTION_DOWN.
     */
    private boolean interceptTouch = true;

    public MyHorizontalRecyclerView(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
        // The slop is 5dp converted to pixels for the current screen.
        touchSlop = ScreenUtil.dpToPx(5.0F,context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                interceptTouch = true;
                EventBus.getDefault().post(new Flag(true));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                EventBus.getDefault().post(new Flag(false));
                break;
        }
        // Whether to intercept is left entirely to RecyclerView; this method only records the down
        // point and posts events.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super first keeps normal scrolling, but its result is replaced by
        // interceptTouch.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                interceptTouch = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                EventBus.getDefault().post(new Flag(false));
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                float deltaY = Math.abs(currentY-downY);
                float deltaX = Math.abs(currentX - downX);
                // With a 10px slop: deltaY 30 and deltaX 12 returns true and posts false, while
                // deltaY 15 and deltaX 40 returns false.
                if(deltaY > touchSlop){
                    interceptTouch = false;
                    if(deltaY>deltaX){
                        interceptTouch = true;
                        EventBus.getDefault().post(new Flag(false));
                    }
                }
                break;
            default:
                break;
        }
        return interceptTouch;
    }
}
