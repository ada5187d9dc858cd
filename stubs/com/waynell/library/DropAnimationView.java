/*
 * Stand-in for a drop animation library that no registry serves. setDrawables keeps the
 * drawables; startAnimation() starts them falling from the top of the view, again and again;
 * stopAnimation() stops them and clears the view.
 */
package com.waynell.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DropAnimationView extends FrameLayout {
    private int[] drawables = new int[0];

    public DropAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawables(int... drawableIds) {
        drawables = drawableIds;
    }

    /** Starts the drop: one falling image a drawable, each in its own column and pace. */
    public void startAnimation() {
        stopAnimation();
        for (int i = 0; i < drawables.length; i++) {
            ImageView drop = new ImageView(getContext());
            drop.setImageResource(drawables[i]);
            addView(drop, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            float column = (i + 0.5f) / drawables.length;
            Animation fall = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, column, Animation.RELATIVE_TO_PARENT, column,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_PARENT, 1f);
            fall.setDuration(4000 + 700L * i);
            fall.setStartOffset(300L * i);
            fall.setRepeatCount(Animation.INFINITE);
            drop.startAnimation(fall);
        }
    }

    /** Stops the drop and clears the view. */
    public void stopAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        removeAllViews();
    }
}
