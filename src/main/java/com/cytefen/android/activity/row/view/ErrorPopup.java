/*
 * Popup that shows an error message with edit and cancel actions, sized in newInstance to its
 * content's unconstrained measurement. It is placed either as a drop-down under a cell edit view
 * (showToCellEditView and update) or at an absolute screen spot over a grid cell (showToGridCell),
 * which turns on overlap-anchor mode. Two beak views point at the anchor: fixDirection shows one
 * and hides the other, and positionBeak moves them sideways. Button clicks go to the
 * ActionListener, if one is set.
 */
package com.cytefen.android.activity.row.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.util.MathUtil;

/**
 * View that drops down below cell edit view with error explanation, edit and cancel buttons.
 */
public final class ErrorPopup extends PopupWindow {
    /**
     * Visible when the popup sits below its anchor (fixDirection(false)); m_beakDown is visible
     * when it sits above.
     */
    public final View m_beakUp;
    public final View m_beakDown;
    /**
     * May stay null, and the button handlers then do nothing.
     */
    public ActionListener m_actionListener;

    public interface ActionListener {
        void onCancel();
        void onEdit();
    }

    public static ErrorPopup newInstance(Context context, CharSequence message, CharSequence editErrorBtnText, CharSequence cancelErrorBtnText) {
        View contentView = View.inflate(context, R.layout.cell_error_popup, null);
        ((TextView) contentView.findViewById(R.id.error_text)).setText(message);
        ((TextView) contentView.findViewById(R.id.cancel_action)).setText(cancelErrorBtnText);
        ((TextView) contentView.findViewById(R.id.edit_action)).setText(editErrorBtnText);

        // Unspecified specs let the content take its natural size, which becomes the popup's fixed
        // width and height.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();

        return new ErrorPopup(contentView, popupWidth, popupHeight);
    }

    public void update(View view) {
        // Uses the same screen-centring x as showToCellEditView, then reselects the beak for
        // whichever side the popup ended up on.
        update(view, getMargin(getWidth()), 0, getWidth(), getHeight());
        fixDirection(isAboveAnchor());
    }

    public void showToCellEditView(View anchor) {
        showAsDropDown(anchor, getMargin(getWidth()), 0, Gravity.BOTTOM);
        // Reapplies the popup's own size after showing; fixDirection then follows the side the
        // platform chose.
        update(getWidth(), getHeight());
        fixDirection(isAboveAnchor());
    }

    public void showToGridCell(View anchor, Rect rootSpaceOfCell, int tooltipBoundaryLimit) {

        // Overlap mode makes the overridden update(x, y, width, height, force) do nothing, so
        // later updates leave this placement alone.
        setOverlapAnchor(true);

        int windowHeight = getHeight();

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);

        boolean isPositionAboveAnchor = true;
        int y = rootSpaceOfCell.top;
        // Placing the popup above the cell is preferred. It goes below when its top would fall
        // above tooltipBoundaryLimit on screen. Example: anchor at y 100, cell top 50 and popup
        // height 200 give -50, so the popup goes below for any limit above -50.
        if (anchorLocation[1] + y - windowHeight < tooltipBoundaryLimit) { // drop down below anchor
            y = rootSpaceOfCell.bottom;
            // Zeroed so that the y computed at the end is the cell bottom itself, not the bottom
            // minus the popup height.
            windowHeight = 0;
            isPositionAboveAnchor = false;
        }

        int targetAnchorTopMargin = windowHeight;

        // align center of popup with center of cell
        Context context = getContentView().getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This x is relative to the anchor and centres the popup on the screen. Example: screen
        // 1080, popup 600 and anchor at x 40 give 200.
        int defaultOffsetToFirstColumn = (metrics.widthPixels - getWidth()) / 2 - anchorLocation[0];
        int cellCenterX = rootSpaceOfCell.left + rootSpaceOfCell.width() / 2;
        int offsetToSetPopup = defaultOffsetToFirstColumn;
        // A cell whose centre lies left of that x gets the popup aligned to its left edge. A cell
        // whose right edge passes the centred popup's right edge gets it aligned to its right
        // edge. Otherwise the popup stays centred on the screen.
        if (cellCenterX < defaultOffsetToFirstColumn) {
            offsetToSetPopup = rootSpaceOfCell.left; // align with start of cell
        } else if (getContentView().getMeasuredWidth() + defaultOffsetToFirstColumn < rootSpaceOfCell.right){
            offsetToSetPopup = rootSpaceOfCell.right - getContentView().getMeasuredWidth(); // align with end of cell
        }

