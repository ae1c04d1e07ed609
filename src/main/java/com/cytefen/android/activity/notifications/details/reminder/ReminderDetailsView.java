/*
 * Shows a sheet reminder's details: subject, timestamp, clickable sheet name, a grid preview of
 * the reminded rows, per-row reminder messages and a count of rows left out. notifyDataChange
 * rebuilds all of these from the view model, and showContent swaps the progress bar for the
 * content once the view is attached. Tapping the preview's expand control opens a zoom dialog that
 * takes over the sheet view model and gives it back to the inline preview on dismiss. Hyperlink
 * taps and the dialog's show and dismiss are reported through the optional Listener.
 */
package com.cytefen.android.activity.notifications.details.reminder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.notifications.details.DetailsViewInterface;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewView;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewViewModel;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetZoomDialog;
import com.cytefen.android.activity.sheet.view.grid.HitTest;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.widgets.TiledDrawView;

/**
 * A Notification details view for Sheet Reminders.
 */
@SuppressLint("ViewConstructor")
public class ReminderDetailsView
    extends FrameLayout
    implements DetailsViewInterface
{
    /**
     * Callbacks to the owner. Every call site checks for a null listener first, so setting one is
     * optional.
     */
    public interface Listener
    {
        void onShowSheetZoom();

        void onDismissSheetZoom();

        void onHyperlinkClicked(CellHyperlink hyperlink);
    }

    public final View m_viewContentContainer;
    public final TextView m_subject;
    public final TextView m_timestamp;

    public final TextView m_sheetLink;
    public boolean m_isDirtyContent;
    public final ReminderDetailsViewModel m_viewModel;
    public Dialog m_dialog;
    public Listener m_listener;

    /**
     * Pairs the inline grid preview with its expand control, and keeps the expand control hidden
     * whenever there is no model to zoom into.
     */
    public static final class SheetPreviewSection
    {
        public final SheetPreviewView m_sheetPreviewView;

        public final SheetPreviewView preview;
        public final View expand;
        public final HitTest.HitHandler m_singleTapHandler;

        public boolean m_canExpand;

        /**
         * Both preview fields hold the view found under gridLayoutId.
         */
        public SheetPreviewSection(ViewGroup view, int gridLayoutId, int showPreviewLayoutId,
            HitTest.HitHandler singleTapHandler) {
            m_sheetPreviewView = (SheetPreviewView) view.findViewById(
                gridLayoutId
            );
            preview = (SheetPreviewView) view.findViewById(
                gridLayoutId
            );
            expand = view.findViewById(
                showPreviewLayoutId
            );
            // Starts out expandable; updateSection corrects this on the first data change.
            m_canExpand = true;
            m_singleTapHandler = singleTapHandler;
        }

        /**
         * The grid takes the visibility as given, but the expand control only follows it while a
         * model is present; otherwise it stays GONE.
         */
        public void setVisibility(int visibility) {
            m_sheetPreviewView.setVisibility(visibility);
            if (m_canExpand) {
                expand.setVisibility(visibility);
            } else {
                expand.setVisibility(View.GONE);
            }
        }

        public void updateSection(final SheetPreviewViewModel model) {
            // This is set before setVisibility below, which reads it to decide whether the expand
            // control shows.
            m_canExpand = model != null;
            if (model != null) {
                m_sheetPreviewView.setViewModel(model);
                m_sheetPreviewView.requestLayout();
                setVisibility(View.VISIBLE);
                // A fresh tap listener is installed on each update so hit tests run against the
                // current model. Only single taps are hit-tested; the other gestures return false
                // or do nothing, leaving them unconsumed.
                m_sheetPreviewView.getPreviewView()
                    .setTapListener(new TiledDrawView.TapListener() {
                    @Override
                    public boolean onSingleTap(int x, int y) {
                        return model.hitTest(x, y, m_singleTapHandler);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(int x, int y) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(int x, int y) {
                        return false;
                    }

                    @Override
                    public void onLongTap(int x, int y) {
                    }
                });
            } else {
                // Clearing the model drops the previous sheet data from the hidden preview.
                m_sheetPreviewView.setViewModel(null);
                setVisibility(View.GONE);
            }
        }
    }

    public final SheetPreviewSection m_rowSection;
    public final TextView m_undisplayedRowCount;

    /**
     * While true, showContent and showPreviewDialog return without acting.
     */
    public boolean m_transitioning;
    /**
     * Shared by the inline preview and the zoom dialog. Only main-grid hits that carry a hyperlink
     * go to the listener; row index, column header and outside hits fall back to the default
     * handler.
     */
    public final HitTest.HitHandler m_singleTapHandler = new HitTest.HitHandler() {
        @Override
        public void onHit(RowIndexCell cell, int rowIndex) {
            super.onHit(cell, rowIndex);
        }

        @Override
        public void onHit(
            ColumnHeaderCell cell, int columnIndex, int hiddenColumnIndex, boolean insideResizeGrabber) {
            super.onHit(cell, columnIndex, hiddenColumnIndex, insideResizeGrabber);
        }

        @Override
        public void onHit(MainGridCell cell, CellHyperlink hyperlink,
            boolean insideExpandCollapseCaret, boolean insideBoolean,
            int rowIndex, int columnIndex) {
            if (m_listener != null && hyperlink != null) {
                m_listener.onHyperlinkClicked(hyperlink);
            }
        }

        @Override
        public void onHitOutsideContent() {
            super.onHitOutsideContent();
        }
    };

    public ReminderDetailsView(Context context, ReminderDetailsViewModel detailsViewModel)
    {
        super(context, null);

        m_viewModel = detailsViewModel;

        View view = inflate(context, R.layout.view_notification_reminder_details, this);

        m_viewContentContainer = view.findViewById(R.id.content_container);

        m_subject = (TextView) view.findViewById(R.id.subject);
        m_timestamp = (TextView) view.findViewById(R.id.timestamp);

        // Assigned here even though it is declared further down, because a final field must be set
        // in the constructor.
        m_viewProgress = view.findViewById(R.id.progressBar);

        m_sheetLink = (TextView) view.findViewById(R.id.sheet_link);
        m_sheetLink.setMovementMethod(new ClickOnlyMovementMethod());

        m_rowSection = new SheetPreviewSection(this, R.id.grid_preview, R.id.show_preview,
            m_singleTapHandler);
        // The expand control opens the zoom dialog and reports the zoom-details button action.
        m_rowSection.expand.setOnClickListener((v) -> showPreviewDialog(Action.ZOOM_DETAILS_BUTTON_TAPPED));

        m_undisplayedRowCount = (TextView) view.findViewById(R.id.undisplayed_row_count);
    }


    public void setListener(Listener listener) {
        m_listener = listener;
    }


    public final View m_viewProgress;

    @Override
    public void showLoadProgress()
    {
        // Content is made INVISIBLE rather than GONE, so it keeps its space while the progress bar
        // shows.
        m_viewContentContainer.setVisibility(INVISIBLE);
        m_viewProgress.setVisibility(View.VISIBLE);
    }

    /**
     * This leaves the progress bar as it is; showContent is what hides it.
     */
    @Override
    public void clearLoadProgress()
    {
    }

    @Override
    public void notifyDataChange() {
        m_subject.setText(m_viewModel.getSubject());

        ReminderDetailsViewModelData modelData = m_viewModel.getData();
        // Without data, the detail rows are hidden and the view model's message goes into the
        // subject slot. Any open zoom dialog is dismissed because its sheet no longer applies.
        if (modelData == null) {
            m_timestamp.setVisibility(GONE);
            m_sheetLink.setVisibility(GONE);
            m_undisplayedRowCount.setVisibility(GONE);
            m_rowSection.setVisibility(GONE);

            m_viewContentContainer.setVisibility(VISIBLE);
            m_subject.setVisibility(VISIBLE);
            m_subject.setText(m_viewModel.getMessage());
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            showContent();
            return;
        }

        m_timestamp.setVisibility(VISIBLE);
        m_timestamp.setText(modelData.getTimestamp());

        m_sheetLink.setVisibility(VISIBLE);
        m_sheetLink.setText(modelData.getClickableSheetName());

        m_rowSection.updateSection(modelData.getSheetViewModel());

        FrameLayout rowMessages = ((FrameLayout) findViewById(R.id.reminder_messages_holder));
        // Old reminder rows are removed first so repeated refreshes don't stack copies.
        rowMessages.removeAllViews();
        LinearLayout rowRemindersView = m_viewModel.getRowRemindersView(getContext());
        if (rowRemindersView == null) {
            rowMessages.setVisibility(GONE);
        }
        else {
            rowMessages.addView(rowRemindersView);
            rowMessages.setVisibility(VISIBLE);
        }

        long undisplayedRowCount = modelData.getUndisplayedRowCount();
        // Zero or negative counts hide the line. Otherwise, with a count of 3, the plural resource
        // is asked for quantity 3 and formatted with 3.
        if (undisplayedRowCount < 1) {
            m_undisplayedRowCount.setVisibility(GONE);
        } else {
            m_undisplayedRowCount.setVisibility(VISIBLE);
            m_undisplayedRowCount.setText(getResources().getQuantityString(R.plurals.notification_undisplayed_rows, (int)undisplayedRowCount, (int)undisplayedRowCount));
        }

        m_isDirtyContent = true;
        showContent();
    }

    public final void showContent()
    {
        // A call made before the view is attached changes nothing, so the progress bar stays
        // showing.
        if (!isAttachedToWindow()) {
            return;
        }

        if (m_transitioning) {
            return;
        }

        m_viewContentContainer.setVisibility(VISIBLE);
        m_viewProgress.setVisibility(INVISIBLE);
    }

    public final void showPreviewDialog(final Action uiAction)
    {
        if (m_transitioning) {
            return;
        }

        // The tap is reported before the data checks, so it counts even when no dialog opens.
        MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(uiAction));

        ReminderDetailsViewModelData modelData = m_viewModel.getData();
        if (modelData ==  null) {
            return;
        }

        SheetPreviewViewModel sheetModel = modelData.getSheetViewModel();
        if (sheetModel == null) {
            return;
        }

        // The offset is read before the preview loses its model, so the dialog opens at the same
        // horizontal position.
        int scrollOffset = m_rowSection.preview.getPreviewView().getLayoutManager().computeHorizontalScrollOffset(null);

        // Clear the row view while the dialog is shown; it is restored on dismiss.
        m_rowSection.preview.setViewModel(null);

        // Any earlier dialog is closed so only one zoom dialog is open at a time.
        if (m_dialog != null) {
            m_dialog.dismiss();
        }

        m_dialog = new SheetZoomDialog(getContext(), sheetModel, scrollOffset,
                                                          m_singleTapHandler);
        m_dialog.setOnShowListener(di -> {
            if (m_listener != null) {
                m_listener.onShowSheetZoom();
            }
        });
        // On dismiss, the sheet model goes back to the inline preview, which is then laid out
        // again.
        m_dialog.setOnDismissListener(di -> {
            if (m_listener != null) {
                m_listener.onDismissSheetZoom();
            }
            m_rowSection.preview.setViewModel(sheetModel);
            m_rowSection.preview.requestLayout();
        });
        m_dialog.show();
    }
}
