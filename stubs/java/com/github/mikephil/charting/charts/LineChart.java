// Stand-in for MPAndroidChart's LineChart: a view that draws its data sets as filled lines with value labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Draws every data set of the LineData on each onDraw. It first scans all entries for the x and y
 * range and lets a left-axis minimum or maximum that has been set replace the y bounds. It then
 * shrinks the content box by the padding and by the largest value-text size, so labels above the
 * top point still fit. Each set is drawn as an optional fill, a line, optional circles and a value
 * label above every point. Unlike the library chart, it draws no axes, legend, description or
 * grid, ignores touch and never reads the right axis.
 */
public class LineChart extends View {

    private static final float SIDE_PADDING_DP = 16f;
    private static final float VERTICAL_PADDING_DP = 8f;
    private static final float VALUE_OFFSET_DP = 6f;
    private static final float CIRCLE_RADIUS_DP = 4f;
    // A colour fill is drawn translucent so the background shows through.
    private static final int FILL_COLOR_ALPHA = 85;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private LineData data;
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // The stand-in chart takes no touch input and draws no grid, so these setters change nothing.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        // Nothing is cached: the next draw reads the data again.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data nothing at all is drawn, whereas the library chart paints its no-data text.
        if (data == null) {
            return;
        }
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        float textSize = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
            textSize = Math.max(textSize, spToPx(set.getValueTextSize()));
        }
        if (xMin > xMax) {
            return; // no entries
        }
        if (!Float.isNaN(axisLeft.getAxisMinimum())) {
            yMin = axisLeft.getAxisMinimum();
        }
        if (!Float.isNaN(axisLeft.getAxisMaximum())) {
            yMax = axisLeft.getAxisMaximum();
        }

        float side = dpToPx(SIDE_PADDING_DP);
        float vertical = dpToPx(VERTICAL_PADDING_DP);
        content.set(getPaddingLeft() + side, getPaddingTop() + vertical + textSize,
                getWidth() - getPaddingRight() - side, getHeight() - getPaddingBottom() - vertical);

        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(canvas, data.getDataSetByIndex(i), i);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, int index) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (int j = 0; j < values.size(); j++) {
            Entry e = values.get(j);
            if (j == 0) {
                line.moveTo(mapX(e.getX()), mapY(e.getY()));
            } else {
                line.lineTo(mapX(e.getX()), mapY(e.getY()));
            }
        }

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(mapX(values.get(values.size() - 1).getX()), content.bottom);
            fill.lineTo(mapX(values.get(0).getX()), content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(FILL_COLOR_ALPHA);
                canvas.drawPath(fill, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dpToPx(set.getLineWidth()));
        canvas.drawPath(line, paint);

        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            float radius = dpToPx(CIRCLE_RADIUS_DP);
            for (Entry e : values) {
                canvas.drawCircle(mapX(e.getX()), mapY(e.getY()), radius, paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(spToPx(set.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        IValueFormatter formatter = set.getValueFormatter();
        float offset = dpToPx(VALUE_OFFSET_DP);
        for (Entry e : values) {
            String text = formatter != null
                    ? formatter.getFormattedValue(e.getY(), e, index) : String.valueOf(e.getY());
            canvas.drawText(text, mapX(e.getX()), mapY(e.getY()) - offset, paint);
        }
    }

    // First to last entry across the content width; a single x sits in the middle.
    private float mapX(float x) {
        if (xMax == xMin) {
            return content.centerX();
        }
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    // Axis (or data) minimum at the bottom, maximum at the top.
    private float mapY(float y) {
        if (yMax == yMin) {
            return content.centerY();
        }
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
