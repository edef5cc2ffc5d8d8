// Stand-in for the CircularSeekBar library (not served by any registry): a plain view that draws its progress
// as an arc, with progress, max and the change listener; a touch sets the progress by its angle from the top.
package me.tankery.lib.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSeekBar extends View {
    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress, max = 100;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.rgb(21, 101, 192));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        if (listener != null) listener.onProgressChanged(this, progress, false);
        invalidate();
    }

    // As the library: a progress set before the max keeps its value; a max not above it sets it to zero.
    public void setMax(float max) {
        if (max <= 0) return;
        if (max <= progress) {
            progress = 0;
            if (listener != null) listener.onProgressChanged(this, 0, false);
        }
        this.max = max;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) listener.onStartTrackingTouch(this);
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        progress = (float) ((angle + 360) % 360 / 360 * max);
        if (listener != null) listener.onProgressChanged(this, progress, true);
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP) listener.onStopTrackingTouch(this);
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF box = new RectF(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(box, -90, max > 0 ? 360 * progress / max : 0, false, paint);
    }
}
