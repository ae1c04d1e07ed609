/*
 * Rearranges a label and a spinner inside a RelativeLayout based on the width available, so both
 * sit on one row when they fit and stack vertically when they do not. Children are looked up once
 * after inflation, and the layout rules are rewritten on every measure pass before the base class
 * lays them out.
 */
package com.cytefen.android.activity.sharing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cytefen.android.R;

public class ChangeAccessView extends RelativeLayout {
    /**
     * Both children are null in the layout editor, because onFinishInflate returns before looking
     * them up there; onMeasure skips them in that case.
     */
    private View m_label;
    private View m_spinner;

    public ChangeAccessView(Context context) {
        super(context);
    }

    public ChangeAccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeAccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }

        m_label = findViewById(R.id.permission_spinner_label);
        m_spinner = findViewById(R.id.permission_spinner);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isInEditMode()) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Each child is measured against the full parent spec, so the two widths show what
            // each wants on its own rather than what is left after the other.
            measureChild(m_label, widthMeasureSpec, heightMeasureSpec);
            int labelWidth = m_label.getMeasuredWidth();
            measureChild(m_spinner, widthMeasureSpec, heightMeasureSpec);
            int spinnerWidth = m_spinner.getMeasuredWidth();

            RelativeLayout.LayoutParams spinnerParams = (RelativeLayout.LayoutParams) m_spinner.getLayoutParams();
            RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) m_label.getLayoutParams();

            if (spinnerParams != null && labelParams != null) {
                // For example, with width 400, label 250 and spinner 200, the sum of 450 exceeds
                // 400, so the spinner moves below the label; with a spinner of 120 the sum is 370
                // and both stay on one row.
                if (labelWidth + spinnerWidth > width) {
                    spinnerParams.addRule(RelativeLayout.BELOW, R.id.permission_spinner_label);
                    // Passing 0 as the anchor clears a rule, and -1 (RelativeLayout.TRUE) sets it,
                    // so each branch fully undoes the other's rules.
                    spinnerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    spinnerParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    labelParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                } else {
                    spinnerParams.addRule(RelativeLayout.BELOW, 0);
                    spinnerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    spinnerParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    labelParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                }
            }
        }

        // Runs after the rules change so the base measure lays out the children using the
        // arrangement chosen above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
