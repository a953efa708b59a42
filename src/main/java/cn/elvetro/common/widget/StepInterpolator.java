package cn.elvetro.common.widget;

import android.view.animation.Interpolator;

/**
 * Moves in 12 even steps instead of smoothly, so a spinning icon ticks like a clock.
 */
class StepInterpolator implements Interpolator {
    private static final int STEPS = 12;
    final ViewNetConnectTest view;

    StepInterpolator(ViewNetConnectTest view) {
        this.view = view;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) Math.floor(input * STEPS) / STEPS;
    }
}
