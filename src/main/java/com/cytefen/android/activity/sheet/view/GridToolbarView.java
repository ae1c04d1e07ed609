/*
 * Hosts the grid toolbar and swaps its constraints between a portrait and a landscape layout. Both
 * layout resource ids come from XML attributes; each is cloned once into its own ConstraintSet,
 * and the layout for the current orientation is inflated as the single child ConstraintLayout.
 * Orientation is computed from the real display size, and when it changes the matching set is
 * applied to the existing layout rather than re-inflating it. Item visibility is written into both
 * sets so it survives rotation. The context is cast to Activity for display and window sizes, so
 * the view needs an Activity context.
 */
package com.cytefen.android.activity.sheet.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Grid toolbar of the main Grid view, which contains all of the menu items
 */

public class GridToolbarView extends FrameLayout {
    /**
     * One set per orientation, loaded from the layout resources during init; setMenuItemVisibility
     * edits both so neither loses a change.
     */
    @NotNull private final ConstraintSet m_constraintSetLandscape = new ConstraintSet();
    @NotNull private final ConstraintSet m_constraintSetPortrait = new ConstraintSet();

    /**
     * Reused buffers filled by getWindowSize and getDisplaySize, so measuring and orientation
     * checks allocate nothing.
     */
    @NotNull private final Rect m_windowSize = new Rect();
    @NotNull private final Point m_displaySize = new Point();

    @LayoutRes private int m_layoutLandscape;
    @LayoutRes private int m_layoutPortrait;

    /**
     * Orientation whose constraint set was last applied; set in init and updated only when a
     * configuration change reveals a different one.
     */
    private int m_lastOrientation;
    /**
     * Starts false, so until setIsTouchInteractionEnabled(true) is called every touch is
     * intercepted and no child item can be pressed.
     */
    private boolean m_isTouchInteractionEnabled;
    @Nullable private ConstraintLayout m_constraintLayout;

    public GridToolbarView(final Context context) {
        super(context);
        init(null, 0);
    }

    public GridToolbarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GridToolbarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setIsTouchInteractionEnabled(boolean isEnabled) {
        m_isTouchInteractionEnabled = isEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true from onInterceptTouchEvent sends the gesture to this view's own
        // onTouchEvent instead of to the children.
        if (!m_isTouchInteractionEnabled) {
            // consume all touches so children don't receive them
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // For example a 1080x2340 display reads as portrait and, after rotation, 2340x1080 reads
        // as landscape, so the landscape set is applied once; other configuration changes with the
        // same orientation leave the constraints alone.
        final int orientation = getScreenOrientation();
        if (m_lastOrientation != orientation) {
            updateConstraintsByOrientation(orientation);
            m_lastOrientation = orientation;
        }
    }

    /**
     * rid is a child view id; the visibility goes into both sets and the set for the current
     * orientation is applied immediately.
     */
    public void setMenuItemVisibility(int rid, int visibility) {
        m_constraintSetPortrait.setVisibility(rid, visibility);
        m_constraintSetLandscape.setVisibility(rid, visibility);
        updateConstraintsByOrientation(m_lastOrientation);
    }

    /**
     * The background is picked from the width the parent offers in the spec, before super measures
     * the children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set background resource based on the width of this element
        setBackgroundBasedOnWidth(MeasureSpec.getSize(widthMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Orientation must be known before inflating, because it selects which layout resource is
        // inflated.
        m_lastOrientation = getScreenOrientation();
        initValuesFromAttributes(attrs, defStyle);
        inflate(m_lastOrientation);
    }

    private void setBackgroundBasedOnWidth(int width) {
        // Background should be set only if view is attached
        if (isAttachedToWindow()) {
            // Fills m_windowSize with the decor view's visible frame; a toolbar narrower than that
            // frame, such as 1000 against 1080, gets the regular background, and one at least as
            // wide gets the full-width background.
            getWindowSize();
            // Use a different background if grid toolbar takes the entire window width
            if (width < m_windowSize.width()) {
                setBackgroundResource(R.drawable.grid_toolbar_background);
            } else {
                setBackgroundResource(R.drawable.grid_toolbar_background_full_width);
            }
        }
    }

    private void getWindowSize() {
        // Throws ClassCastException if the view was created with a context that is not an
        // Activity.
        Activity activity = (Activity) getContext();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(m_windowSize);
    }

    private void initValuesFromAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.GridToolbarView, defStyle, 0);
        try {
            // getResourceId returns -1 for an absent attribute, so both layout attributes are
            // expected to be set.
            m_layoutLandscape = a.getResourceId(0, -1);
            m_layoutPortrait = a.getResourceId(1, -1);
        } finally {
            a.recycle();
        }

        // Each ConstraintSet copies the constraints declared in its layout resource; this happens
        // once, and later changes go through the sets.
        m_constraintSetLandscape.clone(getContext(), m_layoutLandscape);
        m_constraintSetPortrait.clone(getContext(), m_layoutPortrait);
    }

    private void inflate(int orientation){
        removeAllViews();

        // Any orientation other than portrait selects the landscape layout.
        final int resourceId = orientation == Configuration.ORIENTATION_PORTRAIT ? m_layoutPortrait : m_layoutLandscape;
        inflate(getContext(), resourceId, this);

        // inflate adds ConstraintLayout as a child
        m_constraintLayout = (ConstraintLayout) Assume.notNull(getChildAt(0));
    }

    private int getScreenOrientation() {
        getDisplaySize();
        // The comparison is strict, so a square display counts as portrait.
        return m_displaySize.x > m_displaySize.y ?
                Configuration.ORIENTATION_LANDSCAPE :
                Configuration.ORIENTATION_PORTRAIT;
    }

    private void getDisplaySize() {
        Activity activity = (Activity) getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // getRealSize reports the full display size, including areas taken by system decorations,
        // so it does not depend on window insets.
        display.getRealSize(m_displaySize);
    }

    private void updateConstraintsByOrientation(int orientation) {
        // Applying a set updates constraints and visibility on the existing ConstraintLayout; the
        // child views are kept, not recreated.
        final ConstraintSet constraint = orientation == Configuration.ORIENTATION_PORTRAIT ? m_constraintSetPortrait : m_constraintSetLandscape;
        constraint.applyTo(Assume.notNull(m_constraintLayout));
    }
}
