/*
 * Base for main tab pages, which sizes each page's toolbar to the status-bar inset plus a fixed
 * header height. The header is resized once when the view is created and again whenever new
 * padding insets arrive.
 */
package cn.elvetro.manga.md.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cn.elvetro.manga.ui.R;

public abstract class FragmentMainPage extends FragmentLazyLoad {
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjustHeaderHeight();
    }

    @Override
    public void onPaddingChanged(int left, int top, int right, int bottom) {
        super.onPaddingChanged(left, top, right, bottom);
        adjustHeaderHeight();
    }

    protected void adjustHeaderHeight() {
        // Insets can arrive before or after the view exists, so a call without a view is skipped
        // and onViewCreated sizes the header later.
        if (getView() == null) {
            return;
        }
        View header = getView().findViewById(R.id.main_tool_bar);
        Rect padding = getPaddingRect();
        int statusBarHeight = padding.top;
        int normalHeight = getResources().getDimensionPixelSize(R.dimen.main_header_normal_height);
        // The top inset is added to the normal height, for example a 24 px status bar plus a 56 px
        // header gives 80 px.
        int height = statusBarHeight + normalHeight;
        ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
        // A header with no layout params gets full-width params; otherwise only the height
        // changes, and requestLayout applies it.
        if (layoutParams == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
        } else {
            layoutParams.height = height;
        }
        header.requestLayout();
    }

    public void onFirstVisible() {

    }

    public boolean shouldLoadOnResume() {
        return true;
    }

    abstract public View createContentView(LayoutInflater inflater, ViewGroup container);
}
