/*
 * ViewPager whose paging can be turned off with setScrollable. When it is off, the pager never
 * intercepts, so children still get their touches, and it swallows its own touches without paging.
 */
package cn.elvetro.manga.md.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    private boolean scrollable = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scroll) {

        scrollable = scroll;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollable ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while disabled consumes the event, so it is not passed up to the parent.
        return scrollable ? super
                .onTouchEvent(event) : true;
    }

}
