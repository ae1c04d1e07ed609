/*
 * Shows the details of a sheet-change notification. The constructor inflates the layout into this
 * FrameLayout, binds its views and sections, and leaves a progress bar up until notifyDataChange
 * fills everything from the view model's data and reveals the content. When that data is null,
 * only the subject and message stay visible. The row section hosts a grid preview whose model
 * moves into a zoom dialog while it is open and is handed back on dismiss. Grid hyperlink taps,
 * the include/exclude-my-changes link, and the dialog's show and dismiss go out through the
 * Listener, while unsubscribe taps go straight to the controller.
 */
package com.cytefen.android.activity.notifications.details.sheetchange;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.notifications.details.DetailsViewInterface;
import com.cytefen.android.activity.notifications.details.NotificationUnsubscribeTextView;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewView;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewViewModel;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetZoomDialog;
import com.cytefen.android.activity.sheet.view.grid.HitTest;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.contacts.views.FaceView;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.util.HtmlUtil;
import com.cytefen.android.widgets.TiledDrawView;
import com.cytefen.smsheet.RichTextParser;

import java.util.List;

/**
 * Has no standard View constructors, so it can only be created in code with its view model,
 * controller and bitmap cache.
 */
@SuppressLint("ViewConstructor")
public final class SheetChangeDetailsView extends FrameLayout implements DetailsViewInterface {
    /**
     * Each of these is bound once in the constructor, by id, from the inflated layout.
     */
    public final TextView m_viewTitle;
    public final TextView m_notificationTimestamp;
    public final TextView m_changesTimestamp;
    public final TextView m_viewContent;
    public final TextView m_sheetLink;
    public final TextView m_includeMyChangesToggle;
    public final TextView m_disclaimer;
    public final View m_viewContentContainer;
    public final View m_viewProgress;
    public final TextView m_undisplayedRowCount;

    /**
     * The four plain sections each own a list that is rebuilt on every update. The row section
     * instead has a grid preview and a single text of row changes.
     */
    public final Section m_columnSection;
    public final Section m_sharingSection;
    public final Section m_attachmentSection;
    public final Section m_commentSection;
    public final SheetPreviewSection m_rowSection;
    public final LinearLayout m_changeCounts;

    public final SheetChangeDetailsController m_controller;
    public final SheetChangeDetailsViewModel m_viewModel;

    public final NotificationUnsubscribeTextView m_unsubscribe;

    /**
     * Null until setListener is called; the zoom-dialog and grid-hyperlink callbacks skip the call
     * while it is null.
     */
    public Listener m_listener;

    /**
     * While true, showContent re-posts itself every 500 ms instead of revealing the content, and
     * showPreviewDialog returns at once.
     */
    public boolean m_transitioning; // currently doesn't do anything

    /**
     * The zoom dialog created by showPreviewDialog. Any earlier one is dismissed before a new one
     * replaces it, and notifyDataChange dismisses it when the data goes null.
     */
    public Dialog m_dialog;

