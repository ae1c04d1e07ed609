package com.cytefen.android.activity.sheet;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import com.cytefen.android.R;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.column.ColumnListActivity;
import com.cytefen.android.activity.form.FormActivity;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.FormListAdapter;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SortViewModel;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.util.DefaultErrorHandler;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.ApptentiveEngagement;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Form;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.ReportGrid;
import com.cytefen.android.model.SheetGrid;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.HtmlUtil;
import com.cytefen.android.util.MenuUtil;
import com.cytefen.android.ux.overflowmenu.OverflowMenu;
import com.cytefen.android.ux.overflowmenu.OverflowMenuItem;
import com.cytefen.android.ux.overflowmenu.OverflowMenuListAdapter;
import com.cytefen.android.ux.overflowmenu.OverflowMenuPopup;
import com.cytefen.smsheet.async.Dispatcher;
import java.util.Collections;
import java.util.List;

public final class GridActivity extends ObjectInfoActivity<Grid> {
    /**
     * Fires once, 8000 ms after start. The 1000 ms ticks do nothing. It is started only by
     * showLoadProgress and cancelled only by clearLoadProgress. If it is not cancelled, the
     * "taking longer" text replaces the loading text once the time runs out.
     */
    public final CountDownTimer m_longLoadTimer = new CountDownTimer(8000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            m_loadingText.setText(R.string.taking_longer_than_expected);
        }
    };

    public final OverflowMenuPopupCallback m_overflowMenuCallback = new OverflowMenuPopupCallback();

    public final ViewControllerSwitcher m_viewControllerSwitcher = new ViewControllerSwitcher(this, m_viewControllerHost);
    public HomeRepository m_homeRepository;
    public MenuItem m_addToFavoritesMenuItem;
    public MenuItem m_removeFromFavoritesMenuItem;
    public LiveData<HomeRepository.HomeItem.Content> m_homeItemLiveData;

    public GridViewModel m_viewModel;
    public Toolbar m_toolbar;
    public View m_loadingProgress;
    public TextView m_loadingText;
    public OverflowMenuPopup m_listPopupWindow;
    public boolean m_isFromSsoMfa;
    public boolean m_isInitialized;
    public Locator<? extends Grid> m_previousSheetLocator;

    public GridViewMode m_currentMode;

    public FloatingMessageController m_floatingMessageController;

    public interface FloatingMessageController {
        void showActiveMessageWithTimeout(int text, int iconDrawable);
    }

    public final View createOverflowFooter() {
        View footerView = View.inflate(getActivity(), R.layout.overflow_menu_footer, null);
        TextView lastUpdatedView = footerView.findViewById(R.id.text);
        // Both arguments come from the same last-refreshed date, formatted with the device's date
        // and time settings.
        Object[] args = new Object[] {
                DateFormat.getDateFormat(getActivity()).format(m_viewModel.getLastRefreshedDate()),
                DateFormat.getTimeFormat(getActivity()).format(m_viewModel.getLastRefreshedDate())
        };
        lastUpdatedView.setText(getActivity().getString(R.string.overflow_menu_last_updated, args));
        return footerView;
    }

    public final View createOverflowHeader() {
        View headerView = View.inflate(getActivity(), R.layout.overflow_menu_header, null);
        TextView titleView = headerView.findViewById(R.id.title);
        titleView.setText(m_viewModel.getCurrentData().getGridName());

        TextView subtitleView = headerView.findViewById(R.id.subtitle);
        // Editable is checked before commentable, so an editable grid never shows a restriction
        // subtitle.
        if (m_viewModel.getCurrentData().isEditable()) {
            subtitleView.setVisibility(View.GONE);
        }
        else if (m_viewModel.getCurrentData().isCommentable()) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(R.string.overflow_menu_comment_only);
        }
        else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(R.string.overflow_menu_view_only);
        }

        return headerView;
    }

    public final void showOverflowMenuForSheet() {
        View anchorView = getActivity().findViewById(R.id.menu_overflow);
        View headerView = createOverflowHeader();
        View footerView = createOverflowFooter();

        // Until the live data holds a value, the item is treated as not a favorite.
        HomeRepository.HomeItem.Content favoriteContent = Assume.notNull(m_homeItemLiveData).getValue();
        boolean isFavorite = favoriteContent != null && favoriteContent.getFavorite();

        // The cast requires the view model to hold sheet data; other data makes it throw.
        SheetViewModel.SheetData currentData = (SheetViewModel.SheetData) Assume.notNull(m_viewModel).getCurrentData();
        OverflowMenu menu = createOverflowMenuForSheetStatic(getActivity(), currentData, m_currentMode, areColumnsEditable(), isFavorite);

        OverflowMenuListAdapter adapter = new OverflowMenuListAdapter(getActivity(), menu.getVisibleItems(), new OverflowMenuListAdapter.Callback() {
            @Override
            public void onItemClicked(OverflowMenuItem menuItem) {
                // A click that arrives after the popup was dismissed is ignored. The popup is only
                // closed when the activity's option handling consumed the item; otherwise it stays
                // open.
                if (isOverflowMenuDismissed()) {
                    return;
                }

                if (getActivity().onOptionsItemSelected(menuItem)) {
                    dismissOverflowMenu();
                }
            }

            @Override
            public void onItemChecked(OverflowMenuItem menuItem, boolean isChecked) {
                if (isOverflowMenuDismissed()) {
                    return;
                }

                if (getActivity().onOptionsItemSelected(menuItem)) {
                    dismissOverflowMenu();
                }
            }
        });

        adapter.setHeader(headerView);
        adapter.setFooter(footerView);

        int maxWidth;
        // A wider maximum is used when the unread badge may be shown on the conversations item.
        if (currentData.hasUnreadConversations()) {
            maxWidth = R.dimen.overflow_max_width_with_badge;
        }
        else {
            maxWidth = R.dimen.overflow_max_width;
        }

        showOverflowPopup(new OverflowMenuPopup(getActivity(), anchorView, adapter, maxWidth));
    }

    /**
     * Static and driven only by its arguments. Sort and column properties stay visible but are
     * disabled unless columns are editable.
     */
    public static OverflowMenu createOverflowMenuForSheetStatic(Context context, SheetViewModel.SheetData currentData, GridViewMode currentMode, boolean columnsEditable, boolean isFavorite) {
        MenuInflater menuInflater = new MenuInflater(context);
        OverflowMenu result = new OverflowMenu(context);
        menuInflater.inflate(R.menu.activity_sheet_overflow, result);

        OverflowMenuItem commentThreads = Assume.notNull((OverflowMenuItem) result.findItem(R.id.menu_comment_threads));
        MenuItem attachments = Assume.notNull(result.findItem(R.id.menu_attachments));
        MenuItem forms = Assume.notNull(result.findItem(R.id.menu_forms_list));
        MenuItem proofs = Assume.notNull(result.findItem(R.id.menu_proofs));
        // Proofs are visible only when there is at least one.
        proofs.setVisible(currentData.getProofCount() > 0);

        MenuItem summary = Assume.notNull(result.findItem(R.id.menu_sheet_summary));
        summary.setVisible(currentData.hasSheetSummary());

        // sort
        Assume.notNull(result.findItem(R.id.menu_sort)).setEnabled(columnsEditable);

        // In Gantt and Calendar mode the filter item is hidden even when filters exist.
        boolean inAlternateMode = currentMode == GridViewMode.Gantt
                || currentMode == GridViewMode.Calendar;

        Assume.notNull(result.findItem(R.id.menu_filter))
                .setVisible(currentData.containsFilters() && !inAlternateMode);

        Assume.notNull(result.findItem(R.id.menu_column_properties)).setEnabled(columnsEditable);

        List<Form> currentForms = currentData.getForms();
        forms.setVisible(currentForms != null && !currentForms.isEmpty());

        // add row
        Assume.notNull(result.findItem(R.id.menu_add_row)).setEnabled(currentData.isEditable());

        // comment threads
        String count;
        int size = currentData.getCommentThreadCount();
        // Counts from 0 to 99 are shown as digits; 100 or more uses a fixed string. For example,
        // 42 shows "42" and 150 shows the resource text.
        if (size <= 99) {
            count = String.valueOf(size);
        }
        else {
            count = context.getResources().getString(R.string.grid_toolbar_count_100_or_more);
        }

        commentThreads.setContentDescription(context.getString(R.string.overflow_all_conversations_content_description));
        commentThreads.setTitle(MenuUtil.createCountSpan(count,
                context.getResources().getString(R.string.overflow_menu_item_comments_with_count_string, count),
                context.getResources(), context.getTheme()));

        commentThreads.setSubType(OverflowMenuItem.SubType.SUBTYPE_WITH_BADGE);
        if (currentData.hasUnreadConversations()) {
            commentThreads.setBadgeText(context.getString(R.string.overflow_menu_item_new_badge));
        }
        else {
            // A null badge text clears any badge left from an earlier state, since the subtype is
            // always set.
            commentThreads.setBadgeText(null);
        }

        int attachmentCount = currentData.getAttachmentCount();
        attachments.setTitle(MenuUtil.createCountSpan(
                attachmentCount,
                context.getString(R.string.overflow_menu_item_attachments, attachmentCount),
                context.getResources(), context.getTheme()));
        MenuUtil.setContentDescription(attachments, context.getString(R.string.overflow_all_attachments_content_description));

        int proofCount = currentData.getProofCount();
        proofs.setTitle(MenuUtil.createCountSpan(
                proofCount,
                context.getString(R.string.overflow_menu_item_proofs, proofCount),
                context.getResources(), context.getTheme()));
        MenuUtil.setContentDescription(proofs, context.getString(R.string.overflow_all_proofs_content_description));

        // Null forms count as 0, matching the visibility rule above, which also hides the item for
        // an empty list.
        int formCount = currentData.getForms() != null ? currentData.getForms().size() : 0;
        forms.setTitle(MenuUtil.createCountSpan(
                formCount,
                context.getString(R.string.overflow_menu_item_forms, formCount),
                context.getResources(), context.getTheme()));
        MenuUtil.setContentDescription(forms, context.getString(R.string.overflow_forms_content_description));

        Assume.notNull(result.findItem(R.id.menu_favorites)).setChecked(isFavorite);

        return result;
    }

    public static OverflowMenu createOverflowMenuForReportStatic(Context context, boolean isFavorite) {
        MenuInflater menuInflater = new MenuInflater(context);
        OverflowMenu result = new OverflowMenu(context);
        menuInflater.inflate(R.menu.activity_report_overflow, result);

        Assume.notNull(result.findItem(R.id.menu_favorites)).setChecked(isFavorite);

        return result;
    }

    public final void showOverflowPopup(OverflowMenuPopup overflowMenuPopup) {
        // Only one overflow popup is kept. An older one is dismissed before its reference is
        // overwritten.
        if (m_listPopupWindow != null) {
            m_listPopupWindow.dismiss();
        }

        m_listPopupWindow = overflowMenuPopup;
        // The popup's own callback is read before it is replaced, so that m_overflowMenuCallback
        // can forward to it. Swapping these two lines would lose the original callback.
        m_overflowMenuCallback.wrappedCallback = m_listPopupWindow.getCallback();
        m_listPopupWindow.setCallback(m_overflowMenuCallback);
        m_listPopupWindow.show();
    }

    public final void dismissOverflowMenu() {
        if (m_listPopupWindow != null) {
            m_listPopupWindow.dismiss();
            // Clearing the reference is what isOverflowMenuDismissed tests, so it must follow
            // every dismissal made here.
            m_listPopupWindow = null;
        }
    }

    public final boolean isOverflowMenuDismissed() {
        return m_listPopupWindow == null;
    }

    public final void switchModeFromMenu(GridViewMode mode) {
        // Picking the current mode again does nothing. Otherwise popups and action mode are closed
        // before the switch, and the engagement is reported only for a real change.
        if (mode != m_currentMode) {
            dismissActivePopupWindow();
            dismissActionMode();

            switchToMode(mode);
            ApptentiveEngagement.SHEET_VIEW_TOGGLED.report();
        }
    }

    /**
     * Either item may be null and is then skipped. When both exist, exactly one of them is
     * visible.
     */
    public static void updateMenuState(MenuItem addToFavoritesMenuItem, MenuItem removeFromFavoritesMenuItem, boolean isFavorite) {
        if (addToFavoritesMenuItem != null) {
            addToFavoritesMenuItem.setVisible(!isFavorite);
        }

        if (removeFromFavoritesMenuItem != null) {
            removeFromFavoritesMenuItem.setVisible(isFavorite);
        }
    }

    public final void onAddNewRowAtEnd() {
        showRowEditor(true, null);
    }

    public final void onShowForms(final SheetViewModel sheetViewModel) {
        final List<Form> forms = sheetViewModel.getCurrentData().getForms();
        // With null forms no dialog is shown.
        if (forms == null) {
            return;
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setAdapter(new FormListAdapter(getActivity(), R.layout.list_item_form, forms),
                (dialog, which) -> FormActivity.Companion.startActivityForResult(GridActivity.this, forms.get(which), 4));
        builder.setTitle(getActivity().getString(R.string.forms_list_dialog));
        // When the dialog closes, the screen metric is reported again, because FORM_LIST was
        // reported while it was open.
        builder.setOnDismissListener(dialog -> GridActivity.this.reportMetricsScreen());

        android.app.AlertDialog dialog = builder.create();
        View list = dialog.getListView();
        if (list != null) {
            list.setContentDescription(getString(R.string.forms_dialog_content_description));
        }

        showDialog(dialog);

        MetricsScreen.FORM_LIST.report();
    }

    public final void onEditColumns(SheetViewModel sheetViewModel) {
        // If the license request is handled, the column editor is not opened.
        if (handleLicenseRequest(Label.EDIT_COLUMNS)) {
            return;
        }

        ColumnListActivity.Companion.startForResult(getActivity(), sheetViewModel.getLocator(), 3);
    }

    public final void onSort(SheetViewModel viewModel) {
        if (!verifyNoFilterForSorting()) {
            return;
        }

        m_viewControllerSwitcher.installSortController(viewModel);
    }

    public final void warnSort(final SheetViewModel viewModel, final List<SortViewModel.SortCriterion> sortCriteria, final boolean isQuickSort) {
        showDialog(new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_confirm_dialog_title)
                .setMessage(HtmlUtil.fromHtml(getActivity().getString(R.string.sort_confirm_dialog_message)))
                .setPositiveButton(R.string.sort_confirm_dialog_confirm, (dialog, which) -> {
                    // A tap that comes before initialization is ignored. The cancel button still
                    // reports its metric in that case; confirm does not.
                    if (!m_isInitialized) {
                        return;
                    }

                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SORT_CONFIRM_TAPPED));
                    dismissActiveDialog();
                    doSort(viewModel, sortCriteria, isQuickSort);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SORT_CANCEL_TAPPED));

                    if (!m_isInitialized) {
                        return;
                    }

                    dismissActiveDialog();
                })
                .create());
    }

    public final void doSort(final SheetViewModel sheetViewModel, final List<SortViewModel.SortCriterion> sortCriteria, final boolean isQuickSort) {
        sheetViewModel.sortGrid(this, sortCriteria);
    }

    public final void onQuickSort(SheetViewModel sheetViewModel, int index, boolean isAscending) {
        ColumnViewModel columnViewModel = sheetViewModel.getCurrentData().getColumn(index);
        Label label = Label.ATTACHMENTS_MULTIPLE;

        // Quick sort checks the filter state before the confirmation; with filtering on, no sort
        // dialog appears.
        if (!verifyNoFilterForSorting()) {
            return;
        }

        warnSort(sheetViewModel, Collections.singletonList(new SortViewModel.SortCriterion(columnViewModel, isAscending)), true);
    }

    /**
     * Returns true when filtering is off; otherwise tells the user that sorting is not possible while filtered.
     */
    public final boolean verifyNoFilterForSorting() {
        // The message dialog is shown only when filtering is enabled.
        if (!m_viewModel.getCurrentData().isFilteringEnabled()) {
            return true;
        }

        showDialog(new android.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_filter_dialog_title)
                .setMessage(R.string.sort_filter_dialog_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismissActiveDialog())
                .create());
        return false;
    }

    /**
     * Reports always count as not editable. Sheets follow the structure-editable flag of the
     * current data.
     */
    public final boolean areColumnsEditable() {
        return getObject().accept(new Grid.Visitor() {
            public boolean result;

            @Override
            public void visit(SheetGrid sheetGrid) {
                result = m_viewModel.getCurrentData().isStructureEditable();
            }

            @Override
            public void visit(ReportGrid reportGrid) {
                result = false;
            }
        }).result;
    }

    /**
     * Handles both adding and removing; isFavorite is the target state, not the current one.
     */
    private void onAddToFavorites(final boolean isFavorite) {
        showDelayedProgress(String.format(getString(
                isFavorite ? R.string.adding_favorite : R.string.removing_favorite),
                getObject().getName()),
                null);

        // The favorite change is a blocking call, so it runs off the main thread. Every UI update
        // goes back through Dispatcher.main.
        Dispatcher.async(() -> {
            try {
                m_homeRepository.blockingSetFavorite(Assume.notNull(m_viewModel).getLocator().getLast(), isFavorite);
            } catch (Exception e) {
                Dispatcher.main(() -> {
                    dismissActiveDialog();
                    new DefaultErrorHandler(this).onError(e, null);
                });
                return;
            }

            Dispatcher.main(() -> {
                dismissActiveDialog();

                updateMenuState(m_addToFavoritesMenuItem, m_removeFromFavoritesMenuItem, isFavorite);

                int text = isFavorite ? R.string.grid_toast_message_favorited : R.string.grid_toast_message_unfavorited;
                int iconId = isFavorite ? R.drawable.ic_floating_message_favorited : R.drawable.ic_floating_message_unfavorited;
                // The controller may be unset, in which case no confirmation message is shown.
                if (m_floatingMessageController != null) {
                    m_floatingMessageController.showActiveMessageWithTimeout(text, iconId);
                }
            });
        });
    }

    public void showNotFoundMessage() {
        // Sheets and reports currently get the same message.
        CharSequence message = getObject().acceptResult(new Grid.ResultVisitor<CharSequence>() {
            @Override
            public void visit(SheetGrid sheetGrid) {
                setResult(getString(R.string.item_deleted_or_insufficient_access_permissions));
            }

            @Override
            public void visit(ReportGrid reportGrid) {
                setResult(getString(R.string.item_deleted_or_insufficient_access_permissions));
            }
        });
        errorAlert(message, () -> {
            // With no previous grid the activity finishes, going home first when it was opened
            // from SSO/MFA. Otherwise the previous grid is opened instead.
            if (m_previousSheetLocator == null) {
                if (m_isFromSsoMfa) {
                    gotoHome();
                }
                finish();
            }
            else {
                GridActivity.startActivity(GridActivity.this, m_previousSheetLocator, null);
            }
        });
    }

    private void showLoadProgress() {
        ViewController activeController = m_viewControllerSwitcher.getActiveController();
        // A controller that manages its own progress takes over fully. The default spinner, timer
        // and popup dismissal are then skipped.
        if (activeController instanceof ShowProgressController) {
            ((ShowProgressController) activeController).showLoadProgress();
            return;
        }

        // The text is reset because a previous timer run may have left the "taking longer" message
        // in place.
        m_loadingText.setText(R.string.loading);
        m_loadingProgress.setVisibility(View.VISIBLE);
        m_longLoadTimer.start();
        dismissActivePopupWindow();
        dismissActionMode();
    }

    private void clearLoadProgress() {
        ViewController activeController = m_viewControllerSwitcher.getActiveController();
        if (activeController instanceof ShowProgressController) {
            ((ShowProgressController) activeController).clearLoadProgress();
            return;
        }

        // Besides the spinner, this also hides the toolbar. The timer is cancelled so the delayed
        // message cannot appear after loading ends.
        m_toolbar.setVisibility(View.GONE);
        m_loadingProgress.setVisibility(View.GONE);
        m_longLoadTimer.cancel();
    }

    public interface ShowProgressController {
        void showLoadProgress();

        void clearLoadProgress();
    }
}
