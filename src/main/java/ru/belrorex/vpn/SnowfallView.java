/*
 * A non-interactive view that draws 48 white dots falling and drifting sideways as animated snow.
 * The flakes live in parallel arrays, and each array index is one flake. onSizeChanged gives every
 * flake a random position, size, speed and alpha, scaled by screen density. Each onDraw paints
 * every flake, moves it one step, wraps it around the edges and posts the next frame. setSnowing
 * shows or hides the view and starts the loop.
 */
package ru.belrorex.vpn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public final class SnowfallView extends View {
    private static final int FLAKE_COUNT = 48;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] x = new float[FLAKE_COUNT];
    private final float[] y = new float[FLAKE_COUNT];
    private final float[] radius = new float[FLAKE_COUNT];
    private final float[] speed = new float[FLAKE_COUNT];
    private final int[] opacity = new int[FLAKE_COUNT];
    private boolean snowing;
    private boolean initialized;

    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        setFocusable(false);
    }

    public void setSnowing(boolean enabled) {
        // Only a real change of state touches visibility or asks for a redraw.
        if (snowing == enabled) {
            return;
        }
        snowing = enabled;
        setVisibility(enabled ? VISIBLE : INVISIBLE);
        if (enabled) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height leaves the flakes unseeded, and onDraw draws nothing until a real
        // size arrives; every resize reseeds all flakes.
        initialized = w > 0 && h > 0;
        if (!initialized) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int index = 0; index < FLAKE_COUNT; index++) {
            x[index] = random.nextFloat() * w;
            y[index] = random.nextFloat() * h;
            // With density 2, radius falls between 2.4 and 6.8 pixels, and speed between 2.2 and
            // 6.4 pixels per frame.
            radius[index] = (1.2f + random.nextFloat() * 2.2f) * density;
            speed[index] = (1.1f + random.nextFloat() * 2.1f) * density;
            // Alpha ranges from 90 to 209 out of 255.
            opacity[index] = 90 + random.nextInt(120);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!snowing || !initialized) {
            return;
        }
        paint.setColor(Color.WHITE);
        float height = getHeight();
        float width = getWidth();
        for (int index = 0; index < FLAKE_COUNT; index++) {
            paint.setAlpha(opacity[index]);
            canvas.drawCircle(x[index], y[index], radius[index], paint);

            y[index] += speed[index];
            // Even-indexed flakes drift right and odd ones drift left, so the snow does not slide
            // all one way.
            x[index] += (index % 2 == 0 ? 0.28f : -0.22f) * getResources().getDisplayMetrics().density;

            // A flake fully below the bottom edge restarts just above the top at a new random x.
            if (y[index] > height + radius[index]) {
                y[index] = -radius[index];
                x[index] = random.nextFloat() * width;
            }
            if (x[index] < 0f) {
                x[index] = width;
            }
            if (x[index] > width) {
                x[index] = 0f;
            }
        }
        // About 30 frames a second; the chain stops once onDraw returns early.
        postInvalidateDelayed(33);
    }
}