    public SheetChangeDetailsView(
        Context context,
        SheetChangeDetailsViewModel viewModel,
        SheetChangeDetailsController controller,
        BitmapCache bitmapCache) {
        super(context, null);

        m_viewModel = viewModel;
        m_controller = controller;

        // With a non-null root, the inflated layout is attached to this view and the root itself
        // is returned, so contentView is this and the lookups search the inflated children.
        View contentView = View.inflate(getContext(), R.layout.view_notification_sheet_details, this);
        m_viewTitle = contentView.findViewById(R.id.subject);
        m_notificationTimestamp = contentView.findViewById(R.id.timestamp);
        m_changesTimestamp = contentView.findViewById(R.id.changes_since_timestamp);
        m_viewContent = contentView.findViewById(R.id.message);
        m_viewContentContainer = contentView.findViewById(R.id.content_container);
        m_viewProgress = contentView.findViewById(R.id.progressBar);
        m_sheetLink = contentView.findViewById(R.id.sheet_link);
        m_sheetLink.setMovementMethod(new ClickOnlyMovementMethod());
        m_changeCounts = contentView.findViewById(R.id.change_counts);
        m_undisplayedRowCount = contentView.findViewById(R.id.undisplayed_row_count);
        m_disclaimer = contentView.findViewById(R.id.disclaimer);
        // One movement method instance is shared by the disclaimer, the toggle and the unsubscribe
        // text so the clickable spans in their text can take taps; the sheet link and the row
        // changes each get their own.
        ClickOnlyMovementMethod clickMovement = new ClickOnlyMovementMethod();
        m_disclaimer.setMovementMethod(clickMovement);

        m_includeMyChangesToggle = contentView.findViewById(R.id.include_exclude_my_changes);
        m_includeMyChangesToggle.setMovementMethod(clickMovement);

        m_unsubscribe = contentView.findViewById(R.id.unsubscribe);
        m_unsubscribe.setMovementMethod(clickMovement);
        m_unsubscribe.setSubscriptionText(
            R.string.notification_not_subscribed, R.string.notification_unsubscribe);
        // Unsubscribe taps call the controller directly rather than going through the Listener.
        m_unsubscribe.setListener(m_controller::unsubscribe);

        // m_singleTapHandler is declared further down, but as a field initializer it runs before
        // this constructor body, so the handler passed here is already set.
        m_rowSection = new SheetPreviewSection(
            this,
            R.id.divider_rows,
            R.id.rows_header,
            R.id.preview_text,
            R.id.grid_preview,
            R.id.show_preview,
            R.id.row_changes,
            bitmapCache,
            m_singleTapHandler);
        m_columnSection = new Section(
            this,
            R.id.divider_columns,
            R.id.column_header,
            R.id.column_summary,
            R.id.column_changes,
            bitmapCache);
        m_sharingSection = new Section(
            this,
            R.id.divider_sharing,
            R.id.sharing_header,
            R.id.sharing_summary,
            R.id.sharing_changes,
            bitmapCache);
        m_attachmentSection = new Section(
            this,
            R.id.divider_attachment,
            R.id.attachment_header,
            R.id.attachment_summary,
            R.id.attachment_changes,
            bitmapCache);
        m_commentSection = new Section(
            this,
            R.id.divider_comment,
            R.id.comment_header,
            R.id.comment_summary,
            R.id.comment_changes,
            bitmapCache);

        // The expand button opens the zoom dialog, which reports the zoom-button action first.
        m_rowSection.expand.setOnClickListener(expandButton -> showPreviewDialog(Action.ZOOM_DETAILS_BUTTON_TAPPED));

        // Starts in the loading state; the content stays hidden until notifyDataChange ends in
        // showContent.
        showLoadProgress();
    }

    public void setListener(Listener listener) {
        m_listener = listener;
    }

