// Stand-in for the AudioRecordView library (not served by any registry): keeps the amplitudes it is given
// and draws them as bars.
package com.visualizer.amplitude;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AudioRecordView extends View {
    private static final float BAR = 6;
    private final List<Integer> amplitudes = new ArrayList<>();
    private final Paint paint = new Paint();

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(198, 40, 40));
    }

    public void update(int amplitude) {
        amplitudes.add(amplitude);
        invalidate();
    }

    public void recreate() {
        amplitudes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int shown = Math.min(amplitudes.size(), (int) (getWidth() / BAR));
        float middle = getHeight() / 2f;
        for (int i = 0; i < shown; i++) {
            float half = middle * Math.min(1f, amplitudes.get(amplitudes.size() - shown + i) / 32767f);
            canvas.drawRect(i * BAR, middle - half, i * BAR + BAR - 2, middle + half, paint);
        }
    }
}
