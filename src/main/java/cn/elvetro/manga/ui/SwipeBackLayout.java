/*
 * Wraps an activity's content so that a rightward horizontal swipe slides it off screen and then
 * finishes the activity. attach() moves the decor view's first child inside this layout and
 * creates the gesture detector, so it must run before any touch arrives. For each gesture,
 * onInterceptTouchEvent decides whether to take the swipe; when a listener is set, it asks
 * canScrollBack so that nested scrollable views keep their own rightward scrolls. onTouchEvent
 * then drags contentView by scrolling it, and on release starts either animateClose() or a
 * spring-back on the shared Scroller. computeScroll replays that Scroller each frame and finishes
 * the activity when a close animation ends, while the inner GestureListener turns quick rightward
 * flings into closes.
 */
package cn.elvetro.manga.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.support2.NightModeManager;
import app.support2.ScreenUtil;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 右滑关闭Activity的布局控件
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Compared against currentX - downX in both interception and touch handling, in pixels scaled
     * for the device.
     */
    private final float touchSlop;              // 触发滑动的最小距离


    /**
     * Set once a move in onTouchEvent passes the slop and angle test; while it is set, moves drag
     * the content, and ACTION_UP clears it.
     */
    private boolean swiping;
    private boolean firstTouch = false;
    /**
     * Set by a close (a release past half the width or a qualifying fling) and cleared by a
     * spring-back; computeScroll finishes the activity only if it is true when the scroll ends.
     */
    private boolean shouldFinish;
    /**
     * downX and downY are the gesture's starting raw screen coordinates for the slop and angle
     * tests; lastX is the previous move's raw X, used for per-move drag deltas.
     */
    private float lastX, downX, downY;
    /**
     * atan2(|dy|, dx) in radians. Near-horizontal rightward travel gives a small value, while any
     * leftward travel gives at least π/2, so the < 0.8 and < 0.5 checks also reject leftward
     * motion.
     */
    private double angle;
    private Scroller scroller;
    /**
     * Wall-clock time of the last down seen by the gesture detector; onFling requires the fling to
     * end within 400 ms of it.
     */
    private long downTime;
    /**
     * Also the bound past which dispatchDraw stops drawing the shadow; attach lowers it by 10
     * after flingDistance has already been derived from the full value.
     */
    private int screenWidth;                      // 页面宽度
    private Activity activity;
    /**
     * Refreshed in onLayout; half of it is the release threshold for closing, and animateClose
     * scrolls the content by about this much.
     */
    private int width;                          // 滑动中页面的宽度
    private boolean gestureEnabled = true;            // 是否启用手势
    private boolean canIntercept = false;             // 判断当前是否还可以拦截事件，一旦子控件处理滑动，此变量设置为false，本次手势不再拦截
    private GestureDetector gestureDetector;

    /**
     * A third of the display width, e.g. 1080 px gives 360 px; a fling that covers more horizontal
     * distance than this closes even if it is slow.
     */
    private int flingDistance;                    // fling的距离定义
    /**
     * Set by onFling when it starts a close; it makes ACTION_UP close as well and shortens the
     * close animation to a third.
     */
    private boolean flung;

    private Drawable shadowDrawable;
    /**
     * Set to this layout itself in attach; dragging and animation work by scrolling it, so a
     * negative scrollX means the content has moved right.
     */
    private View contentView;
    private InterceptListener listener;           // 接口监听器
    /**
     * Holds canScrollBack's result for the current gesture; while true, flings do not close and
     * computeScroll does not finish the activity.
     */
    private boolean childConsumed = false;            // 判断拦截的事件是子控件需要处理的


    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        this.screenWidth = ScreenUtil.getDisplayWidth(context);
        this.flingDistance = (int) (screenWidth / 3f);
        // Shadow drawn along the content's left edge in dispatchDraw.
        shadowDrawable = getResources().getDrawable(2131231553);
    }

    /**
     * 判断子View是否可以处理当前事件
     *
     * @param v  子view实例
     * @param dx 当前滑动x坐标方向
     */
    private boolean canScrollBack(View v, float dx, float x, float y) {
        // Walks the children from last to first, the reverse of drawing order, so the topmost view
        // under the point is tried first; x and y are mapped into each child's coordinates by
        // subtracting its translated left and top. Any descendant under the point that can still
        // scroll makes the whole call return true.
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int count = group.getChildCount();
            for (int i = count - 1; i >= 0; --i) {
                View child = group.getChildAt(i);
                // 该控件点击为点中
                float l = child.getLeft() + child.getTranslationX();
                float r = child.getRight() + child.getTranslationX();
                float t = child.getTop() + child.getTranslationY();
                float b = child.getBottom() + child.getTranslationY();
                // The hit test uses layout bounds shifted by translation, so a child moved by
                // translationX is tested where it is drawn.
                if (x >= l && x <= r && y >= t && y <= b
                        && canScrollBack(child, dx, x - l, y - t)) {
                    // 寻找到最顶层，找到判断是在该处理
                    return true;
                }
            }
        }

        // 再判断该控件是否可处理
        SwipeBackHelper.SwipeBackCallback swipeBackCallback = (SwipeBackHelper.SwipeBackCallback) listener;
        boolean can = false;
        // Only rightward drags (dx > 0) can be claimed; otherwise the result is false. Each widget
        // type is asked whether it has content to its left: a zoomed-in photo, a pager or gallery
        // past its first item, or a scroll view already scrolled.
        if (dx > 0) {// 向右
            if (v instanceof PhotoDraweeView) {
                PhotoDraweeView photoView = (PhotoDraweeView) v;
                if (photoView.getScale() > photoView.getMinimumScale()) {
                    can = true;
                }
            } else if (v instanceof ViewPager) {
                ViewPager vp = (ViewPager) v;
                if (vp.getCurrentItem() != 0)
                    can = true;
            } else if (v instanceof HorizontalScrollView) {
                HorizontalScrollView scrollView = (HorizontalScrollView) v;
                if (scrollView.getScrollX() > 0)
                    can = true;
            } else if (v instanceof Gallery) {
                Gallery gallery = (Gallery) v;
                if(gallery.getSelectedItemPosition() != 0)
                    can = true;
            } else if (v instanceof RecyclerView) {
                // 如果该控件是横向滑动的RecyclerView，则判断能否向左滑动
                RecyclerView recyclerView = (RecyclerView) v;
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager != null) {
                    // Only a horizontal LinearLayoutManager gives an answer, and
                    // canScrollHorizontally(-1) asks whether the list can scroll toward its start;
                    // a vertical or other manager leaves the result false.
                    if (manager instanceof LinearLayoutManager
                            && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        // 横向滑动的控件
                        return ViewCompat.canScrollHorizontally(recyclerView, -1);
                    }
                }
            }
        }
        return can;
    }

    /**
     * 关闭动画调度
     */
    private void animateClose() {

        // left is how much of the width is still on screen. With width 1080 and scrollX -400, left
        // is 680 and dx is -679, so the scroll ends at -1079, one pixel short of a full width. The
        // duration is left in milliseconds (680 here), or a third of it (226) after a fling.
        int left = width + contentView.getScrollX();
        int dx = -left + 1;
        float removeDis = Math.abs(left);
        if (flung) {
            removeDis = removeDis / 3f;
        }
        // 开始关闭过程
        scroller.startScroll(contentView.getScrollX(), 0, dx, 0, (int) removeDis);
        // The redraw makes the framework call computeScroll, which applies each Scroller step.
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset still returns true on the step that reaches the end, so the check
        // below sees isFinished() true once per animation.
        if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            // 结束过程
            if (!childConsumed && scroller.isFinished() && shouldFinish) {
                // 关闭页面
                activity.finish();
                if (null != listener) {
                    // 通知回调页面已关闭
                    SwipeBackHelper.SwipeBackCallback swipeBackCallback = (SwipeBackHelper.SwipeBackCallback) listener;
                    swipeBackCallback.onSwipeFinished();
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (null == shadowDrawable || null == contentView)
            return;

        // The shadow is a band one intrinsic width wide that ends at the content's left edge and
        // spans its full height; it is drawn after the children, so it sits on top of them.
        int l = contentView.getLeft() - shadowDrawable.getIntrinsicWidth();
        int r = l + shadowDrawable.getIntrinsicWidth();
        int t = contentView.getTop();
        int b = contentView.getBottom();
        // Once the scroller has moved the content more than screenWidth, as at the end of a close,
        // no shadow is drawn.
        int currX = Math.abs(scroller.getCurrX());
        if (currX > screenWidth)
            return;

        shadowDrawable.setBounds(l, t, r, b);
        shadowDrawable.draw(canvas);
    }

    /**
     * 添加到Activity当中
     */
    public void attach(Activity activity) {
        // Must be called once, before touches reach this layout: it creates the gesture detector
        // used by both touch handlers and stores the activity that computeScroll finishes and
        // syncNightView reads.
        this.activity = activity;

        contentView = this;
        // 获取Activity的窗口背景
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowBackground});
        // A theme without a windowBackground resource gives 0, and setBackgroundResource(0) then
        // clears the content's background.
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
        // The moved content carries the window background itself, so whatever it covers stays
        // hidden until it scrolls away.
        decorChild.setBackgroundResource(background);
        // The child has to be detached from the decor view before addView, because a view that
        // already has a parent cannot be added to another; this layout is then added to the decor
        // view in its place.
        decorView.removeView(decorChild);
        addView(decorChild);
        decorView.addView(this);
        // 添加手势监听
        gestureDetector = new GestureDetector(activity, new GestureListener());
        this.screenWidth -= 10;
    }

    /**
     * 同步夜间view到对应的view上
     */
    public void syncNightView() {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final String tag = "tag_night";
        boolean foundInDecor = false;
        // findViewWithTag searches the whole decor hierarchy, including this layout. The loop only
        // records in foundInDecor whether the tagged view is already a direct child here, and it
        // stops at once if no tagged view exists. In night mode the view ends up as this layout's
        // front-most child; otherwise it is removed.
        View nightView = decorView.findViewWithTag(tag);
        for (int i = 0; i < getChildCount(); i++) {
            if (null == nightView) {
                // 不存在，则在这个视图中也无需存在
                break;
            }
            View v = getChildAt(i);
            if (v.equals(nightView)) {
                // 已经放置进去了
                foundInDecor = true;
                break;
            }
        }

        if (NightModeManager.getInstance().isNightMode()) {
            if (null != nightView){
                decorView.removeView(nightView);
                if (!foundInDecor) {
                    addView(nightView);
                }
                // Called even when the view was already a child, so the overlay stays above the
                // reparented content.
                bringChildToFront(nightView);
            }
        } else {
            if (null != nightView) {
                decorView.removeView(nightView);
                if (foundInDecor)
                    removeView(nightView);
            }
        }
    }

    /**
     * 拦截事件监听器
     */
    public interface InterceptListener {
    }


    /**
     * 触摸事件拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With gestures disabled, the layout behaves as a plain FrameLayout.
        if (!gestureEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        // 更新手势检测状态
        gestureDetector.onTouchEvent(event);

        int action = event.getAction();

        boolean intercept = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh: a new origin, interception allowed again and no child
                // claim.
                downX = lastX = event.getRawX();
                downY = event.getRawY();
                canIntercept = true;
                childConsumed = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float currentX = event.getRawX();
                // Example: moving 100 px right and 50 px down gives atan2(50, 100) ≈ 0.46 rad,
                // below the 0.8 limit, so with more than touchSlop of travel the move qualifies.
                angle = Math.atan2(Math.abs(event.getRawY() - downY), currentX - downX);
                if (currentX - downX > touchSlop && angle < 0.8f) {
                    // 子控件需要处理时，本次手势不再拦截
                    if (null != listener
                            && (!canIntercept || (childConsumed = canScrollBack(this, currentX - downX, event.getX(), event.getY())))) {
                        // Reached when a listener is set and either this gesture was already
                        // refused or canScrollBack, whose result is kept in childConsumed, finds a
                        // child under the finger that can scroll; the rest of the gesture is then
                        // left to the children. Without a listener, every qualifying move is
                        // intercepted.
                        canIntercept = false;
                    } else {
                        intercept = true;
                    }
                }
                break;
        }

        return intercept || super.onInterceptTouchEvent(event);
    }

    /**
     * 页面发生改变
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // width only changes when the bounds change.
        if (changed) {
            width = getWidth();
        }
    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled) {
            return super.onTouchEvent(event);
        }

        // 先更新手势检测状态
        gestureDetector.onTouchEvent(event);

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only a down delivered here (one no child took) arms firstTouch, so the next move
                // re-anchors downX to its own position.
                firstTouch = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (firstTouch) {
                    downX = event.getRawX();
                    firstTouch = false;
                }
                float currentX = event.getRawX();
                // 跟随手势滑动
                float distance = lastX - currentX;
                float offset = currentX - downX;
                int curScrollX = contentView.getScrollX();
                lastX = currentX;
                angle = Math.atan2(Math.abs(event.getRawY() - downY), currentX - downX);
                if (offset > touchSlop && angle < 0.8f) {
                    swiping = true;
                }
                // Dragging applies only while the content is at or right of its rest position. A
                // move that would push scrollX above 0 snaps it to 0: from -30, a 50 px leftward
                // move would give 20, so the content is set back to 0.
                if (swiping && curScrollX <= 0) {
                    if (curScrollX + distance >= 0) {
                        contentView.scrollTo(0, 0);
                    } else {
                        contentView.scrollBy((int) distance, 0);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                swiping = false;
                // A release closes after a fling or once the content has moved at least half the
                // width (width 1080 needs scrollX ≤ -540). Otherwise the content springs back to 0
                // over |scrollX| milliseconds, and shouldFinish stays false so computeScroll does
                // not finish the activity.
                if (flung || contentView.getScrollX() <= -width / 2) {
                    shouldFinish = true;
                    animateClose();
                } else {
                    shouldFinish = false;
                    int scrollX = contentView.getScrollX();
                    scroller.startScroll(contentView.getScrollX(), 0, -scrollX, 0,
                            Math.abs(scrollX));
                    postInvalidate();
                }
                break;
        }
        // While gestures are enabled, every event is consumed, so the whole gesture stays with
        // this layout.
        return true;
    }


    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    /**
     * 注册子视图拦截器监听
     */
    public void setOnInterceptEventListener(InterceptListener listener) {
        this.listener = listener;
    }

    /**
     * 用于判断快速右滑关闭
     */
    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // The 400 ms fling window is measured from here.
            downTime = System.currentTimeMillis();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // 水平手势发生的快速滑动
            if (e1 == null || e2 == null) {
                // Either event may be null, in which case nothing is measured.
                return true;
            }

            // A fling closes when it moves right by more than flingDistance or faster than 2500
            // px/s horizontally, stays within 0.5 rad of horizontal, no child claimed the gesture
            // and it ends within 400 ms of the down.
            long time = System.currentTimeMillis() - downTime;
            // Cleared on every fling, so a slow or angled fling removes an earlier flag.
            flung = false;
            float xDistance = e2.getX() - e1.getX();
            float yDistance = Math.abs(e2.getY() - e1.getY());
            angle = Math.atan2(yDistance, xDistance);
            if (((e2.getX() - e1.getX()) > flingDistance || Math.abs(velocityX) > 2500) && (angle < 0.5)
                    && !childConsumed && time < 400) {
                shouldFinish = true;
                flung = true;
                // 开始关闭动画过程
                animateClose();
            }
            return true;
        }
    }
}
