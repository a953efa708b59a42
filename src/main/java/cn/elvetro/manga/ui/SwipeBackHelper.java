package cn.elvetro.manga.ui;

/**
 * Callbacks of the swipe-back layout to the page that it closes.
 */
public class SwipeBackHelper {

    public interface SwipeBackCallback extends SwipeBackLayout.InterceptListener {
        /**
         * The page has been swiped out and finished.
         */
        void onSwipeFinished();
    }
}
