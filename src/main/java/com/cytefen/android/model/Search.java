/*
 * Runs a remote search over the user's items and keeps the latest result set as a flat, grouped
 * list of result objects. fetch queues the query into the local searches table, then sends a
 * search call, built through the grid's call factory when one was supplied, that feeds each
 * returned item to a SearchResponseProcessor. The processor collects results in its own map and
 * publishes them into the shared fields only in end, under the same monitor the synchronized
 * getters take. Child hits such as rows, comments, attachments and summary fields are grouped
 * after their parent sheet or template, and folders inside a workspace after that workspace. Each
 * result resolves to a Locator by trying a quick lookup first and falling back to asynchronous
 * work on the session when that returns null.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.db.Database;
import com.cytefen.android.model.remote.requests.SearchCall;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.android.util.CollectionsUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.ImmediateFuture;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.Instant;

public final class Search {

    /**
     * Each constant carries its string form, set in the constructor and returned by getValue.
     */
    public enum Location {

        EVERYWHERE("everywhere"),

        PERSONAL_WORKSPACE("personalWorkspace");

        Location(String jsonValue) {
            m_value = jsonValue;
        }

        public String getValue() {
            return m_value;
        }

        private final String m_value;

    }

    /**
     * Each scope pairs a string form with a distinct single-bit mask from 1 to 1<<9, so several
     * scopes fit in one int by OR-ing masks, for example SHEET_NAMES | CELL_DATA gives 1 | 16 =
     * 17, and a scope is present when mask & getBitmask() is non-zero.
     */
    public enum Scope {
        SHEET_NAMES("sheetNames", 1), SIGHT_NAMES("sightNames",1<<1), REPORT_NAMES("reportNames",1<<2),
        TEMPLATE_NAMES("templateNames",1<<3), CELL_DATA("cellData",1<<4), ATTACHMENTS("attachments",1<<5), COMMENTS("comments",1<<6),
        SUMMARY_FIELDS("summaryFields",1<<7), FOLDER_NAMES("folderNames",1<<8), WORKSPACE_NAMES("workspaceNames",1<<9);

        Scope(String jsonValue, int bitmask) {
            m_jsonValue = jsonValue;
            m_bitmask = bitmask;
        }

        public String getJsonValue() {
            return m_jsonValue;
        }

        public int getBitmask() {
            return m_bitmask;
        }

        private final String m_jsonValue;
        private final int m_bitmask;
    }

    /**
     * Has one overload per concrete Result subclass below, fourteen in all, and each subclass's
     * accept calls the overload for its own type, so adding a result type means adding an overload
     * here.
     */
    public interface ResultVisitor {
        void visit(SheetResult item);

        void visit(ReportResult item);

        void visit(TemplateResult item);

        void visit(RowResult item);

        void visit(CommentThreadResult item);

        void visit(AttachmentResult item);

        void visit(DashboardResult item);

        void visit(SheetSummaryFieldResult item);

        void visit(TemplateSheetSummaryFieldsResult item);

        void visit(TemplateAttachmentResult item);

        void visit(TemplateCommentThreadResult item);

        void visit(TemplateRowResult item);

        void visit(FolderResult item);

        void visit(WorkspaceResult item);
    }

    /**
     * m_gridId is null for a home-wide search and a sheet id otherwise; m_gridCallFactory is set
     * only by the Grid constructor, so Home and Sheet searches always take the plain SearchCall
     * branch. Both branches hand the call a new processor, so each fetch builds its result set
     * from scratch.
     */
    public CallbackFuture<?> fetch(String query, List<Scope> scopes, Location location, Instant lastKeyModified) {
        final Session session = m_home.getSession();
        // The history write is only queued on the database writer here, so it is recorded before
        // the search is sent and whether or not the search succeeds.
        saveSearchInHistory(query, session);
        if (m_gridCallFactory != null) {
            return session.remoteExecute(m_gridCallFactory.createSearchCall(session.getCallContext(), query, m_gridId, new SearchResponseProcessor(), scopes, location, lastKeyModified));
        } else {
            return session.remoteExecute(new SearchCall<Void>(session.getCallContext(), query, m_gridId, new SearchResponseProcessor(), scopes, location, lastKeyModified));
        }
    }

    public CallbackFuture<?> fetch(String query) {
        // Searches in all ten scopes and leaves location and lastKeyModified null for the call to
        // interpret.
        return fetch(query,  Arrays.asList(Scope.values()), null, null);
    }

    /**
     * Returns the field itself; end assigns a new list rather than editing this one, so a list a
     * caller already holds keeps its old contents after a later search.
     */
    public synchronized List<Result> getResults() {
        return m_results;
    }

    /**
     * Counts the hits the processor added, home objects plus child items; placeholder parents
     * inserted only to group children are not counted, so this can differ from getTotalCount,
     * which is the figure the server reported.
     */
    public synchronized int getResultCount() {
        return m_resultCount;
    }

    public synchronized int getTotalCount() {
        return m_totalCount;
    }

    /**
     * Home-wide search: no grid id and no call factory, so fetch uses a plain SearchCall.
     */
    Search(Home home) {
        m_home = home;
        m_gridId = null;
        m_results = new LinkedList<>();
        m_gridCallFactory = null;
    }

    /**
     * Search scoped to one sheet, identified by the sheet's id.
     */
    Search(Sheet sheet) {
        m_home = sheet.getHome();
        m_gridId = sheet.getId();
        m_results = new LinkedList<>();
        m_gridCallFactory = null;
    }

    /**
     * Search scoped to a grid through its defining sheet id, reusing the grid's call factory so
     * fetch builds the call through it.
     */
    public Search(Grid grid) {
        m_home = grid.getSession().getHome();
        m_gridId = grid.getDefiningSheetId();
        m_results = new LinkedList<>();
        m_gridCallFactory = grid.m_gridCallFactory;
    }

    private final Home m_home;
    private final Long m_gridId;
    /**
     * Replaced wholesale by the processor's end; guarded by the Search monitor together with the
     * two counts.
     */
    private List<Result> m_results;
    private int m_resultCount;
    private int m_totalCount;
    private final GridCallFactory m_gridCallFactory;

    /**
     * Builds a new result set in private fields while items arrive and copies it into the Search
     * fields only in end, so readers holding the monitor see either the previous set or the
     * complete new one. The map is a LinkedHashMap keyed by object id, so groups keep the order in
     * which their first member arrived.
     */
    private final class SearchResponseProcessor implements SearchCall.ResponseProcessor<Void>, Transactional {
        @Override
        public void init() {
            // A new map per run; the counters start at zero because each fetch creates a new
            // processor.
            m_newResults = new LinkedHashMap<>();
        }

        @Override
        public void setTotalCount(int totalCount) {
            m_newTotal = totalCount;
        }

        @Override
        public void addResult(StructuredObject structuredObject, long itemIndex) throws IOException {
            // One bean is reused for every item; each result constructor copies what it needs out
            // of the bean, which is why it can be recycled right after.
            m_resultBean.load(structuredObject, itemIndex);

            // Object types not listed fall through without adding or counting anything.
            switch (m_resultBean.objectType) {
                case "workspace":
                    addHomeObjectResult(new WorkspaceResult(m_resultBean.objectId, m_resultBean.text, m_resultBean.favorite));
                    break;
                case "folder":
                    FolderResult folderResult = new FolderResult(m_resultBean.objectId, m_resultBean.text, m_resultBean.favorite);
                    // A folder with a workspace ancestor in the local home model is grouped under
                    // that workspace; otherwise it stands as its own top-level group.
                    if (folderResult.isChild()) {
                        addChildFolderResult(folderResult);
                    }
                    else {
                        addHomeObjectResult(folderResult);
                    }
                    break;
                case "sheet":
                    addHomeObjectResult(new SheetResult(m_resultBean.objectId, m_resultBean.text, m_resultBean.favorite));
                    break;
                case "sight":
                    addHomeObjectResult(new DashboardResult(m_resultBean.objectId, m_resultBean.text, m_resultBean.favorite));
                    break;
                case "report":
                    addHomeObjectResult(new ReportResult(m_resultBean.objectId, m_resultBean.text, m_resultBean.favorite));
                    break;
                case "template":
                    addHomeObjectResult(new TemplateResult(m_resultBean.objectId, m_resultBean.text, m_resultBean.favorite));
                    break;
                case "row":
                case "discussion":
                case "attachment":
                case "summaryField":
                    // All four child types share one path that groups them under their parent's
                    // id.
                    addChildObjectResult(m_resultBean);
                    break;
            }

            // Clears the bean's references before the next item reuses it.
            m_resultBean.recycle();

        }

        @Override
        public void end() {
            // Same monitor as the synchronized getters, so the count, total and list are swapped
            // together.
            synchronized (Search.this) {
                m_totalCount = m_newTotal;
                m_resultCount = m_newResultCount;
                m_results = new LinkedList<>();
                // Flattens the groups in insertion order, for example {10: [Sheet 10, Row a, Row
                // b], 20: [Folder 20]} becomes [Sheet 10, Row a, Row b, Folder 20].
                for (List<Result> value : m_newResults.values()) {
                    m_results.addAll(value);
                }
            }
        }

        @Override
        public void close() {
            // Drops the working map so its results can be collected; the published list holds its
            // own references to them.
            m_newResults = null;
            System.gc();
        }

        @Override
        public Void getResult() {
            return null;
        }

        /**
         * If a child of this object arrived first, its group already starts with a placeholder
         * built from the child's parent fields, and set(0) swaps in the real hit while keeping the
         * children after it. For example a row of sheet 10 gives [Sheet 10 placeholder, Row]; when
         * sheet 10 itself arrives the list becomes [Sheet 10, Row]. A repeated id replaces index 0
         * again and still adds one to the count.
         */
        private void addHomeObjectResult(HomeObjectResult item) {
            List<Result> items = m_newResults.get(item.m_id);
            if (items == null) {
                items = new LinkedList<>();
                items.add(item);
                m_newResults.put(item.m_id, items);
            }
            else {
                items.set(0, item);
            }
            m_newResultCount++;
        }

        /**
         * Makes sure the parent's group exists, then appends the child. A sheet parent yields a
         * sheet-object result carrying the child's own id, so resolving it finds that row,
         * comment, attachment or summary field inside the sheet. Any other parent yields a
         * template variant keyed by the parent id, so resolving it opens the parent template.
         */
        private void addChildObjectResult(ResultBean resultBean) {
            List<Result> items = m_newResults.get(resultBean.parentObjectId);
            if (items == null) {
                items = new LinkedList<>();
                // Only sheet and template parents get a placeholder; for any other parent type the
                // group starts empty.
                switch (resultBean.parentObjectType) {
                    case "sheet":
                        items.add(new SheetResult(resultBean.parentObjectId, resultBean.parentObjectName, resultBean.parentObjectFavorite));
                        break;
                    case "template":
                        items.add(new TemplateResult(resultBean.parentObjectId, resultBean.parentObjectName, resultBean.parentObjectFavorite));
                        break;
                }
                // Registered even when no placeholder was added, so the group's position is fixed
                // by its first child.
                m_newResults.put(resultBean.parentObjectId, items);
            }
            Result renderedValue = null;
            switch (resultBean.objectType) {
                case "summaryField":
                    if ("sheet".equals(resultBean.parentObjectType)) {
                        renderedValue = new SheetSummaryFieldResult(resultBean.objectId, resultBean.parentObjectId, resultBean.parentObjectName, resultBean.parentObjectFavorite, resultBean.text);
                    } else {
                        renderedValue = new TemplateSheetSummaryFieldsResult(resultBean.parentObjectId, resultBean.text, resultBean.favorite);
                    }
                    break;
                case "attachment":
                    if ("sheet".equals(resultBean.parentObjectType)) {
                        renderedValue = new AttachmentResult(resultBean.objectId, resultBean.parentObjectId, resultBean.parentObjectName, resultBean.parentObjectFavorite, resultBean.text, resultBean.attachmentType, resultBean.mimeType);
                    } else {
                        renderedValue = new TemplateAttachmentResult(resultBean.parentObjectId, resultBean.text, resultBean.favorite, resultBean.attachmentType, resultBean.mimeType);
                    }
                    break;
                case "discussion":
                    if ("sheet".equals(resultBean.parentObjectType)) {
                        renderedValue = new CommentThreadResult(resultBean.objectId, resultBean.parentObjectId, resultBean.parentObjectName, resultBean.parentObjectFavorite, resultBean.text);
                    } else {
                        renderedValue = new TemplateCommentThreadResult(resultBean.parentObjectId, resultBean.text, resultBean.favorite);
                    }
                    break;
                case "row":
                    if ("sheet".equals(resultBean.parentObjectType)) {
                        renderedValue = new RowResult(resultBean.objectId, resultBean.parentObjectId, resultBean.parentObjectName, resultBean.parentObjectFavorite, resultBean.text);
                    } else {
                        renderedValue = new TemplateRowResult(resultBean.parentObjectId, resultBean.text, resultBean.favorite);
                    }
                    break;
            }
            // Each of the four child types the caller passes sets a value above.
            if (renderedValue != null) {
                // The group was created above if it was missing, so addSheetResult only appends
                // and counts here.
                addSheetResult(resultBean.parentObjectId, resultBean.parentObjectName, resultBean.parentObjectFavorite, renderedValue);
            }
        }

        /**
         * Groups the folder under its outermost workspace ancestor, creating a WorkspaceResult
         * placeholder from the local Workspace model when the workspace itself has not been a hit
         * yet.
         */
        private void addChildFolderResult(FolderResult folderResult) {
            List<Result> items = m_newResults.get(folderResult.m_workspace.getId());
            if (items == null) {
                items = new LinkedList<>();
                items.add(new WorkspaceResult(folderResult.m_workspace.getId(), folderResult.m_workspace.getName(), folderResult.m_workspace.isFavorite()));
                m_newResults.put(folderResult.m_workspace.getId(), items);
            }
            // The caller has already made the workspace group, so this appends the folder and
            // counts one hit.
            addWorkspaceResult(folderResult.m_workspace.getId(), folderResult.m_workspace.getName(), folderResult.m_workspace.isFavorite(), folderResult);
        }

        /**
         * Appends a child hit to its sheet's group and counts only the child, never the
         * placeholder parent.
         */
        private void addSheetResult(long sheetId, String sheetName, boolean sheetFavorite, Result renderedValue) {
            List<Result> items = m_newResults.get(sheetId);
            if (items == null) {
                items = new LinkedList<>();
                items.add(new SheetResult(sheetId, sheetName, sheetFavorite));
                m_newResults.put(sheetId, items);
            }
            items.add(renderedValue);
            m_newResultCount++;
        }

        private void addWorkspaceResult(long workspaceId, String workspaceName, boolean workspaceFavorite, Result renderedValue) {
            List<Result> items = m_newResults.get(workspaceId);
            if (items == null) {
                items = new LinkedList<>();
                items.add(new SheetResult(workspaceId, workspaceName, workspaceFavorite));
                m_newResults.put(workspaceId, items);
            }
            items.add(renderedValue);
            m_newResultCount++;
        }

        /**
         * Reused for every item across the whole run, so it must not be stored in any result.
         */
        private final ResultBean m_resultBean = new ResultBean();

        private Map<Long, List<Result>> m_newResults;
        /**
         * The total the server reports, copied into m_totalCount by end.
         */
        private int m_newTotal;
        private int m_newResultCount;
    }

    /**
     * Tries resolve on the caller's thread first; a non-null locator comes back in an already
     * completed ImmediateFuture. On null the resolver is submitted to the session as a Callable,
     * whose call may do slower work such as refreshing the home or loading a grid before trying
     * again.
     */
    private CallbackFuture<Locator> doResolve(ResolveCallable resolver) {
        Locator locator = resolver.resolve();
        if (locator == null) {
            return m_home.getSession().asyncExecute(resolver);
        }
        else {
            return new ImmediateFuture<>(locator);
        }
    }

    private void saveSearchInHistory(final String query, final Session session) {
        session.dbWriteExecute(new Runnable() {
            @Override
            public void run() {
                Database.Transaction transaction = session.getDatabase().beginWriteTransaction();
                try
                {
                    String sql = "REPLACE INTO searches(queryValue, created) VALUES (?, ?)";
                    // Bind arguments are all strings, so the creation time goes in as epoch
                    // milliseconds in text form.
                    String bindArgs[] = new String[] {query, Long.toString(System.currentTimeMillis())};
                    transaction.execute(sql, bindArgs);
                    // Reached only when execute did not throw; end runs in the finally block
                    // either way.
                    transaction.setSuccessful();
                }
                finally
                {
                    transaction.end();
                }
            }
        });
    }

    /**
     * resolve is the quick synchronous attempt used by doResolve; call, from Callable, is the
     * fallback run asynchronously when resolve returns null.
     */
    private abstract static class ResolveCallable implements Callable<Locator> {
        abstract Locator resolve();
    }

    /**
     * Base of every search hit; the text is the display string copied from the item.
     */
    public abstract static class Result {
        public final String getText() {
            return m_text;
        }

        /**
         * Returns the visitor that was passed in, so a caller can read from it right away, as in
         * result.accept(new SomeVisitor()).getValue().
         */
        public abstract <T extends ResultVisitor> T accept(T visitor);

        public abstract CallbackFuture<Locator> resolve();

        Result(String text) {
            m_text = text;
        }

        final String m_text;
    }

    /**
     * A top-level hit identified by id; the favorite flag is an AtomicBoolean so a change made by
     * setFavorite on one thread is seen by others.
     */
    public abstract static class HomeObjectResult extends Result {

        public boolean isFavorite() {
            return m_isFavorite.get();
        }

        public void setFavorite(boolean favorite) {
            m_isFavorite.set(favorite);
        }

        public long getId() {
            return m_id;
        }

        HomeObjectResult(long id, String text, boolean isFavorite) {
            super(text);
            m_id = id;
            m_isFavorite = new AtomicBoolean(isFavorite);
        }

        final long m_id;
        final AtomicBoolean m_isFavorite;
    }

    /**
     * A hit inside a sheet: m_id is the item's own id and m_sheetId its sheet. The constructor
     * takes the sheet name and favorite flag but stores neither.
     */
    public abstract static class SheetObjectResult extends Result {

        public long getId() {
            return m_id;
        }

        public long getSheetId() {
            return m_sheetId;
        }

        SheetObjectResult(long id, long sheetId, String sheetName, boolean favorite, String text) {
            super(text);
            m_id = id;
            m_sheetId = sheetId;
        }

        final long m_id;
        final long m_sheetId;
    }

    /**
     * Resolves by finding the template in the local home model.
     */
    public final class TemplateResult extends HomeObjectResult {

        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveHomeObject("template", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        TemplateResult(long id, String text, boolean favorite) {
            super(id, text, favorite);
        }
    }

    /**
     * Resolves by getting or creating the sheet's grid and reading its locator, rather than
     * through the home model.
     */
    public final class SheetResult extends HomeObjectResult {

        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveNamedObject("sheet", m_id));
        }

        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        SheetResult(long id, String text, boolean favorite) {
            super(id, text, favorite);
        }
    }

    /**
     * Resolves through a grid like SheetResult, but the type "report" passes false as the third
     * getOrCreateGrid argument.
     */
    public final class ReportResult extends HomeObjectResult {

        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveNamedObject("report", m_id));
        }

        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        ReportResult(long id, String text, boolean isFavorite) {
            super(id, text, isFavorite);
        }
    }

    /**
     * Resolves by finding the row by id inside its sheet's grid.
     */
    public final class RowResult extends SheetObjectResult {
        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveSheetObject(m_sheetId, "row", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        RowResult(long id, long sheetId, String sheetName, boolean favorite, String text) {
            super(id, sheetId, sheetName, favorite, text);
        }
    }

    /**
     * Carries the attachment's type and MIME type as the server sent them, either of which may be
     * null.
     */
    public final class AttachmentResult extends SheetObjectResult {

        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveSheetObject(m_sheetId, "attachment", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        public String getMimeType() {
            return m_mimeType;
        }

        public String getType() {
            return m_type;
        }

        AttachmentResult(long id, long sheetId, String sheetName, boolean favorite, String text, String type, String mimeType) {
            super(id, sheetId, sheetName, favorite, text);
            m_type = type;
            m_mimeType = mimeType;
        }

        private final String m_type;
        private final String m_mimeType;
    }

    /**
     * Built from server items of type "discussion" and looked up in the grid under the type
     * "comment_thread".
     */
    public final class CommentThreadResult extends SheetObjectResult {

        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveSheetObject(m_sheetId, "comment_thread", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        CommentThreadResult(long id, long sheetId, String sheetName, boolean favorite, String text) {
            super(id, sheetId, sheetName, favorite, text);
        }
    }

    /**
     * Looked up in the grid under the same "summaryField" type the server uses.
     */
    public final class SheetSummaryFieldResult extends SheetObjectResult {

        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveSheetObject(m_sheetId, "summaryField", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        SheetSummaryFieldResult(long id, long sheetId, String sheetName, boolean favorite, String text) {
            super(id, sheetId, sheetName, favorite, text);
        }
    }

    /**
     * Created for a row hit whose parent is not a sheet; m_id is the parent's id, so resolving
     * opens the template rather than the row.
     */
    public final class TemplateRowResult extends HomeObjectResult {
        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveHomeObject("template", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        TemplateRowResult(long id, String text, boolean favorite) {
            super(id, text, favorite);
        }
    }

    /**
     * Like TemplateRowResult but for a discussion hit: it holds the parent's id and resolves to
     * the template.
     */
    public final class TemplateCommentThreadResult extends HomeObjectResult {
        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveHomeObject("template", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        TemplateCommentThreadResult(long id, String text, boolean favorite) {
            super(id, text, favorite);
        }
    }

    /**
     * For an attachment hit under a non-sheet parent; it keeps the attachment type and MIME type
     * but resolves to the template by the parent's id.
     */
    public final class TemplateAttachmentResult extends HomeObjectResult {
        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveHomeObject("template", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        TemplateAttachmentResult(long id, String text, boolean favorite, String type, String mimeType) {
            super(id, text, favorite);
            m_type = type;
            m_mimeType = mimeType;
        }

        public String getMimeType() {
            return m_mimeType;
        }

        public String getType() {
            return m_type;
        }

        private final String m_type;
        private final String m_mimeType;
    }

    /**
     * For a summary field hit under a non-sheet parent; m_id is the parent's id and resolving
     * opens the template.
     */
    public final class TemplateSheetSummaryFieldsResult extends HomeObjectResult {

        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveHomeObject("template", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        TemplateSheetSummaryFieldsResult(long id, String text, boolean favorite) {
            super(id, text, favorite);
        }
    }

    /**
     * Built from server items of type "sight" and resolved in the home model under that same type.
     */
    public final class DashboardResult extends HomeObjectResult {

        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveHomeObject("sight", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        DashboardResult(long id, String text, boolean isFavorite) {
            super(id, text, isFavorite);
        }
    }

    public final class WorkspaceResult extends HomeObjectResult {

        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveHomeObject("workspace", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        WorkspaceResult(long id, String text, boolean isFavorite) {
            super(id, text, isFavorite);
        }
    }

    /**
     * The constructor looks up the folder in the local home model to find a workspace ancestor;
     * m_workspace stays null when the folder is not found as a HomeItem or has none, and isChild
     * reports that.
     */
    public final class FolderResult extends HomeObjectResult {

        @Override
        public CallbackFuture<Locator> resolve() {
            return doResolve(new ResolveHomeObject("folder", m_id));
        }

        @Override
        public <T extends ResultVisitor> T accept(T visitor) {
            visitor.visit(this);
            return visitor;
        }

        FolderResult(long id, String text, boolean isFavorite) {
            super(id, text, isFavorite);
            CytefenItemId itemId = new CytefenItemId(id,"folder");
            HomeDisplayItem homeDisplayItem = m_home.findItem(itemId);
            if(homeDisplayItem instanceof HomeItem) {
                // The read lock keeps the parent chain from changing while it is walked.
                m_home.getReadLock().lock();
                try {
                    // Walks the whole parent chain; the outermost workspace ancestor wins.
                    HomeItem parentHomeItem = ((HomeItem) homeDisplayItem).getParent();
                    while(parentHomeItem != null) {
                        // An exact class match, so a subclass of Workspace would not count as a
                        // workspace ancestor.
                        if (parentHomeItem.getClass().equals(Workspace.class)) {
                            m_workspace = (Workspace) parentHomeItem;
                        }
                        parentHomeItem = parentHomeItem.getParent();
                    }
                }
                    finally {
                        m_home.getReadLock().unlock();
                    }
            }
        }

        public boolean isChild() {
            return m_workspace != null;
        }

        private Workspace m_workspace;
    }

    /**
     * call and resolve do the same work: getOrCreateGrid may create the grid, and the locator is
     * read under the engine sheet's read lock.
     */
    private final class ResolveNamedObject extends ResolveCallable {

        @Override
        public Locator call() {
            return resolve();
        }

        Locator resolve() {
            // The third argument is true only for the type "sheet"; the fourth is the negation of
            // the session's isKMMSheetEngineEnabled flag.
            Grid grid = m_home.getSession().getGridCache().getOrCreateGrid(null, m_id, "sheet".equals(m_type), !m_home.getSession().isKMMSheetEngineEnabled());
            grid.getEngineSheet().getLock().lockForRead();
            try {
                return grid.getLocator();
            }
            finally {
                grid.getEngineSheet().getLock().unlockForRead();
            }
        }

        ResolveNamedObject(String type, long id) {
            m_id = id;
            m_type = type;
        }

        private final long m_id;
        private final String m_type;
    }

    /**
     * Resolves a top-level object by a one-element id path in the home model.
     */
    private final class ResolveHomeObject extends ResolveCallable {

        @Override
        public Locator call() throws InterruptedException {
            Locator locator = resolve();
            if (locator == null) {
                AsyncUtil.waitFor(m_home.refresh());
                locator = resolve();
            }
            return locator;
        }

         Locator resolve() {
            Locatable item = null;
            // The lookup is done under the home read lock; the locator is read after the lock is
            // released.
            m_home.getReadLock().lock();
            try {
                item = m_home.locateItem(m_path);
            }
            finally {
                m_home.getReadLock().unlock();
            }
            if (item != null) {
                return ((HomeDisplayItem) item).getLocator();
            } else {
                return null;
            }
        }

        ResolveHomeObject(String type, long id) {
            m_path = Collections.singletonList(new CytefenItemId(id, type));
        }

        private final List<CytefenItemId> m_path;
    }

    /**
     * Resolves an item inside a sheet. resolve uses only an already existing grid and returns null
     * if there is none, so the quick path never loads anything; call gets or creates the grid and
     * may force a reload.
     */
    private final class ResolveSheetObject extends ResolveCallable {

        @Override
        public Locator call() throws InterruptedException {
            boolean needSync = false;
            SheetGrid grid = (SheetGrid) m_home.getSession().getGridCache().getOrCreateGrid(null, m_sheetId, true, !m_home.getSession().isKMMSheetEngineEnabled());
            // At most two lookups: a first miss sets needSync and waits for grid.load(true), and a
            // second miss returns null. For example a row added since the grid was cached is
            // missing on the first pass and found after the reload.
            for (int i = 0; i < 2; ++i) {
                grid.getEngineSheet().getLock().lockForRead();
                Locatable item = null;
                try {
                    item = grid.locateItem(m_path);
                }
                finally {
                    grid.getEngineSheet().getLock().unlockForRead();
                }
                if (item != null) {
                    // The locator path is the grid's own path with the item's id appended, typed
                    // with the class of the found item.
                    return new Locator(CollectionsUtil.combine(grid.getPath(), m_path.get(0)), item.getClass());
                } else if (!needSync) {
                    needSync = true;
                    AsyncUtil.waitFor(grid.load(true));
                }
                else {
                    return null;
                }
            }
            return null;
        }

        @Override
        Locator resolve() {
            Grid grid = m_home.getSession().getGridCache().getExistingGrid(m_sheetId, true, !m_home.getSession().isKMMSheetEngineEnabled());
            if (grid == null) {
                return null;
            }
            grid.getEngineSheet().getLock().lockForRead();
            try {
                Locatable item = grid.locateItem(m_path);
                return item != null ? new Locator(CollectionsUtil.combine(grid.getPath(), m_path.get(0)), item.getClass()) : null;
            }
            finally {
                grid.getEngineSheet().getLock().unlockForRead();
            }
        }

        ResolveSheetObject(long sheetId, String type, long id) {
            m_sheetId = sheetId;
            m_path = Collections.singletonList(new CytefenItemId(id, type));
        }

        private final long m_sheetId;
        private final List<CytefenItemId> m_path;
    }

    /**
     * Parses one result item from the response by its map element index. text, objectId and
     * objectType are parsed without a default; the other fields fall back to null, 0 or false when
     * absent.
     */
    private static final class ResultBean implements RemoteBean {
        public void load(StructuredObject json, long value) throws IOException {
            final long objectsMapElement = value;
            text = JsonUtil.parseStringValue("text", json, json.getMapFieldValueToken(objectsMapElement, "text"));
            objectId = JsonUtil.parseLongValue("object id", json, json.getMapFieldValueToken(objectsMapElement, "objectId"));
            objectType = JsonUtil.parseStringValue("object type", json, json.getMapFieldValueToken(objectsMapElement, "objectType"));
            parentObjectType = JsonUtil.parseStringValue("parent object type", json, json.getMapFieldValueToken(objectsMapElement, "parentObjectType"), null);
            parentObjectName = JsonUtil.parseStringValue("parent object name", json, json.getMapFieldValueToken(objectsMapElement, "parentObjectName"), null);
            parentObjectId = JsonUtil.parseLongValue("parent object id", json, json.getMapFieldValueToken(objectsMapElement, "parentObjectId"), 0);
            parentObjectFavorite = JsonUtil.parseBooleanValue("parent object favorite", json, json.getMapFieldValueToken(objectsMapElement, "parentObjectFavorite"), false);
            mimeType = JsonUtil.parseStringValue("mime type", json, json.getMapFieldValueToken(objectsMapElement, "mimeType"), null);
            attachmentType = JsonUtil.parseStringValue("attachment type", json, json.getMapFieldValueToken(objectsMapElement, "attachmentType"), null);
            JsonUtil.parseStringValue("attachment sub type", json, json.getMapFieldValueToken(objectsMapElement, "attachmentSubType"), null);
            favorite = JsonUtil.parseBooleanValue("favorite", json, json.getMapFieldValueToken(objectsMapElement, "favorite"), false);
        }

        /**
         * Clears ids and strings between items; load sets every field again anyway, including the
         * two favorite flags this leaves as they are.
         */
        @Override
        public void recycle() {
            objectId = 0;
            objectType = null;
            parentObjectType = null;
            parentObjectName = null;
            parentObjectId = 0L;
            attachmentType = null;
            mimeType = null;
            text = null;
        }

        @Override
        public ResultBean makeCopy() {
            final ResultBean copy;
            try {
                copy = (ResultBean) clone();
            } catch (CloneNotSupportedException e) {
                throw new Error("clone() not supported in Cloneable", e);
            }
            return copy;
        }

        public long objectId;
        public String objectType;
        public String parentObjectType;
        public String parentObjectName;
        public long parentObjectId;
        public String attachmentType;
        public String mimeType;
        public String text;
        public boolean favorite;
        public boolean parentObjectFavorite;
    }

}
