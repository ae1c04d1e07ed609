/*
 * Models one sheet as a grid. It keeps the sheet's server-derived state (filters, forms, a summary
 * sheet engine, a version and several feature flags) in a SheetGridData, and turns loads, sorts,
 * comment, attachment and settings changes into remote calls made by the grid call factory. A load
 * or sort fills a fresh SheetGridData through RefreshResponseProcessor, which receives the parsed
 * pieces one by one. In end() it carries the active filter id over, closes the old data and swaps
 * in the new. Filter switching and critical-path toggling run on the session's async executor and
 * change state only under the editor's write lock, between startExternalUpdate and
 * finishExternalUpdate. Incoming version numbers are compared with the stored one to tell whether
 * another party changed the sheet in between.
 */
package com.cytefen.android.model;

import com.cytefen.android.apiclientprovider.MoshiProviderKt;
import com.cytefen.android.apiclientprovider.dto.SheetSummaryData;
import com.cytefen.android.apiclientprovider.service.ApiService;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.sheetengine.SheetEngineProvider;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.filter.SheetFilter;
import com.cytefen.android.framework.sheetengine.lockholder.WriteLockHolderWrapper;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.filter.KMMSheetFilter;
import com.cytefen.android.model.filter.KMMSheetFilterParser;
import com.cytefen.android.model.remote.requests.LaneSpec;
import com.cytefen.android.model.remote.requests.LoadSheetCall;
import com.cytefen.android.model.remote.requests.SortSheetCall;
import com.cytefen.android.model.remote.requests.UpdateCardLaneCall;
import com.cytefen.android.model.remote.requests.UpdateCardSettingsCall;
import com.cytefen.android.model.remote.requests.UpdateCardSettingsParams;
import com.cytefen.android.model.remote.requests.UpdateCriticalPathEnabledCall;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.RowInfo;
import com.cytefen.smsheet.Sheet;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.ImmediateFuture;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;

import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

public class SheetGrid extends Grid implements CommentThreadHolder, AttachmentHolder, ProofHolder {
    /**
     * Current sheet state. A refresh replaces the whole object, and every getter below reads
     * through this field, so callers see the new object once the swap is done.
     */
    public SheetGridData m_sheetGridData;
    /**
     * Editor cached by editColumns and reused until a forced call replaces it or
     * resetColumnsEditor drops it.
     */
    public OldColumnsEditor m_lastOldColumnsEditor;
    /**
     * Kept so that refresh processing can build summary sheet engines.
     */
    public SheetEngineProvider m_sheetEngineProvider;
    /**
     * Moshi adapter that parses summary JSON into SheetSummaryData.Summary. Each SheetGrid builds
     * its own from a new Moshi instance.
     */
    public JsonAdapter<SheetSummaryData.Summary> m_summaryJsonAdapter = MoshiProviderKt.newMoshi().adapter(SheetSummaryData.Summary.class);

    /**
     * The path is CONTENT followed by the sheet id tagged "sheet". The work app variant tags the
     * same id "workapp_sheet", so one id gives two distinct locators.
     */
    public static Locator<SheetGrid> getLocator(long sheetId) {
        return new Locator<>(getPath(sheetId), SheetGrid.class);
    }

    public static Locator<SheetGrid> getWorkAppLocator(long sheetId) {
        return new Locator<>(getWorkAppPath(sheetId), SheetGrid.class);
    }

    /**
     * Picks the work app or plain locator from m_isWorkApp, keyed by the engine wrapper's sheet
     * id. This must stay in step with getPath below.
     */
    @Override
    public Locator<SheetGrid> getLocator() {
        if (m_isWorkApp) {
            return getWorkAppLocator(getSheetEngineWrapper().getSheetId());
        } else {
            return getLocator(getSheetEngineWrapper().getSheetId());
        }
    }

    /**
     * Sheet-specific fields read from the grid payload on top of Grid.Bean. The nullable Boolean
     * fields tell an absent key apart from an explicit false.
     */
    public static final class Bean extends Grid.Bean {
        public Boolean resourceManagementEnabled;
        public Boolean criticalPathEnabled;
        public boolean displaySummaryTasks;
        public boolean isMultiPicklistEnabled;
        public long modifiedAt;

