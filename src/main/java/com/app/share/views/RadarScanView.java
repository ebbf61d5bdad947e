/*
 * Draws three evenly spaced rings in the theme's primary colour and, while an animator exists, a
 * gradient disc rotated to the current angle on top of them. start builds one infinite, linear
 * animator from 0 to 360 degrees whose updates store the angle and redraw. stopScan cancels and
 * drops the animator and redraws, so onDraw, which checks for it, shows only the rings. Detaching
 * from the window also stops the scan.
 */
package com.app.share.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.rennelia.sharefile.R;

/**
 * A radar: three rings, and while scanning a sweep that turns around the centre once every two seconds.
 */
public class RadarScanView extends View {

    private static final int RING_COUNT = 3;
    /**
     * One full turn per 2000 ms; the linear interpolator keeps the speed even across the turn.
     */
    private static final long DURATION = 2000L;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mColor;
    private ValueAnimator mAnimator;
    private float mAngle;

    public RadarScanView(Context context) {
        this(context, null);
    }

    public RadarScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColor = ContextCompat.getColor(context, R.color.colorPrimary);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2f);
        mRingPaint.setColor(mColor);
        // 0x66 is 102 of 255, so the rings show at about 40% opacity.
        mRingPaint.setAlpha(0x66);
    }

    public void start() {
        // A second start while running is ignored, so two animators never compete to set mAngle.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopScan() {
        if (mAnimator == null) {
            return;
        }
        mAnimator.cancel();
        // Clearing the field lets start build a fresh animator later and tells onDraw to stop
        // drawing the sweep.
        mAnimator = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinite animator so it stops invalidating a view that is no longer on
        // screen.
        stopScan();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient fades in clockwise, so its bright edge leads the sweep.
        mSweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, mColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 1; i <= RING_COUNT; i++) {
            // With radius 150 the rings sit at 49, 99 and 149; the 1-pixel inset keeps the outer
            // ring's 2-pixel stroke inside the view.
            canvas.drawCircle(cx, cy, radius * i / RING_COUNT - 1f, mRingPaint);
        }
        if (mAnimator != null) {
            canvas.save();
            // The gradient is centred on the same point as the rotation, so turning the canvas
            // spins the disc in place.
            canvas.rotate(mAngle, cx, cy);
            canvas.drawCircle(cx, cy, radius, mSweepPaint);
            canvas.restore();
        }
    }
}
