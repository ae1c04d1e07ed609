// Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this app's dashboard
// charts: it holds the entries, data sets, axes and legends the code builds, lays them out,
// draws them plainly with android.graphics and reports taps on entries to the listeners set.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The legend: its entries, where it sits, and the room it needs (computed by
 * calculateDimensions, in lines of entries when laid out horizontally).
 */
public class Legend extends ComponentBase {

    public enum LegendPosition {
        RIGHT_OF_CHART, RIGHT_OF_CHART_CENTER, RIGHT_OF_CHART_INSIDE,
        LEFT_OF_CHART, LEFT_OF_CHART_CENTER, LEFT_OF_CHART_INSIDE,
        BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER,
        ABOVE_CHART_LEFT, ABOVE_CHART_RIGHT, ABOVE_CHART_CENTER,
        PIECHART_CENTER
    }

    public enum LegendForm {
        NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum LegendVerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    private LegendEntry[] mEntries = new LegendEntry[]{};
    private boolean mIsLegendCustom = false;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private boolean mDrawInside = false;
    private LegendForm mShape = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private float mFormLineWidth = 3f;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;
    private float mFormToTextSpace = 5f;
    private float mStackSpace = 3f;
    private float mMaxSizePercent = 0.95f;
    private boolean mWordWrapEnabled = false;

    public float mNeededWidth = 0f;
    public float mNeededHeight = 0f;
    public float mTextHeightMax = 0f;
    public float mTextWidthMax = 0f;

    private final List<FSize> mCalculatedLineSizes = new ArrayList<>();
    private final List<Boolean> mCalculatedLabelBreakPoints = new ArrayList<>();

    public Legend() {
        this.mTextSize = Utils.convertDpToPixel(10f);
        this.mXOffset = Utils.convertDpToPixel(5f);
        this.mYOffset = Utils.convertDpToPixel(3f);
    }

    public void setEntries(List<LegendEntry> entries) {
        mEntries = entries.toArray(new LegendEntry[0]);
    }

    public LegendEntry[] getEntries() {
        return mEntries;
    }

    public void setCustom(List<LegendEntry> entries) {
        mEntries = entries.toArray(new LegendEntry[0]);
        mIsLegendCustom = true;
    }

    public void resetCustom() {
        mIsLegendCustom = false;
    }

    public boolean isLegendCustom() {
        return mIsLegendCustom;
    }

    /** The old single position, read from the alignments. */
    public LegendPosition getPosition() {
        if (mOrientation == LegendOrientation.VERTICAL && mHorizontalAlignment == LegendHorizontalAlignment.CENTER
                && mVerticalAlignment == LegendVerticalAlignment.CENTER) {
            return LegendPosition.PIECHART_CENTER;
        }
        if (mOrientation == LegendOrientation.HORIZONTAL) {
            if (mVerticalAlignment == LegendVerticalAlignment.TOP) {
                return mHorizontalAlignment == LegendHorizontalAlignment.LEFT ? LegendPosition.ABOVE_CHART_LEFT
                        : mHorizontalAlignment == LegendHorizontalAlignment.RIGHT ? LegendPosition.ABOVE_CHART_RIGHT
                        : LegendPosition.ABOVE_CHART_CENTER;
            }
            return mHorizontalAlignment == LegendHorizontalAlignment.LEFT ? LegendPosition.BELOW_CHART_LEFT
                    : mHorizontalAlignment == LegendHorizontalAlignment.RIGHT ? LegendPosition.BELOW_CHART_RIGHT
                    : LegendPosition.BELOW_CHART_CENTER;
        }
        if (mHorizontalAlignment == LegendHorizontalAlignment.LEFT) {
            return mVerticalAlignment == LegendVerticalAlignment.TOP && mDrawInside ? LegendPosition.LEFT_OF_CHART_INSIDE
                    : mVerticalAlignment == LegendVerticalAlignment.CENTER ? LegendPosition.LEFT_OF_CHART_CENTER
                    : LegendPosition.LEFT_OF_CHART;
        }
        return mVerticalAlignment == LegendVerticalAlignment.TOP && mDrawInside ? LegendPosition.RIGHT_OF_CHART_INSIDE
                : mVerticalAlignment == LegendVerticalAlignment.CENTER ? LegendPosition.RIGHT_OF_CHART_CENTER
                : LegendPosition.RIGHT_OF_CHART;
    }