        @Override
        @Deprecated
        public void load(StructuredObject object, final long tok) throws IOException {
            super.load(object, tok);

            // dependenciesEnabled is declared in Grid.Bean and is only filled in here.
            final long dependenciesEnabledTok = object.getMapFieldValueToken(tok, "dependenciesEnabled");
            if (dependenciesEnabledTok != 0) {
                dependenciesEnabled = object.getBoolean(dependenciesEnabledTok);
            }

            final long resourceManagementEnabledTok = object.getMapFieldValueToken(tok, "resourceManagementEnabled");
            if (resourceManagementEnabledTok != 0) {
                resourceManagementEnabled = object.getBoolean(resourceManagementEnabledTok);
            }

            final long userSettingsTok = object.getMapFieldValueToken(tok, "userSettings");
            if (userSettingsTok != 0) {
                final long criticalPathEnabledTok = object.getMapFieldValueToken(userSettingsTok, "criticalPathEnabled");
                if (criticalPathEnabledTok != 0) {
                    criticalPathEnabled = object.getBoolean(criticalPathEnabledTok);
                }

                final long displaySummaryTasksTok = object.getMapFieldValueToken(userSettingsTok, "displaySummaryTasks");
                if (displaySummaryTasksTok != 0) {
                    displaySummaryTasks = object.getBoolean(displaySummaryTasksTok);
                }
            }

            final long isMultiPicklistEnabledTok = object.getMapFieldValueToken(tok, "isMultiPicklistEnabled");
            if (isMultiPicklistEnabledTok != 0) {
                isMultiPicklistEnabled = object.getBoolean(isMultiPicklistEnabledTok);
            }

            final long modifiedAtTok = object.getMapFieldValueToken(tok, "modifiedAt");
            modifiedAt = JsonUtil.parseLongValue("modifiedAt", object, modifiedAtTok, 0L);
        }

        @Override
        public void load(Map<String, Object> data) throws IOException {
            super.load(data);

            final Object dependenciesEnabledObj = data.get("dependenciesEnabled");
            if (dependenciesEnabledObj != null) {
                dependenciesEnabled = (Boolean) dependenciesEnabledObj;
            }

            final Object resourceManagementEnabledObj = data.get("resourceManagementEnabled");
            if (resourceManagementEnabledObj != null) {
                resourceManagementEnabled = (Boolean) resourceManagementEnabledObj;
            }

            final Map userSettings = (Map) data.get("userSettings");
            if (userSettings != null && !userSettings.isEmpty()) {
                final Object criticalPathEnabledObj = userSettings.get("criticalPathEnabled");
                if (criticalPathEnabledObj != null) {
                    criticalPathEnabled = (Boolean) criticalPathEnabledObj;
                }

                final Object displaySummaryTasksObj = userSettings.get("displaySummaryTasks");
                if (displaySummaryTasksObj != null) {
                    displaySummaryTasks = (Boolean) displaySummaryTasksObj;
                }
            }

            final Object isMultiPicklistEnabledObj = data.get("isMultiPicklistEnabled");
            if (isMultiPicklistEnabledObj != null) {
                isMultiPicklistEnabled = (Boolean) isMultiPicklistEnabledObj;
            }

            // Unlike the flags above, modifiedAt is always overwritten, with 0 when the key is
            // absent.
            modifiedAt = JsonUtil.parseLongValue("modifiedAt", data, 0L);
        }

        @Override
        public void recycle() {
            super.recycle();
            resourceManagementEnabled = null;
            criticalPathEnabled = null;
            displaySummaryTasks = false;
            isMultiPicklistEnabled = false;
            modifiedAt = 0L;
        }
    }

    /**
     * Receives the pieces of a load or sort response and writes them into m_newSheetGridData
     * rather than live state. The sheet keeps showing its old data until end() swaps the two.
     */
    public final class RefreshResponseProcessor extends Grid.RefreshResponseProcessor implements LoadSheetCall.ResponseProcessor<Void>, SortSheetCall.ResponseProcessor<Void> {
        /**
         * The two parsers handle the two payload shapes: StructuredObject tokens and plain maps.
         * They are created in init(), so the add methods rely on init() having run first.
         */
        public SheetFilterParser m_filterSerializer;
        public KMMSheetFilterParser m_kmmFilterSerializer;
        /**
         * One bean shared by all forms of a response. addForm loads it, builds a Form and recycles
         * it for the next form.
         */
        public final Form.Bean m_formBean = new Form.Bean();
        /**
         * Data under construction. getData() exposes it to the base processor, and end() makes it
         * current.
         */
        public final SheetGridData m_newSheetGridData = new SheetGridData();

        @Override
        public void init() throws Transactional.AbortedException {
            super.init();
            this.m_filterSerializer = new SheetFilterParser();
            this.m_kmmFilterSerializer = new KMMSheetFilterParser();
        }

        @Override
        public void end() {
            // The active filter id is not part of the response, so it is copied from the outgoing
            // data before that data is closed. The assignment after close() then makes the new
            // data current.
            m_newSheetGridData.activeFilterId = m_sheetGridData.activeFilterId;
            m_sheetGridData.close();
            m_sheetGridData = m_newSheetGridData;
            super.end();
        }

        @Override
        public void close() {
            super.close();
        }

        @Override
        public void reserve(final int rows, final int cols) {
            getSheetBuilderWrapper().reserve(cols, rows);
        }

        @Override
        @Deprecated
        public void addColumn(final StructuredObject obj, final long colTok) throws IOException {
            // Columns are registered under the id of the engine sheet being built.
            addColumn(m_engineSheet.getSheetId(), obj, colTok);
        }

