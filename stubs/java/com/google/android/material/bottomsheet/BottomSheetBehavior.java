/*
 * Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior (Material components, an
 * AAR that no reachable registry serves). Moves its sheet view between expanded (in full), collapsed
 * (showing the peek height) and hidden, by translation, and tells its callback of each state.
 */
package com.google.android.material.bottomsheet;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private static final Map<View, BottomSheetBehavior> sBehaviors = new WeakHashMap<>();

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }

    private final V mView;
    private int mState = STATE_COLLAPSED;
    private int mPeekHeight;
    private BottomSheetCallback mCallback;

    BottomSheetBehavior(V view) {
        mView = view;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        BottomSheetBehavior<V> behavior = sBehaviors.get(view);
        if (behavior == null) {
            behavior = new BottomSheetBehavior<>(view);
            sBehaviors.put(view, behavior);
        }
        return behavior;
    }

    public void setPeekHeight(int peekHeight) {
        mPeekHeight = peekHeight;
        if (mState == STATE_COLLAPSED) {
            apply();
        }
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        mCallback = callback;
    }

    public void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        apply();
        if (mCallback != null) {
            mCallback.onSlide(mView, state == STATE_EXPANDED ? 1f : state == STATE_HIDDEN ? -1f : 0f);
            mCallback.onStateChanged(mView, state);
        }
    }

    private void apply() {
        int height = mView.getHeight();
        switch (mState) {
            case STATE_EXPANDED:
                mView.setVisibility(View.VISIBLE);
                mView.setTranslationY(0);
                break;
            case STATE_COLLAPSED:
                mView.setVisibility(View.VISIBLE);
                mView.setTranslationY(Math.max(0, height - mPeekHeight));
                break;
            case STATE_HIDDEN:
                mView.setTranslationY(height);
                mView.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
