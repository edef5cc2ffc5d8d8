/*
 * Image view that keeps its drawable's aspect ratio; every constructor sets FIT_XY so the drawable
 * stretches to the measured bounds. onMeasure takes one known side, either a fixed layout height
 * or the parent's offered width, derives the other from the intrinsic size, then clamps to the max
 * width or height.
 */
package com.zaldanor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

public class AspectRatioImageView extends AppCompatImageView {
    public AspectRatioImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // With no drawable or no positive intrinsic height, no ratio can be formed, so standard
        // measuring is used.
        if (d == null || d.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = this.getLayoutParams().width;
            int height = this.getLayoutParams().height;
            // This branch derives width from height. For example, height
            // 300 with a 400x200 drawable gives width 600.
            if (height != ViewGroup.LayoutParams.WRAP_CONTENT && (width <= 0 || width >= 10000)) {
                // Reached when width is WRAP_CONTENT or height is fixed below 10000; a
                // MATCH_PARENT height then takes the spec size.
                if (width == ViewGroup.LayoutParams.WRAP_CONTENT || height > 0 && height < 10000) {
                    if (height <= 0) {
                        height = MeasureSpec.getSize(heightMeasureSpec);
                    }
                    if (height > 0) {
                        width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
                    }

                    // Clamp example: a max width of 500 turns width 600 from a 400x200 drawable
                    // into 500, and height becomes 500*200/400 = 250.
                    if (width > this.getMaxWidth()) {
                        width = this.getMaxWidth();
                        height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                    }
                }
            } else {
                // Example: spec width 800 with a 400x200 drawable gives height 400; a max height
                // of 300 makes it 300 and width 600.
                width = MeasureSpec.getSize(widthMeasureSpec);
                if (width > 0) {
                    height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
                }

                if (height > this.getMaxHeight()) {
                    height = this.getMaxHeight();
                    width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
                }
            }

            // Cases left with a non-positive side, such as MATCH_PARENT for both width and height,
            // use the standard measure.
            if (width > 0 && height > 0) {
                this.setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