        @Override
        @Deprecated
        public void addRow(final StructuredObject obj, final long rowTok) throws IOException {
            doAddRow(obj, rowTok);
        }

        @Override
        public void addFilter(final StructuredObject obj, final long filterTok) {
            // The parser may return null for a filter it cannot read, and such filters are
            // dropped. Filters are keyed by id, so a repeated id replaces the earlier entry.
            final CppSheetFilter filter = m_filterSerializer.parse(obj, filterTok);
            if (filter != null) {
                m_newSheetGridData.filters.put(filter.getId(), filter);
            }
        }

        @Override
        @Deprecated
        public void addCommentThread(final StructuredObject obj, final long tok) throws IOException {
            addCommentThread(SheetGrid.this, obj, tok);
        }

        @Override
        @Deprecated
        public void addRowCommentThread(final StructuredObject obj, final long tok) throws IOException {
            // Row-level items attach to the current row, which the preceding row callback sets, so
            // they must arrive after their row.
            addCommentThread(getCurrentRow(), obj, tok);
        }

        @Override
        @Deprecated
        public void addAttachment(final StructuredObject obj, final long tok) throws IOException {
            addAttachment(SheetGrid.this, obj, tok);
        }

        @Override
        @Deprecated
        public void addRowAttachment(final StructuredObject obj, final long tok) throws IOException {
            addAttachment(getCurrentRow(), obj, tok);
        }

        @Override
        @Deprecated
        public void addCommentAttachment(final StructuredObject obj, final long tok) throws IOException {
            // Comment attachments go to the comment thread most recently added by these callbacks.
            addAttachment(getCurrentCommentThread(), obj, tok);
        }

        @Override
        public void addFilter(final Map<?, ?> obj) throws IOException {
            // Map-based filter path with the same rules as the token version: null results are
            // skipped and duplicate ids overwrite.
            final KMMSheetFilter filter = m_kmmFilterSerializer.parse(obj);
            if (filter != null) {
                m_newSheetGridData.filters.put(filter.getId(), filter);
            }
        }

        @Override
        public void addAttachment(final Map<String, Object> obj) throws IOException {
            addAttachment(SheetGrid.this, obj);
        }

        @Override
        public void addRowAttachment(final Map<String, Object> obj) throws IOException {
            addAttachment(getCurrentRow(), obj);
        }

        @Override
        public void addCommentAttachment(final Map<String, Object> obj) throws IOException {
            addAttachment(getCurrentCommentThread(), obj);
        }

        @Override
        public void addCommentThread(final Map<String, Object> obj) throws IOException {
            addCommentThread(SheetGrid.this, obj);
        }

        @Override
        public void addRowCommentThread(final Map<String, Object> obj) throws IOException {
            addCommentThread(getCurrentRow(), obj);
        }

        @Override
        public void addProof(final Map<String, Object> obj) throws IOException {
            // The proof is stored on the current row and tagged with that row's id.
            addProof(getCurrentRow(), obj, getCurrentRow().getId());
        }

        @Override
        @Deprecated
        public void addProof(final StructuredObject obj, final long tok) throws IOException {
            addProof(getCurrentRow(), obj, tok, getCurrentRow().getId());
        }

        @Override
        public void setRowForKMMSheetEngine(final Map<String, Object> data) throws IOException {
            // Sets the current row from map data, under this sheet's id, for the row-level
            // callbacks that follow.
            setCurrentRowForKMMSheetEngine(data, SheetGrid.this.getSheetEngineWrapper().getSheetId());
        }

        @Override
        @Deprecated
        public void addForm(final StructuredObject obj, final long tok) throws IOException {
            // The shared bean is loaded, turned into a Form and then recycled, so the next form
            // starts from defaults. Forms are kept in the order the response delivers them.
            m_formBean.load(obj, tok);
            final Form form = new Form(m_formBean);
            m_formBean.recycle();

            m_newSheetGridData.forms.add(form);
        }

        @Override
        public void addForm(final Map<String, Object> obj) throws IOException {
            m_formBean.load(obj);
            final Form form = new Form(m_formBean);
            m_formBean.recycle();

            m_newSheetGridData.forms.add(form);
        }

        @Override
        @Deprecated
        public void addSheetSummary(final StructuredObject obj, final long tok) throws IOException {
            try {
                // The token's subtree is turned back into a JSON string and parsed with Moshi. A
                // summary with no fields leaves summarySheet null in the new data, so after the
                // swap the sheet has no summary. JsonDataException is logged and swallowed, while
                // IOException propagates to the caller.
                SheetSummaryData.Summary summary = m_summaryJsonAdapter.fromJson(obj.toString(tok));
                if (summary != null && summary.getFields().size() > 0) {
                    // The builder is closed by try-with-resources once it has produced the summary
                    // engine. It uses the grid's current view mode and the session's KMM-enabled
                    // view settings.
                    try (SheetSummaryBuilder summaryBuilder = new SheetSummaryBuilder(m_sheetEngineProvider, getGrid().getCurrentViewMode())) {
                        m_newSheetGridData.summarySheet = summaryBuilder.createSummary(summary, getSession().getKmmEnabledSheetViews());
                    }
                }
            } catch (JsonDataException ignored) {
                Logger.w("Failed parsing summary data");
            }
        }

