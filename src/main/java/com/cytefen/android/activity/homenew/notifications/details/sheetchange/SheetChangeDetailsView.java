/*
 * Shows the details of a sheet-change notification and keeps the screen in step with a
 * SheetChangeDetailsViewModel. The constructor inflates the layout, wires the sections and starts
 * in the loading state. Each notifyDataChange call reads the view model's data and fills either a
 * plain message or the full set of sections, then calls showContent. showContent waits in 500 ms
 * steps while a transition runs. The row section's preview can open a zoom dialog, which borrows
 * the preview's view model until it is dismissed. Hyperlink taps go to the Listener, and toggle
 * and unsubscribe taps go to the controller.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetchange;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewInterface;
import com.cytefen.android.activity.homenew.notifications.details.NotificationUnsubscribeTextView;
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
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.util.HtmlUtil;
import com.cytefen.android.contacts.views.FaceView;
import com.cytefen.android.widgets.TiledDrawView;
import com.cytefen.smsheet.RichTextParser;

import java.util.List;

/**
 * Renders a {@link SheetChangeDetailsViewModel}.
 */

@SuppressLint("ViewConstructor")
final class SheetChangeDetailsView extends FrameLayout implements DetailsViewInterface {

    /**
     * Callbacks to the host: a cell hyperlink tapped in the inline preview or in the zoom dialog,
     * and the zoom dialog being shown or dismissed.
     */
    interface Listener {
        void onHyperlinkClicked(CellHyperlink cellHyperlink);
        void onShowSheetZoom();
        void onDismissSheetZoom();
    }

    private final SheetChangeDetailsViewModel m_viewModel;

    private final TextView m_viewTitle;
    private final TextView m_viewContent;
    private final View m_viewContentContainer;
    private final View m_viewProgress;
    private final TextView m_sheetLink;
    private final LinearLayout m_changeCounts;
    private final TextView m_changesTimestamp;
    private final TextView m_undisplayedRowCount;
    private final TextView m_disclaimer;
    private final TextView m_includeMyChangesToggle;
    private final NotificationUnsubscribeTextView m_unsubscribe;
    private final TextView m_notificationTimestamp;

    /**
     * The row section holds a sheet preview and a text list. The other four sections build their
     * entries as views added to a LinearLayout.
     */
    private final SheetPreviewSection m_rowSection;
    private final Section m_columnSection;
    private final Section m_sharingSection;
    private final Section m_attachmentSection;
    private final Section m_commentSection;

    private final SheetChangeDetailsController m_controller;
    private Listener m_listener;

    /**
     * True between onTransitionStart and onTransitionEnd. While it is set, showContent reposts
     * itself and showPreviewDialog ignores taps.
     */
    private boolean m_transitioning;
    /**
     * Holds the most recent zoom dialog, so that a new dialog or a refresh with no data can
     * dismiss it first.
     */
    private Dialog m_dialog;

