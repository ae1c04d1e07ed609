package com.cytefen.android.activity.sheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.barcode.BarcodeCaptureController;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.activity.filter.FilterActivity;
import com.cytefen.android.activity.location.LocationProvider;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory;
import com.cytefen.android.activity.send.LicenseRequestControllerKt;
import com.cytefen.android.activity.send.SendActivity;
import com.cytefen.android.activity.send.UpdateRequestActivity;
import com.cytefen.android.activity.settings.HelpActivity;
import com.cytefen.android.activity.sheet.statemachine.GridSelection;
import com.cytefen.android.activity.sheet.viewmodel.FilterListAdapter;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.ReportViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.barcode.ui.LinkPromptDialog;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.sheetengine.events.GridEventSheetChanges;
import com.cytefen.android.framework.sheetengine.events.GridEventsCoordinator;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Row;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.cellimage.BitmapCacheImpl;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.util.UriUtil;
import com.cytefen.android.util.UrlUtil;
import com.cytefen.android.ux.dialog.FloatingMessage;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shows a sheet or report as a stack of view controllers managed by m_viewControllerSwitcher.
 * m_viewModel may be a SheetViewModel or a ReportViewModel.
 */
public final class GridActivity extends ObjectInfoActivity<Grid> {

    public BitmapCacheImpl m_bitmapCache; // optional for performance
    public GridViewMode m_currentMode;
    public SessionIntentProvider m_sessionIntentProvider;
    public LicenseRequestControllerFactory m_licenseRequestControllerFactory;
    public HomeRepository m_homeRepository;
    public CellHyperlinkVisitor m_cellHyperlinkVisitor;
    public GridEventsCoordinator gridEventsCoordinator;
    public GridViewModel m_viewModel;
    /**
     * Calls getObject() each time the function is invoked, not once at construction. Listeners
     * built from it therefore see the grid the activity holds at call time.
     */
    public final Function0<Grid> m_getGridFunction = new Function0<Grid>() {
        @Override public Grid invoke() { return getObject(); }
    };
    public final ViewControllerHost m_viewControllerHost = new ViewControllerHostImpl();
    /**
     * Java runs field initializers in textual order, so m_viewControllerHost must stay declared
     * above this line. If the two were swapped, the switcher would receive null.
     */
    public final ViewControllerSwitcher m_viewControllerSwitcher = new ViewControllerSwitcher(this, m_viewControllerHost);
    public boolean refreshRequired;

    public interface FloatingMessageController {
        void showActiveMessageWithTimeout(int messageResId, int timeoutMillis);
    }

    public interface FilterDialogCallback {
        void onFilterSelected(long filterId);
    }

    public final void refreshViewModel() {
        // The second argument is true only for reports.
        m_viewModel.setTriggeredByUser(true, m_viewModel instanceof ReportViewModel);
        m_viewModel.refreshGrid(GridActivity.this);
    }

    public final void reloadViewModel(GridViewModelData currentData, GridEventSheetChanges sheetChanges) {
        m_viewModel.reloadData(this, currentData, sheetChanges);
    }

    public final void showBarcodeCapture() {
        showBarcodeCapture(new BarcodeCaptureController.Listener() {
            @Override
            public void onCaptureSucceeded(Barcode barcode) {
                handleBarcodeQuery(barcode);
            }

            @Override
            public void finish() {
                // The capture controller is removed from the switcher once capture finishes.
                GridActivity.this.getViewControllerSwitcher().uninstallBarcodeCapture();
            }
        });
    }

    public final void handleBarcodeQuery(Barcode barcode) {
        // A barcode holding a valid URL prompts to open it. Any other value becomes search text.
        // When there is no search controller, the barcode is ignored.
        if (UrlUtil.isValidUrl(barcode.rawValue)) {
            showLinkPrompt(barcode.rawValue);
        } else if (m_menuSearchController != null) {
            m_menuSearchController.onSearch(barcode.rawValue);
        }
    }

    public final void showLinkPrompt(final String link) {
        LinkPromptDialog dialog = new LinkPromptDialog(
            getActivity(),
            UriUtil.getUriWithHttpScheme(link),
            m_viewModel.getCurrentData().getGridName(),
            new LinkPromptDialog.Listener() {
                @Override
                public void onSearchClicked() {
                    if (m_menuSearchController != null) {
                        m_menuSearchController.onSearch(link);
                    }
                }

                @Override
                public void onLinkLaunched() {

                }
            }
        );

        dialog.show();
    }

