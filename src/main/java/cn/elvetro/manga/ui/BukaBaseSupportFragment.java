package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Rect;

import androidx.fragment.app.Fragment;

/**
 * Base of the support-library fragments: keeps the host window's insets so that pages under a
 * translucent status bar can pad their views.
 */
public class BukaBaseSupportFragment extends Fragment {
    private Rect paddingRect = new Rect();

    public Rect getPaddingRect() {
        return paddingRect;
    }

    /**
     * The host's window insets changed; subclasses pad their views.
     */
    public void onPaddingChanged(int left, int top, int right, int bottom) {
        paddingRect.set(left, top, right, bottom);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 先取宿主当前的insets，之后的变化由onPaddingChanged传入
        if (context instanceof BukaBaseActivity) {
            paddingRect.set(((BukaBaseActivity) context).getFitRect());
        } else if (context instanceof BukaBaseFragmentActivity) {
            paddingRect.set(((BukaBaseFragmentActivity) context).getFitRect());
        }
    }
}
