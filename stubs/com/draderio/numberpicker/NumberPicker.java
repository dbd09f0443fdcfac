package com.draderio.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's picker library, on android.widget.NumberPicker: a listener told of
 * every value the user picks, and selection dividers in a chosen colour.
 */
public class NumberPicker extends android.widget.NumberPicker {
    /**
     * The framework's distance between the two selection dividers, in dp.
     */
    private static final int DIVIDERS_DISTANCE_DP = 48;
    private static final int DIVIDER_HEIGHT_DP = 2;

    private Paint dividerPaint;

    public interface f {
        void a();
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(final f listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.a();
            }
        });
    }

    public void setDividerColor(int color) {
        dividerPaint = new Paint();
        dividerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerPaint != null) {
            float density = getResources().getDisplayMetrics().density;
            float top = (getHeight() - DIVIDERS_DISTANCE_DP * density) / 2;
            float bottom = top + DIVIDERS_DISTANCE_DP * density;
            float height = DIVIDER_HEIGHT_DP * density;
            canvas.drawRect(0, top - height, getWidth(), top, dividerPaint);
            canvas.drawRect(0, bottom, getWidth(), bottom + height, dividerPaint);
        }
    }
}
