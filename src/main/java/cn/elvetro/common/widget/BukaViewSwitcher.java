/*
 * Shows one adapter-supplied child at a time and moves to the next or previous adapter position
 * with an animated transition. beginSwitch adds the neighbouring view beneath the current one.
 * setSwitchProgress asks the SwitchEffect for a TransformState for each of the two views, and
 * getChildStaticTransformation applies those states while drawing. finishSwitch then either keeps
 * the new view or discards it. SwitchAnimator moves the progress towards 0 or 1 with a Scroller by
 * posting itself each frame. setAdapter and setSwitchEffect must be called first, and
 * setCurrentPosition places the first view.
 */
package cn.elvetro.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

import cn.elvetro.manga.logic.VersionType;

public class BukaViewSwitcher extends FrameLayout {
    /**
     * Drawing state of one child; visible false makes getChildStaticTransformation skip the child
     * so it draws with no offset.
     */
    public static class TransformState {
        public boolean visible = true;
        public float translationX = 0;
    }

    /**
     * Maps a signed progress, from -1 to 1 as setSwitchProgress passes it, to a transform;
     * getDuration is the settle time in milliseconds that SwitchAnimator uses.
     */
    public static interface SwitchEffect {
        TransformState createTransform(float progress, int viewWidth, int viewHeight);

        int getDuration();
    }

    /**
     * Every transform has zero offset, so during the 50 ms settle only the current view, which
     * sits above the pending one, is seen until the swap.
     */
    public static class PlainEffect implements SwitchEffect {
        @Override
        public TransformState createTransform(float progress, int viewWidth, int viewHeight) {
            return new TransformState();
        }

        @Override
        public int getDuration() {
            return 50;
        }
    }

    public static class SlideEffect implements SwitchEffect {
        @Override
        public TransformState createTransform(float progress, int viewWidth, int viewHeight) {
            TransformState state = new TransformState();
            // Adds a twentieth of the width as a gap: with width 400, progress 0.5 gives -(0.5 *
            // 420) = -210, and the pending view at -0.5 gets +210.
            state.translationX = -(progress * (viewWidth + viewWidth / 20));

            return state;
        }

        @Override
        public int getDuration() {
            return 500;
        }
    }

    /**
     * -1 means nothing is shown yet, so a forward beginSwitch reaches position 0.
     */
    protected int currentIndex = -1;
    protected View currentView = null;
    protected View pendingView = null;
    protected TransformState currentTransform = null;
    protected TransformState pendingTransform = null;
    private BaseAdapter adapter = null;
    private SwitchEffect effect = null;

    /**
     * Direction fixed by beginSwitch; progress runs 0 to 1 whatever the direction.
     */
    private boolean forward = true;
    private boolean switching = false;
    private float progress = 0f;

    private SwitchAnimator animator = new SwitchAnimator();
    /**
     * Formal builds fill the whole switcher; other builds use full width, wrapped height and
     * centred gravity.
     */
    private final FrameLayout.LayoutParams childParams = VersionType.isFormalVersion() ? new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

    class SwitchAnimator implements Runnable {
        private boolean forward;
        private Scroller scroller = null;
        private boolean running = false;

        public void initScroller(Context context) {
            scroller = new Scroller(context);
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * A duration of 0 settles at once. Otherwise the float progress is scaled by 1000 into
         * integer Scroller coordinates, e.g. progress 0.3 forward scrolls from 300 by +700 to
         * 1000.
         */
        public void startAnimation(boolean forward, int duration) {
            if (duration == 0) {
                finishSwitch(forward);
            } else {
                running = true;
                this.forward = forward;

                float startProgress = getSwitchProgress();
                float endProgress = (this.forward) ? 1 : 0;
                final int scale = 1000;

                int startX = (int) (scale * startProgress);
                int endX = (int) (scale * endProgress);
                scroller.startScroll(startX, 0, endX - startX, 0, duration);
                post(this);
            }
        }

        public void stopAnimation() {
            running = false;
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }

            // Each frame turns the scroller position back into a progress and posts again until it
            // comes within 0.001 of either end.
            if (scroller.computeScrollOffset()) {
                float scale = 1000;
                float progress = scroller.getCurrX() / scale;

                setSwitchProgress(progress);
                if (progress > 0.001 && progress < 0.999) {
                    post(this);
                    return;
                }
            }
            // The argument decides commit or revert: true keeps the pending view, false throws it
            // away.
            finishSwitch(forward);
            running = false;
        }
    }

    public BukaViewSwitcher(Context context) {
        super(context);

        // Needed so the framework calls getChildStaticTransformation for each child while drawing.
        setStaticTransformationsEnabled(true);
        animator.initScroller(context);
    }