        @Override
        public void addSheetSummary(String summaryJson) throws IOException {
            try {
                // Same steps as the token version, starting from a ready JSON string. An empty
                // field list produces no summary sheet.
                SheetSummaryData.Summary summary = m_summaryJsonAdapter.fromJson(summaryJson);
                if (summary != null && !summary.getFields().isEmpty()) {
                    try (SheetSummaryBuilder summaryBuilder = new SheetSummaryBuilder(m_sheetEngineProvider, getGrid().getCurrentViewMode())) {
                        m_newSheetGridData.summarySheet = summaryBuilder.createSummary(summary, getSession().getKmmEnabledSheetViews());
                    }
                }
            } catch (JsonDataException ignored) {
                Logger.w("Failed parsing summary data");
            }
        }

        @Override
        public void setVersion(final long version) {
            // Stored on the new data and becomes current only when end() swaps it in.
            m_newSheetGridData.version = version;
        }

        @Override
        @Deprecated
        public void setSelf(final StructuredObject obj, final long tok) throws IOException {
            // A fresh bean each time. SheetGridItemBean always wraps a SheetGrid.Bean, which
            // setGridBeanData's cast depends on.
            SheetGridItemBean gridBean = new SheetGridItemBean();
            gridBean.load(obj, tok);
            setGridBeanData(gridBean);
        }

        @Override
        public void setSelf(final Map<String, Object> data) throws IOException {
            SheetGridItemBean gridBean = new SheetGridItemBean();
            gridBean.load(data);

            setGridBeanData(gridBean);
        }

        /**
         * Passes the common grid fields on through setSelf, then copies the sheet-specific flags.
         * A missing resourceManagementEnabled becomes false, while criticalPathEnabled stays
         * nullable so "not reported" survives.
         */
        public final void setGridBeanData(SheetGridItemBean gridBean) {
            setSelf(gridBean);

            SheetGrid.Bean sheetGridBean = (SheetGrid.Bean) gridBean.gridData;

            m_newSheetGridData.criticalPathEnabled = sheetGridBean.criticalPathEnabled;
            m_newSheetGridData.displaySummaryTasks = sheetGridBean.displaySummaryTasks;
            m_newSheetGridData.resourceManagementEnabled = sheetGridBean.resourceManagementEnabled != null
                    ? sheetGridBean.resourceManagementEnabled
                    : false;
            m_newSheetGridData.modifiedAt = sheetGridBean.modifiedAt;
            m_newSheetGridData.isMultiPicklistEnabled = sheetGridBean.isMultiPicklistEnabled;
        }

        @Override
        public Grid.GridData getData() {
            return m_newSheetGridData;
        }

        @Override
        public Void getResult() {
            // Load and sort calls carry no result value, so the future completes with null.
            return null;
        }
    }

    /**
     * A GridItem bean preset with a SheetGrid.Bean as its grid data. Because of this, the cast in
     * setGridBeanData holds for beans made here.
     */
    public static final class SheetGridItemBean extends GridItem.Bean {
        public SheetGridItemBean() {
            super(new SheetGrid.Bean());
        }
    }

    /**
     * Snapshot of the server-derived sheet state. One instance is live at a time and is closed
     * when a refresh replaces it.
     */
    public static class SheetGridData extends Grid.GridData {
        /**
         * Summary sheet engine. It is null when the response had no usable summary, and close()
         * shuts it down.
         */
        public SheetEngineWrapper summarySheet;
        /**
         * Id of the selected filter, where 0 means none. It comes from local settings or
         * setActiveFilter, not from the server, which is why end() carries it over.
         */
        public long activeFilterId;
        /**
         * Last known server version. updateVersion and isModifiedByOthers compare incoming
         * versions with it.
         */
        public long version;
        /**
         * Null means the server did not report the setting. doToggleCriticalPath treats null like
         * false.
         */
        public Boolean criticalPathEnabled;
        public boolean displaySummaryTasks;
        public boolean resourceManagementEnabled;
        public boolean isMultiPicklistEnabled;
        public final TLongObjectMap<SheetFilter> filters = new TLongObjectHashMap<>();
        public final List<Form> forms = new ArrayList<>();
        public long modifiedAt;

        /**
         * Closes the summary engine and every filter. A filter that throws is logged, and the
         * lambda's true return keeps the iteration going, so one failure does not stop the rest.
         * The map itself is left filled.
         */
        public void close() {
            if (summarySheet != null) {
                summarySheet.closeSheetEngine();
            }
            filters.forEachValue(filter -> {
                try {
                    filter.close();
                } catch (Exception e) {
                    Logger.w("Failed to close filter");
                }
                return true;
            });
        }
    }

    public long getModifiedAt() {
        return m_sheetGridData.modifiedAt;
    }

