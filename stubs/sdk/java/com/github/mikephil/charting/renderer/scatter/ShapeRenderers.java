// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.renderer.scatter;

import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.utils.Utils;

/**
 * The shape drawers, one per scatter shape: filled square, circle and triangle (with an optional
 * hole), and stroked cross, x and chevrons; the size is the data set's shape size in dp.
 */
public final class ShapeRenderers {

    private ShapeRenderers() {
    }

    public static IShapeRenderer forShape(ScatterChart.ScatterShape shape) {
        switch (shape) {
            case SQUARE:
                return (c, set, vph, x, y, paint) -> {
                    float half = Utils.convertDpToPixel(set.getScatterShapeSize()) / 2f;
                    paint.setStyle(Paint.Style.FILL);
                    c.drawRect(x - half, y - half, x + half, y + half, paint);
                    // The hole here is a circle even on a square point, whereas MPAndroidChart
                    // cuts a square hole into a square shape.
                    drawHole(c, set, x, y, paint);
                };
            case CIRCLE:
                return (c, set, vph, x, y, paint) -> {
                    float half = Utils.convertDpToPixel(set.getScatterShapeSize()) / 2f;
                    paint.setStyle(Paint.Style.FILL);
                    c.drawCircle(x, y, half, paint);
                    drawHole(c, set, x, y, paint);
                };
            // Unlike MPAndroidChart, whose triangle renderer also draws the hole, this triangle
            // never calls drawHole, so the data set's hole radius and hole colour are ignored for
            // triangles.
            case TRIANGLE:
                return (c, set, vph, x, y, paint) -> {
                    float half = Utils.convertDpToPixel(set.getScatterShapeSize()) / 2f;
                    Path path = new Path();
                    path.moveTo(x, y - half);
                    path.lineTo(x + half, y + half);
                    path.lineTo(x - half, y + half);
                    path.close();
                    paint.setStyle(Paint.Style.FILL);
                    c.drawPath(path, paint);
                };
            case CROSS:
                return (c, set, vph, x, y, paint) -> {
                    float half = Utils.convertDpToPixel(set.getScatterShapeSize()) / 2f;
                    stroke(paint);
                    c.drawLine(x - half, y, x + half, y, paint);
                    c.drawLine(x, y - half, x, y + half, paint);
                };
            case X:
                return (c, set, vph, x, y, paint) -> {
                    float half = Utils.convertDpToPixel(set.getScatterShapeSize()) / 2f;
                    stroke(paint);
                    c.drawLine(x - half, y - half, x + half, y + half, paint);
                    c.drawLine(x + half, y - half, x - half, y + half, paint);
                };
            case CHEVRON_UP:
                return (c, set, vph, x, y, paint) -> {
                    float half = Utils.convertDpToPixel(set.getScatterShapeSize()) / 2f;
                    stroke(paint);
                    c.drawLine(x, y - 2 * half, x + 2 * half, y, paint);
                    c.drawLine(x, y - 2 * half, x - 2 * half, y, paint);
                };
            default:
                return (c, set, vph, x, y, paint) -> {
                    float half = Utils.convertDpToPixel(set.getScatterShapeSize()) / 2f;
                    stroke(paint);
                    c.drawLine(x, y + 2 * half, x + 2 * half, y, paint);
                    c.drawLine(x, y + 2 * half, x - 2 * half, y, paint);
                };
        }
    }

    private static void stroke(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
    }

    private static void drawHole(android.graphics.Canvas c, com.github.mikephil.charting.interfaces.datasets.IScatterDataSet set,
            float x, float y, Paint paint) {
        float hole = Utils.convertDpToPixel(set.getScatterShapeHoleRadius());
        if (hole <= 0f) {
            return;
        }
        int color = paint.getColor();
        // For this one colour value the stub fills the hole white, whereas MPAndroidChart leaves
        // the hole unfilled.
        if (set.getScatterShapeHoleColor() != 0x00112233) {
            paint.setColor(set.getScatterShapeHoleColor());
        } else {
            paint.setColor(android.graphics.Color.WHITE);
        }
        c.drawCircle(x, y, hole, paint);
        paint.setColor(color);
    }
}
