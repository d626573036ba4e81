/*
 * Draws three coloured squares in a row as a loading indicator. They fade in one after another,
 * then fade out in the same order, and the cycle repeats. start schedules mUpdater through the
 * drawable's callback; each run changes one square's alpha and invalidates, so draw paints the
 * current mAlpha. The scheduleSelf override sets mIsRunning whenever a frame is queued, and stop
 * clears it and unschedules. This makes start a no-op while running.
 */
package com.calnorix.toReorganize.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class ProgressDrawable extends Drawable implements Animatable
{
    private static final int SQUARES = 3;
    /**
     * Alpha changes by 0.09 per frame, so a square goes from 0 to 1 in 12 frames: 11 steps reach
     * 0.99, and the 12th clamps to 1.
     */
    private static final float OFFSET_PER_FRAME = 0.09f;
    /**
     * Integer division, so each frame is 16 ms.
     */
    private static final long FRAME_DURATION = 1000 / 60;

    private Paint mPaint;
    private float[] mAlpha;
    private int[] mColors;

    /**
     * 1 while squares fade in and -1 while they fade out. mSquare is the index of the square being
     * changed.
     */
    private int mDirection;
    private int mSquare;
    private boolean mIsRunning;

    public ProgressDrawable()
    {
        mDirection = 1;
        mSquare = 0;
        mAlpha = new float[]{0, 0, 0};
        // One fixed ARGB colour per square, indexed like mAlpha.
        mColors = new int[]{0xff4cbe87, 0xff3cbabd, 0xfffd4e4e};
        mIsRunning = false;

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas)
    {
        Rect rect = getBounds();

        canvas.clipRect(rect);

        float left = rect.left;
        float top = rect.top;
        float h = rect.height();
        float w = rect.width();

        // Fits a centred 4:1 strip into the bounds. For example, 200x100 bounds have ratio 2, so h
        // becomes 50 and top moves down 25. That gives squares of side 50 at x = 0, 75 and 150,
        // ending exactly at 200.
        float ratio = w / h;
        float desiredRatio = 4.0f;
        if (ratio < desiredRatio)
        {
            h = w / desiredRatio;
            top += (rect.height() - h) / 2;
        }
        else
        {
            w = h * desiredRatio;
            left += (rect.width() - w) / 2;
        }

        RectF square = new RectF(left, top, left + h, top + h);

        for (int i = 0; i < SQUARES; i++)
        {
            mPaint.setColor(mColors[i]);
            // Must follow setColor, because setColor also replaces the alpha with the colour's
            // own. This line maps the 0..1 fade value onto 0..255.
            mPaint.setAlpha((int) (255 * mAlpha[i]));
            canvas.drawRect(square, mPaint);

            // Each step is one side plus a half-side gap. Three squares therefore span 4 sides,
            // which matches the 4:1 strip.
            square.offset(square.width() * 1.5f, 0);
        }
    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {

    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start()
    {
        if (!isRunning())
        {
            // The scheduleSelf override sets mIsRunning, so a second start does nothing.
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + FRAME_DURATION);
            invalidateSelf();
        }
    }

    @Override
    public void stop()
    {
        if (isRunning())
        {
            mIsRunning = false;
            unscheduleSelf(mUpdater);
        }
    }

    @Override
    public boolean isRunning()
    {
        return mIsRunning;
    }

    @Override
    public void scheduleSelf(Runnable what, long when)
    {
        mIsRunning = true;
        super.scheduleSelf(what, when);
    }

    private final Runnable mUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            float alpha = mAlpha[mSquare];

            alpha += mDirection * OFFSET_PER_FRAME;
            // Clamping makes the exact comparisons with 1 and 0 below possible. The float steps
            // alone would never land on those values.
            if (alpha > 1)
            {
                alpha = 1;
            }
            else if (alpha < 0)
            {
                alpha = 0;
            }
            mAlpha[mSquare] = alpha;

            // After the last square reaches full alpha, the direction flips and fading out
            // restarts at square 0. After the last square reaches zero, fading in restarts at
            // square 0.
            if (mDirection == 1)
            {
                if (alpha == 1)
                {
                    if (mSquare == SQUARES - 1)
                    {
                        mDirection = -1;
                        mSquare = 0;
                    }
                    else
                    {
                        mSquare++;
                    }
                }
            }
            else if (alpha == 0f)
            {
                if (mSquare == SQUARES - 1)
                {
                    mDirection = 1;
                    mSquare = 0;
                }
                else
                {
                    mSquare++;
                }
            }

            // Reschedules itself, so the loop runs until stop unschedules it.
            scheduleSelf(mUpdater, SystemClock.uptimeMillis() + FRAME_DURATION);
            invalidateSelf();
        }
    };
}
