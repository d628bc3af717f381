// Stand-in for the chart library's LineChart (the library is served by no registry here): a View that draws one
// data set as a line with its points, scaled to the view, between its axes; it shows the no-data text while it has
// no data, and a tap highlights the nearest entry and draws the marker over it.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import java.util.List;

/**
 * Extends View and draws everything itself, whereas the library's LineChart sits on a chart base
 * class that extends ViewGroup.
 */
public class LineChart extends View {
    /**
     * Always five y-axis labels, spread evenly from the lowest to the highest value. The library's
     * axes default to six labels and pick rounded intervals.
     */
    private static final int Y_LABELS = 5;

    /**
     * The description and the legend keep only an enabled flag and are never drawn, while the
     * library draws both when they are enabled.
     */
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    /**
     * Both side axes are plain AxisBase objects here, whereas in the library they are YAxis
     * objects.
     */
    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase axisRight = new AxisBase();
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean drawGridBackground = false;
    private final float[] extraOffsets = new float[4];
    /**
     * Empty by default, so a chart with no data and no text set shows nothing. The library's
     * default no-data text is "No chart data available."
     */
    private String noDataText = "";
    private int noDataTextColor = Color.BLACK;
    private MarkerView marker;
    private LineData data;
    private Entry highlighted;
    private float phaseX = 1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private float xMin, xRange, yMin, yRange;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** Does nothing: this stand-in never zooms. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Does nothing: this stand-in never zooms. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Room around the plot, in dp: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    /** Drops the data, so the no-data text shows again. */
    public void clear() {
        setData(null);
    }