    /**
     * Runs doSetActiveFilter on the session's async executor. The future yields a bitset with one
     * bit per row, set when the row stays visible.
     */
    public CallbackFuture<BitSet> setActiveFilter(final long filterId) {
        return getSession().asyncExecute(() -> doSetActiveFilter(filterId));
    }

    public TLongObjectMap<SheetFilter> getFilters() {
        return m_sheetGridData.filters;
    }

    public List<Form> getForms() {
        return m_sheetGridData.forms;
    }

    public SheetEngineWrapper getSheetSummary() {
        return m_sheetGridData.summarySheet;
    }

    public long getActiveFilterId() {
        // Returns the stored id only if it names a filter in the current map. Example: local
        // settings restore id 42 but the last refresh returned no filter 42, so this reports 0
        // while 42 stays stored.
        if (m_sheetGridData.filters != null && m_sheetGridData.filters.containsKey(m_sheetGridData.activeFilterId)) {
            return m_sheetGridData.activeFilterId;
        } else {
            return 0;
        }
    }

    static private List<CytefenItemId> getPath(long sheetId) {
        List<CytefenItemId> ids = new ArrayList<>();
        ids.add(CytefenItemId.CONTENT);
        ids.add(new CytefenItemId(sheetId, "sheet"));

        return ids;
    }

    static public List<CytefenItemId> getWorkAppPath(long sheetId) {
        List<CytefenItemId> ids = new ArrayList<>();
        ids.add(CytefenItemId.CONTENT);
        ids.add(new CytefenItemId(sheetId, "workapp_sheet"));

        return ids;
    }

    @Override
    public List<CytefenItemId> getPath() {
        if (m_isWorkApp) {
            return getWorkAppPath(getSheetEngineWrapper().getSheetId());
        } else {
            return getPath(getSheetEngineWrapper().getSheetId());
        }
    }

    @Override
    public String getDbType() {
        return "sheet";
    }

    public long getVersion() {
        return m_sheetGridData.version;
    }

    /**
     * Convenience constructor that fixes the sheet type to Sheet.
     */
    public SheetGrid(
        final Session session,
        final long sheetId,
        final boolean isWorkApp,
        final AccessLevel accessLevel,
        final GridCallFactory gridCallFactory,
        final ApiService apiService,
        final LocalSettingsRepository localSettingsRepository,
        final GridConfiguration gridConfiguration,
        final SheetEngineProvider sheetEngineProvider
    ) {
        this(session, sheetId, isWorkApp, accessLevel, Sheet.Type.Sheet, gridCallFactory, apiService, localSettingsRepository, gridConfiguration, sheetEngineProvider);
    }

    public SheetGrid(
        final Session session,
        final long sheetId,
        final boolean isWorkApp,
        final AccessLevel accessLevel,
        final Sheet.Type type,
        final GridCallFactory gridCallFactory,
        final ApiService apiService,
        final LocalSettingsRepository localSettingsRepository,
        final GridConfiguration gridConfiguration,
        final SheetEngineProvider sheetEngineProvider
    ) {
        super(session, sheetId, type, isWorkApp, accessLevel, gridCallFactory, apiService, localSettingsRepository, gridConfiguration, sheetEngineProvider);
        m_sheetEngineProvider = sheetEngineProvider;
        // Starts with empty data so the getters work before the first load. Version, flags and the
        // active filter id all start at 0 or false, and the summary sheet starts null.
        m_sheetGridData = new SheetGridData();
    }

    public CallbackFuture<Boolean> toggleCriticalPath() {
        return getSession().asyncExecute(this::doToggleCriticalPath);
    }

    @Override
    public boolean canAddRows() {
        return this.isEditable();
    }

    @Override
    public boolean isColumnEditingEnabled() {
        return m_gridConfiguration.isColumnEditingEnabled();
    }

    @Override
    public boolean areDependenciesEnabled() {
        return getSheetEngineWrapper().areDependenciesEnabled(getSheetEngineWrapper().getSheetId());
    }

    public boolean isResourceManagementEnabled() {
        return m_sheetGridData.resourceManagementEnabled;
    }

    public boolean isMultiPicklistEnabled() {
        return m_sheetGridData.isMultiPicklistEnabled;
    }

    public Boolean isCriticalPathEnabled() {
        return m_sheetGridData.criticalPathEnabled;
    }

    public boolean isDisplaySummaryTasks() {
        return m_sheetGridData.displaySummaryTasks;
    }

    @Override
    public String getWorkAppsContextToken() {
        // Only a factory that implements WorkAppsContext supplies a token; for any other factory
        // this returns null.
        return m_gridCallFactory instanceof WorkAppsContext ? ((WorkAppsContext) m_gridCallFactory).getWorkAppsContextToken() : null;
    }

    public void resetColumnsEditor() {
        m_lastOldColumnsEditor = null;
    }

