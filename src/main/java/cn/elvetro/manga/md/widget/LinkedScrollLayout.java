/*
 * Lets vertical drags collapse and expand a header above a tab bar and pager by moving the
 * header's top margin between 0 and -maxScrollOffset. maxScrollOffset is the header's measured
 * height minus blockedTopHeight. onInterceptTouchEvent decides once per gesture whether a mainly
 * vertical move past touchSlop is taken from the children. onTouchEvent then moves the header by
 * each MOVE delta and, on UP, animates a fling through the same clamped setter. After every layout
 * the header's top and background height go to topChangeListener, and no gesture is intercepted
 * until setAdapter has run.
 */
package cn.elvetro.manga.md.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.support2.ScreenUtil;
import cn.elvetro.manga.md.model.TitleDataSource;
import cn.elvetro.manga.ui.R;

public class LinkedScrollLayout extends LinearLayout {

    private UserCenterTitleView titleView;
    private IndicateView indicateView;
    private ViewPager viewPager;
    private SelectablePagerAdapter pagerAdapter;
    /**
     * Set on DOWN in onInterceptTouchEvent; onTouchEvent then advances lastY as it applies moves.
     */
    private float lastX;
    private float lastY;
    private int touchSlop;
    /**
     * The part of the header that stays visible when fully collapsed.
     */
    private int blockedTopHeight;
    /**
     * For example, with a 600 px header and 150 blocked, the header top is kept within [-450, 0].
     */
    private int maxScrollOffset;
    private int minMoveDistance;
    /**
     * Set after the first move past touchSlop, so the intercept decision is made once per gesture.
     */
    private boolean directionLocked = false;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private ValueAnimator animator;
    OnTopChangeListener topChangeListener;
    private ValueAnimator.AnimatorUpdateListener updateListener = new TitleAnimatorUpdateListener();