        // The beak margin is the distance of the cell centre from the popup's left edge, never
        // below 0. Example: popup at 200 and cell centre at 350 give 150.
        positionBeak(Math.max(offsetToSetPopup, cellCenterX) - offsetToSetPopup);

        fixDirection(isPositionAboveAnchor);

        // Both offsets are relative to the anchor, so the anchor's screen position is added back
        // for showAtLocation.
        showAtLocation(anchor, Gravity.LEFT|Gravity.TOP,
                 offsetToSetPopup + anchorLocation[0], y - targetAnchorTopMargin + anchorLocation[1]);
    }

    public void setOnActionListener(ActionListener actionListener) {
        m_actionListener = actionListener;
    }

    @Override
    public void update(int x, int y, int width, int height, boolean force) {
        if (!getOverlapAnchor()) {
            // Shifts y by the top-offset dimension, adding it when the popup is above the anchor
            // and subtracting it when below.
            super.update(x, y + (isAboveAnchor() ? getTopOffset() : -getTopOffset()), width, height, force);
            fixDirection(isAboveAnchor());
        }
    }

    @SuppressLint("RtlHardcoded")
    public final void positionBeak(int margin) {
        View contentView = getContentView();
        LinearLayout.LayoutParams layoutParamsDown = (LinearLayout.LayoutParams) m_beakDown.getLayoutParams();
        LinearLayout.LayoutParams layoutParamsUp = (LinearLayout.LayoutParams) m_beakUp.getLayoutParams();

        // -1 centres both beaks; any other value is the pixel distance from the popup's left edge
        // to the point the beak should aim at.
        if (margin == -1) {
            // center the beaks
            layoutParamsDown.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParamsUp.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParamsDown.leftMargin = 0;
            layoutParamsUp.leftMargin = 0;
        } else {
            layoutParamsDown.gravity = Gravity.LEFT;
            layoutParamsUp.gravity = Gravity.LEFT;
            int beakWidth = m_beakDown.getMeasuredWidth();
            // Puts the beak's centre at margin, clamped so the beak stays inside the content.
            // Example: margin 150, beak 20 and content 600 give 140, and margin 5 gives 0.
            layoutParamsDown.leftMargin = MathUtil.clamp(
                    margin - beakWidth / 2, 0, contentView.getMeasuredWidth() - beakWidth);

            int beakWidth2 = m_beakUp.getMeasuredWidth();
            layoutParamsUp.leftMargin = MathUtil.clamp(
                    margin - beakWidth2 / 2, 0, contentView.getMeasuredWidth() - beakWidth2);
        }
    }

    private int getMargin(int layoutWidth) {
        // The x that centres a popup of layoutWidth across the display width.
        return (getContentView().getResources().getDisplayMetrics().widthPixels - layoutWidth) / 2;
    }

    public final int getTopOffset() {
        // Read from resources on every call.
        return getContentView().getResources().getDimensionPixelSize(R.dimen.error_popup_top_offset);
    }

    public ErrorPopup(final View contentView, int width, int height) {
        super(contentView, width, height);
        // The listener is read at click time, so setOnActionListener may be called after
        // construction.
        contentView.findViewById(R.id.cancel_action).setOnClickListener(view -> {
            if (m_actionListener != null) {
                m_actionListener.onCancel();
            }
        });

        contentView.findViewById(R.id.edit_action).setOnClickListener(view -> {
            if (m_actionListener != null) {
                m_actionListener.onEdit();
            }
        });

        m_beakUp = contentView.findViewById(R.id.popup_beak_up);
        m_beakDown = contentView.findViewById(R.id.popup_beak_down);
    }

    /**
     * up means the popup sits above its anchor, so the beak under it (m_beakDown) is shown.
     */
    public final void fixDirection(boolean up) {
        View toHide = up ? m_beakUp : m_beakDown;
        View toShow = up ? m_beakDown : m_beakUp;
        toHide.setVisibility(View.GONE);
        toShow.setVisibility(View.VISIBLE);
    }
}
