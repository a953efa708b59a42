/*
 * One-shot global-layout listener: on the first layout pass it unregisters itself, then has the
 * layout build a mask from its maskSource and apply it.
 */
package cn.elvetro.manga.md.widget;

import android.util.Log;
import android.view.ViewTreeObserver;

class MaskLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MaskableFrameLayout layout;
    final ViewTreeObserver observer;

    MaskLayoutListener(MaskableFrameLayout maskableFrameLayout, ViewTreeObserver observer) {
        this.layout = maskableFrameLayout;
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver observer;

        // The observer captured at registration may no longer be alive; in that case the layout's
        // current observer is used instead.
        if (this.observer.isAlive()) {
            observer = this.observer;
        } else {
            observer = layout.getViewTreeObserver();
        }

        if (observer != null) {
            observer.removeOnGlobalLayoutListener(this);
        } else {
            Log.d("MaskableFrameLayout", "GlobalLayoutListener not removed as ViewTreeObserver is not valid");
        }

        layout.applyMask(layout.createMask(layout.maskSource));
    }
}