    public final GridRowEditorControllerListener newGridEditorControllerListener() {
        return new GridRowEditorControllerListener(
            this,
            m_bitmapCache,
            m_viewControllerSwitcher,
            m_viewModel,
            m_viewControllerSwitcher.m_commonUiController,
            m_cellHyperlinkVisitor,
            m_getGridFunction
        );
    }

    public void onUpdateRequest(int offset) {
        // The license workflow took over, so the update request is dropped and the action mode
        // closed.
        if (handleLicenseRequest(Label.REQUEST_UPDATE)) {
            dismissActionMode();
            return;
        }

        GridRow currentData = (GridRow) m_viewModel.getCurrentData().getRow(offset);
        // Rows that are not editable or are locked only get a toast. No request screen opens for
        // them.
        if (!currentData.isEditable() || currentData.isLocked()) {
            Toast.makeText(this, R.string.error_update_request_locked_row, Toast.LENGTH_SHORT).show();
        } else {
            // Request code 5 identifies the update-request result in onActivityResult.
            UpdateRequestActivity.startForRequest(this, currentData.getLocator(m_viewModel), 5);
        }
    }

    public final Locator<Row> getRowLocator(int gridRowOffset) {
        return ((GridRow) m_viewModel.getCurrentData().getRow(gridRowOffset)).getLocator(m_viewModel);
    }



    public final void onHelp() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public final void onShare() {
        // filterId stays null for reports and for sheets with filtering disabled. That null is
        // what reaches the share intent.
        class FilterIdVisitor implements GridViewModelData.Visitor {
            Long filterId;

            @Override
            public void visit(SheetViewModel.SheetData sheetData) {
                if (!sheetData.isFilteringEnabled()) {
                    return;
                }

                filterId = sheetData.getActiveFilterId();
            }

            @Override public void visit(ReportViewModel.ReportData reportData) {}
        }

        GridViewModelData currentData = m_viewModel.getCurrentData();
        Long filterId = currentData.accept(new FilterIdVisitor()).filterId;
        CytefenItemId itemId = ((Grid) getObject()).getLocator().getLast();
        startActivityForResult(
            m_sessionIntentProvider.getStartIntentForShare(
                this,
                itemId,
                filterId,
                m_currentMode
            ),
            7
        );
    }

    public final void onSend(int rowOffset, boolean formatted) {
        // Same as in onUpdateRequest: if the license workflow started, the row is not sent.
        if (handleLicenseRequest(Label.SEND_ROW)) {
            dismissActionMode();
            return;
        }

        Locator<Row> locator = getRowLocator(rowOffset);
        if (formatted) {
            // Both send variants use request code 6.
            SendActivity.startForCardRequest(this, locator, 6);
        } else {
            SendActivity.startForRowRequest(this, locator, 6);
        }
    }

