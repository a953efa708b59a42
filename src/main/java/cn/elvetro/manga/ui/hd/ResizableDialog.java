/*
 * Base dialog that sizes its window when it is attached. The width comes from getContentWidth, and
 * the height is the measured content height, capped at the larger computed size minus padding at
 * top and bottom. onCreate sets the padding to 24dp and a soft input mode that resizes the window
 * for the keyboard, so sizing depends on onCreate having run first.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.support2.IntRange;
import app.support2.ScreenUtil;
import app.util.BukaUtils;

public class ResizableDialog extends Dialog {
    private IntRange screenSize;
    private int padding;

    public ResizableDialog(Context paramContext) {
        super(paramContext, 2131755541);
    }

    /**
     * Subclasses may override this to change the width. The default is the smaller value of the
     * computed range, which exists only once updateSize has set screenSize.
     */
    protected int getContentWidth() {
        return screenSize.min;
    }

    protected void updateSize() {
        screenSize = BukaUtils.computeDialogSize(getContext(), 300);
        int width = getContentWidth();
        // For example, 24dp of padding at 72px and a max of 1920 cap the height at 1776. Shorter
        // content keeps its own measured height.
        int height = screenSize.max - padding * 2;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        View view = getWindow().getDecorView();
        // EXACTLY fixes the width, while AT_MOST lets the content come out shorter than the cap.
        view.measure(View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                height, View.MeasureSpec.AT_MOST));
        params.height = view.getMeasuredHeight();
        getWindow().setAttributes(params);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sizing runs on attach, after onCreate has already set the padding.
        updateSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        window.getDecorView().setBackgroundResource(2131230891);
        padding = ScreenUtil.dpToPx(24F, getContext());
    }
}
