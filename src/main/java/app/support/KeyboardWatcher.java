/*
 * Watches global layouts of the first child of the activity's content frame. It infers from the
 * visible window frame whether a soft keyboard is covering the screen and resizes that child to
 * fit the visible height. install attaches a watcher with no callback, so in that path only the
 * resizing takes effect.
 */
package app.support;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.support2.DocumentUtils;

public class KeyboardWatcher {

    private Activity activity;
    private int topInset;
    private int screenHeight;
    private int threshold;
    private int lastVisibleHeight;
    private View contentView;
    private Rect visibleRect = new Rect();
    private VisibilityCallback listener;

    public interface VisibilityCallback {
        void onVisibilityChanged (boolean visible);
    }

    private KeyboardWatcher (Activity activity, VisibilityCallback listener) {
        this.listener = listener;
        this.activity = activity;
        topInset = DocumentUtils.getStatusBarHeight(activity);
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // 100dp in pixels; for example, a density of 3 gives 300.
        threshold = (int) (100 * activity.getResources().getDisplayMetrics().density);

        FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
        // The watched view is the first child of android.R.id.content, so the layout must already
        // be set when install is called.
        contentView = root.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                checkKeyboard(KeyboardWatcher.this);
            }
        });
    }

    static void checkKeyboard (KeyboardWatcher watcher) {
        watcher.contentView.getWindowVisibleDisplayFrame(watcher.visibleRect);

        int visibleHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the frame's bottom coordinate is used as the height, which counts
            // the area above the frame's top as well; older versions subtract top.
            visibleHeight = watcher.visibleRect.bottom;
        } else {
            visibleHeight = watcher.visibleRect.bottom - watcher.visibleRect.top;
        }

        // Unchanged heights are skipped; on the first call the stored height is 0, so that call
        // always goes through.
        if (visibleHeight == watcher.lastVisibleHeight) return;

        if (watcher.listener != null) {
            int diff = watcher.screenHeight - visibleHeight;
            // The keyboard counts as visible when the hidden part exceeds the threshold or a third
            // of the screen; for example, screen 1920 and visible 1200 give diff 720, which is
            // above 640.
            watcher.listener.onVisibilityChanged(diff > watcher.threshold || diff > watcher.screenHeight / 3);
        }

        // resize the content view to the visible area
        ViewGroup.LayoutParams contentViewLayout = watcher.contentView.getLayoutParams();
        contentViewLayout.height = visibleHeight;
        // In multi-window mode, when the frame starts below the status bar, the frame's own height
        // replaces the bottom coordinate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && watcher.activity.isInMultiWindowMode() && watcher.visibleRect.top > watcher.topInset) {
            contentViewLayout.height = watcher.visibleRect.bottom - watcher.visibleRect.top; //multi-window mode
        }
        watcher.contentView.requestLayout();

        // Recording the height makes the layout pass caused by requestLayout return early instead
        // of resizing again.
        watcher.lastVisibleHeight = visibleHeight;
    }

    public static void install (Activity activity) {
        // No reference is kept here; the view tree's listener holds the watcher.
        new KeyboardWatcher(activity, null);
    }
}