    /** Reveals the line from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        // Highlights as soon as the finger goes down, and on moves while drag is enabled, choosing
        // the entry nearest in x alone. The library highlights on a released tap.
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && dragEnabled)) {
            computeContent();
            Entry nearest = null;
            for (Entry e : data.getDataSet().getEntries()) {
                if (nearest == null || Math.abs(px(e) - event.getX()) < Math.abs(px(nearest) - event.getX())) {
                    nearest = e;
                }
            }
            highlighted = nearest;
            if (marker != null) marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY()));
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        if (!hasEntries()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        LineDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        computeContent();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas, entries);

        int visible = Math.max(1, Math.round(entries.size() * phaseX));
        Path line = linePath(set, entries.subList(0, visible));
        if (set.isDrawFilledEnabled() && set.getFillDrawable() != null) {
            Path fill = new Path(line);
            fill.lineTo(px(entries.get(visible - 1)), content.bottom);
            fill.lineTo(px(entries.get(0)), content.bottom);
            fill.close();
            canvas.save();
            canvas.clipPath(fill);
            set.getFillDrawable().setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            set.getFillDrawable().draw(canvas);
            canvas.restore();
        }
        stroke(set.getColor(), set.getLineWidth());
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(9));
        for (Entry e : entries.subList(0, visible)) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(px(e), py(e), dp(set.getCircleRadius()), paint);
            paint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(px(e), py(e), dp(set.getCircleHoleRadius()), paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                canvas.drawText(label(e.getY()), px(e), py(e) - dp(set.getCircleRadius() + 4), paint);
            }
        }

        if (highlighted != null && set.isDrawHighlightIndicatorsEnabled()) {
            stroke(set.getHighLightColor(), set.getHighlightLineWidth());
            paint.setPathEffect(set.getHighlightDashEffect());
            canvas.drawLine(px(highlighted), content.top, px(highlighted), content.bottom, paint);
            paint.setPathEffect(null);
        }
        if (highlighted != null && marker != null) {
            // Starts from the marker's offset, then moves it back inside any edge of the chart it would cross.
            MPPointF offset = marker.getOffset();
            float x = px(highlighted) + offset.x, y = py(highlighted) + offset.y;
            x = Math.max(0, Math.min(x, getWidth() - marker.getWidth()));
            y = Math.max(0, Math.min(y, getHeight() - marker.getHeight()));
            canvas.save();
            canvas.translate(x, y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    private Path linePath(LineDataSet set, List<Entry> entries) {
        Path path = new Path();
        path.moveTo(px(entries.get(0)), py(entries.get(0)));
        float k = set.getCubicIntensity();
        for (int i = 1; i < entries.size(); i++) {
            Entry cur = entries.get(i);
            if (set.getMode() != LineDataSet.Mode.CUBIC_BEZIER) {
                path.lineTo(px(cur), py(cur));
                continue;
            }
            // Each control point follows the slope through the neighbours, scaled by the intensity.
            Entry before = entries.get(Math.max(i - 2, 0));
            Entry prev = entries.get(i - 1);
            Entry next = entries.get(Math.min(i + 1, entries.size() - 1));
            path.cubicTo(px(prev) + (px(cur) - px(before)) * k, py(prev) + (py(cur) - py(before)) * k,
                    px(cur) - (px(next) - px(prev)) * k, py(cur) - (py(next) - py(prev)) * k,
                    px(cur), py(cur));
        }
        return path;
    }

    private void drawXAxis(Canvas canvas, List<Entry> entries) {
        if (!xAxis.isEnabled()) return;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float y = bottom ? content.bottom : content.top;
        if (xAxis.isDrawAxisLineEnabled()) {
            stroke(xAxis.getAxisLineColor(), xAxis.getAxisLineWidth());
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        float step = Math.max(xAxis.getGranularity(), 1f);
        for (float x = entries.get(0).getX(); x <= entries.get(entries.size() - 1).getX(); x += step) {
            float at = content.left + (x - xMin) / xRange * content.width();
            if (xAxis.isDrawGridLinesEnabled()) {
                stroke(xAxis.getGridColor(), xAxis.getGridLineWidth());
                canvas.drawLine(at, content.top, at, content.bottom, paint);
            }
            text(xAxis, Paint.Align.CENTER);
            canvas.drawText(label(x), at, bottom ? y + dp(xAxis.getTextSize() + 4) : y - dp(4), paint);
        }
    }

    private void drawYAxis(Canvas canvas, AxisBase axis, boolean left) {
        if (!axis.isEnabled()) return;
        float x = left ? content.left : content.right;
        if (axis.isDrawAxisLineEnabled()) {
            stroke(axis.getAxisLineColor(), axis.getAxisLineWidth());
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        for (int i = 0; i < Y_LABELS; i++) {
            float value = yMin + yRange * i / (Y_LABELS - 1);
            float y = content.bottom - content.height() * i / (Y_LABELS - 1);
            if (axis.isDrawGridLinesEnabled()) {
                stroke(axis.getGridColor(), axis.getGridLineWidth());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            text(axis, left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(label(value), left ? x - dp(4) : x + dp(4), y, paint);
        }
    }

    /** Lays out the plot area and the value ranges that px and py map from. */
    private void computeContent() {
        List<Entry> entries = data.getDataSet().getEntries();
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry e : entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        // A single value sits in the middle of a range one unit wide on each side.
        xMin = minX == maxX ? minX - 1 : minX;
        xRange = minX == maxX ? 2 : maxX - minX;
        yMin = minY == maxY ? minY - 1 : minY;
        yRange = minY == maxY ? 2 : maxY - minY;

        float labelHeight = xAxis.isEnabled() ? dp(xAxis.getTextSize() + 6) : 0;
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float pad = dp(data.getDataSet().getCircleRadius());
        content.set(dp(extraOffsets[0]) + labelWidth(axisLeft) + pad,
                dp(extraOffsets[1]) + (xBottom ? 0 : labelHeight) + pad,
                getWidth() - dp(extraOffsets[2]) - labelWidth(axisRight) - pad,
                getHeight() - dp(extraOffsets[3]) - (xBottom ? labelHeight : 0) - pad);
    }

    private float labelWidth(AxisBase axis) {
        if (!axis.isEnabled()) return 0;
        text(axis, Paint.Align.LEFT);
        return Math.max(paint.measureText(label(yMin)), paint.measureText(label(yMin + yRange))) + dp(6);
    }

    private boolean hasEntries() {
        return data != null && data.getDataSet() != null && !data.getDataSet().getEntries().isEmpty();
    }

    private float px(Entry e) {
        return content.left + (e.getX() - xMin) / xRange * content.width();
    }

    private float py(Entry e) {
        return content.bottom - (e.getY() - yMin) / yRange * content.height();
    }

    private void stroke(int color, float widthDp) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(dp(widthDp));
    }

    private void text(AxisBase axis, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setTextAlign(align);
    }

    /**
     * Axis and value labels are rounded to whole numbers, so 272.5 shows as 273. The library's
     * default formatters can show decimals.
     */
    private static String label(float value) {
        return String.valueOf(Math.round(value));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
