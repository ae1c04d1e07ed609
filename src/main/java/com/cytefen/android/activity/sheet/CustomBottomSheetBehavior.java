package com.cytefen.android.activity.sheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The bottom-sheet behavior of the sheet screens' expandable toolbars: Material's, with its states
 * and callback type reachable under this name, and {@link #from(View)} for a view whose layout names
 * this behavior or a subclass.
 */
public class CustomBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V>
{
    public static final int STATE_DRAGGING = BottomSheetBehavior.STATE_DRAGGING;
    public static final int STATE_SETTLING = BottomSheetBehavior.STATE_SETTLING;
    public static final int STATE_EXPANDED = BottomSheetBehavior.STATE_EXPANDED;
    public static final int STATE_COLLAPSED = BottomSheetBehavior.STATE_COLLAPSED;
    public static final int STATE_HIDDEN = BottomSheetBehavior.STATE_HIDDEN;

    /**
     * Told when the sheet changes state and while it slides.
     */
    public abstract static class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback
    {
    }

    public CustomBottomSheetBehavior()
    {
        super();
    }

    public CustomBottomSheetBehavior(@NonNull Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * The behavior of the given view, a child of a CoordinatorLayout whose layout params carry a
     * CustomBottomSheetBehavior.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <V extends View> CustomBottomSheetBehavior<V> from(@NonNull V view)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams))
        {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof CustomBottomSheetBehavior))
        {
            throw new IllegalArgumentException("The view is not associated with CustomBottomSheetBehavior");
        }
        return (CustomBottomSheetBehavior<V>) behavior;
    }
}
