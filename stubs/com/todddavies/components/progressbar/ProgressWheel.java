// Stand-in for the progress wheel library, which no registry serves: a ring with an arc of its
// value, 0 to 360 degrees, and a text in the middle; while it spins, a short arc turns round it.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private static final int SPIN_ARC = 60;
    private static final int SPIN_STEP = 10;
    private static final long FRAME_MILLIS = 16;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private String text = "";
    private boolean spinning;
    private int spinStart;

    private final Runnable spinStep = new Runnable() {
        @Override
        public void run() {
            spinStart = (spinStart + SPIN_STEP) % 360;
            invalidate();
            if (spinning) {
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    /**
     * Colours, stroke widths and text size are fixed here and the attributes reach only View,
     * whereas the library's wheel reads them from its styled XML attributes.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(12 * density);
        rimPaint.setColor(Color.parseColor("#B3E5FC"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(12 * density);
        barPaint.setColor(Color.parseColor("#0288D1"));
        textPaint.setColor(Color.parseColor("#263238"));
        textPaint.setTextSize(24 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void startSpinning() {
        if (!spinning) {
            spinning = true;
            postDelayed(spinStep, FRAME_MILLIS);
        }
    }

    public void stopSpinning() {
        spinning = false;
        removeCallbacks(spinStep);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = rimPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            canvas.drawArc(bounds, spinStart - 90, SPIN_ARC, false, barPaint);
        } else {
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
    }
}
