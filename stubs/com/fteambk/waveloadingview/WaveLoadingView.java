// Stand-in for the wave loading view library, which no registry serves: a box filled from the
// bottom up to its value, 0 to 100, drawn flat instead of as a wave.
package com.fteambk.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {
    private final Paint emptyPaint = new Paint();
    private final Paint levelPaint = new Paint();
    private int progressValue;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.parseColor("#B3E5FC"));
        levelPaint.setColor(Color.parseColor("#0288D1"));
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, emptyPaint);
        canvas.drawRect(0, height - height * progressValue / 100f, width, height, levelPaint);
    }
}
