/*
 * Renders one reminder's details. It shows the subject, timestamp, clickable sheet name, a sheet
 * preview with an expand button, per-row reminder views built by the view model, and a count of
 * rows left out. notifyDataChange pulls everything from the view model, and falls back to showing
 * the summary message in the subject when no data is loaded. Revealing the content is held back
 * while the view is detached or a transition runs; onTransitionEnd catches up if new data arrived
 * in the meantime. Hyperlink taps in the preview or zoom dialog go to the listener. The zoom
 * dialog borrows the preview's model until it is dismissed.
 */
package com.cytefen.android.activity.homenew.notifications.details.reminder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.cytefen.android.R;
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewInterface;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewView;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewViewModel;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetZoomDialog;
import com.cytefen.android.activity.sheet.view.grid.HitTest.HitHandler;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.widgets.TiledDrawView;

@SuppressLint("ViewConstructor")
public class ReminderDetailsView extends FrameLayout implements DetailsViewInterface {

    private final TextView m_subject;
    private final TextView m_timestamp;
    private final TextView m_sheetLink;
    private final TextView m_undisplayedRowCount;
    private final SheetPreviewSection m_rowSection;
    private final View m_viewContentContainer;
    private final View m_viewProgress;
    private final ReminderDetailsViewModel m_viewModel;
    /**
     * Set after a full data update, so that onTransitionEnd reveals content that showContent had
     * to hold back.
     */
    private boolean m_isDirtyContent;
    /**
     * While this is true, both showContent and showPreviewDialog return without doing anything.
     */
    private boolean m_transitioning;
    /**
     * At most one zoom dialog is kept; it is dismissed before it is replaced, and when the data
     * disappears.
     */
    private Dialog m_dialog;
    private Listener m_listener;

    interface Listener {
        void onShowSheetZoom();

        void onDismissSheetZoom();
        void onHyperlinkClicked(CellHyperlink hyperlink);
    }

    /**
     * Shared by the inline preview (through SheetPreviewSection's tap listener) and the zoom
     * dialog. Only main-grid hits that carry a hyperlink do anything here; the other hit kinds
     * fall back to the HitHandler defaults.
     */
    final HitHandler m_singleTapHandler = new HitHandler() {
        @Override
        public void onHit(RowIndexCell cell, int row) {
            super.onHit(cell, row);
        }

        @Override
        public void onHit(ColumnHeaderCell cell, int column, int row, boolean onFilterIcon) {
            super.onHit(cell, column, row, onFilterIcon);
        }

        @Override
        public void onHit(MainGridCell cell, CellHyperlink hyperlink,
                          boolean hasContacts, boolean hasDetail,
                          int column, int row) {
            // The listener may still be unset, and cells without a link arrive with a null
            // hyperlink.
            if (m_listener != null && hyperlink != null) {
                m_listener.onHyperlinkClicked(hyperlink);
            }
        }

        @Override
        public void onHitOutsideContent() {
            super.onHitOutsideContent();
        }
    };

    ReminderDetailsView(@NonNull Context context, ReminderDetailsViewModel viewModel) {
        super(context, null);

        m_viewModel = viewModel;
        View rootView = inflate(context, R.layout.view_notification_reminder_details, this);
        m_viewContentContainer = rootView.findViewById(R.id.content_root);
        m_subject = rootView.findViewById(R.id.subject);
        m_timestamp = rootView.findViewById(R.id.timestamp);
        m_viewProgress = rootView.findViewById(R.id.progress);
        m_sheetLink = rootView.findViewById(R.id.reminder_sheet_link);
        // The sheet name is set from getClickableSheetName, so the text view is given a movement
        // method that handles clicks on it.
        m_sheetLink.setMovementMethod(new ClickOnlyMovementMethod());
        m_rowSection = new SheetPreviewSection(
                this
                , R.id.reminder_preview
                , R.id.expand_layout
                , m_singleTapHandler);
        // The expand button opens the zoom dialog and records the tap as
        // ZOOM_DETAILS_BUTTON_TAPPED.
        m_rowSection.expand.setOnClickListener(view -> showPreviewDialog(Action.ZOOM_DETAILS_BUTTON_TAPPED));
        m_undisplayedRowCount = rootView.findViewById(R.id.reminder_undisplayed_rows);
    }

