package com.rennelia.sharefile.fmanager.browse;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Loads a font from the assets once and sets it on TextViews.
 */
public class FontApplicator {

    private final Typeface typeface;

    /**
     * @param assetFontName file name in the assets, for example "Roboto_Light.ttf"
     */
    public FontApplicator(Context context, String assetFontName) {
        typeface = Typeface.createFromAsset(context.getAssets(), assetFontName);
    }

    /**
     * Sets the font on the view if it is a TextView, and on every TextView below it.
     */
    public FontApplicator applyFont(View root) {
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
        return this;
    }
}
