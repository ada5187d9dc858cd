/*
 * Robolectric tests for the timing rules behind the player screen. They cover the text
 * AppHelper.formatTime gives a length and the seek target AppHelper.computeSeekPosition derives
 * from a percentage. They also check the path OrbitAnimation gives a view over one 8 s orbit.
 */
package com.milaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final AppHelper appHelper = new AppHelper(RuntimeEnvironment.getApplication());

    @Test
    public void formatTimeShowsHoursOnlyWhenThereAreAny() {
        // 3723000 ms is 1 h 2 min 3 s, giving 1:2:03 with only the seconds padded; 65000 ms is 1
        // min 5 s, giving 1:05 with no hour field.
        assertEquals("1:2:03", appHelper.formatTime(3723000));
        assertEquals("1:05", appHelper.formatTime(65000));
    }

    @Test
    public void seekPositionIsAPercentageInWholeSeconds() {
        // 40 percent of 125 s and 40 percent of 125.5 s both come to 50 s in whole seconds, so the
        // target is 50000 ms.
        assertEquals(50000, appHelper.computeSeekPosition(40, 125500));
    }

    @Test
    public void orbitCirclesTheViewStartingBelowItsCentre() {
        View diya = new View(RuntimeEnvironment.getApplication());
        diya.layout(100, 50, 160, 110);
        OrbitAnimation orbit = new OrbitAnimation(diya, 120f);
        orbit.setInterpolator(new LinearInterpolator());
        orbit.setDuration(8000);
        orbit.setStartTime(0);
        // Each row is time in ms, expected x and expected y translation. With a linear 8 s orbit
        // of radius 120, the view starts 120 px below its centre. Each 2 s quarter then moves it
        // to the left, above and to the right, clockwise on screen.
        float[][] frames = {{1, 0, 120}, {2000, -120, 0}, {4000, 0, -120}, {6000, 120, 0}};
        Transformation t = new Transformation();
        float[] values = new float[9];
        for (float[] frame : frames) {
            // As View.draw does before each frame.
            if (!orbit.isInitialized()) {
                orbit.initialize(60, 60, 480, 800);
            }
            orbit.getTransformation((long) frame[0], t);
            t.getMatrix().getValues(values);
            assertEquals(frame[1], values[Matrix.MTRANS_X], 0.5f);
            assertEquals(frame[2], values[Matrix.MTRANS_Y], 0.5f);
        }
        assertTrue(orbit.isInitialized());

        Transformation atZero = new Transformation();
        orbit.applyTransformation(0f, atZero);
        assertEquals(t.getMatrix(), atZero.getMatrix());
    }
}
