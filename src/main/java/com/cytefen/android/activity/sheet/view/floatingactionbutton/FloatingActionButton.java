/*
 * A circular image button with a ripple background, a long-press tooltip and an overlay shown
 * while it is disabled. Construction builds the oval background from two colours, which XML
 * attributes may override, and installs the long-click and click handlers. Clicks go to a single
 * FloatingActionButtonClickListener. drawableStateChanged swaps the foreground for the disabled
 * overlay and back, keeping the replaced foreground in m_enabledForeground. An optional hit-box
 * view forwards its clicks to this button and follows its visibility; its click handler is removed
 * on detach and put back on attach.
 */
package com.cytefen.android.activity.sheet.view.floatingactionbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.util.ToastUtil;

public final class FloatingActionButton extends ImageButton
{
    ///////////////////////////////////////////////////////////////////////////
    // Member Variables
    ///////////////////////////////////////////////////////////////////////////

    private FloatingActionButtonClickListener m_listener;
    /**
     * An oval in the disabled overlay colour, built once in init and used as the foreground while
     * the button is disabled.
     */
    private Drawable m_disabledOverlay;
    /**
     * The foreground that was in place before the overlay went on. It is restored, then cleared,
     * when the button is enabled again.
     */
    private Drawable m_enabledForeground;
    /**
     * True while the overlay is the foreground. It makes drawableStateChanged act only when the
     * button switches between enabled and disabled.
     */
    private boolean m_disabledOverlaySet;
    /**
     * An optional extra view whose clicks count as clicks on this button.
     */
    private View m_hitboxView;
    /**
     * Where the long-press tooltip appears: TO_LEFT unless the XML tooltip attribute says
     * otherwise.
     */
    private ToastUtil.FabTooltipAlignment m_tooltipAlignment = ToastUtil.FabTooltipAlignment.TO_LEFT;
    /**
     * The text shown on long press. Null turns the long-press tooltip off.
     */
    private CharSequence m_tooltip;
    /**
     * Receives touch events first, but only while the button is disabled.
     */
    @Nullable private View.OnTouchListener m_touchListener;


    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public FloatingActionButton(Context context)
    {
        super(context);
        init(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    public void setListener(FloatingActionButtonClickListener l)
    {
        m_listener = l;
    }

    public void setOnTouchListenerWhenDisabled(@Nullable View.OnTouchListener touchListener)
    {
        m_touchListener = touchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A disabled view still gets touch events. If this listener returns true, the default
        // handling is skipped; otherwise, and always while enabled, normal handling runs.
        if (m_touchListener != null && !isEnabled())
        {
            if (m_touchListener.onTouch(this, event)) return true;
        }

        return super.onTouchEvent(event);
    }

    public void setTooltip(CharSequence contentDescription)
    {
        // Keeps the accessibility text and the long-press tooltip the same. Null clears both.
        setContentDescription(contentDescription);
        m_tooltip = contentDescription;
    }

    /**
     * Sets a separate view whose clicks are forwarded to this button and whose
     * visibility follows this button's visibility.
     */
    public void setHitBoxView(View v)
    {
        // Unhooks the previous hit box so it no longer clicks this button.
        if (m_hitboxView != null)
        {
            m_hitboxView.setOnClickListener(null);
        }
        m_hitboxView = v;
        // performClick runs this button's own click listener, so tapping the hit box acts exactly
        // like tapping the button.
        m_hitboxView.setOnClickListener(view -> performClick());
        // Matches the hit box to the current visibility; the setVisibility override keeps it
        // matched afterwards.
        m_hitboxView.setVisibility(getVisibility());
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        if (m_hitboxView != null)
        {
            m_hitboxView.setVisibility(visibility);
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (m_hitboxView != null)
        {
            // Puts back the forwarding removed in onDetachedFromWindow, so a hit box works again
            // after this button is reattached.
            m_hitboxView.setOnClickListener(view -> performClick());
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        if (m_hitboxView != null)
        {
            // Removing the lambda drops the hit box's reference to this button while it is
            // detached.
            m_hitboxView.setOnClickListener(null);
        }
        super.onDetachedFromWindow();
    }


    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////

    private void init(Context context, @Nullable AttributeSet attrs)
    {
        // Every drawable built here is an oval with the FAB diameter.
        int shapeSize = context.getResources().getDimensionPixelSize(R.dimen.fab_diameter);

        int backgroundColor = ContextCompat.getColor(context, R.color.sm_impactblue);
        int rippleColor = ContextCompat.getColor(context, R.color.sm_impactblue10);

        final int disabledColor = ContextCompat.getColor(context, R.color.disabled_overlay_color);
        m_disabledOverlay = getDrawable(disabledColor, shapeSize);

        if (attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton);
            // attribute indices: 8 = background color, 9 = ripple color, 10 = tooltip location
            backgroundColor = ta.getColor(8, backgroundColor);
            rippleColor = ta.getColor(9, rippleColor);
            int tooltipLocation = ta.getInteger(10, 0);
            // The tooltip location must be 0 to 3; any other value throws IllegalStateException
            // during construction.
            switch (tooltipLocation)
            {
                case 0:
                    m_tooltipAlignment = ToastUtil.FabTooltipAlignment.TO_LEFT;
                    break;
                case 1:
                    m_tooltipAlignment = ToastUtil.FabTooltipAlignment.TO_RIGHT;
                    break;
                case 2:
                    m_tooltipAlignment = ToastUtil.FabTooltipAlignment.ABOVE;
                    break;
                case 3:
                    m_tooltipAlignment = ToastUtil.FabTooltipAlignment.BELOW;
                    break;
                default:
                    throw new IllegalStateException();
            }
            ta.recycle();
        }

        // The second and third arguments are the content and the mask. The oval mask keeps the
        // ripple inside the circle, and the ripple colour comes from the state list.
        RippleDrawable background = new RippleDrawable(
                getColorStateList(backgroundColor, rippleColor),
                getDrawable(backgroundColor, shapeSize),
                getDrawable(backgroundColor, shapeSize));
        setBackground(background);

        // Returning true consumes the long press, so no click follows. With no tooltip it returns
        // false and normal long-press handling goes on.
        setOnLongClickListener(v -> {
            if (m_tooltip == null) return false;
                    ToastUtil.displayFabTooltip(FloatingActionButton.this, m_tooltip,
                        m_tooltipAlignment, R.dimen.hint_margin);
                return true;
        });

        // Taps on the button and taps forwarded from the hit box both end up here.
        setOnClickListener(v -> {
            if (m_listener != null)
            {
                m_listener.onFloatingActionButtonClicked();
            }
        });
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        // The button counts as disabled when state_enabled is missing from its current drawable
        // state.
        final int[] states = getDrawableState();
        boolean enabled = false;
        for (int i = 0; i < states.length; i++)
        {
            if (states[i] == android.R.attr.state_enabled)
            {
                enabled = true;
                // The foreground is restored only when the overlay is on, so state changes while
                // enabled, such as press or focus, leave the foreground alone.
                if (m_disabledOverlaySet)
                {
                    setForeground(m_enabledForeground);
                    m_enabledForeground = null;
                    m_disabledOverlaySet = false;
                }
                break;
            }
        }

        // The flag stops a second state change while disabled from saving the overlay itself as
        // the foreground to restore.
        if (!enabled && !m_disabledOverlaySet)
        {
            m_enabledForeground = getForeground();
            setForeground(m_disabledOverlay);
            m_disabledOverlaySet = true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Static methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Ends the list with an empty footer the height of the button, so the button floating over the
     * list's end covers no item.
     */
    public static void addFooterToListView(Context context, ListView listView)
    {
        // The footer is twice the FAB diameter tall, for example 112 px with a 56 px FAB.
        final View footer = new View(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                2 * context.getResources().getDimensionPixelSize(R.dimen.fab_diameter)));
        // Null data and a false isSelectable keep the footer from being clicked or selected.
        listView.addFooterView(footer, null, false);
    }

    private static Drawable getDrawable(int color, int size)
    {
        // The intrinsic size gives the background the FAB diameter as its natural size.
        ShapeDrawable d = new ShapeDrawable(new OvalShape());
        d.setIntrinsicWidth(size);
        d.setIntrinsicHeight(size);
        d.getPaint().setColor(color);
        return d;
    }

    @SuppressWarnings("ConstantConditions")
    private static ColorStateList getColorStateList(int backgroundColor, int rippleColor)
    {
        // The first matching state wins, so the empty catch-all entry must come last. Pressed,
        // focused or activated gives the ripple colour; any other state gives the background
        // colour.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]
                {
                        rippleColor, rippleColor, rippleColor, backgroundColor
                }
        );
    }

    ///////////////////////////////////////////////////////////////////////////
    // Interfaces
    ///////////////////////////////////////////////////////////////////////////


    public interface FloatingActionButtonClickListener
    {
        void onFloatingActionButtonClicked();
    }
}
