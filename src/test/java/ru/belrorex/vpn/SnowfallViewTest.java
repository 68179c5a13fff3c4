/*
 * Robolectric tests that mount a SnowfallView in a bare activity, switch snow on and record each
 * frame by passing draw a Canvas subclass that keeps every circle instead of painting it. They
 * check the flake count, colour and alpha range, the 33 ms frame timing on the main looper, hiding
 * when snow stops, an empty frame at zero width, and flakes wrapping to the top without leaving
 * the width.
 */
package ru.belrorex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SnowfallViewTest {
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    private SnowfallView show(int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnowfallView view = new SnowfallView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view, new ViewGroup.LayoutParams(width, 400));
        view.setSnowing(true);
        // Runs the tasks already due on the main looper, so each test starts from a settled view.
        looper.idle();
        return view;
    }

    /** Each flake of a frame as {x, y, radius, rgb, alpha}. */
    private static List<float[]> frame(View view) {
        List<float[]> flakes = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                // Masking off the alpha byte leaves only the rgb part, so white compares as
                // 0xFFFFFF; alpha is stored on its own.
                flakes.add(new float[] {x, y, radius, paint.getColor() & 0xFFFFFF, paint.getAlpha()});
            }
        });
        return flakes;
    }

    @Test
    public void snowOnDrawsWhiteFlakesFallingFrameByFrame() {
        SnowfallView view = show(200);
        assertEquals(View.VISIBLE, view.getVisibility());
        List<float[]> first = frame(view);
        assertEquals(48, first.size());
        // The next looper task is due exactly 33 ms after the current uptime, so drawing a frame
        // books the following one.
        assertEquals(SystemClock.uptimeMillis() + 33, looper.getNextScheduledTaskTime().toMillis());
        List<float[]> second = frame(view);
        for (int index = 0; index < 48; index++) {
            float[] flake = first.get(index);
            assertEquals(0xFFFFFF, (int) flake[3]);
            assertTrue(flake[4] >= 90 && flake[4] <= 209);
            assertTrue(flake[1] >= -flake[2] && flake[1] <= 400 + flake[2]);
            float y = second.get(index)[1];
            // A flake either moved down, or wrapped and restarts at minus its radius, just above
            // the top edge.
            assertTrue(y > flake[1] || y == -flake[2]);
        }
    }

    @Test
    public void snowOffHidesTheViewAndStopsTheFrames() {
        SnowfallView view = show(200);
        view.setSnowing(false);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(0, frame(view).size());
        // Zero means no task is left scheduled, so the frame loop has stopped.
        assertEquals(0, looper.getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void zeroSizeDrawsNothingWhileSnowing() {
        assertEquals(0, frame(show(0)).size());
    }

    @Test
    public void flakesComeBackAtTheTopAndNeverLeaveSideways() {
        SnowfallView view = show(200);
        boolean[] backAtTop = new boolean[48];
        for (int step = 0; step < 500; step++) {
            List<float[]> flakes = frame(view);
            for (int index = 0; index < 48; index++) {
                float[] flake = flakes.get(index);
                assertTrue(flake[0] >= 0 && flake[0] <= 200);
                // The flag stays true once set, so it records whether the flake went above the top
                // in any of the 500 frames.
                backAtTop[index] |= flake[1] < 0;
            }
        }
        for (boolean back : backAtTop) {
            assertTrue(back);
        }
    }
}