    SheetChangeDetailsView(Context context, SheetChangeDetailsViewModel viewModel,
                           SheetChangeDetailsController controller, BitmapCache bitmapCache) {
        super(context, null);
        m_viewModel = viewModel;
        m_controller = controller;

        // With this as the root, inflate attaches the layout to this FrameLayout and returns it,
        // so the lookups below search the inflated tree.
        View view = inflate(getContext(), R.layout.view_notification_sheet_details, this);
        m_viewTitle = (TextView)view.findViewById(R.id.header_title);
        m_notificationTimestamp = (TextView)view.findViewById(R.id.header_notification_date);
        m_changesTimestamp = (TextView)view.findViewById(R.id.changes_title);
        m_viewContent = (TextView)view.findViewById(R.id.message);
        m_viewContentContainer = view.findViewById(R.id.content_container);
        m_viewProgress = view.findViewById(R.id.progress_container);
        m_sheetLink = (TextView)view.findViewById(R.id.sheet_link);
        // A movement method must be set before ClickableSpans in the text can receive taps. The
        // same applies to the other link-bearing TextViews below.
        m_sheetLink.setMovementMethod(new ClickOnlyMovementMethod());
        m_changeCounts = (LinearLayout)view.findViewById(R.id.changes);
        m_undisplayedRowCount = (TextView)view.findViewById(R.id.undisplayedRows);

        m_disclaimer = (TextView)view.findViewById(R.id.disclaimer);
        // This single instance is shared by the disclaimer, the own-changes toggle and the
        // unsubscribe text.
        ClickOnlyMovementMethod clickOnlyMovementMethod = new ClickOnlyMovementMethod();
        m_disclaimer.setMovementMethod(clickOnlyMovementMethod);

        m_includeMyChangesToggle = (TextView)view.findViewById(R.id.include_my_changes_toggle);
        m_includeMyChangesToggle.setMovementMethod(clickOnlyMovementMethod);

        m_unsubscribe = (NotificationUnsubscribeTextView)view.findViewById(R.id.unsubscribe);
        m_unsubscribe.setMovementMethod(clickOnlyMovementMethod);
        m_unsubscribe.setSubscriptionText(R.string.notification_unsubscribe, R.string.notification_unsubscribed);
        // The tap only reaches the controller. The shown text changes later, when
        // notifySubscriptionChanged reads the updated data.
        m_unsubscribe.setListener(() -> controller.unsubscribe());

        // m_singleTapHandler is declared further down, but field initializers run before the
        // constructor body, so it is already set here. The same handler later goes to the zoom
        // dialog, so taps in both places reach the listener.
        m_rowSection = new SheetPreviewSection(this, R.id.sheet_row_divider, R.id.sheet_row_header,
            R.id.sheet_row_summary, R.id.sheet_row_preview, R.id.sheet_row_expand, R.id.sheet_row_changes,
            bitmapCache, m_singleTapHandler);
        m_columnSection = new Section(this, R.id.sheet_column_divider, R.id.sheet_column_header,
            R.id.sheet_column_summary, R.id.sheet_column_changes, bitmapCache);
        m_sharingSection = new Section(this, R.id.sheet_sharing_divider, R.id.sheet_sharing_header,
            R.id.sheet_sharing_summary, R.id.sheet_sharing_changes, bitmapCache);
        m_attachmentSection = new Section(this, R.id.sheet_attachment_divider, R.id.sheet_attachment_header,
            R.id.sheet_attachment_summary, R.id.sheet_attachment_changes, bitmapCache);
        m_commentSection = new Section(this, R.id.sheet_comment_divider, R.id.sheet_comment_header,
            R.id.sheet_comment_summary, R.id.sheet_comment_list, bitmapCache);

        // The expand button opens the zoom dialog and tags the metric with the button action.
        m_rowSection.expand.setOnClickListener(v ->
            showPreviewDialog(Action.ZOOM_DETAILS_BUTTON_TAPPED));

        // The view starts in the loading state, and the content stays invisible until
        // notifyDataChange ends in showContent.
        showLoadProgress();
    }

    /**
     * Set listener to broadcast events to.
     */
    public void setListener(Listener listener) {
        m_listener = listener;
    }

