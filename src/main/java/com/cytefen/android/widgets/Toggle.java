/*
 * Wraps a Switch built in code inside a FrameLayout and implements Checkable by forwarding each
 * call to it.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

public final class Toggle
        extends FrameLayout
        implements Checkable {
    private CompoundButton m_child;

    public Toggle(Context context) {
        super(context);
        init(context);
    }

    public Toggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Toggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // XML attributes are not passed to the Switch; they apply only to the frame.
        m_child = new Switch(context);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(m_child, lp);
    }

    @Override
    public void setChecked(boolean checked) {
        m_child.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return m_child.isChecked();
    }

    @Override
    public void toggle() {
        m_child.toggle();
    }

    /**
     * The listener receives the inner Switch as its button argument, not this Toggle.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        m_child.setOnCheckedChangeListener(listener);
    }
}
