/*
 * Draws a translucent pill track with a centered label and a white round thumb, and turns a drag
 * of the thumb into a one-time unlock callback. onTouchEvent keeps the thumb between 0 and
 * maxOffset. checkUnlock latches the unlocked state once the thumb passes 90 percent of that
 * range, and an earlier release snaps the thumb back. Once unlocked, touches are ignored until
 * reset is called.
 */
package com.elvivan.weather.forecast.hourly.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock: a rounded track with a round thumb that is dragged to the right end.
 */
public class UnlockBar extends View {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final float density;
    private OnUnlockListener listener;
    /**
     * Thumb shift in pixels from its rest position at the left, kept between 0 and maxOffset.
     */
    private float thumbOffset;
    /**
     * Finger x minus the thumb offset at touch down, so the thumb keeps the point where it was
     * grabbed while moving.
     */
    private float touchStartX;
    private boolean dragging;
    private boolean unlocked;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(0x55FFFFFF);
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void reset() {
        thumbOffset = 0;
        dragging = false;
        unlocked = false;
        invalidate();
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 56 dp, and width takes the size the parent offers.
        int height = resolveSize((int) (56 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        trackRect.set(0, 0, getWidth(), height);
        canvas.drawRoundRect(trackRect, height / 2, height / 2, trackPaint);
        // Moves the baseline by half of ascent plus descent so the text sits centered vertically.
        float textY = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText("slide to unlock", getWidth() / 2f, textY, textPaint);
        float radius = thumbRadius();
        canvas.drawCircle(padding() + radius + thumbOffset, height / 2, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (unlocked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a drag.
                if (event.getX() > padding() + 2 * thumbRadius() + thumbOffset) {
                    return false;
                }
                dragging = true;
                touchStartX = event.getX() - thumbOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Example: maxOffset 200, touchStartX 30 and a finger at 250 give 220, which
                    // is clamped to 200.
                    thumbOffset = Math.max(0, Math.min(maxOffset(), event.getX() - touchStartX));
                    invalidate();
                    checkUnlock();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (!unlocked) {
                    // Releasing short of the unlock point returns the thumb to the start.
                    thumbOffset = 0;
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void checkUnlock() {
        // maxOffset > 0 keeps a view too narrow for the thumb from unlocking at offset 0. Example:
        // width 300, height 56 and density 1 give radius 24, maxOffset 244 and an unlock point of
        // 219.6.
        if (maxOffset() > 0 && thumbOffset >= maxOffset() * 0.9f) {
            unlocked = true;
            dragging = false;
            thumbOffset = maxOffset();
            invalidate();
            // Fires at most once per reset, because the unlocked state blocks further touches.
            if (listener != null) {
                listener.onUnlock();
            }
        }
    }

    private float padding() {
        return 4 * density;
    }

    private float thumbRadius() {
        return getHeight() / 2f - padding();
    }

    private float maxOffset() {
        return getWidth() - 2 * padding() - 2 * thumbRadius();
    }
}
