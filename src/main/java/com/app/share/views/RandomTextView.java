package com.app.share.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.share.connection.ClientScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows each found receiver as its name at a random spot. addKeyWord collects the receivers, show
 * puts the new ones on screen, and clear removes them all. A word keeps its spot until clear (or a
 * size change), and a new word is placed where it does not cover an earlier one if such a spot is
 * found within a few tries. Tapping a word reports its receiver to the listener.
 */
public class RandomTextView extends FrameLayout {

    /**
     * Words appear at once.
     */
    public static final int MODE_PLAIN = 0;
    /**
     * Words grow from nothing when they appear.
     */
    public static final int MODE_SCALE = 1;

    private static final int MAX_TRIES = 20;
    private static final long SCALE_DURATION = 300L;

    public interface OnRippleViewClickListener {
        void onRippleViewClicked(ClientScanResult result);
    }

    private final List<ClientScanResult> mKeywords = new ArrayList<>();
    private final List<TextView> mWords = new ArrayList<>();
    private final List<Rect> mSpots = new ArrayList<>();
    private final Random mRandom = new Random();
    private int mMode = MODE_PLAIN;
    private OnRippleViewClickListener mListener;

    public RandomTextView(Context context) {
        this(context, null);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setOnRippleViewClickListener(OnRippleViewClickListener listener) {
        mListener = listener;
    }

    /**
     * A receiver that is already listed (same name and address) replaces the stored one, so its
     * newest details are reported on a tap. It is not shown until show is called.
     */
    public void addKeyWord(ClientScanResult result) {
        int index = mKeywords.indexOf(result);
        if (index >= 0) {
            mKeywords.set(index, result);
        } else {
            mKeywords.add(result);
        }
    }

    /**
     * Adds a word for each receiver not yet on screen, and refreshes the text of the others, since a
     * receiver can be reported again under a new name.
     */
    public void show() {
        for (int i = 0; i < mKeywords.size(); i++) {
            if (i == mWords.size()) {
                mWords.add(createWord(i));
            }
            mWords.get(i).setText(mKeywords.get(i).getDevice());
        }
    }

    public void clear() {
        for (TextView word : mWords) {
            word.animate().cancel();
            removeView(word);
        }
        mWords.clear();
        mSpots.clear();
        mKeywords.clear();
    }

    private TextView createWord(final int index) {
        TextView word = new TextView(getContext());
        word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        word.setSingleLine(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        word.setPadding(padding, padding, padding, padding);
        word.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRippleViewClicked(mKeywords.get(index));
            }
        });
        addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (mMode == MODE_SCALE) {
            word.setScaleX(0f);
            word.setScaleY(0f);
            word.animate().scaleX(1f).scaleY(1f).setDuration(SCALE_DURATION).start();
        }
        return word;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Spots chosen for the old size may fall outside, so every word gets a new one.
        mSpots.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Spots are chosen here, where the view and the words have their sizes.
        for (int i = 0; i < mWords.size(); i++) {
            TextView word = mWords.get(i);
            if (i == mSpots.size()) {
                mSpots.add(findSpot(word.getMeasuredWidth(), word.getMeasuredHeight()));
            }
            Rect spot = mSpots.get(i);
            word.layout(spot.left, spot.top, spot.right, spot.bottom);
        }
    }

    /**
     * Tries random spots until one does not cover an earlier word. After MAX_TRIES the last try is
     * used, overlap or not.
     */
    private Rect findSpot(int width, int height) {
        int rangeX = Math.max(getWidth() - width, 0) + 1;
        int rangeY = Math.max(getHeight() - height, 0) + 1;
        Rect spot = new Rect();
        for (int i = 0; i < MAX_TRIES; i++) {
            int x = mRandom.nextInt(rangeX);
            int y = mRandom.nextInt(rangeY);
            spot.set(x, y, x + width, y + height);
            if (isFree(spot)) {
                break;
            }
        }
        return spot;
    }

    private boolean isFree(Rect spot) {
        for (Rect taken : mSpots) {
            if (Rect.intersects(taken, spot)) {
                return false;
            }
        }
        return true;
    }
}
