package com.milaza;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.View;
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
        assertEquals("1:2:03", appHelper.formatTime(3723000));
        assertEquals("1:05", appHelper.formatTime(65000));
    }

    @Test
    public void seekPositionIsAPercentageInWholeSeconds() {
        assertEquals(50000, appHelper.computeSeekPosition(40, 125500));
    }

    @Test
    public void orbitStepsFromTheCentreToTheBottomOfTheCircle() {
        View diya = new View(RuntimeEnvironment.getApplication());
        diya.layout(100, 50, 160, 110);
        OrbitAnimation orbit = new OrbitAnimation(diya, 120f);
        orbit.initialize(60, 60, 480, 800);
        Transformation first = new Transformation();
        orbit.applyTransformation(0.0001f, first);
        float[] values = new float[9];
        first.getMatrix().getValues(values);
        assertEquals(0f, values[Matrix.MTRANS_X], 0.5f);
        assertEquals(-120f, values[Matrix.MTRANS_Y], 0.5f);

        Transformation atZero = new Transformation();
        orbit.applyTransformation(0f, atZero);
        assertEquals(first.getMatrix(), atZero.getMatrix());
    }
}
