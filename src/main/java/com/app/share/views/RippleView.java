/*
 * Draws three filled circles behind its children that grow from the centre and fade, but only
 * while the infinite animator from startRippleAnimation runs. One shared progress value, going
 * from 0 to 1 over three seconds, drives all three circles, each offset by a third of a cycle.
 * stopRippleAnimation cancels and drops the animator and then redraws; onDraw after that draws no
 * circles. Detaching from the window stops the animation too.
 */
package com.app.share.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.rennelia.sharefile.R;

/**
 * A layout that draws circles growing out of its centre behind its children (the receiver's avatar)
 * while the receiver waits for a sender. Each circle fades as it grows.
 */
public class RippleView extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION = 3000L;
    /**
     * The alpha of a circle at the centre; it falls linearly to 0 as the circle reaches full size.
     */
    private static final int MAX_ALPHA = 0x66;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void startRippleAnimation() {
        // Repeated starts are ignored, so only one animator ever drives mProgress.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopRippleAnimation() {
        if (mAnimator == null) {
            return;
        }
        mAnimator.cancel();
        // Nulling the field makes onDraw skip the circles and lets a later start build a new
        // animator.
        mAnimator = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // The circles are spread evenly over one cycle, so a new one starts every DURATION / RIPPLE_COUNT.
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // With mProgress 0.5 the fractions are 0.5, 0.83 and 0.17 (0.5 + 0.67 wraps through %
            // 1), so each stays between 0 and 1.
            float fraction = (mProgress + (float) i / RIPPLE_COUNT) % 1f;
            // At fraction 0.5 the alpha is (int)(102 × 0.5) = 51, so a circle is half as opaque at
            // half the maximum radius.
            mPaint.setAlpha((int) (MAX_ALPHA * (1f - fraction)));
            canvas.drawCircle(cx, cy, maxRadius * fraction, mPaint);
        }
    }
}
