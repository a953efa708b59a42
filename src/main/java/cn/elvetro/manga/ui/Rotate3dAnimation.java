/*
 * View animation that turns the view about the vertical axis with a Camera while shifting it along
 * the z axis by up to depth, pivoting on a fixed centre. applyTransformation uses the camera that
 * initialize creates, so initialize must run first.
 */
package cn.elvetro.manga.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import outline.OutlineMath;

public class Rotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    private Camera camera;

    public Rotate3dAnimation(float fromDeg, float toDeg, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDeg;
        this.toDegrees = toDeg;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float startDegrees = fromDegrees;
        float angle = OutlineMath.interpolate(toDegrees, startDegrees,
                interpolatedTime, startDegrees);
        final float cx = centerX;
        final float cy = centerY;
        Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        camera.save();

        // With reverse set, the z offset grows from 0 to depth over the run; otherwise it shrinks
        // from depth to 0. With depth 300 at time 0.25, that gives 75 or 225.
        if (reverse) {
            camera.translate(0.0F, 0.0F, depth * interpolatedTime);
        } else {
            camera.translate(0.0F, 0.0F, depth * (1.0F - interpolatedTime));
        }

        camera.rotateY(angle);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the camera matrix and back after makes the
        // rotation pivot on centerX and centerY rather than on the view's top-left corner.
        matrix.preTranslate(-cx, -cy);
        matrix.postTranslate(cx, cy);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is created here rather than in the constructor, so a transformation before
        // initialize would find it null.
        this.camera = new Camera();
    }
}