    /**
     * With force, any existing editor is closed and replaced by a new one. Without force, the
     * cached editor is reused and one is created only when none exists. resetColumnsEditor drops
     * the reference without closing it.
     */
    public OldColumnsEditor editColumns(final boolean force) {
        if (force) {
            if (m_lastOldColumnsEditor != null) {
                m_lastOldColumnsEditor.close();
            }
            m_lastOldColumnsEditor = new OldColumnsEditor(this);
        } else {
            if (m_lastOldColumnsEditor == null)
                m_lastOldColumnsEditor = new OldColumnsEditor(this);
        }
        return m_lastOldColumnsEditor;
    }

    @Override
    public Grid.GridData getGridData() {
        return m_sheetGridData;
    }
    
    public CallbackFuture<?> load(final boolean forceRemote) {
        // Already loaded from the server and not forced: completes at once with no call.
        if (!forceRemote && isRemoteLoaded()) {
            return new ImmediateFuture<>();
        }

        final Session session = getSession();
        // The processor fills new grid data, which replaces the current data when the call ends.
        final LoadSheetCall loadSheetCall = m_gridCallFactory.createLoadSheetCall(
                session.getCallContext(),
                getSheetEngineWrapper().getSheetId(),
                new RefreshResponseProcessor());

        // The data was already loaded locally: execute the remote call directly.
        if (isLocalLoaded()) {
            return remoteExecute(() -> {
                loadSheetCall.call();
                return null;
            });
        }

        // Load the local data before executing the remote call.
        return remoteExecute(() -> {
            // Local data is loaded first and in the same task, so the remote response is applied
            // on top of it.
            loadLocalData();
            loadSheetCall.call();
            return null;
        });
    }

    public CallbackFuture<?> sort(final List<SortSheetCall.SortCriterion> sortCriteria) {
        final Session session = getSession();
        // A sort response goes through a RefreshResponseProcessor like a load, so the sorted
        // result replaces the whole sheet data.
        return remoteExecute(m_gridCallFactory.createSortSheetCall(
                session.getCallContext(),
                getSheetEngineWrapper().getSheetId(),
                sortCriteria,
                new RefreshResponseProcessor()));
    }

    @Override
    public CallbackFuture<CommentThread> editComment(final String comment, final Comment represent) {
        final Session session = getSession();
        final long sheetId = getSheetEngineWrapper().getSheetId();
        return remoteExecute(m_gridCallFactory.createUpdateCommentCall(
                session.getCallContext(),
                sheetId,
                represent.getId(),
                comment,
                createEditCommentResponseProcessor(represent)));
    }

    @Override
    public CallbackFuture<CommentThread> addCommentThread(final String comment) {
        final Session session = getSession();
        final long sheetId = getSheetEngineWrapper().getSheetId();
        // The sheet id is passed twice, once as the sheet and once as the holder id with holder
        // type "sheet", because the sheet itself holds the thread.
        return remoteExecute(m_gridCallFactory.createAddCommentThreadCall(
                session.getCallContext(),
                sheetId,
                sheetId,
                "sheet",
                comment,
                createAddCommentThreadResponseProcessor(this)));
    }

    @Override
    public CallbackFuture<?> removeCommentThread(final CommentThread represent) {
        final Session session = getSession();
        final long sheetId = getSheetEngineWrapper().getSheetId();
        return remoteExecute(m_gridCallFactory.createDeleteCommentThreadCall(
                session.getCallContext(),
                sheetId,
                represent.getId(),
                createDeleteCommentThreadResponseProcessor(this, represent)));
    }

    @Override
    public boolean isCommentHolderEditable() {
        // The configuration switch is checked before the grid's own commentable state.
        if (!m_gridConfiguration.isCommentEditingEnabled()) {
            return false;
        }
        return this.isCommentable();
    }

    @Override
    public CallbackFuture<?> addAttachment(final String filename, final UploadStreamProvider streamProvider) {
        final Session session = getSession();
        final long sheetId = getSheetEngineWrapper().getSheetId();
        // As with comment threads, the sheet is both the target sheet and the attachment holder.
        return remoteExecute(m_gridCallFactory.createAddAttachmentCall(
                session.getCallContext(),
                sheetId,
                sheetId,
                "sheet",
                filename,
                streamProvider,
                createAddAttachmentResponseProcessor(this)));
    }

    @Override
    public CallbackFuture<?> addAttachmentLink(final String name, final String link, final String description, final String urlType) {
        final Session session = getSession();
        final long sheetId = getSheetEngineWrapper().getSheetId();
        return remoteExecute(m_gridCallFactory.createAddLinkAttachmentCall(
                session.getCallContext(),
                sheetId,
                sheetId,
                "sheet",
                name, link, description, urlType,
                createAddAttachmentResponseProcessor(this)));
    }

    @Override
    public CallbackFuture<?> deleteAttachment(final Attachment represent) {
        final Session session = getSession();
        final long sheetId = getSheetEngineWrapper().getSheetId();
        return remoteExecute(m_gridCallFactory.createDeleteAttachmentCall(
                session.getCallContext(),
                sheetId,
                represent.getId(),
                createDeleteAttachmentResponseProcessor(represent)));
    }