    @Override
    public void showLoadProgress() {
        m_viewContentContainer.setVisibility(View.INVISIBLE);
        m_viewProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty on purpose, because the switch to content happens in showContent.
     */
    @Override
    public void clearLoadProgress() {
        // notifyDataChange shows the content again once the data has loaded.
    }

    @Override
    public void onTransitionStart() {
        m_transitioning = true;
    }

    @Override
    public void onTransitionEnd() {
        m_transitioning = false;
    }

    @Override
    public void notifyDataChange() {
        // The subject comes from the summary, so it can be set even before the details data
        // exists.
        m_viewTitle.setText(m_viewModel.getSubject());

        SheetChangeDetailsViewModelData data = m_viewModel.getData();
        // With no details data, only the title and message are shown. Every section is hidden, and
        // any open zoom dialog is closed because there is no preview to zoom.
        if (data == null) {
            m_notificationTimestamp.setVisibility(View.GONE);
            m_changesTimestamp.setVisibility(View.GONE);
            m_viewContent.setText(m_viewModel.getMessage());
            m_viewContent.setVisibility(View.VISIBLE);
            m_undisplayedRowCount.setVisibility(View.GONE);
            m_changeCounts.setVisibility(View.GONE);
            m_sheetLink.setVisibility(GONE);
            m_rowSection.setVisibility(GONE);
            m_columnSection.setVisibility(GONE);
            m_sharingSection.setVisibility(GONE);
            m_attachmentSection.setVisibility(GONE);
            m_commentSection.setVisibility(GONE);

            if (m_dialog != null) {
                m_dialog.dismiss();
            }

            showContent();
            return;
        }

        m_notificationTimestamp.setVisibility(View.VISIBLE);
        m_notificationTimestamp.setText(data.getNotificationTimestamp());

        m_changesTimestamp.setVisibility(View.VISIBLE);
        m_changesTimestamp.setText(data.getChangesSince());

        m_sheetLink.setVisibility(View.VISIBLE);
        m_sheetLink.setText(data.getClickableSheetName());

        // The message body is hidden for system-generated messages and shown otherwise.
        if (data.isSystemGeneratedMessage()) {
            m_viewContent.setVisibility(GONE);
        } else {
            m_viewContent.setText(m_viewModel.getMessage());
            m_viewContent.setVisibility(View.VISIBLE);
        }

        // The list is cleared first so that repeated refreshes do not duplicate entries.
        // addChangeSummary skips empty summaries.
        m_changeCounts.removeAllViews();
        List<Spanned> changeSummaries = data.getChangeSummaries();
        int changeCount = changeSummaries.size();
        for (int i=0; i<changeCount; ++i) {
            addChangeSummary(changeSummaries.get(i));
        }
        m_changeCounts.setVisibility(View.VISIBLE);

        // Each section hides itself when its counts or details are null, so these calls decide
        // which sections appear.
        m_rowSection.updateSection(data.getRowChangeCountsDetails(), data.getRowsChangedBy(),
            data.getSheetViewModel());
        m_columnSection.updateSection(getContext(), data.getColumnChangeCounts(), data.getColumnChanges());
        m_sharingSection.updateSection(getContext(), data.getSharingChangeCounts(), data.getSharingChanges());
        m_attachmentSection.updateSection(getContext(), data.getAttachmentChangeCounts(), data.getAttachmentChanges());
        m_commentSection.updateComments(getContext(), data.getCommentChangeCounts(), data.getCommentChanges());

        int modifiedRowCount = data.getModifiedRowCount();
        // At most 100 modified rows are shown. For example, 130 modified rows gives
        // undisplayedRowCount 30, and that value picks the plural form and fills its placeholder.
        if (modifiedRowCount <= 100) { // no limit in effect
            m_undisplayedRowCount.setVisibility(View.GONE);
        } else {
            int undisplayedRowCount = modifiedRowCount - 100;
            m_undisplayedRowCount.setVisibility(View.VISIBLE);
            m_undisplayedRowCount.setText(getResources().getQuantityString(
                R.plurals.notification_undisplayed_rows, undisplayedRowCount, undisplayedRowCount));
        }

        m_disclaimer.setText(data.getDisclaimer());
        // The toggle text and its span are rebuilt from the current setting on every refresh.
        includeExcludeMyChanges(data.getIncludeMyChangesToggle());

        m_unsubscribe.setUnsubscribeText(data.isSubscribed());

        showContent();
    }

    /**
     * Refreshes only the own-changes toggle. If there is no data yet, it falls back to a full
     * refresh, which shows the plain-message layout.
     */
    void notifyOwnChangesChanged() {
        SheetChangeDetailsViewModelData data = m_viewModel.getData();
        if (data == null) {
            notifyDataChange();
        } else {
            includeExcludeMyChanges(data.getIncludeMyChangesToggle());
        }
    }

    /**
     * Refreshes only the unsubscribe text, with the same full-refresh fallback when data is null.
     */
    void notifySubscriptionChanged() {
        SheetChangeDetailsViewModelData data = m_viewModel.getData();
        if (data == null) {
            notifyDataChange();
        } else {
            m_unsubscribe.setUnsubscribeText(data.isSubscribed());
        }
    }

    private void showContent() {
        // A detached view returns without rescheduling, so the content stays hidden until a later
        // notifyDataChange runs while attached.
        if (!isAttachedToWindow()) {
            return;
        }

        if (m_transitioning) {
            final SheetChangeDetailsView view = this;
            // Each retry checks attachment and the transition flag again. Retries stop once the
            // transition ends, and also stop if the view is detached.
            view.postDelayed(() -> view.showContent(), 500);
        } else {
            m_viewContentContainer.setVisibility(View.VISIBLE);
            m_viewProgress.setVisibility(INVISIBLE);
        }
    }

    /**
     * Picks the string for the current state and parses it with the disclaimer style. Every URL in
     * it resolves to the same pair of spans: one that flips the setting when tapped, and one that
     * gives link styling.
     */
    private void includeExcludeMyChanges(boolean includeMyChanges) {
        String toggleText = getContext().getString(includeMyChanges
            ? R.string.notification_my_changes_included
            : R.string.notification_my_changes_excluded);

        RichTextParser parser = HtmlUtil.makeHtmlParser(getContext(),
            R.style.NotificationCenter_TextAppearance_Details_Bottom_Disclaimer);
        // The resolver ignores the URL itself, so any link in either string acts as the toggle.
        parser.setUrlResolver(input -> {
            return new Object[] {
                new SetIncludeMyOwnChangesClickableSpan(includeMyChanges),
                new TextAppearanceSpan(getContext(), R.style.NotificationCenter_TextAppearance_Details_SheetLink)
            };
        });
        Spanned spannedMessage = parser.parse(toggleText);

        m_includeMyChangesToggle.setText(spannedMessage);
    }

    private void addChangeSummary(CharSequence summary) {
        // Null or empty summaries add no row, so gaps in the list do not leave blank lines.
        if (TextUtils.isEmpty(summary)) {
            return;
        }

        TextView txtView = new TextView(getContext(),
            null, 0, R.style.NotificationCenter_TextAppearance_Details_Message);
        txtView.setText(summary);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        txtView.setLayoutParams(layoutParams);

        m_changeCounts.addView(txtView);
    }

    private void showPreviewDialog(Action action) {
        if (m_transitioning) {
            return;
        }

        // The metric is reported before the data checks, so a tap when there is no data or preview
        // is still counted.
        MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(action));

        SheetChangeDetailsViewModelData data = m_viewModel.getData();
        if (data == null) {
            return;
        }

        SheetPreviewViewModel sheetViewModel = data.getSheetViewModel();
        if (sheetViewModel == null) {
            return;
        }

        // The current horizontal scroll offset is passed to the dialog so it opens at the same
        // column position. The inline preview then gives up the view model while the dialog holds
        // it.
        int scrollX = m_rowSection.preview.getPreviewView().getLayoutManager().computeHorizontalScrollOffset(null);
        m_rowSection.preview.setViewModel(null);

        if (m_dialog != null) {
            m_dialog.dismiss();
        }

        // The dialog gets the same single-tap handler as the inline preview, so hyperlink taps
        // inside it also reach the listener.
        m_dialog = new SheetZoomDialog(getContext(), sheetViewModel, scrollX, m_singleTapHandler);
        m_dialog.setOnShowListener(dialog -> {
            if (m_listener != null) {
                m_listener.onShowSheetZoom();
            }
        });
        // On dismissal, the view model goes back to the inline preview and a layout pass is
        // requested so it redraws.
        m_dialog.setOnDismissListener(dialog -> {
            if (m_listener != null) {
                m_listener.onDismissSheetZoom();
            }
            m_rowSection.preview.setViewModel(sheetViewModel);
            m_rowSection.preview.requestLayout();
        });
        m_dialog.show();
    }