    @Override
    public void showLoadProgress() {
        // INVISIBLE rather than GONE keeps the container taking part in layout while the progress
        // bar shows.
        m_viewContentContainer.setVisibility(View.INVISIBLE);
        m_viewProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearLoadProgress() {

    }

    /**
     * Refreshes every view from the view model. Subject and message come from the summary, so the
     * title and message show even when getData is null; that case hides all the data-driven parts
     * instead.
     */
    @Override
    public void notifyDataChange() {
        m_viewTitle.setText(m_viewModel.getSubject());

        SheetChangeDetailsViewModelData data = m_viewModel.getData();
        if (data == null) {
            m_notificationTimestamp.setVisibility(View.GONE);
            m_changesTimestamp.setVisibility(View.GONE);
            m_viewContent.setText(m_viewModel.getMessage());
            m_viewContent.setVisibility(View.VISIBLE);
            m_undisplayedRowCount.setVisibility(View.GONE);
            m_changeCounts.setVisibility(View.GONE);
            m_sheetLink.setVisibility(View.GONE);
            m_rowSection.setVisibility(View.GONE);
            m_columnSection.setVisibility(View.GONE);
            m_sharingSection.setVisibility(View.GONE);
            m_attachmentSection.setVisibility(View.GONE);
            m_commentSection.setVisibility(View.GONE);

            // Dismissing runs the dialog's dismiss listener, which hands its model back to the row
            // preview even though the row section was just hidden.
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

        // Hide system-generated messages
        if (data.isSystemGeneratedMessage()) {
            m_viewContent.setVisibility(View.GONE);
        } else {
            m_viewContent.setText(m_viewModel.getMessage());
            m_viewContent.setVisibility(View.VISIBLE);
        }

        // Summaries are cleared and re-added on each refresh so repeated calls don't stack
        // duplicates; addChangeSummary skips null or empty entries.
        m_changeCounts.removeAllViews();
        List<Spanned> changes = data.getChangeSummaries();
        for (int i = 0, size = changes.size(); i < size; i++) {
            CharSequence change = changes.get(i);
            addChangeSummary(change);
        }
        m_changeCounts.setVisibility(View.VISIBLE);

        // The plain sections hide themselves when their count text or list is null; the row
        // section hides only when both its summary and preview model are null.
        m_rowSection.updateSection(data.getRowChangeCountsDetails(), data.getRowsChangedBy(), data.getSheetViewModel());
        m_columnSection.updateSection(getContext(), data.getColumnChangeCounts(), data.getColumnChanges());
        m_sharingSection.updateSection(getContext(), data.getSharingChangeCounts(), data.getSharingChanges());
        m_attachmentSection.updateSection(getContext(), data.getAttachmentChangeCounts(), data.getAttachmentChanges());
        m_commentSection.updateComments(getContext(), data.getCommentChangeCounts(), data.getCommentChanges());

        int rowCount = data.getModifiedRowCount();
        // at most this many modified rows are listed; the rest are only counted
        int maximumVisible = 100;
        // For example, 130 modified rows gives 30, passed as both the plural quantity and the
        // format argument; exactly 100 hides the line.
        if (rowCount <= maximumVisible) {
            m_undisplayedRowCount.setVisibility(View.GONE);
        } else {
            rowCount -= maximumVisible;
            m_undisplayedRowCount.setVisibility(View.VISIBLE);
            m_undisplayedRowCount.setText(getResources()
                .getQuantityString(R.plurals.notification_undisplayed_rows, rowCount, rowCount));
        }

        m_disclaimer.setText(data.getDisclaimer());

        // The toggle and unsubscribe texts are rebuilt from the current data, then the loading
        // state is cleared.
        includeExcludeMyChanges(data.getIncludeMyChangesToggle());
        m_unsubscribe.setUnsubscribeText(data.isSubscribed());
        showContent();
    }

    /**
     * Redraws only the include/exclude link after the own-changes setting changes. With no data it
     * falls back to a full refresh, which takes the null-data path.
     */
    public void notifyOwnChangesChanged() {
        SheetChangeDetailsViewModelData data = m_viewModel.getData();
        if (data == null) {
            notifyDataChange();
        } else {
            includeExcludeMyChanges(data.getIncludeMyChangesToggle());
        }
    }

    /**
     * Same pattern as notifyOwnChangesChanged, but for the subscribe/unsubscribe text.
     */
    public void notifySubscriptionChanged() {
        SheetChangeDetailsViewModelData data = m_viewModel.getData();
        if (data == null) {
            notifyDataChange();
        } else {
            m_unsubscribe.setUnsubscribeText(data.isSubscribed());
        }
    }

    private void showContent() {
        // When not attached nothing happens, so a refresh made before attachment leaves the
        // progress bar up until a later refresh.
        if (!isAttachedToWindow()) {
            return;
        }
        if (m_transitioning) {
            postDelayed(this::showContent, 500);
            return;
        }
        m_viewContentContainer.setVisibility(View.VISIBLE);
        m_viewProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the include/exclude link text. The string chosen by currentValue is parsed as rich
     * text with the disclaimer appearance, and every link in it becomes a span that requests the
     * opposite value.
     */
    public final void includeExcludeMyChanges(final boolean currentValue) {
        String trivial = getContext()
            .getString(currentValue
                ? R.string.notification_sheet_change_includes_your_changes
                : R.string.notification_sheet_change_excludes_your_changes);

        RichTextParser parser =
            HtmlUtil.makeHtmlParser(getContext(), R.style.NotificationCenter_TextAppearance_Details_Bottom_Disclaimer);
        // The url is ignored; each link gets its own new clickable span plus the sheet-link text
        // appearance.
        parser.setUrlResolver((url) -> new Object[]{
            new SetIncludeMyOwnChangesClickableSpan(currentValue),
            new TextAppearanceSpan(
                getContext(), R.style.NotificationCenter_TextAppearance_Details_SheetLink)});

        Spanned toggle = parser.parse(trivial);
        m_includeMyChangesToggle.setText(toggle);
    }

    /**
     * Each non-empty summary becomes a full-width TextView appended to the change-count list.
     */
    public final void addChangeSummary(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        TextView textView = new TextView(getContext(), null, 0, R.style.NotificationCenter_TextAppearance_Details_Message);
        textView.setText(text);

        final LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);

        m_changeCounts.addView(textView);
    }

    /**
     * Moves the row preview's model into a zoom dialog. The metric is reported before the data
     * checks, so a tap with no data or no preview model is still counted but opens nothing.
     */
    private void showPreviewDialog(final Action uiAction) {
        if (m_transitioning) {
            return;
        }

        MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(uiAction));

        SheetChangeDetailsViewModelData data = m_viewModel.getData();
        if (data == null) {
            return;
        }

        final SheetPreviewViewModel sheetViewModel = data.getSheetViewModel();
        if (sheetViewModel == null) {
            return;
        }

        // Remember original scroll position
        int scrollOffset = m_rowSection.preview.getPreviewView().getLayoutManager().computeHorizontalScrollOffset(null);
        // remove model from view so we don't render to this one anymore
        m_rowSection.preview.setViewModel(null);

        // Dismissing an earlier dialog runs its dismiss listener, which sets that dialog's model
        // back on the row preview.
        if (m_dialog != null) {
            m_dialog.dismiss();
        }

        // The dialog starts at the inline preview's horizontal scroll offset and uses the same tap
        // handler, so hyperlink taps inside it reach the Listener too.
        m_dialog = new SheetZoomDialog(getContext(), sheetViewModel, scrollOffset, m_singleTapHandler);
        m_dialog.setOnShowListener(dialogInterface -> {
            if (m_listener != null) {
                m_listener.onShowSheetZoom();
            }
        });
        m_dialog.setOnDismissListener(dialogInterface -> {
            if (m_listener != null) {
                m_listener.onDismissSheetZoom();
            }

            // Model is done being presented, hand it back to the preview
            m_rowSection.preview.setViewModel(sheetViewModel);
            // Requesting layout makes the preview measure and draw the returned model again.
            m_rowSection.preview.requestLayout();

        });
        m_dialog.show();
    }

    /**
     * Tap handler shared by the inline row preview and the zoom dialog. Only main-grid cell hits
     * are acted on here; row-index, column-header and outside hits keep the base HitHandler
     * behaviour. m_listener is read at tap time, so a listener set later is still used.
     */
    public final HitTest.HitHandler m_singleTapHandler = new HitTest.HitHandler() {
        @Override
        public void onHit(RowIndexCell cell, int rowNumber) {
            super.onHit(cell, rowNumber);
        }

        @Override
        public void onHit(
            ColumnHeaderCell cell,
            int logicalColumnNumber,
            int physicalColumnNumber,
            boolean insideResizeGrabber) {
            super.onHit(cell, logicalColumnNumber, physicalColumnNumber, insideResizeGrabber);
        }

        @Override
        public void onHit(
            MainGridCell cell,
            CellHyperlink hyperlink,
            boolean insideExpandCollapseCaret,
            boolean insideBooleanCheck,
            int rowNumber,
            int colNumber) {
            // Taps on cells without a hyperlink, including caret and checkbox hits, are ignored.
            if (m_listener != null && hyperlink != null) {
                m_listener.onHyperlinkClicked(hyperlink);
            }
        }

        @Override
        public void onHitOutsideContent() {
            super.onHitOutsideContent();
        }
    };

    /**
     * Link span for the include/exclude toggle. It stores the opposite of the current value, so
     * with own changes included (true) a tap reports EXCLUDE_OWN_CHANGES_TAPPED and calls
     * onSetIncludeMyChanges(false). It doesn't change the text itself; the text is redrawn through
     * includeExcludeMyChanges, as notifyOwnChangesChanged does.
     */
    public final class SetIncludeMyOwnChangesClickableSpan extends ClickableSpan {

        public final boolean m_newValue;

        public SetIncludeMyOwnChangesClickableSpan(final boolean currentValue) {
            m_newValue = !currentValue;
        }

        @Override
        public void onClick(View widget) {
            Action action;
            if (m_newValue) {
                action = com.cytefen.android.metrics.Action.INCLUDE_OWN_CHANGES_TAPPED;
            } else {
                action = Action.EXCLUDE_OWN_CHANGES_TAPPED;
            }
            MetricsReporter.getInstance()
                .reportEvent(MetricsEvents.makeUIAction(action));
            m_listener.onSetIncludeMyChanges(m_newValue);
        }

        /**
         * Because super isn't called, neither the default underline nor the link colour is
         * applied; the text's look comes from the TextAppearanceSpan set beside this span.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * One titled area of the details screen: a divider, header, summary and an optional list of
     * rows, shown or hidden together. The rows are rebuilt from scratch on each update.
     */
    public static class Section {

        /**
         * Static, so one movement method serves the rows of every section.
         */
        public static final MovementMethod s_movementMethod = new ClickOnlyMovementMethod();

        public final View divider;
        public final View header;
        public final TextView summary;
        public final LinearLayout changeList;
        public final BitmapCache bitmapCache;

        public Section(ViewGroup parent, int dividerId, int headerId, int summaryId, int listId, BitmapCache cache) {
            divider = parent.findViewById(dividerId);
            header = parent.findViewById(headerId);
            summary = parent.findViewById(summaryId);
            // A list id of 0 means no list. setVisibility allows for that, but updateSection and
            // updateComments use changeList directly and need a section built with a list id.
            if (listId != 0) {
                changeList = parent.findViewById(listId);
            } else {
                changeList = null;
            }
            bitmapCache = cache;
        }

        public void setVisibility(int visibility) {
            divider.setVisibility(visibility);
            header.setVisibility(visibility);
            summary.setVisibility(visibility);
            if (changeList != null) {
                changeList.setVisibility(visibility);
            }
        }

        /**
         * Hides the whole section when either the summary or the list is null. An empty list keeps
         * the section visible with just its summary.
         */
        public void updateSection(Context context, CharSequence summaryText, final List<Spanned> dataList) {
            if (dataList == null || summaryText == null) {
                setVisibility(View.GONE);
                return;
            }

            // 8 dp in pixels, truncated by the cast; at density 2.0 this is 16 px, used as the top
            // margin of every row.
            final int spacing = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, context.getResources().getDisplayMetrics());

            summary.setText(summaryText);

            changeList.removeAllViews();
            for (int i = 0, size = dataList.size(); i < size; i++) {
                TextView textView = new TextView(
                    context, null, 0, R.style.NotificationCenter_TextAppearance_Details_ChangeSummary);
                textView.setText(dataList.get(i));

                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = spacing;
                textView.setLayoutParams(params);
                textView.setMovementMethod(s_movementMethod);

                changeList.addView(textView);
            }

            setVisibility(View.VISIBLE);
        }

        /**
         * Like updateSection, but each entry is a horizontal row holding a fixed-size face image
         * and the comment text, with a bottom margin between entries.
         */
        public void updateComments(
            Context context,
            CharSequence summaryText,
            final List<SheetChangeDetailsViewModelData.CommentPair> commentList) {
            if (commentList == null || summaryText == null) {
                setVisibility(View.GONE);
                return;
            }

            summary.setText(summaryText);

            changeList.removeAllViews();

            // Sizes are read from resources once per call and reused for every comment.
            int faceTopMargin =
                context.getResources()
                    .getDimensionPixelSize(R.dimen.notification_center_details_comment_face_margin_top);
            int faceRightMargin =
                context.getResources()
                    .getDimensionPixelSize(R.dimen.notification_center_details_comment_face_margin_right);
            int faceSize =
                context.getResources()
                    .getDimensionPixelSize(R.dimen.notification_center_details_comment_face_size);
            int commentMarginBottom =
                context.getResources()
                    .getDimensionPixelOffset(R.dimen.notification_center_details_comment_margin_bottom);

            for (int i = 0, size = commentList.size(); i < size; i++) {
                SheetChangeDetailsViewModelData.CommentPair commentEntry = commentList.get(i);

                // Each face uses the section's bitmap cache and is pinned to the top of its row
                // with its own margins.
                FaceView faceView = new FaceView(context);
                LinearLayout.LayoutParams faceParams = new LinearLayout.LayoutParams(faceSize, faceSize);
                faceParams.gravity = Gravity.TOP;
                faceParams.topMargin = faceTopMargin;
                faceParams.rightMargin = faceRightMargin;
                faceView.setLayoutParams(faceParams);
                faceView.setBitmapCache(bitmapCache);

                faceView.setPerson(commentEntry.person, false);

                final TextView textView = new TextView(
                    context, null, 0, R.style.NotificationCenter_TextAppearance_Details_ChangeSummary);

                final LinearLayout.LayoutParams commentParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(commentParams);
                //noinspection AndroidLintSetTextI18n
                textView.setText(commentEntry.comment);
                textView.setMovementMethod(s_movementMethod);

                LinearLayout commentContainer = new LinearLayout(context);
                final LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                containerParams.bottomMargin = commentMarginBottom;
                commentContainer.setLayoutParams(containerParams);
                commentContainer.setOrientation(LinearLayout.HORIZONTAL);

                commentContainer.addView(faceView);
                commentContainer.addView(textView);

                changeList.addView(commentContainer);
            }

            setVisibility(View.VISIBLE);
        }

    }

    /**
     * Row-change section. It is built with list id 0 so it has no change list, and it adds a grid
     * preview, an expand button that opens the zoom dialog, and one text of row changes.
     */
    public static final class SheetPreviewSection extends Section {
        public final SheetPreviewView preview;
        public final View expand;
        public final TextView changesList;

        /**
         * True only when the last update had a preview model; otherwise setVisibility keeps the
         * expand button GONE.
         */
        public boolean m_canExpand;

        public final HitTest.HitHandler m_singleTapHandler;

        public SheetPreviewSection(
            final ViewGroup parent,
            final int dividerId,
            final int headerId,
            final int summaryId,
            final int previewId,
            final int expandId,
            final int changesId,
            final BitmapCache bitmapCache,
            final HitTest.HitHandler singleTapHandler) {
            super(parent, dividerId, headerId, summaryId, 0, bitmapCache);

            preview = parent.findViewById(previewId);
            expand = parent.findViewById(expandId);
            changesList = parent.findViewById(changesId);
            changesList.setMovementMethod(new ClickOnlyMovementMethod());

            m_canExpand = true;

            m_singleTapHandler = singleTapHandler;
        }

        /**
         * Adds the preview and the expand button; the button stays GONE when there is no model to
         * zoom, even when the section is shown.
         */
        @Override
        public void setVisibility(int visibility) {
            super.setVisibility(visibility);
            preview.setVisibility(visibility);
            if (m_canExpand) {
                expand.setVisibility(visibility);
            } else {
                expand.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the section only when both model and summary are null. With a summary but no
         * model, the text shows while the preview holds a null model and the expand button is
         * hidden.
         */
        public void updateSection(
            final CharSequence changeSummary, final CharSequence rowChanges, final SheetPreviewViewModel model) {

            // Set before setVisibility below, which reads it.
            m_canExpand = (model != null);

            if (model == null && changeSummary == null) {
                preview.setViewModel(null);
                setVisibility(View.GONE);
            } else {
                summary.setText(changeSummary);
                preview.setViewModel(model);

                // Lay out and redraw model
                preview.requestLayout();

                changesList.setText(rowChanges);
                setVisibility(View.VISIBLE);

                // A new listener is built on every update and captures this call's model. Only
                // single taps are handled: they hit-test that model at the tap point with the
                // shared handler and return hitTest's result.
                preview.getPreviewView().setTapListener(new TiledDrawView.TapListener() {
                    @Override
                    public boolean onDoubleTap(int x, int y) {
                        return false;
                    }

                    @Override
                    public boolean onSingleTap(int x, int y) {
                        return model != null && model.hitTest(x, y, m_singleTapHandler);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(int x, int y) {
                        return false;
                    }

                    @Override
                    public void onLongTap(int x, int y) {
                    }
                });
            }
        }
    }

    /**
     * Callbacks to the host: grid hyperlink taps from the preview or the zoom dialog, the zoom
     * dialog being shown or dismissed, and a request to include or exclude the user's own changes.
     */
    public interface Listener {
        void onHyperlinkClicked(CellHyperlink hyperlink);

        void onShowSheetZoom();

        void onDismissSheetZoom();

        void onSetIncludeMyChanges(boolean value);
    }
}
