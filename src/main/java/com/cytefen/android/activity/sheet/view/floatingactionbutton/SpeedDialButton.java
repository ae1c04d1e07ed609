/*
 * A smaller circular image button for the speed dial's actions. Its background switches between
 * two ovals when pressed, and a long press shows m_tooltip to its left. Unlike
 * FloatingActionButton.setTooltip, setTooltip here leaves the content description unchanged.
 */
package com.cytefen.android.activity.sheet.view.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.util.ToastUtil;

public final class SpeedDialButton extends ImageButton
{
    ///////////////////////////////////////////////////////////////////////////
    // Member Variables
    ///////////////////////////////////////////////////////////////////////////

    private CharSequence m_tooltip;


    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public SpeedDialButton(Context context)
    {
        super(context);
        init(context);
    }

    public SpeedDialButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public SpeedDialButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    public void setTooltip(CharSequence contentDescription)
    {
        // Null turns off the long-press tooltip.
        m_tooltip = contentDescription;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////

    private static StateListDrawable makeSelector(ShapeDrawable normal, ShapeDrawable pressed)
    {
        StateListDrawable res = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the pressed state must be added
        // before the empty catch-all.
        res.addState(new int[] { android.R.attr.state_pressed }, pressed);
        res.addState(new int[]{}, normal);
        return res;
    }

    private void init(Context context)
    {
        // Both ovals use the speed dial button diameter, so the pressed drawable matches the
        // normal one in size.
        int shapeSize = context.getResources().getDimensionPixelSize(R.dimen.speed_dial_button_diameter);

        int backgroundColor = ContextCompat.getColor(context, R.color.sm_impactblue);
        int rippleColor = ContextCompat.getColor(context, R.color.sm_impactblue10);

        ShapeDrawable facet = new ShapeDrawable(new OvalShape());
        facet.setIntrinsicWidth(shapeSize);
        facet.setIntrinsicHeight(shapeSize);
        facet.getPaint().setColor(backgroundColor);

        ShapeDrawable facetPressed = new ShapeDrawable(new OvalShape());
        facetPressed.setIntrinsicWidth(shapeSize);
        facetPressed.setIntrinsicHeight(shapeSize);
        // The pressed oval is painted in the ripple colour. This is a plain state switch, not a
        // ripple animation.
        facetPressed.getPaint().setColor(rippleColor);

        setBackground(SpeedDialButton.makeSelector(facet, facetPressed));

        // The alignment is always TO_LEFT. Returning true consumes the long press; with no tooltip
        // it returns false and default handling runs.
        setOnLongClickListener(v -> {
            if (m_tooltip == null) return false;
                ToastUtil.displayFabTooltip(SpeedDialButton.this, m_tooltip,
                        ToastUtil.FabTooltipAlignment.TO_LEFT, R.dimen.hint_margin);
                return true;
        });
    }
}