    /**
     * The call first hands the server's value to setCriticalPathEnabled. apply() then writes it
     * into the live sheet data under the write lock it is given, overwriting any local toggle.
     */
    public final class UpdateCriticalPathEnabledResponseProcessor extends ModifyExtraDataTransaction implements UpdateCriticalPathEnabledCall.ResponseProcessor<Void> {
        public Boolean m_criticalPathEnabled;

        @Override
        public void setCriticalPathEnabled(Boolean criticalPathEnabled) {
            m_criticalPathEnabled = criticalPathEnabled;
        }

        @Override
        public void apply(WriteLockHolderWrapper lock) {
            // Null from the server is stored as is, meaning "not reported".
            m_sheetGridData.criticalPathEnabled = m_criticalPathEnabled;
        }

        @Override
        public Void getResult() {
            return null;
        }
    }

    public CallbackFuture<?> updateCriticalPathEnabled(boolean criticalPathEnabled) {
        final Session session = getSession();
        final long sheetId = getSheetEngineWrapper().getSheetId();
        
        return remoteExecute(m_gridCallFactory.createUpdateCriticalPathEnabledCall(
                session.getCallContext(),
                sheetId,
                criticalPathEnabled,
                new UpdateCriticalPathEnabledResponseProcessor()));
    }

    public final class UpdateCardSettingsResponseProcessor implements UpdateCardSettingsCall.ResponseProcessor {
        @Override
        public void setSheetVersion(long version) {
            // Reports the new version to the grid. updateVersion adopts it only when it is exactly
            // one above the stored version.
            getGrid().updateVersion(version);
        }

        @Override
        public Void getResult() {
            return null;
        }
    }

    public CallbackFuture<?> updateSheetSettings(UpdateCardSettingsParams params, boolean updateDisplayColumns) {
        if (!updateDisplayColumns) {
            // This changes the caller's params object: with updateDisplayColumns false, its
            // display column ids are nulled before the call is made.
            params.setDisplayColumnIds(null);
        }

        final Session session = getSession();
        final long sheetId = getSheetEngineWrapper().getSheetId();

        return remoteExecute(m_gridCallFactory.createUpdateCardSettingsCall(
                session.getCallContext(),
                sheetId,
                params,
                new UpdateCardSettingsResponseProcessor()));
    }

    public final class UpdateCardLaneResponseProcessor implements UpdateCardLaneCall.ResponseProcessor {
        @Override
        public void setSheetVersion(long version) {
            // Same version handling as the card settings processor.
            getGrid().updateVersion(version);
        }

        @Override
        public Void getResult() {
            return null;
        }
    }

    public CallbackFuture<?> updateSheetSettings(LaneSpec updateSpec) {
        final Session session = getSession();
        final long sheetId = getSheetEngineWrapper().getSheetId();

        return remoteExecute(m_gridCallFactory.createUpdateCardLaneCall(
                session.getCallContext(),
                sheetId,
                updateSpec,
                new UpdateCardLaneResponseProcessor()));
    }

    /**
     * Each holder interface gets its own overload so the visitor's matching visit(SheetGrid) is
     * chosen. The visitor is returned for chaining.
     */
    @Override
    public <T extends CommentThreadHolder.Visitor> T accept(final T visitor) {
        visitor.visit(this);

        return visitor;
    }

    @Override
    public <T extends AttachmentHolder.Visitor> T accept(final T visitor) {
        visitor.visit(this);

        return visitor;
    }

    @Override
    public <T extends ProofHolder.Visitor> T accept(final T visitor) {
        visitor.visit(this);

        return visitor;
    }

    @Override
    public <V extends Grid.Visitor> V accept(final V visitor) {
        visitor.visit(this);

        return visitor;
    }

    @Override
    public boolean equals(final Object o) {
        // Equality rests on the sheet id alone. The getClass check keeps subclasses apart, but two
        // grids of the same id are equal even if only one is a work app grid.
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SheetGrid sheetGrid = (SheetGrid) o;
        return getSheetEngineWrapper().getSheetId() == sheetGrid.getSheetEngineWrapper().getSheetId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits as Long.hashCode does. Example: id 0x1_00000002 gives 1
        // ^ 2 = 3. This matches equals, which also compares only the id.
        long sheetId = getSheetEngineWrapper().getSheetId();
        return (int) (sheetId ^ (sheetId >>> 32));
    }

    @Override
    public boolean updateVersion(final long version) {
        // The stored version advances only by exactly one. Example with stored 5: incoming 6 is
        // stored and returns false; incoming 5 changes nothing and returns false; incoming 8
        // leaves 5 in place and returns true.
        final long currentVersion = getVersion();
        final boolean isModified = hasVersionGap(currentVersion, version);
        if (version == currentVersion + 1) {
            setVersion(version);
        }
        return isModified;
    }

