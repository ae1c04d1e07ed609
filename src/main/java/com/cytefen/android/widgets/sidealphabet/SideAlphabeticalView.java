/*
 * A vertical index strip: it lays out the symbols of an AlphabeticalIndex to fit the available
 * height, draws them, and turns drags along the strip into letter callbacks with an animated popup
 * circle and selection highlight. setIndexArray builds a ViewModel and requests layout, and
 * onMeasure then has the model build row rectangles and touch zones for the height minus padding.
 * onTouchEvent maps y into those zones with a binary search and reports hits through
 * onLetterTouched, which sets m_selected. draw renders the popup from m_selected and
 * m_animatedValue, which startAnimating drives. Touch handling and drawing both wait until the
 * model is measured.
 */
package com.cytefen.android.widgets.sidealphabet;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cytefen.android.R;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public final class SideAlphabeticalView extends View
{
    /**
     * Without a listener onTouchEvent returns false and handles nothing.
     */
    public OnClickListener m_onClickListener;
    /**
     * The popup circle's centre is drawn at x = -m_popupCircleMargin, relative to the left padding
     * edge.
     */
    public int m_popupCircleMargin;
    /**
     * Set in init to 1.2 times the popup text size.
     */
    public float m_popupCircleRadius;
    public int m_circleRadius;
    public int m_verticalSpacing;
    /**
     * True only when the latest handled event was ACTION_DOWN; the next MOVE or UP makes it false
     * again.
     */
    public boolean m_onActionDown;
    public ViewModel m_viewModel;
    public ValueAnimator m_animator;
    /**
     * Animated between 0 and 1; it scales the popup radius and the highlight height, and is reset
     * to 1 when an animation ends.
     */
    public float m_animatedValue;
    /**
     * The zone last reported; it is cleared only when a fade-out animation ends.
     */
    public TouchSymbolZone m_selected;
    /**
     * Index of the zone last reported, or -1 when none has been reported since the last UP or
     * CANCEL; it stops repeat callbacks while the finger stays in one zone.
     */
    public int m_lastTouchedIndex = -1;

    public final Paint m_letterSelectionBackgroundPaint = new Paint();
    public final Paint m_popupTextPaint = new Paint();
    public final Paint m_popupCirclePaint = new Paint();
    public final Paint m_circlePaint = new Paint();
    public final Paint m_textPaint = new Paint();

    public SideAlphabeticalView(Context context) {
        super(context);
        init(null, 0);
    }

    public SideAlphabeticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SideAlphabeticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * Overloads View.setOnClickListener with the nested listener type; View's own click listener
     * is not involved.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        m_onClickListener = onClickListener;
    }

    /**
     * The new model starts unmeasured, so touches and drawing stay inactive until the requested
     * layout runs onMeasure.
     */
    public void setIndexArray(AlphabeticalIndex alphabeticalIndex) {
        m_viewModel = new ViewModel(alphabeticalIndex);
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(m_viewModel != null && m_viewModel.isMeasured && m_onClickListener != null) {
            m_onActionDown = event.getAction() == MotionEvent.ACTION_DOWN;

            // DOWN alone selects nothing; only MOVE and UP look up a zone.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                // Clearing the index before the lookup makes UP report the zone under the finger
                // even if the last MOVE already reported it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    m_lastTouchedIndex = -1;
                }

                int y = (int) event.getY();
                // Converts to model coordinates by removing the same offset draw translates by.
                // Example: paddingTop 10, maxHeight 1000, height 900 gives y - 60.
                y -= getPaddingTop() + (m_viewModel.maxHeight - m_viewModel.height)/2;
                int indexPosition = binarySearchInZonesByY(m_viewModel.touchZones, y);
                if(indexPosition != -1 && indexPosition != m_lastTouchedIndex) {
                    m_lastTouchedIndex = indexPosition;
                    onLetterTouched(m_viewModel.touchZones.get(indexPosition));
                } else {
                    // Past either end of the content the first or last zone is reported, so a drag
                    // beyond the strip still selects its end.
                    if(y < 0) {
                        m_lastTouchedIndex = 0;
                        onLetterTouched(m_viewModel.touchZones.get(0));
                    } else if(y > m_viewModel.height) {
                        m_lastTouchedIndex = m_viewModel.touchZones.size() -1;
                        onLetterTouched(m_viewModel.touchZones.get(m_viewModel.touchZones.size() -1));
                    }
                }
            }
            // UP and CANCEL end the gesture: the listener is told the stream ended and the popup
            // fades out.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    m_lastTouchedIndex = -1;
                }
                if (m_onClickListener != null) {
                    m_onClickListener.onClickStreamEnded();
                }
                startAnimating(false);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startAnimating(true);
            }
            // Consuming every action keeps the rest of the gesture coming to this view.
            return true;
        }
        return false;
    }

    public boolean isUserScrolling() {
        return m_onActionDown;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if(m_viewModel != null && m_viewModel.isMeasured) {
            canvas.save();
            // Shifts the origin to the top of the first row, centring the content vertically in
            // the padded area.
            canvas.translate(getPaddingLeft(), getPaddingTop() + (m_viewModel.maxHeight - m_viewModel.height)/2);
            if(m_selected != null) {
                int xCenter = -m_popupCircleMargin;
                float circleRadius = m_popupCircleRadius * m_animatedValue;
                int contentOffset = getPaddingTop() + (m_viewModel.maxHeight - m_viewModel.height)/2;
                // Keeps the whole circle inside the view's height. Example: contentOffset 60,
                // radius 100 and a zone centre of 10 clamp to 40, so the circle's top touches the
                // view's top edge.
                float yCenter = MathUtil.clamp((m_selected.top + m_selected.bottom) / 2f, -contentOffset+circleRadius, getHeight()-contentOffset-circleRadius);
                canvas.drawCircle(xCenter, yCenter,  circleRadius, m_popupCirclePaint);
                // Subtracting the bounds' exact centre moves the baseline so the glyph's box, not
                // its baseline, is centred on yCenter.
                canvas.drawText(m_selected.indexSymbol.getSymbol(), xCenter, yCenter - m_selected.popupTextBounds.exactCenterY(), m_popupTextPaint);

                // draw selected letter background
                float letterSelectionHeight = (m_selected.bottom - m_selected.top) * m_animatedValue;
                // At full animation the highlight reaches one zone height above and below the
                // selection. Example: a 50 px zone spans from top-50 to bottom+50. It is 1.5 times
                // the strip width, centred, with a radius of half its width.
                float letterSelectionWidth = m_viewModel.width * 1.5f;
                float radius = letterSelectionWidth/2f;
                float letterSelectionStartX = (m_viewModel.width - letterSelectionWidth)/2f;
                canvas.drawRoundRect(letterSelectionStartX, m_selected.top - letterSelectionHeight,
                        letterSelectionStartX + letterSelectionWidth, m_selected.bottom + letterSelectionHeight, radius, radius, m_letterSelectionBackgroundPaint);
            }

            for (DrawingSymbol drawingSymbol : m_viewModel.drawingSymbols) {
                Rect rect = drawingSymbol.area;
                // Merged groups are drawn as a dot; other rows draw their text centred in the row.
                if(drawingSymbol.isMergedGroup) {
                    canvas.drawCircle(rect.centerX(), rect.centerY(), m_circleRadius, m_circlePaint);
                } else {
                    canvas.drawText(drawingSymbol.symbol, rect.centerX(), rect.centerY() - drawingSymbol.sideTextBounds.exactCenterY(), m_textPaint);
                }
            }
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec size is used whatever its mode.
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Width is derived from the measured glyphs, so an exact width is rejected.
        if(widthMode == MeasureSpec.EXACTLY) {
            throw new IllegalStateException("width depend on text size");
        }

        if(m_viewModel != null) {
            // Remeasures only when the padded height changed or the model has never been measured.
            m_viewModel.invalidateIfChanged(height - getPaddingTop() - getPaddingBottom());
            if (!m_viewModel.isMeasured) {
                m_viewModel.measure(m_textPaint, m_popupTextPaint, height - getPaddingTop() - getPaddingBottom(), m_verticalSpacing);
            }
            // If measure gave up for lack of space, width keeps its previous value (0 for a new
            // model) and the view stays inactive.
            setMeasuredDimension(m_viewModel.width + getPaddingLeft() + getPaddingRight(), height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Reports the symbol's scroll target and text, then redraws with this zone as the selection.
     */
    public final void onLetterTouched(TouchSymbolZone touchSymbolZone) {
        if(m_onClickListener != null) {
            m_onClickListener.onLetterClick(touchSymbolZone.indexSymbol.getScrollToItem(), touchSymbolZone.indexSymbol.getSymbol());
        }

        m_selected = touchSymbolZone;
        invalidate();
    }

    public final void init(AttributeSet attrs, int defStyleAttr) {

        m_letterSelectionBackgroundPaint.setStyle(Paint.Style.FILL);

        m_popupCirclePaint.setStyle(Paint.Style.FILL);
        m_popupCirclePaint.setAntiAlias(true);

        m_popupTextPaint.setStyle(Paint.Style.FILL);
        m_popupTextPaint.setTextAlign(Paint.Align.CENTER);
        m_popupTextPaint.setAntiAlias(true);

        m_textPaint.setStyle(Paint.Style.FILL);
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_textPaint.setAntiAlias(true);

        m_circlePaint.setStyle(Paint.Style.FILL);
        m_circlePaint.setAntiAlias(true);

        // Each dimension attribute falls back to the pixel default given below when it is absent.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SideAlphabeticalView, defStyleAttr, 0);

        try {
            m_popupTextPaint.setColor(a.getColor(R.styleable.SideAlphabeticalView_popupTextColor, Color.WHITE));
            m_popupTextPaint.setTextSize(a.getDimensionPixelSize(R.styleable.SideAlphabeticalView_popupTextSize, 120));

            m_popupCirclePaint.setColor(a.getColor(R.styleable.SideAlphabeticalView_popupCircleColor, Color.BLUE));
            m_letterSelectionBackgroundPaint.setColor(a.getColor(R.styleable.SideAlphabeticalView_letterSelectionColor, Color.GRAY));

            m_textPaint.setColor(a.getColor(R.styleable.SideAlphabeticalView_textColor, Color.BLACK));
            m_textPaint.setTextSize(a.getDimensionPixelSize(R.styleable.SideAlphabeticalView_textSize, 40));
            m_circleRadius = a.getDimensionPixelSize(R.styleable.SideAlphabeticalView_circleRadius, 15);
            m_circlePaint.setColor(a.getColor(R.styleable.SideAlphabeticalView_circleColor, Color.BLACK));
            m_verticalSpacing = a.getDimensionPixelSize(R.styleable.SideAlphabeticalView_verticalSpacing, 35);

            m_popupCircleMargin = a.getDimensionPixelSize(R.styleable.SideAlphabeticalView_popupMargin, 200);
        } finally {
            a.recycle();
        }

        // Derived after the text size is read. Example: the 120 px default gives 144.
        m_popupCircleRadius = m_popupTextPaint.getTextSize() * 1.2f;
    }

    /**
     * Cancelling keeps a single animator writing m_animatedValue; cancel also runs the old
     * onAnimationEnd, so a cancelled fade-out still clears m_selected.
     */
    public final void startAnimating(final boolean appearing) {
        if(m_animator != null) {
            m_animator.cancel();
        }

        // Appearing grows the popup from 0 to full size; disappearing shrinks it back to 0.
        m_animator = appearing ? ValueAnimator.ofFloat(0, 1) : ValueAnimator.ofFloat(1, 0);
        m_animator.setDuration(200);
        m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                m_animatedValue = (float)animator.getAnimatedValue();
                invalidate();
            }
        });
        m_animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The selection is dropped only after a fade-out, so the popup stays visible while
                // it shrinks.
                if(!appearing) {
                    m_selected = null;
                }
                m_animatedValue = 1;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        m_animator.start();
    }

    /**
     * Expects zones sorted by top and not overlapping; top is inclusive and bottom exclusive.
     * Returns -1 for an empty list or a key in no zone. Example: zones [0,50), [50,100), [100,150)
     * and key 120 give middle 1, then down = 2, which matches.
     */
    public static int binarySearchInZonesByY(List<TouchSymbolZone> array, int keyValue) {
        int down = 0;
        int up = array.size() - 1;

        while (down <= up)
        {
            int middle = (up + down) / 2;

            if (array.get(middle).top <= keyValue && array.get(middle).bottom > keyValue) {
                return middle;
            }

            if (keyValue < array.get(middle).top) {
                up = middle - 1;
            } else {
                down = middle + 1;
            }
        }

        return -1;
    }

    /**
     * Holds the index labels and the layout built from them; the sizes and lists mean something
     * only while isMeasured is true.
     */
    public static final class ViewModel {

        public final AlphabeticalIndex m_alphabeticalIndex;
        public final String[] m_indexArray;

        /**
         * The padded height of the last measurement, compared by invalidateIfChanged and used for
         * vertical centring.
         */
        public int maxHeight;
        public int width;
        public int height;
        public ArrayList<DrawingSymbol> drawingSymbols;
        public ArrayList<TouchSymbolZone> touchZones;
        public boolean isMeasured;

        public ViewModel(AlphabeticalIndex alphabeticalIndex) {
            m_alphabeticalIndex = alphabeticalIndex;
            m_indexArray = alphabeticalIndex.getAlphabeticalViewLabels();
        }

        /**
         * Only flags the model; the next onMeasure then recomputes it.
         */
        public void invalidateIfChanged(int newMaxHeight) {
            if(newMaxHeight != maxHeight) {
                isMeasured = false;
            }
        }

        public void measure(Paint sideTextPaint, Paint popupTextPaint, int maxAvailableHeight, int verticalSpacing) {
            // Stored before the local maxHeight below shadows it; that local holds the tallest
            // glyph.
            maxHeight = maxAvailableHeight;
            int maxWidth = 0;
            int minWidth = Integer.MAX_VALUE;
            int maxHeight = 0;
            Rect drawingBounds = new Rect();
            for (String symbol : m_indexArray) {
                sideTextPaint.getTextBounds(symbol, 0, symbol.length(), drawingBounds);
                maxWidth = Math.max(maxWidth, drawingBounds.width());
                minWidth = Math.min(minWidth, drawingBounds.width());
                maxHeight = Math.max(maxHeight, drawingBounds.height());
            }
            // Each row is the tallest label glyph plus the spacing.
            int itemHeight = maxHeight + verticalSpacing;

            // Example: 1000 px available, 30 px glyphs and 35 px spacing give itemHeight 65 and
            // (1000+35)/65 = 15 rows.
            int symbolsCount = (maxAvailableHeight + verticalSpacing)/(itemHeight);
            // Three or fewer rows log a warning and return without setting isMeasured, leaving the
            // lists as they were.
            if (symbolsCount <= 3) {
                Logger.w("alphabetical view has not enough space, height=%d, count=%d", maxAvailableHeight, symbolsCount);
                return;
            }

            drawingSymbols = new ArrayList<>();
            touchZones = new ArrayList<>();

            // The index is asked to fit symbolsCount rows; any returned symbol may be a merged
            // group.
            ArrayList<AlphabeticalIndex.IndexSymbol> symbols = m_alphabeticalIndex.createSymbolRepresentation(symbolsCount);
            int currentVerticalPosition = 0;
            for (AlphabeticalIndex.IndexSymbol<?> indexSymbol : symbols) {
                if(indexSymbol.isMerged()) {
                    // A merged row shows one dot but splits its height among the nested symbols,
                    // each getting its own touch zone. Example: itemHeight 65 with 3 nested gives
                    // 21 px zones, and integer division leaves the last 2 px in no zone.
                    drawingSymbols.add(new DrawingSymbol("", true, new Rect(0, currentVerticalPosition, maxWidth, currentVerticalPosition + itemHeight), null));
                    int subZoneHeight = itemHeight / indexSymbol.getNestedGroup().size();
                    int from = currentVerticalPosition;
                    int to = currentVerticalPosition;
                    for (AlphabeticalIndex.IndexSymbol nestedIndexSymbol : indexSymbol.getNestedGroup()) {
                        to += subZoneHeight;
                        // drawingBounds is scratch space; getTextBounds returns a copy, so it can
                        // be reused.
                        touchZones.add(new TouchSymbolZone(nestedIndexSymbol, from, to, getTextBounds(nestedIndexSymbol.getSymbol(), drawingBounds, popupTextPaint)));
                        from = to;
                    }
                } else {
                    String symbol = indexSymbol.getSymbol();
                    drawingSymbols.add(new DrawingSymbol(
                            symbol,
                            false,
                            new Rect(0, currentVerticalPosition, maxWidth, currentVerticalPosition + itemHeight),
                            getTextBounds(symbol, drawingBounds, sideTextPaint)));
                    // A plain row has one zone equal to the row; the popup bounds use the popup
                    // paint because its glyphs are sized differently.
                    touchZones.add(new TouchSymbolZone(indexSymbol, currentVerticalPosition, currentVerticalPosition + itemHeight, getTextBounds(symbol, drawingBounds, popupTextPaint)));
                }
                currentVerticalPosition += itemHeight;
            }
            // Total content height is the row count times itemHeight; draw and touch use it to
            // centre within maxHeight.
            height = currentVerticalPosition;
            this.width = maxWidth;
            isMeasured = true;
        }

        /**
         * Fills the scratch rectangle and returns a new copy, so later calls don't change earlier
         * results.
         */
        public static Rect getTextBounds(String symbol, Rect drawingBounds, Paint popupTextPaint) {
            popupTextPaint.getTextBounds(symbol, 0, symbol.length(), drawingBounds);
            return new Rect(drawingBounds);
        }
    }

    /**
     * One selectable vertical span [top, bottom) in model coordinates, with the popup glyph bounds
     * used to centre the popup text.
     */
    public static final class TouchSymbolZone {

        public final AlphabeticalIndex.IndexSymbol indexSymbol;
        public final Rect popupTextBounds;
        public final int top;
        public final int bottom;

        public TouchSymbolZone(AlphabeticalIndex.IndexSymbol indexSymbol, int from, int to, Rect popupTextBounds) {
            this.indexSymbol = indexSymbol;
            this.top = from;
            this.bottom = to;
            this.popupTextBounds = popupTextBounds;
        }
    }

    /**
     * item is the symbol's scroll target; onClickStreamEnded fires on UP or CANCEL.
     */
    public interface OnClickListener<T>
    {
        void onLetterClick(T item, String letter);
        void onClickStreamEnded();
    }

    /**
     * One drawn row; sideTextBounds is null for merged groups, and draw reads it only for text
     * rows.
     */
    public static final class DrawingSymbol {

        public final String symbol;
        public final boolean isMergedGroup;
        public final Rect area;
        public final Rect sideTextBounds;

        public DrawingSymbol(String symbol, boolean isMergedGroup, Rect area, Rect sideTextBounds) {

            this.symbol = symbol;
            this.isMergedGroup = isMergedGroup;
            this.area = area;
            this.sideTextBounds = sideTextBounds;
        }
    }
}
