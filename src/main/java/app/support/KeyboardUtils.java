/*
 * Shows and hides the soft keyboard for a view, and detects keyboard visibility from how much of
 * the window is still visible. registerKeyboardListener creates an instance that hooks a global
 * layout listener onto the activity's first content child. Each layout pass compares the visible
 * height with the screen height and notifies only when the visible height changed since the last
 * pass.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class KeyboardUtils {

    public static void hideKeyboard(View inputView) {
        if (inputView == null) {
            return;
        }
        final InputMethodManager im = (InputMethodManager) inputView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(inputView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void registerKeyboardListener(Activity activity, KeyboardListener listener) {
        // The new instance stays reachable through the observer it registers, so the caller need
        // not keep it.
        new KeyboardUtils(activity, listener);
    }

    public static void showKeyboard(View inputView) {
        if (inputView == null) {
            return;
        }
        final InputMethodManager im = (InputMethodManager) inputView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(inputView, 0);
    }

    private KeyboardListener listener;

    private View contentView;

    private int screenHeight;
    /**
     * This threshold is 100 dp in pixels, for example 300 px at density 3.
     */
    private int keyboardHeightThreshold;

    private int lastVisibleHeight;
    private Rect visibleFrame = new Rect();

    private KeyboardUtils(Activity activity, KeyboardListener listener) {
        this.listener = listener;
        this.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        this.keyboardHeightThreshold =
                (int) (100 * activity.getResources().getDisplayMetrics().density);;

        FrameLayout contentContainer = (FrameLayout) activity.findViewById(android.R.id.content);
        // The activity's content view must already be set, because its first child is the view
        // observed.
        this.contentView = contentContainer.getChildAt(0);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayoutChanged);
    }

    public void onLayoutChanged() {
        this.contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KITKAT on, only the bottom edge is used, so space taken at the top, such as a
            // status bar, does not count toward the keyboard height.
            visibleHeight = visibleFrame.bottom;
        } else {
            visibleHeight = visibleFrame.bottom - visibleFrame.top;
        }
        if (visibleHeight != lastVisibleHeight) {
            if (listener != null) {
                int diff = this.screenHeight - visibleHeight;
                // For example, a 2000 px screen with a visible bottom of 1200 gives a diff of 800,
                // above both 300 and 666, so the keyboard counts as visible. A 60 px gap stays
                // below both and counts as hidden.
                boolean visible = diff > this.keyboardHeightThreshold
                        || diff > this.screenHeight / 3;
                listener.onKeyboardChanged(visible, diff);
            }
            lastVisibleHeight = visibleHeight;
        }
    }

    public interface KeyboardListener {

        void onKeyboardChanged(boolean visible, int keyboardHeight);
    }
}
