/*
 * A bottom-sheet dialog that always opens fully expanded: on each onStart it finds the view with
 * id bottom_sheet, takes its FrameLayout parent, and sets that parent's BottomSheetBehavior to
 * STATE_EXPANDED.
 */
package com.cytefen.android.activity.sheet.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cytefen.android.R;
import com.cytefen.android.util.Assume;

public final class GridBottomSheet extends BottomSheetDialog
{
    public GridBottomSheet(@NonNull final Context context)
    {
        super(context);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // This runs after super.onStart, so the dialog's views already exist when they are looked
        // up.
        View bottomSheet = Assume.notNull(findViewById(R.id.bottom_sheet));
        FrameLayout parent = (FrameLayout)bottomSheet.getParent();
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(parent);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