    public void setListener(Listener listener) {
        m_listener = listener;
    }

    @Override
    public void showLoadProgress() {
        // INVISIBLE rather than GONE keeps the content's layout space while progress is shown.
        m_viewContentContainer.setVisibility(View.INVISIBLE);
        m_viewProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty; showContent is what hides the progress view.
     */
    @Override
    public void clearLoadProgress() {
    }

    @Override
    public void notifyDataChange() {
        // Set first, then replaced with the summary message when no data is loaded.
        m_subject.setText(m_viewModel.getSubject());

        ReminderDetailsViewModelData viewData = m_viewModel.getData();

        // No data: everything but the subject is hidden and the subject shows the message. The
        // container is made visible directly, so the message appears even when showContent returns
        // early. Any open zoom dialog is closed, because its model is gone.
        if (viewData == null) {
            m_timestamp.setVisibility(View.GONE);
            m_sheetLink.setVisibility(GONE);
            m_undisplayedRowCount.setVisibility(GONE);
            m_rowSection.setVisibility(GONE);
            m_viewContentContainer.setVisibility(View.VISIBLE);
            m_subject.setVisibility(View.VISIBLE);
            m_subject.setText(m_viewModel.getMessage());
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            showContent();
            return;
        }

        m_timestamp.setVisibility(View.VISIBLE);
        m_timestamp.setText(viewData.getTimestamp());

        m_sheetLink.setVisibility(View.VISIBLE);
        m_sheetLink.setText(viewData.getClickableSheetName());

        // updateSection shows the preview and expand button when a model exists, and hides both
        // when it does not.
        m_rowSection.updateSection(viewData.getSheetViewModel());

        // The old children are removed on every call, so repeated notifyDataChange calls never
        // stack copies. A null layout (no data or no sheet model) hides the container.
        FrameLayout rowReminders = findViewById(R.id.row_comments_fragment_container);
        LinearLayout rowRemindersHeader = m_viewModel.getRowRemindersView(getContext());
        rowReminders.removeAllViews();
        if (rowRemindersHeader == null) {
            rowReminders.setVisibility(View.GONE);
        } else {
            rowReminders.addView(rowRemindersHeader);
            rowReminders.setVisibility(View.VISIBLE);
        }

        final long undisplayedRowCount = viewData.getUndisplayedRowCount();
        // Counts below 1 hide the label. For example, a count of 3 is cast to int and passed both
        // as the plural quantity and as the format argument.
        if (undisplayedRowCount < 1) {
            m_undisplayedRowCount.setVisibility(GONE);
        } else {
            m_undisplayedRowCount.setVisibility(VISIBLE);
            m_undisplayedRowCount.setText(getResources().getQuantityString(R.plurals.notification_undisplayed_rows,
                (int) undisplayedRowCount, (int) undisplayedRowCount));
        }
        // Marks new content, so that onTransitionEnd can show it if showContent below returns
        // early.
        m_isDirtyContent = true;
        showContent();
    }

    @Override
    public void onTransitionStart() {
        m_transitioning = true;
    }

    @Override
    public void onTransitionEnd() {
        m_transitioning = false;
        // Content is revealed only if data arrived during the transition, and the flag is then
        // cleared.
        if (m_isDirtyContent) {
            showContent();
            m_isDirtyContent = false;
        }
    }

    private void showContent() {
        // When detached or transitioning, the progress view stays up; onTransitionEnd retries when
        // the content is dirty.
        if (!isAttachedToWindow() || m_transitioning) {
            return;
        }
        m_viewContentContainer.setVisibility(View.VISIBLE);
        m_viewProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Presents a dialog box with the sheet preview.
     *
     * @param action The type of user action the metrics is recording
     */
    private void showPreviewDialog(@NonNull final Action action) {
        // The return happens before the metrics call, so taps during a transition are not counted.
        if (m_transitioning) {
            return;
        }

        // Reported before the data checks, so a tap is counted even when no dialog opens.
        MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(action));

        final ReminderDetailsViewModelData data = m_viewModel.getData();
        if (data == null) {
            return;
        }
        final SheetPreviewViewModel model = data.getSheetViewModel();
        if (model == null) {
            return;
        }
        // The dialog opens at the preview's current horizontal scroll position.
        final int initialScrollPosition = m_rowSection.preview.getPreviewView().getLayoutManager()
            .computeHorizontalScrollOffset(null);

        // The inline preview lets go of the model while the dialog uses it; the dismiss listener
        // reattaches it and requests a layout.
        m_rowSection.preview.setViewModel(null);

        // Any existing dialog is closed before the new one takes its place.
        if (m_dialog != null) {
            m_dialog.dismiss();
        }
        m_dialog = new SheetZoomDialog(getContext(), model, initialScrollPosition, m_singleTapHandler);
        // The controller's listener turns these callbacks into metrics: the zoom screen on show,
        // the details screen again on dismiss.
        m_dialog.setOnShowListener(dialog -> {
            if (m_listener != null) {
                m_listener.onShowSheetZoom();
            }
        });
        m_dialog.setOnDismissListener(dialog -> {
            if (m_listener != null) {
                m_listener.onDismissSheetZoom();
            }
            m_rowSection.preview.setViewModel(model);
            m_rowSection.preview.requestLayout();
        });
        m_dialog.show();
    }

    /**
     * Groups the preview view with its expand button. m_canExpand records whether the last update
     * had a model, so the expand button can only be shown alongside a preview.
     */
    private static final class SheetPreviewSection {
        final SheetPreviewView preview;
        final View expand;
        private boolean m_canExpand;
        final SheetPreviewView m_sheetPreviewView;
        private final HitHandler m_singleTapHandler;

        SheetPreviewSection(@NonNull ViewGroup parent
                , @IdRes int previewRes
                , @IdRes int expandRes
                , HitHandler singleTapHandler) {
            // preview and m_sheetPreviewView are looked up from the same id, so both name the same
            // view; the outer class uses preview.
            m_sheetPreviewView = parent.findViewById(previewRes);
            preview = parent.findViewById(previewRes);
            expand = parent.findViewById(expandRes);
            // Stays true until the first updateSection call.
            m_canExpand = true;
            m_singleTapHandler = singleTapHandler;
        }

        /**
         * The expand button follows the given visibility only when expandable; otherwise it stays
         * GONE. For example, after updateSection(null), setVisibility(VISIBLE) would show the
         * preview but not the button.
         */
        void setVisibility(int visibility) {
            m_sheetPreviewView.setVisibility(visibility);
            if (m_canExpand) {
                expand.setVisibility(visibility);
            } else {
                expand.setVisibility(GONE);
            }
        }

        void updateSection(SheetPreviewViewModel model) {
            // Recomputed on every update, before setVisibility reads it.
            m_canExpand = model != null;
            if (model != null) {
                m_sheetPreviewView.setViewModel(model);
                m_sheetPreviewView.requestLayout();
                setVisibility(View.VISIBLE);
                // A new listener is installed on every update and captures this model. Single taps
                // are hit-tested against m_singleTapHandler and return the hitTest result; every
                // other gesture is left unconsumed.
                m_sheetPreviewView.getPreviewView().setTapListener(new TiledDrawView.TapListener() {
                    @Override
                    public boolean onSingleTap(int x, int y) {
                        return model.hitTest(x, y, m_singleTapHandler);
                    }

                    @Override
                    public void onLongTap(int x, int y) {
                        // do nothing
                    }

                    @Override
                    public boolean onDoubleTap(int x, int y) {
                        return false;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(int x, int y) {
                        return false;
                    }
                });
            } else {
                // A null model clears the preview and hides it together with the expand button.
                m_sheetPreviewView.setViewModel(null);
                setVisibility(View.GONE);
            }
        }
    }
}
