/*
 * AutoCompleteTextView for cell editing. A ReplaceWholeSpanTextWatcher keyed on TokenSpan keeps
 * token spans whole. The view can switch between its inflated background and an error-tinted copy
 * of it, and it keeps its own filter threshold in place of the platform one. Setting
 * m_forceShowPopup makes the next finished filter open the drop-down once.
 */
package com.cytefen.android.activity.row.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.cytefen.android.R;
import com.cytefen.android.text.ReplaceWholeSpanTextWatcher;
import com.cytefen.android.text.TokenSpan;

/**
 * This is a custom view for use in cell editing.
 */
public final class CellEditTextView extends AutoCompleteTextView {
    /**
     * Captured in onFinishInflate, so it is only set for inflated views; activateDefaultState
     * passes whatever it holds to setBackground.
     */
    public Drawable m_editOriginalBackground;
    public boolean m_forceShowPopup;
    /**
     * Starts at 0, so until setThreshold is called enoughToFilter is true even for empty text.
     */
    public int m_threshold;

    public final void init() {
        addTextChangedListener(new ReplaceWholeSpanTextWatcher<TokenSpan>() {
            @Override
            public Class<TokenSpan> getSpanClass() {
                return TokenSpan.class;
            }
        });
    }

    public CellEditTextView(Context context) {
        super(context);
        init();
    }

    public CellEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CellEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void activateDefaultState() {
        setBackground(m_editOriginalBackground);
    }

    public void activateErrorState() {
        // Tint a copy of the current background with the error color
        Drawable colorBg = DrawableCompat.wrap(getBackground().getConstantState().newDrawable().mutate());
        int errorColor = getResources().getColor(R.color.error, getContext().getTheme());
        DrawableCompat.setTint(colorBg, errorColor);
        setBackground(colorBg);
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
        // One-shot flag: it is cleared after the drop-down opens, so later filter results do not
        // reopen it.
        if (m_forceShowPopup) {
            showDropDown();
            m_forceShowPopup = false;
        }
    }

    @Override
    public void setThreshold(int threshold) {
        // Super is not called; the value lives only here and is read by enoughToFilter.
        m_threshold = threshold;
    }

    @Override
    public boolean enoughToFilter() {
        // Example: with threshold 2, the text "a" does not filter and "ab" does.
        return getText().length() >= m_threshold;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Mutated so that later changes to this drawable do not reach other views sharing it.
        m_editOriginalBackground = getBackground().mutate();
    }


}
