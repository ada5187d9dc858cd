package com.milaza;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view around a circle with the given pixel radius, one full turn per cycle. It starts at
 * 90°, below the center, since screen y grows downward.
 */
public class OrbitAnimation extends Animation {
    private final View targetView;
    private final float radius;
    private float centerX;
    private float centerY;
    private float deltaX;
    private float deltaY;

    public OrbitAnimation(View target, float radius) {
        targetView = target;
        this.radius = radius;
    }

    /**
     * The matrix gets the offset from the center to the current point. The first frame past 0
     * gives about (0, radius). At time 0 the previous offset is reused.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 0) {
            t.getMatrix().setTranslate(deltaX, deltaY);
            return;
        }
        // Adding 90 moves the start point; % 360 keeps the angle in [0, 360), so t = 0.5 gives
        // 270°.
        float angle = (360 * interpolatedTime + 90) % 360;
        float angleInRadians = (float) Math.toRadians(angle);
        float x = (float) (centerX + radius * Math.cos(angleInRadians));
        float y = (float) (centerY + radius * Math.sin(angleInRadians));
        deltaX = x - centerX;
        deltaY = y - centerY;
        t.getMatrix().setTranslate(deltaX, deltaY);
    }

    /**
     * Center is the view's layout corner plus half its size: left 100 and width 60 give centerX
     * 130.
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        centerX = targetView.getLeft() + halfWidth;
        centerY = targetView.getTop() + halfHeight;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
