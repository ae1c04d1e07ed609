/*
 * Base screen for composing a mail-style request about a grid: subclasses supply the grid locator,
 * the content view, initial data and the send action, and this class wires up the shared parts.
 * onCreate builds or restores a ColumnPickerInfo that records which grid columns to include and
 * hands it to the view. It also hooks up send-button enabling, group validation and the column
 * picker launch. Group lookups run on the global async queue and report back on the main looper to
 * the view's validated listener. Pressing send validates addresses asynchronously before calling
 * the subclass's sendRequest, and the column choice is parcelled into saved state so it survives
 * recreation.
 */
package com.cytefen.android.activity.send;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.GridChildObjectInfoActivity;
import com.cytefen.android.framework.activity.Permitter;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.util.ErrorUtil;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.GroupLookup;
import com.cytefen.android.model.Locatable;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Session;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.widgets.email.CollaboratorSelectionView;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.async.Callback;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * Common activity class for handling email-based functionality.
 */
public abstract class CommonMailActivity<T extends Locatable> extends GridChildObjectInfoActivity<T> {

    /**
     * Request code for the column picker launch; onActivityResult only applies a result that
     * carries this code and RESULT_OK.
     */
    private static final int REQ_CHANGE_COLUMNS = 4;

    /**
     * Extra keys read back from the picker's result intent in updateSelectedColumnCount.
     */
    private static final String SELECTED_COLUMN_IDS = "selectedColumnIds";
    private static final String ALL_SELECTED = "allSelected";
    private static final String KEY_ROW_INDEX = "rowIndex";

    /**
     * Becomes true only as the last step of a full onCreate, so an early return leaves it false.
     */
    public boolean m_isInitialized;

    public CommonMailView m_view;
    public MenuItem m_sendMenu;
    public CollaboratorSelectionView.GroupValidatedListener m_groupValidatedListener;

    /**
     * Holds the current group lookup, and its callbacks are posted through a Handler on the main
     * looper, so UI and listener calls happen on the main thread.
     */
    public final PendingModelCall m_pendingGroupLookupCall = new PendingModelCall(
            new CallbackFactory.FromHandler(new Handler(Looper.getMainLooper())), EnumSet.of(PendingModelCall.Option.CancelOnReset));

    public ColumnPickerInfo m_columnPickerInfo = new ColumnPickerInfo();

    public CommonMailActivity() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //If the activity is only partially initialized, return.
        if (!super.isInitialized()) {
            return;
        }

        // m_view is dereferenced from here on, so initContentView must leave it non-null.
        initContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        Intent data = getIntent();
        int columnsDefaultOptions = data.getIntExtra("defaultOptions", 0);
        Locator<? extends Grid> gridLocator = getGridLocator();
        // An extra that is absent yields 0, so no default-option bits are set and
        // initDefaultColumns selects hidden and system columns too, without excluding restricted
        // ones.
        Grid grid = Assume.notNull(getSession().locate(m_localSettingsRepository, gridLocator));
        // After recreation the parcelled selection replaces the defaults, so the user's earlier
        // picks are not recomputed from the grid.
        if (savedInstanceState != null) {
            m_columnPickerInfo = savedInstanceState.getParcelable("selected_columns");
        } else {
            m_columnPickerInfo.initDefaultColumns(grid, columnsDefaultOptions);
        }

        m_view.setColumnsInfo(m_columnPickerInfo);

        initData();

        // Keeps the send item's enabled state in step with the view; m_sendMenu is null until the
        // options menu is inflated, which then applies the same check itself.
        m_view.addChangeListener(() -> {
            if (m_sendMenu != null) {
                m_sendMenu.setEnabled(m_view != null && m_view.isValid());
            }
        });