    /**
     * Hit handler used by the inline preview and the zoom dialog. Only main-grid hits are handled
     * here; row-index, column-header and outside-content hits go to the base behaviour.
     */
    final HitTest.HitHandler m_singleTapHandler = new HitTest.HitHandler() {
        @Override
        public void onHit(RowIndexCell cell, int row) {
            super.onHit(cell, row);
        }

        @Override
        public void onHit(ColumnHeaderCell cell, int col, int objectId, boolean complete) {
            super.onHit(cell, col, objectId, complete);
        }

        @Override
        public void onHit(MainGridCell cell, CellHyperlink cellLink, boolean linkDisabled,
                          boolean linkNotSet, int row, int col) {
            // Only the presence of a hyperlink and of a listener decides whether the tap is
            // forwarded.
            if (m_listener == null || cellLink == null) {
                return;
            }

            m_listener.onHyperlinkClicked(cellLink);
        }

        @Override
        public void onHitOutsideContent() {
            super.onHitOutsideContent();
        }
    };

    /**
     * Stores the opposite of the setting shown when the text was built. For example, if own
     * changes are currently included, a tap requests false and reports EXCLUDE_OWN_CHANGES_TAPPED.
     */
    private final class SetIncludeMyOwnChangesClickableSpan extends ClickableSpan {
        private final boolean m_newValue;