    public LinkedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All touch thresholds are converted from dp to pixels, so they scale with screen density.
        this.minMoveDistance = ScreenUtil.dpToPx(1.5f, context);
        this.touchSlop = ScreenUtil.dpToPx(5f, context);
        LayoutInflater.from(context).inflate(2131493462, this, true);
        this.titleView = (UserCenterTitleView) findViewById(R.id.title_view);
        this.indicateView = (IndicateView) findViewById(R.id.indicate_view);
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.velocityTracker = VelocityTracker.obtain();
        this.minFlingVelocity = ScreenUtil.dpToPx(24f, context);
    }

    /**
     * A request closer than minMoveDistance to the current top is dropped. Otherwise the value is
     * clamped to [-maxScrollOffset, 0], and the call returns early when the header already sits on
     * that bound. Example with max 450: from -440, a request of -460 sets -450; from -450 it
     * returns without change.
     */
    private void setTitleViewTop(int top) {
        float currentTop = titleView.getTop();

        if (Math.abs(top - currentTop) < minMoveDistance) {
            return;
        }

        if (top > 0) {
            if (currentTop == 0) {
                return;
            }
            top = 0;
        }
        if (top < -maxScrollOffset) {
            if (currentTop == -maxScrollOffset) {
                return;
            }
            top = -maxScrollOffset;
        }

        // Moving the top margin, rather than translating the view, also shifts the views laid out
        // below the header.
        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        params.setMargins(0, top, 0, 0);
        // The resulting layout pass calls onLayout, which reports the new top to
        // topChangeListener.
        titleView.requestLayout();
    }

    public int getChosePosition() {
        return viewPager.getCurrentItem();
    }

    public UserCenterTitleView.FocusState getTitleViewBtState() {
        return titleView.getBtState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (pagerAdapter != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch stops a running fling, so the finger takes over from where the
                    // header is.
                    if (animator != null && animator.isRunning()) {
                        animator.cancel();
                    }

                    lastX = ev.getX();
                    lastY = ev.getY();
                    directionLocked = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                // UP, CANCEL and other actions never start an intercept.
                default:
                    return false;
            }

            float x = ev.getX();
            float y = ev.getY();
            float offsetY = Math.abs(y - lastY);
            float offsetX = Math.abs(x - lastX);

            // After the direction is locked, intercept returns false; once it has returned true,
            // the framework sends later events to onTouchEvent instead.
            if (directionLocked || offsetY <= touchSlop) {
                return false;
            }

            directionLocked = true;
            // A mainly horizontal move is left to the children, such as the pager's own swipe.
            if (offsetY <= offsetX) {
                return false;
            }

            // Takes the gesture while the header is not fully collapsed. Once collapsed, only a
            // downward drag on a selectable page is taken; an upward drag goes to the page
            // content.
            if ((float) (titleView.getTop()) != (float) -maxScrollOffset || y - lastY > 0 && pagerAdapter.isPageSelectable(viewPager.getCurrentItem())) {
                intercept = true;
            }
        }

        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The listener is called after super.onLayout, so getTop reflects the margin just applied.
        super.onLayout(changed, l, t, r, b);
        if (topChangeListener != null) {
            topChangeListener.onTopChanged(titleView.getTop(), titleView.getBgHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure, so header height changes move the collapse limit.
        maxScrollOffset = titleView.getMeasuredHeight() - blockedTopHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN is claimed only when it lands on the header; touches below it fall through.
                return event.getY() < titleView.getBottom();
            case MotionEvent.ACTION_MOVE: {
                float currentY = event.getY();
                float offsetY = currentY - lastY;
                // Small deltas keep lastY so they add up over following MOVE events.
                if (Math.abs(offsetY) < minMoveDistance) {
                    break;
                }
                // lastY is shared with onInterceptTouchEvent, so each MOVE applies only the delta
                // since the last applied event.
                lastY = currentY;
                int dstTop = (int) (titleView.getTop() + offsetY);
                setTitleViewTop(dstTop);
                break;
            }
            case MotionEvent.ACTION_UP:
                // The velocity is in pixels per 300 ms and is added directly to the top. From -100
                // with a velocity of 400, the target 300 is clamped to 0 and reached in 200 ms.
                velocityTracker.computeCurrentVelocity(300);
                // A slow release leaves the header where the finger stopped.
                if (Math.abs(velocityTracker.getYVelocity()) < minFlingVelocity) {
                    return true;
                }

                float top = titleView.getTop();
                float dstTop = top + velocityTracker.getYVelocity();
                if (dstTop > 0) {
                    dstTop = 0;
                } else if (dstTop < -maxScrollOffset) {
                    dstTop = -maxScrollOffset;
                }

                animator = ValueAnimator.ofFloat(top, dstTop);
                animator.setDuration(200);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(updateListener);
                animator.start();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * A null adapter is ignored. Binding the indicator keeps the tabs and the pager in sync, and a
     * non-null adapter enables interception.
     */
    public void setAdapter(SelectablePagerAdapter adapter) {
        if (adapter != null) {
            this.pagerAdapter = adapter;
            this.viewPager.setAdapter(adapter);
            indicateView.setViewPager(viewPager);
        }
    }

    /**
     * Uses the last measured header height, which is 0 before the first measure; the next
     * onMeasure recomputes the offset anyway.
     */
    public void setBlockedTopHeight(int blockedTopHeight) {
        this.blockedTopHeight = blockedTopHeight;
        this.maxScrollOffset = this.titleView.getMeasuredHeight() - this.blockedTopHeight;
    }

    public void setCellName(String[] names) {
        indicateView.setCellName(names);
    }

    public void setCellNum(int num) {
        indicateView.setCellNum(num);
    }

    public void setCountNum(int[] count) {
        indicateView.setCountNum(count);
    }

    public void setCurrentPage(int page) {
        viewPager.setCurrentItem(page);
    }

    public void setDefaultChooseCell(int defaultChooseCell) {
        indicateView.setDefaultChooseCell(defaultChooseCell);
    }

    public void setFansListener(OnClickListener listener) {
        titleView.setFansListener(listener);
    }

    public void setFollowedListener(OnClickListener listener) {
        titleView.setFollowedListener(listener);
    }

    public void setOnTitleBgColorListener(UserCenterTitleView.TitleActionListener listener) {
        titleView.setListener(listener);
    }

    public void setTitleBtClickListener(OnClickListener listener) {
        titleView.setTitleBtClickListener(listener);
    }

    public void setTitleViewBtState(UserCenterTitleView.FocusState state) {
        titleView.setBtState(state);
    }

    public void setTitleViewDataSource(TitleDataSource dataSource) {
        titleView.setDataSource(dataSource);
    }

    public void setTopChangeListener(OnTopChangeListener listener) {
        topChangeListener = listener;
    }

    public interface OnTopChangeListener {
        void onTopChanged(float top, float topViewHeight);
    }

    /**
     * Each animated value goes through setTitleViewTop, so clamping and the minimum step apply;
     * intValue drops the fraction.
     */
    private class TitleAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float top = (Float) animation.getAnimatedValue();
            setTitleViewTop(top.intValue());
        }
    }
}