        m_view.setGroupValidationListener(new CollaboratorSelectionView.GroupValidator() {
            @Override
            public void start(GroupLookup.Request request, CollaboratorSelectionView.GroupValidationCallback callback) {
                startGroupLookup(request, callback);
            }

            @Override
            public void setResultListener(CollaboratorSelectionView.GroupValidatedListener listener) {
                // The view hands its listener in here, and handleGroupLookup calls it when a
                // lookup finishes, so it must be set before any lookup completes.
                m_groupValidatedListener = listener;
            }
        });

        // The picker launcher is attached only when the columns area is visible at creation time;
        // a later visibility change does not add it.
        if (m_view.m_includeColumnsArea.getVisibility() == View.VISIBLE) {
            m_view.setSelectColumnsListener(v -> {
                onColumnPickerSelected();
                Locator<? extends Grid> parentLocator = getGridLocator();
                ColumnPickerInfo columnPickerInfo = m_columnPickerInfo;
                // The picker gets the current selection so it opens with the existing choices, and
                // its result comes back through onActivityResult with REQ_CHANGE_COLUMNS.
                ColumnPickerActivity.startForRequest(CommonMailActivity.this, parentLocator, columnPickerInfo.attachmentsSelected,
                        columnPickerInfo.commentThreadsSelected, columnPickerInfo.selectedColumnIds, columnPickerInfo.excludedColumnIds,
                        columnPickerInfo.rowIndex, REQ_CHANGE_COLUMNS);
            });
        }