    /** Sets the alignments and orientation that the old single position stands for. */
    public void setPosition(LegendPosition newValue) {
        switch (newValue) {
            case LEFT_OF_CHART:
            case LEFT_OF_CHART_INSIDE:
            case LEFT_OF_CHART_CENTER:
                mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
                mVerticalAlignment = newValue == LegendPosition.LEFT_OF_CHART_CENTER ? LegendVerticalAlignment.CENTER : LegendVerticalAlignment.TOP;
                mOrientation = LegendOrientation.VERTICAL;
                break;
            case RIGHT_OF_CHART:
            case RIGHT_OF_CHART_INSIDE:
            case RIGHT_OF_CHART_CENTER:
                mHorizontalAlignment = LegendHorizontalAlignment.RIGHT;
                mVerticalAlignment = newValue == LegendPosition.RIGHT_OF_CHART_CENTER ? LegendVerticalAlignment.CENTER : LegendVerticalAlignment.TOP;
                mOrientation = LegendOrientation.VERTICAL;
                break;
            case ABOVE_CHART_LEFT:
            case ABOVE_CHART_CENTER:
            case ABOVE_CHART_RIGHT:
                mHorizontalAlignment = newValue == LegendPosition.ABOVE_CHART_LEFT ? LegendHorizontalAlignment.LEFT
                        : newValue == LegendPosition.ABOVE_CHART_RIGHT ? LegendHorizontalAlignment.RIGHT : LegendHorizontalAlignment.CENTER;
                mVerticalAlignment = LegendVerticalAlignment.TOP;
                mOrientation = LegendOrientation.HORIZONTAL;
                break;
            case BELOW_CHART_LEFT:
            case BELOW_CHART_CENTER:
            case BELOW_CHART_RIGHT:
                mHorizontalAlignment = newValue == LegendPosition.BELOW_CHART_LEFT ? LegendHorizontalAlignment.LEFT
                        : newValue == LegendPosition.BELOW_CHART_RIGHT ? LegendHorizontalAlignment.RIGHT : LegendHorizontalAlignment.CENTER;
                mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
                mOrientation = LegendOrientation.HORIZONTAL;
                break;
            case PIECHART_CENTER:
                mHorizontalAlignment = LegendHorizontalAlignment.CENTER;
                mVerticalAlignment = LegendVerticalAlignment.CENTER;
                mOrientation = LegendOrientation.VERTICAL;
                break;
        }
        mDrawInside = newValue == LegendPosition.LEFT_OF_CHART_INSIDE || newValue == LegendPosition.RIGHT_OF_CHART_INSIDE;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public LegendOrientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public boolean isDrawInsideEnabled() {
        return mDrawInside;
    }

    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public LegendForm getForm() {
        return mShape;
    }

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    /** The form size in dp. */
    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public float getFormLineWidth() {
        return mFormLineWidth;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    public float getFormToTextSpace() {
        return mFormToTextSpace;
    }

    public float getStackSpace() {
        return mStackSpace;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return mWordWrapEnabled;
    }

    public float getMaxSizePercent() {
        return mMaxSizePercent;
    }

    public void setMaxSizePercent(float maxSize) {
        mMaxSizePercent = maxSize;
    }

    public List<FSize> getCalculatedLineSizes() {
        return mCalculatedLineSizes;
    }

    /** For each entry, whether a new line starts before it. */
    public List<Boolean> getCalculatedLabelBreakPoints() {
        return mCalculatedLabelBreakPoints;
    }

    private float formSizeOf(LegendEntry entry) {
        return Utils.convertDpToPixel(Float.isNaN(entry.formSize) ? mFormSize : entry.formSize);
    }

    /** The width of one entry: its form, the gap and its label. */
    private float entryWidth(Paint labelPaint, LegendEntry entry) {
        float width = 0f;
        if (entry.form != LegendForm.NONE) {
            width += formSizeOf(entry);
        }
        if (entry.label != null) {
            if (entry.form != LegendForm.NONE) {
                width += Utils.convertDpToPixel(mFormToTextSpace);
            }
            width += Utils.calcTextWidth(labelPaint, entry.label);
        }
        return width;
    }

    /**
     * Works out the room the legend needs: vertically one entry a line; horizontally as many
     * entries a line as fit in the allowed width when wrapping, else one line.
     */
    public void calculateDimensions(Paint labelPaint, ViewPortHandler viewPortHandler) {
        labelPaint.setTextSize(mTextSize);
        labelPaint.setTypeface(mTypeface);
        float lineHeight = Utils.getLineHeight(labelPaint);
        float yEntrySpace = Utils.convertDpToPixel(mYEntrySpace);
        float xEntrySpace = Utils.convertDpToPixel(mXEntrySpace);
        // Here mTextWidthMax ends as the widest label text alone. The library's value adds the
        // largest form size and the form-to-text gap to it.
        mTextWidthMax = 0f;
        mTextHeightMax = 0f;
        for (LegendEntry entry : mEntries) {
            if (entry.label != null) {
                mTextWidthMax = Math.max(mTextWidthMax, Utils.calcTextWidth(labelPaint, entry.label));
                mTextHeightMax = Math.max(mTextHeightMax, Utils.calcTextHeight(labelPaint, entry.label));
            }
        }
        mCalculatedLineSizes.clear();
        mCalculatedLabelBreakPoints.clear();
        // Entries are not stacked here. The library puts an entry without a label beside the next
        // one, joined by the stack space. Here each such entry takes a line of its own, so three
        // entries with a 0 dp entry space need three line heights.
        if (mOrientation == LegendOrientation.VERTICAL) {
            float maxWidth = 0f;
            for (LegendEntry entry : mEntries) {
                maxWidth = Math.max(maxWidth, entryWidth(labelPaint, entry));
                mCalculatedLabelBreakPoints.add(true);
            }
            mNeededWidth = maxWidth;
            mNeededHeight = mEntries.length * lineHeight + Math.max(0, mEntries.length - 1) * yEntrySpace;
            return;
        }
        float allowedWidth = viewPortHandler.contentWidth() * mMaxSizePercent;
        float lineWidth = 0f;
        float maxLineWidth = 0f;
        for (LegendEntry entry : mEntries) {
            float width = entryWidth(labelPaint, entry);
            // When wrapping, the library keeps a run of label-less entries on the same line as the
            // labelled entry after them. Here each entry may start a new line on its own.
            boolean newLine = mWordWrapEnabled && lineWidth > 0f && lineWidth + xEntrySpace + width > allowedWidth;
            if (newLine) {
                mCalculatedLineSizes.add(FSize.getInstance(lineWidth, lineHeight));
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                lineWidth = width;
            } else {
                lineWidth += (lineWidth > 0f ? xEntrySpace : 0f) + width;
            }
            mCalculatedLabelBreakPoints.add(newLine);
        }
        if (mEntries.length > 0) {
            mCalculatedLineSizes.add(FSize.getInstance(lineWidth, lineHeight));
            maxLineWidth = Math.max(maxLineWidth, lineWidth);
        }
        int lines = mCalculatedLineSizes.size();
        mNeededWidth = maxLineWidth;
        // The gap between lines is only the entry space here. The library adds the font's line
        // spacing to it.
        mNeededHeight = lines * lineHeight + Math.max(0, lines - 1) * yEntrySpace;
    }
}
