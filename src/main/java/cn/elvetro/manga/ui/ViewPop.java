/*
 * Full-area RelativeLayout that holds a background-styled popView and shows or hides itself, with
 * optional animations. initPopView must run before setView, since popView is created there.
 * popShown makes repeated show or hide calls do nothing. A touch-down anywhere on this view while
 * it is shown hides it and consumes the event.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class ViewPop extends RelativeLayout {
    private RelativeLayout popView;
    private Animation hideAnimation;
    private Animation showAnimation;
    private boolean popShown = false;

    public ViewPop(Context context) {
        super(context);
    }
    public ViewPop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ViewPop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public boolean initPopView() {
        // The container starts GONE until show is called.
        this.setVisibility(View.GONE);

        popView = new RelativeLayout(this.getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popView.setLayoutParams(params);
        popView.setBackgroundResource(R.drawable.menu_bg);

        this.addView(popView);

        return true;
    }

    public void show() {
        if (!popShown) {
            popShown = true;
            this.setVisibility(View.VISIBLE);
            if (this.showAnimation != null) {
                this.startAnimation(showAnimation);
            }
        }
    }

    /**
     * With no hide animation the view goes GONE at once; otherwise visibility is left to the
     * animation's listener.
     */
    public void hide() {
        if (popShown) {
            popShown = false;
            if (this.hideAnimation != null) {
                this.startAnimation(hideAnimation);
            } else {
                this.setVisibility(View.GONE);
            }
        }
    }

    public boolean isPopShown() {
        return popShown;
    }

    public RelativeLayout getPopView() {
        return popView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN while shown is consumed; other events go to the superclass.
        if (popShown && event.getAction() == MotionEvent.ACTION_DOWN) {
            hide();
            return true;
        }

        return super.onTouchEvent(event);
    }

    public void setHidePopViewAnimation(Animation anim) {
        if (anim != null) {
            anim.setAnimationListener(new HideAnimationListener(this));
            // Each call also posts a HideRunnable to run the animation's duration plus 50 ms
            // later, for example 350 ms for a 300 ms animation.
            this.postDelayed(new HideRunnable(this), anim.getDuration() + 50L);
        }
        this.hideAnimation = anim;
    }

    public void setShowPopViewAnimation(Animation anim) {
        this.showAnimation = anim;
    }

    public void setView(View view) {
        // Before initPopView popView is null, and the view is dropped without error.
        if (popView != null) {
            popView.addView(view);
        }
    }
}
