package com.cytefen.android.text;

import android.graphics.Canvas;

/**
 * Represents a run that can be drawn and being displayed.
 */
public interface DrawableRun extends Run {
    /**
     * Gets the run's width.
     *
     * @return the run's width
     */
    float getWidth();

    /**
     * Sets the run's width.
     *
     * @param width the run's width
     */
    void setWidth(float width);

    /**
     * Truncates a run, which may be used to add an ellipsis at the end of the text
     * if it is too long to fit on a line.
     *
     * @param maxWidth the maximum width available to the run when drawn; may be used
     *                 to determine the appropriate place to ellipsize text
     * @param style    the style used to wrap the run's text
     */
    void truncate(float maxWidth, WrappedTextStyle style);

    /**
     * Measures the width of this run.
     *
     * @param style rendering styles
     * @return width of the run
     */
    float measure(WrappedTextStyle style);

    /**
     * Gets the ascent of this Run to display it.
     *
     * @param style rendering styles
     * @return ascent of the run
     */
    float getAscent(WrappedTextStyle style);

    /**
     * Gets the descent of this Run to display it.
     *
     * @param style rendering styles
     * @return descent of the run
     */
    float getDescent(WrappedTextStyle style);

    /**
     * Draws a run (i.e. a chunk of text or image) onto the given canvas.
     *
     * @param canvas   the canvas on which to draw
     * @param x        the x-coordinate on which the left edge of the text should be drawn
     * @param y        the y-coordinate at which the baseline of the text should be drawn
     * @param scale    the scale applied to the run's width
     * @param paddingX the horizontal padding
     * @param style    the style used to draw the run
     */
    void draw(Canvas canvas, float x, float y, float scale, int paddingX, WrappedTextStyle style);

    /**
     * Gets the index to a URL for this run.
     *
     * @return the index to the URL for this run
     */
    int getUrlIndex();

    /**
     * Indicates whether the run displays the image with the given id.
     *
     * @return true if the run contains the image; false otherwise
     */
    boolean containsImage(String imageId);
}