        m_isInitialized = true;
    }

    public abstract Locator<? extends Grid> getGridLocator();

    /**
     * Initializes content views
     */
    public abstract void initContentView();

    public abstract void initData();

    @Override
    public void onResume() {
        super.onResume();

        obtainPermissions(Permitter.PERMISSION_REQUEST_CONTACTS, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_common_mail, menu);

        m_sendMenu = menu.findItem(R.id.menu_commit);
        // The menu may be created after the view has already changed, so the enabled state is
        // computed here as well as in the change listener.
        m_sendMenu.setEnabled(m_view != null && m_view.isValid());
        m_sendMenu.setContentDescription(getString(R.string.send_button_content_description));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Handle item selection
        if (m_sendMenu != null && itemId == m_sendMenu.getItemId()) {
            if (m_view == null) {
                return true;
            }

            // Edit state is cleared before validation, then validation runs asynchronously, so the
            // send itself happens later in the callback rather than in this call.
            m_view.clearEditState();
            validateAndSendRequest();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void validateAndSendRequest() {
        // sendRequest runs only when all addresses validate; otherwise the user sees the
        // mixed-content error and nothing is sent.
        m_view.validateAddresses(isValid -> {
            if (isValid) {
                sendRequest();
            } else {
                notificationAlert(getString(R.string.error_mixed_content_contacts));
            }
        });
    }

    public abstract void sendRequest();

    @Override
    public void onDestroy() {
        // The pending lookup is detached and cancelled before teardown, and the flag is reset, so
        // isInitialized reports false from here on.
        m_pendingGroupLookupCall.detachAndCancel();
        m_isInitialized = false;
        super.onDestroy();
    }

    @Override
    public boolean isInitialized() {
        // Both the parent's readiness and this class's own flag are required.
        return super.isInitialized() && m_isInitialized;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CHANGE_COLUMNS && resultCode == RESULT_OK) {
            updateSelectedColumnCount(data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selected_columns", m_columnPickerInfo);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        m_columnPickerInfo = savedInstanceState.getParcelable("selected_columns");
    }

    public void startGroupLookup(GroupLookup.Request request, CollaboratorSelectionView.GroupValidationCallback groupValidatedCallback) {
        Session session = getSession();
        // The lookup runs on the global async queue using the session captured on the calling
        // thread; the returned future is then tracked by handleGroupLookup.
        handleGroupLookup(
                Dispatcher.getGlobal().getAsyncQueue().submit(() -> {
                    GroupLookup lookup = new GroupLookup(session);
                    return lookup.lookup(request);
                }),
                groupValidatedCallback
        );
    }

    public final void handleGroupLookup(final CallbackFuture<GroupLookup.Result> futureLookup, final CollaboratorSelectionView.GroupValidationCallback groupValidatedCallback) {
        m_pendingGroupLookupCall.setCurrent(futureLookup, new Callback() {
            @Override
            public void onDone() {
                // onDone runs only once the future has completed, so its result can be read at
                // once without blocking.
                GroupLookup.Result guaranteedImmediateSuccess = AsyncUtil.getGuaranteedImmediateSuccess(futureLookup);
                m_groupValidatedListener.validated(guaranteedImmediateSuccess);

                // The callback is optional; the view's listener always gets the full result, while
                // the callback only receives its validity flag.
                if (groupValidatedCallback != null) {
                    groupValidatedCallback.completed(guaranteedImmediateSuccess.isValid());
                }
            }

            @Override
            public void onException(Throwable ex) {
                showGroupLookupError(ex);
            }

            @Override
            public void onCancel() { }
        });
    }

    public final void showGroupLookupError(Throwable ex) {
        AppController.getInstance().getMetricsReporter().reportException(ex, "Send group look up failed");
        notificationAlert(ErrorUtil.getErrorMessage(this, ex));
    }

    /**
     * Column selection for the mail, parcelled across recreation; selectedColumnIds may be null,
     * for example after a picker result without ids, and getSelectedColumnCount treats that as
     * zero.
     */
    public static final class ColumnPickerInfo implements Parcelable {
        public long[] selectedColumnIds;
        public long[] excludedColumnIds;
        public boolean attachmentsSelected;
        public boolean commentThreadsSelected;
        public boolean isPrimaryColumnHidden;
        public boolean allSelected;
        public int rowIndex;

        public int getSelectedColumnCount() {
            return selectedColumnIds == null ? 0 : selectedColumnIds.length;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order that the Parcel constructor reads back in the
            // same order; changing one side without the other shifts every later value.
            dest.writeLongArray(selectedColumnIds);
            dest.writeLongArray(excludedColumnIds);
            // Booleans go through writeBoolean as ints 1 or 0, and readBoolean turns any non-zero
            // int back into true.
            writeBoolean(commentThreadsSelected, dest);
            writeBoolean(attachmentsSelected, dest);
            writeBoolean(allSelected, dest);
            writeBoolean(isPrimaryColumnHidden, dest);
            dest.writeInt(rowIndex);
        }

        public static final Parcelable.Creator<ColumnPickerInfo> CREATOR = new Parcelable.Creator<ColumnPickerInfo>() {
            @Override
            public ColumnPickerInfo createFromParcel(Parcel source) {
                return new ColumnPickerInfo(source);
            }

            @Override
            public ColumnPickerInfo[] newArray(int size) {
                return new ColumnPickerInfo[size];
            }
        };

        public ColumnPickerInfo() {
        }

        public ColumnPickerInfo(Parcel parcel) {
            selectedColumnIds = parcel.createLongArray();
            excludedColumnIds = parcel.createLongArray();
            commentThreadsSelected = readBoolean(parcel);
            attachmentsSelected = readBoolean(parcel);
            allSelected = readBoolean(parcel);
            isPrimaryColumnHidden = readBoolean(parcel);
            rowIndex = parcel.readInt();
        }

        public final boolean readBoolean(Parcel parcel) {
            return (parcel.readInt() != 0);
        }

        public final void writeBoolean(boolean value, Parcel parcel) {
            parcel.writeInt((value) ? 1 : 0);
        }

        public void initDefaultColumns(Grid grid, int columnsDefaultOptions) {
            SheetEngineWrapper engineWrapper = grid.getSheetEngineWrapper();
            // The sheet engine is read-locked for the whole scan, and the finally block releases
            // the lock even if reading a column throws.
            engineWrapper.lockForRead();
            try {
                int columnCount = engineWrapper.getWidth();
                // init sizes selectedColumnIds to the column count, so columnSelectedByDefault can
                // write at selectedCounter without going past the end.
                init(columnCount);
                try (ColumnInfo colInfo = new ColumnInfo()) {
                    int selectedCounter = 0;
                    long sheetId = engineWrapper.getSheetId();
                    // Bit 1 turns on exclusion of tagged columns, while bits 2 and 4 being clear
                    // mean hidden and system columns are selected.
                    boolean excludeRestrictedColumns = (columnsDefaultOptions & 1) != 0;
                    boolean hiddenColumns = (columnsDefaultOptions & 2) == 0;
                    boolean systemColumns = (columnsDefaultOptions & 4) == 0;

                    for (int i = 0; i < columnCount; i++) {
                        engineWrapper.getColumn(i, sheetId, colInfo);
                        // restricted columns are excluded instead of selected
                        if (excludeRestrictedColumns && (colInfo.tags & 0x40) != 0) {
                            long[] excluded = this.excludedColumnIds == null ? new long[0] : this.excludedColumnIds;
                            this.excludedColumnIds = Arrays.copyOf(excluded, excluded.length + 1);
                            this.excludedColumnIds[excluded.length] = colInfo.columnId;
                        } else if (columnSelectedByDefault(colInfo, hiddenColumns, systemColumns, selectedCounter)) {
                            selectedCounter++;
                        }
                        colInfo.close();
                    }
                    // The array is trimmed to the number actually selected; for example, with 5
                    // columns of which 2 are hidden and option 2 set, 3 ids remain and allSelected
                    // is false.
                    if (selectedCounter < columnCount) {
                        selectedColumnIds = Arrays.copyOf(selectedColumnIds, selectedCounter);
                    }
                }
            } finally {
                engineWrapper.unlockForRead();
            }
        }

        public final boolean columnSelectedByDefault(ColumnInfo colInfo, boolean selectHiddenColumn, boolean selectSystemColumn, int selectedCounter) {
            checkPrimaryColumn(colInfo);
            // A system column can still be selected when system columns are off, but only if its
            // type is NONE or AUTO_NUMBER.
            ColumnType.SystemType systemColumn = colInfo.getType().getSystemType();

            boolean selected = (selectHiddenColumn || !colInfo.isHidden) &&
                    (selectSystemColumn || (systemColumn == ColumnType.SystemType.NONE || systemColumn == ColumnType.SystemType.AUTO_NUMBER));
            if (selected) {
                selectedColumnIds[selectedCounter] = colInfo.columnId;
            } else {
                // Any column left out by these rules clears allSelected, which init had set to
                // true.
                this.allSelected = false;
            }

            return selected;
        }

        public final void init(int columnCount) {
            isPrimaryColumnHidden = false;
            // Resets every field to the all-selected default; isPrimaryColumnHidden only ever
            // turns true afterwards, through checkPrimaryColumn.
            attachmentsSelected = true;
            commentThreadsSelected = true;
            allSelected = true;
            rowIndex = 0;
            selectedColumnIds = new long[columnCount];
            Arrays.fill(selectedColumnIds, 0);
        }

        public final void checkPrimaryColumn(ColumnInfo columnInfo) {
            if (columnInfo.isHidden && columnInfo.isPrimary) {
                isPrimaryColumnHidden = true;
            }
        }
    }

    public abstract void onColumnPickerSelected();

    public final void updateSelectedColumnCount(Intent data) {
        // Only the selected ids, allSelected and rowIndex come from the picker result; excluded
        // ids and the attachment and comment flags keep their earlier values.
        m_columnPickerInfo.selectedColumnIds = data.getLongArrayExtra(SELECTED_COLUMN_IDS);
        m_columnPickerInfo.allSelected = data.getBooleanExtra(ALL_SELECTED, false);
        m_columnPickerInfo.rowIndex = data.getIntExtra(KEY_ROW_INDEX, 0);

        // The view is told after all three fields are replaced, so it never sees a half-updated
        // selection.
        m_view.columnInfoUpdated();
    }
}