    @Override
    public long getHolderId() {
        // Comments and attachments on this grid are held under the defining sheet's id.
        return getDefiningSheetId();
    }

    @Override
    public boolean isModifiedByOthers(final long version) {
        return hasVersionGap(getVersion(), version);
    }

    public final boolean hasVersionGap(final long a, final long b) {
        // A gap means b is neither a nor a + 1. Example with a = 5: b = 5 or 6 gives false, while
        // b = 7 or 4 gives true.
        return ((a + 1) != b) && (a != b);
    }

    public final void setVersion(final long version) {
        m_sheetGridData.version = version;
    }

    /**
     * Restores view settings through the base class. Only non-work-app grids take the saved active
     * filter id; work app grids keep their current one.
     */
    @Override
    public synchronized void doSetLocalData(final int lastViewMode, final String lastViewName, final long lastActiveFilterId, final boolean lastMobileViewIsInCompactMode, final boolean mobileViewIsInCompactMode, final int lastCardLevel, final long lastCardPivotColumnId, final long lastCalculatedValueColumnId, final int lastCalculatedValueFunction) {
        super.doSetLocalData(lastViewMode, lastViewName, lastActiveFilterId, lastMobileViewIsInCompactMode, mobileViewIsInCompactMode, lastCardLevel, lastCardPivotColumnId, lastCalculatedValueColumnId, lastCalculatedValueFunction);
        if (!m_isWorkApp) {
            m_sheetGridData.activeFilterId = lastActiveFilterId;
        }
    }

    @Override
    public synchronized void fill(final LocalSettingsRepository.GridSettings settings) {
        super.fill(settings);
        // Written after super.fill, so these values win over anything the base class set for the
        // same settings.
        settings.setActiveFilterId(m_sheetGridData.activeFilterId);
        settings.setLastCardLevel(getLastCardLevel());
        settings.setLastCardPivotColumnId(getLastCardPivotColumnId());
        settings.setMobileViewIsInCompactMode(getMobileViewIsInCompactMode());
        settings.setLastCardIsInCompactMode(getLastCardIsInCompactMode());
        settings.setLastCardCalculatedValueColumnId(getLastCalculatedValueColumnId());
        settings.setLastCardCalculatedValueFunction(getLastCalculatedValueFunction());
    }

    @Override
    public void updateFilter(WriteLockHolderWrapper lock) {
        // With id 0 no lookup is made, and an id missing from the map also yields null. A null
        // filter is passed to the engine, which is how "no filter" is expressed.
        SheetFilter filter = m_sheetGridData.activeFilterId != 0 ? m_sheetGridData.filters.get(m_sheetGridData.activeFilterId) : null;
        getSheetEngineWrapper().apply(filter, lock);
    }

    public final Boolean doToggleCriticalPath() {
        // startExternalUpdate runs before the lock. finishExternalUpdate sits in finally, so the
        // two stay paired even if taking the write lock throws.
        getEditor().startExternalUpdate();
        try (WriteLockHolderWrapper wl = getEditor().getUpdateLock().upgradeToWrite()) {
            Boolean prevCriticalPathEnabled = m_sheetGridData.criticalPathEnabled;
            // null becomes false, true becomes false and false becomes true. The returned value is
            // the newly stored flag. The change is local and does not call the server.
            m_sheetGridData.criticalPathEnabled = prevCriticalPathEnabled != null && !prevCriticalPathEnabled;
            return m_sheetGridData.criticalPathEnabled;
        } finally {
            getEditor().finishExternalUpdate();
        }
    }

    public final BitSet doSetActiveFilter(final long filterId) {
        // Same pairing as doToggleCriticalPath: finishExternalUpdate runs in finally even when the
        // lock or the filter throws.
        getEditor().startExternalUpdate();
        // Block all updates while the filter is applied.
        try (WriteLockHolderWrapper wl = getEditor().getUpdateLock().upgradeToWrite()) {
            // Id 0 clears the filter. An id with no matching filter also applies none, but it is
            // still stored, so getActiveFilterId reports 0 for it.
            SheetFilter filter = filterId != 0 ? m_sheetGridData.filters.get(filterId) : null;
            m_sheetGridData.activeFilterId = filterId;
            getSheetEngineWrapper().apply(filter, wl);

            // The engine's row count is read after the filter has been applied. Bit i is set when
            // row i is not hidden by the filter. One RowInfo is reused for every row. Example:
            // three rows with row 1 hidden give bits 0 and 2.
            final int height = getSheetEngineWrapper().getHeight();
            final BitSet bs = new BitSet(height);
            final RowInfo rowInfo = new RowInfo();
            for (int i = 0; i < height; ++i) {
                getSheetEngineWrapper().getRow(i, rowInfo);
                bs.set(i, !rowInfo.isHiddenByFilter);
            }
            return bs;
        } finally {
            getEditor().finishExternalUpdate();
        }
    }

    @Override
    public Grid getGrid() {
        return this;
    }
}
