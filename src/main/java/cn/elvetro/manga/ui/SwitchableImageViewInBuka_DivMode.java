/*
 * A reading mode in which paging commands first scroll through the parts of the current page,
 * switching pages only when no further part exists. Vertical flings drive those commands.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import cn.elvetro.manga.logic.ChapterLoader;

public class SwitchableImageViewInBuka_DivMode extends SwitchableImageViewInBuka {

    public SwitchableImageViewInBuka_DivMode(Context context) {
        super(context);
    }

    @Override
    public int type() {
        return 3;
    }

    @Override
    protected int getChildrenResourceId() {
        return 2131493428;
    }

    @Override
    public void setData(ChapterLoader data) {
        loader = data;
        setAdapter(new PageAdapter());
        // The same as the base setData, except for the black background.
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void show() {
        if (!pageHolder.currentView().scrollToNextPart()) {
            super.show();
        }
    }

    @Override
    public void refresh() {
        if (!pageHolder.currentView().scrollToPreviousPart()) {
            super.refresh();
        }
    }

    @Override
    public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
        // Only flings that are more vertical than horizontal count: a downward fling (positive
        // velocityY) goes back, an upward one goes forward, and horizontal flings return false.
        if (Math.abs(velocityY) > Math.abs(velocityX)) {
            if (velocityY > 0) {
                refresh();
            } else {
                show();
            }
            return true;
        } else {
            return false;
        }
    }
}