    /**
     * Resets the transformation and keeps full alpha; only the horizontal translation changes the
     * matrix.
     */
    private void applyTransform(Transformation t, TransformState transformState) {
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1);
        final Matrix m = t.getMatrix();
        m.postScale(1, 1);
        m.postRotate(0);
        m.postTranslate(transformState.translationX, 0);
    }

    /**
     * Returns false while a switch is under way, with no adapter, when the target is out of range,
     * or when the adapter gives null or the current view.
     */
    public boolean beginSwitch(boolean forward) {
        if (switching || adapter == null) {
            return false;
        }

        final int position = currentIndex + (forward ? +1 : -1);
        if (position < 0 || position >= adapter.getCount()) {
            return false;
        }

        View pendingView = adapter.getView(position, null, this);
        this.pendingView = pendingView;
        if (pendingView == null || pendingView == currentView) {
            return false;
        }

        // Index 0 puts the pending view below the current one; it stays GONE until the first
        // setSwitchProgress.
        this.addView(pendingView, 0, childParams);
        pendingView.setVisibility(View.GONE);
        pendingView.postInvalidate();
        this.postInvalidate();

        this.forward = forward;
        switching = true;
        progress = 0f;

        return true;
    }

    public void finishSwitch(boolean forward) {
        if (!switching) {
            return;
        }

        // The argument chooses commit or revert, while the index moves by the direction stored at
        // beginSwitch.
        if (forward) {
            if (currentView != null) {
                this.removeView(currentView);
            }

            currentView = pendingView;
            pendingView = null;

            currentIndex += (this.forward ? +1 : -1); // 移动Index下标
        } else {
            if (pendingView != null) {
                this.removeView(pendingView);
            }
        }

        // 清除变换状态
        if (currentTransform != null) {
            // Marking the states invisible, rather than nulling them, makes
            // getChildStaticTransformation return false so both views draw in place.
            currentTransform.visible = false;
        }
        if (pendingTransform != null) {
            pendingTransform.visible = false;
        }

        // 去除动画后，前景界面可能不可见，需要恢复
        if (currentView.getVisibility() == View.GONE) {
            currentView.setVisibility(View.VISIBLE);
        }

        currentView.postInvalidate();
        postInvalidate();

        switching = false;
        // Reported as complete until the next beginSwitch resets it to 0.
        progress = 1f;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (child == currentView && currentTransform != null && currentTransform.visible) {
            applyTransform(t, currentTransform);
            return true;
        }

        if (child == pendingView && pendingTransform != null && pendingTransform.visible) {
            applyTransform(t, pendingTransform);
            return true;
        }
        return false;
    }

    public View getForegroundView() {
        return currentView;
    }

    public float getSwitchProgress() {
        return progress;
    }

    /**
     * Starts settling only during a switch and only if no animation is running; the same logic as
     * animateSwitch.
     */
    public void settleSwitch(boolean forward) {
        if (switching && !animator.isRunning()) {
            animator.startAnimation(forward, effect.getDuration());
        }
    }

    /**
     * Applies the range and view tests of beginSwitch without changing any state, though the
     * adapter may still build the view.
     */
    public boolean canShowPosition(int newIndex) {
        if (newIndex < 0 || newIndex >= adapter.getCount()) {
            return false;
        }

        final View newView = adapter.getView(newIndex, null, this);
        return (newView != null && newView != currentView);
    }

    public boolean isForward() {
        return forward;
    }

    public boolean isSwitching() {
        return switching;
    }

    public void animateSwitch(boolean forward) {
        if (switching && !animator.isRunning()) {
            animator.startAnimation(forward, effect.getDuration());
        }
    }

    public SwitchEffect setSwitchEffect(SwitchEffect switchEffect) {
        SwitchEffect oldSwitchEffect = effect;
        effect = switchEffect;
        return oldSwitchEffect;
    }

    /**
     * Swaps views at once with no animation and returns the previous index. If the adapter gives
     * null or the current view, the children stay as they are but the index and currentView still
     * change.
     */
    public int setCurrentPosition(int newIndex) {
        if (adapter == null || newIndex < 0 || newIndex >= adapter.getCount()) {
            return currentIndex;
        }

        final View newView = adapter.getView(newIndex, null, this);
        if (newView != null && newView != currentView) {
            // A view can have only one parent, so it is detached before being added here.
            if (newView.getParent() != null) {
                ((ViewGroup) newView.getParent()).removeView(newView);
            }
            this.addView(newView, childParams);

            if (currentView != null) {
                this.removeView(currentView);
            }
        }

        int oldIndex = currentIndex;
        currentIndex = newIndex;
        currentView = newView;
        return oldIndex;
    }

    /**
     * Only stops the animator: its next run returns early, leaving switching set and the views
     * where they are.
     */
    public void cancelSwitch() {
        animator.stopAnimation();
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSwitchProgress(float progress) {
        if (!switching) {
            return;
        }

        final int viewWidth = this.getWidth();
        final int viewHeight = this.getHeight();

        // Backward negates the value: at 0.5 the current view moves +210 and the pending one comes
        // from -210, using width 400 with SlideEffect.
        currentTransform = effect.createTransform((forward ? progress : -progress), viewWidth, viewHeight);
        pendingTransform = effect.createTransform((forward ? progress - 1 : 1 - progress), viewWidth, viewHeight);

        // The first progress update makes the pending view visible.
        if (pendingView.getVisibility() == View.GONE) {
            pendingView.setVisibility(View.VISIBLE);
        }

        currentView.postInvalidate();
        pendingView.postInvalidate();
        this.postInvalidate();

        // Stored last; SwitchAnimator reads it back as its start point.
        this.progress = progress;
    }
}