    public final void onSendRowLink(int rowOffset) {
        GridRow gridRow = (GridRow)m_viewModel.getCurrentData().getRow(rowOffset);
        long gridId = gridRow.getSourceId();

        CytefenItemId lookupId = new CytefenItemId(gridId, "sheet");
        HomeRepository.HomeItem item = m_homeRepository.blockingLookup(lookupId);
        HomeRepository.HomeItem.Content contentItem =
            item instanceof HomeRepository.HomeItem.Content ? (HomeRepository.HomeItem.Content)item : null;

        String permalink = contentItem != null ? contentItem.getPermalink() : null;

        // The link is the permalink followed by filterId when filtering is on, then view and
        // rowId, each appended after any query the permalink already has. With filter 42 and row
        // 7, the tail reads "filterId=42&view=<mode>&rowId=7".
        if (permalink != null) {
            Uri.Builder uriBuilder = Uri.parse(permalink)
                .buildUpon();

            m_viewModel.getCurrentData().accept(new GridViewModelData.Visitor() {
                @Override
                public void visit(SheetViewModel.SheetData sheetData) {
                    if (sheetData.isFilteringEnabled()) {
                        long filterId = sheetData.getActiveFilterId();
                        uriBuilder.appendQueryParameter("filterId", Long.toString(filterId));
                    }
                }

                @Override
                public void visit(ReportViewModel.ReportData reportData) { }
            });

            // The view value is the lowercase name of the current GridViewMode constant.
            uriBuilder.appendQueryParameter("view", m_currentMode.name().toLowerCase())
                .appendQueryParameter("rowId", Long.toString(gridRow.getId()));

            String gridName = contentItem.getName();
            Intent i = new Intent()
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.send_link_body_sheet, gridName, uriBuilder.toString()))
                .putExtra(Intent.EXTRA_SUBJECT, gridName)
                .putExtra(Intent.EXTRA_TITLE, gridName)
                .setType("text/plain");
            startActivity(Intent.createChooser(i, gridName));
        } else {
            // The user sees only a generic error. The metrics message records whether the lookup
            // found no content item or the item had no permalink.
            errorAlert(getString(R.string.error_please_contact_cytefen), null);
            String errorMessage = contentItem == null ? "Sheet item was null" : "Sheet item's permalink was null";
            MetricsReporter.getInstance().reportException(new IllegalStateException("Could not send row link"), errorMessage);
        }
    }

    /**
     * Returns false when the user may carry out the action directly. Returns true when the license
     * workflow was started instead, and then the caller must abandon the action. The install and
     * uninstall callbacks push the workflow's controller onto the switcher stack and pop it off
     * again.
     */
    public final boolean handleLicenseRequest(Label label) {
        Session session = AppController.getInstance().getModel().getSession();
        if (!LicenseRequestControllerKt.shouldStartLicenseRequestWorkflowForUser(session)) {
            // We can just do the operation; no license
            return false;
        }
        LicenseRequestControllerKt.startLicenseRequiredControllerWorkflow(
            m_licenseRequestControllerFactory,
            this,
            m_viewControllerHost,
            session,
            label,
            true,
            this::uninstallChildController,
            this::installChildController
        );
        return true;
    }

    public final void showFilterDialog(SheetViewModel viewModel, final FilterDialogCallback filterDialogCallback) {
        SheetViewModel.SheetData sheetData = viewModel.getCurrentData();
        final FilterListAdapter filterAdapter = new FilterListAdapter(
            getActivity(),
            sheetData,
            (view, filterId) -> FilterActivity.startForResult(getActivity(), viewModel.getLocator(), filterId, 8)
        );

        final int originalFilterIndex = filterAdapter.getActiveIndex();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A tap only moves the selection inside the adapter. Nothing is applied until OK.
        builder.setSingleChoiceItems(filterAdapter, filterAdapter.getActiveIndex(), (dialog, which) -> filterAdapter.setActiveIndex(which));
        builder.setTitle(getActivity().getString(R.string.filter_list_title));
        builder.setCancelable(true);

        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // OK with the original selection leaves everything as it is, so the callback fires
            // only on a real change. Cancel never calls the callback, and the adapter's moved
            // index is dropped with the dialog.
            if (originalFilterIndex == filterAdapter.getActiveIndex()) {
                return;
            }
            filterDialogCallback.onFilterSelected(filterAdapter.getItemId(filterAdapter.getActiveIndex()));
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        // keep the dialog open when touched outside of it
        dialog.setCanceledOnTouchOutside(false);

        // Describe the filter list for accessibility.
        ListView listView = dialog.getListView();
        // getListView() can return null, so the accessibility description is set only when a list
        // exists.
        if (listView != null) {
            listView.setContentDescription(getString(R.string.filter_root_content_description));
        }

        showDialog(dialog);
    }

    @Override
    public void showDialog(Dialog dialog) {
        super.showDialog(dialog);
    }

    public final Unit installChildController(ViewController childController) {

        View rootContentView = findViewById(R.id.content_container);

        m_viewControllerSwitcher.addOnTop(
            childController,
            new ViewControllerSwitcherBase.RegenerativeSlidingViewPresenter(
                (ViewGroup) rootContentView, m_installControllerAnimationListener)
            {
                @Override
                public void invalidateAccessoryViews() {
                    // Make sure the controller-specific toolbar buttons appear and handle events
                    m_viewControllerSwitcher.setupToolbar(childController, false);
                    configureActionBar(false);
                }
            });
        // Returning Unit.INSTANCE lets this method be passed as a Kotlin function reference to the
        // license workflow.
        return Unit.INSTANCE;
    }

    public final Unit uninstallChildController() {
        // The current child controller is always the top of the viewControllerSwitcher controller stack
        m_viewControllerSwitcher.removeTop();
        // Goes through the overriding removeTop(), so the cached floating-message and grid
        // controllers are refreshed.
        return Unit.INSTANCE;
    }


    public class ViewControllerSwitcher extends ViewControllerSwitcherBase {
        public Toolbar m_controllerToolbar;
        public Bundle m_pendingSaveState;
        public IntentOptions m_pendingStartIntentOptions;
        public final CommonUiController m_commonUiController = new CommonUiController() {
            @Override
            public void showFilterDialog(
                    SheetViewModel sheetViewModel,
                    GridActivity.FilterDialogCallback filterDialogCallback
            ) {
                GridActivity.this.showFilterDialog(sheetViewModel, filterDialogCallback);
            }

            @Override
            public boolean isPopupWindowActive() {
                return GridActivity.this.isPopupWindowActive();
            }

            @Override
            public void showRowEditorForNewRow() {
                GridActivity.this.showRowEditor(true, null);
            }

            @Override
            public void dismissActionMode() {
                GridActivity.this.dismissActionMode();
            }

            @Override
            public void startBarcodeScanner(ControllerResultReceiver resultReceiver) {
                GridActivity.this.startBarcodeScanner(resultReceiver);
            }

            @Override
            public void startLocationPicker(ControllerResultReceiver resultReceiver, LocationProvider locationProvider) {
                GridActivity.this.startLocationPicker(resultReceiver, locationProvider);
            }

            @Override
            public void restoreActivityResult() {
                GridActivity.this.restoreActivityResult();
            }

            @Override
            public void showNotFoundMessage() {
                GridActivity.this.showNotFoundMessage();
            }

            @Override
            public boolean handleLicenseRequest(ActionItem actionItem, GridSelection selection) {
                Label label = getLabelForToolbarActionItem(
                        actionItem,
                        m_viewModel.getCurrentData(),
                        selection
                );

                if (label == null) {
                    return false;
                }
                return GridActivity.this.handleLicenseRequest(label);
            }

            @Override
            public void onGridRefreshComplete() {
                // A completed refresh clears the pending-refresh flag and rebuilds the options
                // menu so its items match the new data. The events coordinator may not be set yet,
                // hence the null check.
                GridActivity.this.refreshRequired = false;
                GridActivity.this.invalidateOptionsMenu();
                if (gridEventsCoordinator != null) {
                    gridEventsCoordinator.onGridRefreshComplete();
                }
            }
        };
        public final Map<String, Bundle> m_savedRootControllerState = new HashMap<>();

        public ViewControllerSwitcher(final CytefenActivity owner, ViewControllerHost viewControllerHost) {
            super(owner, viewControllerHost);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ViewController activeController = getActiveController();
            // Results reach only the top controller. With an empty stack they are dropped.
            if (activeController != null) {
                activeController.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void switchTo(ViewController newController, ViewPresenter presenter) {
            super.switchTo(newController, presenter);
            updateActiveController();
        }

        @Override
        public void addOnTop(ViewController newController, ViewPresenter presenter) {
            super.addOnTop(newController, presenter);
            updateActiveController();
        }

        @Override
        public void addOnTop(ViewController newController, ViewPresenter presenter, Bundle controllerState) {
            super.addOnTop(newController, presenter, controllerState);
            updateActiveController();
        }

        @Override
        public ViewController removeTop() {
            ViewController removed = super.removeTop();
            updateActiveController();
            return removed;
        }

        @Override
        public void clearAll() {
            // Pops through super.removeTop() rather than the override, so updateActiveController()
            // does not run on each pop. The m_floatingMessageController and
            // m_gridViewModelController references keep whatever values they held before the
            // clear.
            while (super.removeTop() != null) {
                // super's removeTop() returns null when stack is empty
            }
        }

        /**
         * Runs after every stack change made through this class, so the two cached references
         * always track the top controller. Each one is set to null when the top does not implement
         * its interface or the stack is empty. getActiveController() returning null fails both
         * instanceof checks.
         */
        public final void updateActiveController() {
            // This is the same switcher instance as "this", reached through the outer field.
            ViewController activeController = m_viewControllerSwitcher.getActiveController();
            // Only a controller that implements FloatingMessageController can show timed floating
            // messages. Otherwise the reference is cleared.
            if (activeController instanceof FloatingMessageController) {
                m_floatingMessageController = (FloatingMessageController) activeController;
            } else {
                m_floatingMessageController = null;
            }

            if (activeController instanceof GridViewModelController) {
                m_gridViewModelController = (GridViewModelController) activeController;
            } else {
                m_gridViewModelController = null;
            }
        }
    }

    public FloatingMessageController m_floatingMessageController;
    public GridViewModelController m_gridViewModelController;

    public final FloatingMessage getFloatingMessage() {
        return (FloatingMessage) findViewById(R.id.floating_message);
    }

    public MenuSearchController m_menuSearchController;

}
