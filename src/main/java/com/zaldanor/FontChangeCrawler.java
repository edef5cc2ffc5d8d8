/*
 * Loads the typeface from assets once, in the constructor, and reuses it for every view.
 * replaceFonts recurses through each nested ViewGroup and sets the typeface on each TextView leaf,
 * so it reaches only the views present when it runs.
 */
package com.zaldanor;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies one font asset to every TextView (buttons and edit boxes too) under a view.
 */
public class FontChangeCrawler {

    private final Typeface typeface;

    public FontChangeCrawler(AssetManager assets, String fontAssetPath) {
        typeface = Typeface.createFromAsset(assets, fontAssetPath);
    }

    public void replaceFonts(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