        private SetIncludeMyOwnChangesClickableSpan(boolean currentValue) {
            m_newValue = !currentValue;
        }

        @Override
        public void onClick(View widget) {
            Action action = m_newValue ? Action.INCLUDE_OWN_CHANGES_TAPPED : Action.EXCLUDE_OWN_CHANGES_TAPPED;
            MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(action));

            SheetChangeExtensionsKt.setIncludeMyChanges(m_controller, m_newValue);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The underline is turned off, and the colour and font come from the
            // TextAppearanceSpan added next to this span.
            ds.setUnderlineText(false);
        }
    }

    /**
     * A labelled block made of a divider, a header, a summary and an optional change list. All of
     * its parts are shown or hidden together.
     */
    private static class Section {
        final View divider;
        final View header;
        final TextView summary;
        final LinearLayout changeList;
        final BitmapCache bitmapCache;

        /**
         * This static movement method is shared by the detail text views of every section.
         */
        private static final MovementMethod s_movementMethod = new ClickOnlyMovementMethod();

        Section(ViewGroup view, int dividerId, int headerId, int summaryId, int listId, BitmapCache bitmapCache) {
            this.divider = view.findViewById(dividerId);
            this.header = view.findViewById(headerId);
            this.summary = (TextView)view.findViewById(summaryId);
            // A list id of 0 means the section has no LinearLayout list. updateSection and
            // updateComments use changeList directly, so they only work on sections built with a
            // real list id.
            if (listId != 0) {
                this.changeList = (LinearLayout)view.findViewById(listId);
            } else {
                this.changeList = null;
            }
            this.bitmapCache = bitmapCache;
        }

        void setVisibility(int visibility) {
            this.divider.setVisibility(visibility);
            this.header.setVisibility(visibility);
            this.summary.setVisibility(visibility);
            if (this.changeList != null) {
                this.changeList.setVisibility(visibility);
            }
        }

        void updateSection(Context context, CharSequence changeCount, List<Spanned> changeDetails) {
            // A section is shown only when both its count text and its details list are present.
            // If either is missing, the whole block is hidden.
            if (changeDetails == null || changeCount == null) {
                setVisibility(GONE);
                return;
            }

            // 8dp gap above each change entry
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts 8dp to pixels. At density 2.0 this is 16 px, and at density 1.5 it is 12
            // px, with the cast truncating any fraction.
            int detailPaddingPixels = (int)(8.0f * scale);

            summary.setText(changeCount);
            // Old entries are removed so that a refresh replaces the list instead of adding to it.
            changeList.removeAllViews();
            int length = changeDetails.size();
            for (int i=0; i<length; ++i) {
                Spanned changeDetail = changeDetails.get(i);
                TextView txtView = new TextView(context,
                    null, 0, R.style.NotificationCenter_TextAppearance_Details_ChangeSummary);
                txtView.setText(changeDetail);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = detailPaddingPixels;
                txtView.setLayoutParams(layoutParams);
                txtView.setMovementMethod(s_movementMethod);
                changeList.addView(txtView);
            }

            setVisibility(VISIBLE);
        }

        /**
         * Each comment becomes a horizontal row with the commenter's face on the left and the
         * comment text on the right. Rows are separated by a bottom margin.
         */
        void updateComments(Context context, CharSequence changeCount,
            List<SheetChangeDetailsViewModelData.CommentPair> changeDetails) {
            if (changeDetails == null || changeCount == null) {
                setVisibility(GONE);
                return;
            }

            summary.setText(changeCount);
            changeList.removeAllViews();
            int length = changeDetails.size();

            // getDimensionPixelSize rounds to at least 1 px for a non-zero size. The bottom margin
            // uses getDimensionPixelOffset, which truncates.
            int topMargin = context.getResources().getDimensionPixelSize(R.dimen
                .notification_center_details_comment_face_margin_top);

            int rightMargin = context.getResources().getDimensionPixelSize(R.dimen
                .notification_center_details_comment_face_margin_right);

            int faceDimen = context.getResources().getDimensionPixelSize(R.dimen
                .notification_center_details_comment_face_size);

            int bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen
                .notification_center_details_comment_margin_bottom);


            for (int i=0; i<length; ++i) {
                SheetChangeDetailsViewModelData.CommentPair changeDetail = changeDetails.get(i);

                FaceView faceView = new FaceView(context);
                LinearLayout.LayoutParams faceViewLayoutParams = new LinearLayout.LayoutParams(
                    faceDimen, faceDimen);
                // The face sits at the top of its row, so it stays aligned with the first line of
                // a comment that wraps.
                faceViewLayoutParams.gravity = Gravity.TOP;
                faceViewLayoutParams.topMargin = topMargin;
                faceViewLayoutParams.rightMargin = rightMargin;
                faceView.setLayoutParams(faceViewLayoutParams);
                faceView.setBitmapCache(bitmapCache);
                faceView.setPerson(changeDetail.person, false);

                TextView txtView = new TextView(context, null, 0,
                    R.style.NotificationCenter_TextAppearance_Details_ChangeSummary);

                txtView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

                txtView.setText(changeDetail.comment);
                txtView.setMovementMethod(s_movementMethod);

                LinearLayout container = new LinearLayout(context);
                LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                containerLayoutParams.bottomMargin = bottomMargin;
                container.setLayoutParams(containerLayoutParams);
                container.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(faceView);
                container.addView(txtView);

                changeList.addView(container);
            }

            setVisibility(VISIBLE);
        }
    }

    /**
     * Row section: a sheet preview, an expand button and a single TextView listing the changes.
     * The expand button is shown only while a preview view model exists.
     */
    private static final class SheetPreviewSection extends Section {
        final SheetPreviewView preview;
        final View expand;
        final TextView changesList;
        private final HitTest.HitHandler m_singleTapHandler;

        private boolean m_canExpand;

        SheetPreviewSection(ViewGroup view, int dividerId, int headerId, int summaryId, int previewId,
                               int expandId, int listId, BitmapCache bitmapCache,
                               HitTest.HitHandler singleTapHandler) {
            // Passes 0 as the list id, so the base changeList is null and the inherited list
            // builders must not be used on this section.
            super(view, dividerId, headerId, summaryId, 0, bitmapCache);

            this.preview = (SheetPreviewView)view.findViewById(previewId);
            this.expand = view.findViewById(expandId);
            this.changesList = (TextView)view.findViewById(listId);
            changesList.setMovementMethod(new ClickOnlyMovementMethod());

            m_canExpand = true;

            m_singleTapHandler = singleTapHandler;
        }

        @Override
        void setVisibility(int visibility) {
            super.setVisibility(visibility);
            this.preview.setVisibility(visibility);

            // When no preview model exists, the expand button stays hidden even if the rest of the
            // section is made visible.
            if (m_canExpand) {
                expand.setVisibility(visibility);
            } else {
                expand.setVisibility(View.GONE);
            }
        }

        void updateSection(CharSequence changeCount, CharSequence changeDetail,
                           SheetPreviewViewModel sheetViewModel) {
            // This must be set before setVisibility below, because setVisibility reads it to
            // decide about the expand button.
            m_canExpand = sheetViewModel != null;

            // The section is hidden only when both the count and the preview are missing. With a
            // count but no preview, it shows the summary and changes without an expand button.
            if (sheetViewModel == null && changeCount == null) {
                preview.setViewModel(null);
                setVisibility(GONE);
                return;
            }

            summary.setText(changeCount);
            preview.setViewModel(sheetViewModel);
            preview.requestLayout();
            changesList.setText(changeDetail);
            setVisibility(VISIBLE);

            // A new listener is set on each update and captures that update's view model. A single
            // tap runs a hit test against it, and the other gestures are not consumed.
            preview.getPreviewView().setTapListener(new TiledDrawView.TapListener() {
                @Override
                public boolean onSingleTap(int x, int y) {
                    return sheetViewModel != null && sheetViewModel.hitTest(x, y, m_singleTapHandler);
                }

                @Override
                public boolean onDoubleTap(int x, int y) {
                    return false;
                }

                @Override
                public void onLongTap(int x, int y) {
                }

                @Override
                public boolean onSingleTapConfirmed(int x, int y) {
                    return false;
                }
            });
        }
    }
}
