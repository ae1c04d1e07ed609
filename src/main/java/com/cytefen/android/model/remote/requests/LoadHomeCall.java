/*
 * Fetches the user's home with notifications included and replays it to the response processor.
 * The unseen notification count is reported first. Then every workspace, folder, report, sheet,
 * template and dashboard is reported along with the id and type of its parent. The tree is walked
 * depth first with an explicit deque of StackEntry records rather than recursion. The ids the
 * processor returns for workspaces and folders become the parent ids of their children, so the
 * processor can build the hierarchy as the walk proceeds.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.util.CommonCallUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/** Loads the current user's home. */
public final class LoadHomeCall<T> extends SimpleGetCall<T> {
    public LoadHomeCall(SessionCallContext context, ResponseProcessor<T> responseProcessor) {
        super(context);
        m_responseProcessor = responseProcessor;
    }

    @Override
    protected ResponseProcessor<T> getResponseProcessor() {
        return m_responseProcessor;
    }

    @Override
    protected Uri getUri(Uri base) {
        // Adds the shared date format parameter to the home path and asks the server to include
        // notifications.
        return CommonCallUtil.addDateFormatQueryParam(base.buildUpon().appendPath("home"))
                .appendQueryParameter("include", "notifications").build();
    }

    @Override
    protected void processResult(StructuredObject obj, long result) throws IOException {
        // The result is the root map containing all elements. The tree is walked with a stack
        // instead of recursively.
        long notificationMap = obj.getMapFieldValueToken(result, "notifications");
        // When the notifications map is absent, the count callback is skipped entirely rather than
        // called with zero.
        if (notificationMap != 0L) {
            processNotificationsData(obj, notificationMap);
        }

        // Setup an element stack using a starting element.
        Deque<StackEntry> elementStack = new ArrayDeque<StackEntry>();
        // The root entry has parent id 0 and a null parent type, so items directly under home are
        // reported with those values. push on the empty deque puts it where getLast reads.
        elementStack.push(new StackEntry(result, 0L, null));

        // Process all of the elements, calling the response processor as we go.
        processStack(obj, elementStack);
    }

    private void processNotificationsData(StructuredObject obj, long notifMap) throws IOException {
        int count = JsonUtil.parseIntValue("unseenNotificationCount", obj, obj.getMapFieldValueToken(notifMap, "unseenNotificationCount"), 0);
        m_responseProcessor.setUnseenNotificationCount(count);
    }

    private void processStack(StructuredObject obj, Deque<StackEntry> stack) throws IOException {
        // The loop peeks at the last entry instead of removing it. An entry stays while its
        // children are added after it and walked. It is removed only after its leaf arrays are
        // done and no workspace or folder remains.
        while (!stack.isEmpty()) {
            // Get element information.
            StackEntry elem = stack.getLast();

            // Process the first child.
            long parent = elem.token;
            // Each case falls through to the next once its array is used up or missing, resetting
            // childIndex. An entry therefore goes from workspaces to folders to leaf arrays, and
            // the leaf case runs once per entry.
            switch (elem.childType) {
                case Workspace:
                    long workspaceArray = obj.getMapFieldValueToken(parent, "workspaces");
                    // With two workspaces, the parent is seen three times in the Workspace state:
                    // index 0 adds a child, index 1 adds a child, and index 2 fails the size check
                    // and moves on to folders. Each check happens only after the previous child's
                    // whole subtree is removed.
                    if (workspaceArray != 0L && elem.childIndex < obj.getArraySize(workspaceArray)) {
                        stack.add(processWorkspace(obj, elem, workspaceArray));
                        continue;
                    }
                    elem.childType = ChildType.Folder;
                    elem.childIndex = 0;

                case Folder:
                    long folderArray = obj.getMapFieldValueToken(parent, "folders");
                    if (folderArray != 0L && elem.childIndex < obj.getArraySize(folderArray)) {
                        stack.add(processFolder(obj, elem, folderArray));
                        continue;
                    }
                    elem.childType = ChildType.Leaf;
                    elem.childIndex = 0;

                // Leaf arrays are handled in one pass without new entries, in this order: reports,
                // sheets, templates, then sights. Sights are given to the processor as dashboards.
                case Leaf:
                    long reportArray = obj.getMapFieldValueToken(parent, "reports");
                    if (reportArray != 0L) {
                        processReports(obj, elem, reportArray);
                    }

                    long sheetArray = obj.getMapFieldValueToken(parent, "sheets");
                    if (sheetArray != 0L) {
                        processSheets(obj, elem, sheetArray);
                    }

                    long userTemplateArray = obj.getMapFieldValueToken(parent, "templates");
                    if (userTemplateArray != 0L) {
                        processTemplates(obj, elem, userTemplateArray);
                    }

                    long sightArray = obj.getMapFieldValueToken(parent, "sights");
                    if (sightArray != 0L) {
                        processDashboards(obj, elem, sightArray);
                    }
            }

            // We're done with the top element.
            stack.removeLast();
        }
    }

    /**
     * Reads the workspace at the entry's cursor and advances the cursor. It then registers the
     * workspace with the processor under the entry's parent. It returns a new entry whose parent
     * id is the id the processor returned and whose type is workspace.
     */
    private StackEntry processWorkspace(StructuredObject obj, StackEntry elem, long workspaceArray)
            throws IOException {
        // Get the workspace information.
        long workspaceToken = obj.getArrayElementValueToken(workspaceArray, elem.childIndex++);
        long workspaceId = m_responseProcessor.addWorkspace(elem.parentId, elem.parentType, obj, workspaceToken);

        // Return element for the workspace.
        return new StackEntry(workspaceToken, workspaceId, "workspace");
    }

    /**
     * Works like processWorkspace but for the folders array. The returned entry carries the
     * folder's id and the type folder.
     */
    private StackEntry processFolder(StructuredObject obj, StackEntry elem, long folderArray)
            throws IOException {
        // Get the folder information.
        long folderToken = obj.getArrayElementValueToken(folderArray, elem.childIndex++);
        long folderId = m_responseProcessor.addFolder(elem.parentId, elem.parentType, obj, folderToken);

        // Return element for the folder.
        return new StackEntry(folderToken, folderId, "folder");
    }

    /**
     * Sheets, like reports, templates and dashboards, get no entry of their own, so nothing nested
     * inside them is visited.
     */
    private void processSheets(StructuredObject obj, StackEntry elem, long sheetArray)
            throws IOException {
        int arraySize = obj.getArraySize(sheetArray);
        for (int i = 0; i < arraySize; ++i) {
            long sheetToken = obj.getArrayElementValueToken(sheetArray, i);
            m_responseProcessor.addSheet(elem.parentId, elem.parentType, obj, sheetToken);
        }
    }

    private void processReports(StructuredObject obj, StackEntry elem, long reportArray)
            throws IOException {
        int arraySize = obj.getArraySize(reportArray);
        for (int i = 0; i < arraySize; ++i) {
            long reportToken = obj.getArrayElementValueToken(reportArray, i);
            m_responseProcessor.addReport(elem.parentId, elem.parentType, obj, reportToken);
        }
    }

    private void processTemplates(StructuredObject obj, StackEntry elem, long userTemplateArray)
            throws IOException {
        int arraySize = obj.getArraySize(userTemplateArray);
        for (int i = 0; i < arraySize; ++i) {
            long userTemplateToken = obj.getArrayElementValueToken(userTemplateArray, i);
            m_responseProcessor.addUserTemplate(elem.parentId, elem.parentType, obj, userTemplateToken);
        }
    }

    private void processDashboards(StructuredObject obj, StackEntry elem, long dashboardArray)
            throws IOException {
        int arraySize = obj.getArraySize(dashboardArray);
        for (int i = 0; i < arraySize; ++i) {
            long dashboardToken = obj.getArrayElementValueToken(dashboardArray, i);
            m_responseProcessor.addDashboard(elem.parentId, elem.parentType, obj, dashboardToken);
        }
    }

    /**
     * token is the map node whose children are walked. parentId and parentType describe that node
     * to its children. childType and childIndex form the mutable cursor, which starts at the first
     * workspace.
     */
    private static final class StackEntry {
        StackEntry(long token, long parentId, String parentType) {
            this.token = token;
            this.parentId = parentId;
            this.parentType = parentType;
            childType = ChildType.Workspace;
            childIndex = 0;
        }

        final long token;
        final long parentId;
        final String parentType;
        ChildType childType;
        int childIndex;
    }

    /**
     * Declared in the order processStack moves an entry through its child arrays.
     */
    private enum ChildType {
        Workspace,
        Folder,
        Leaf,
    }

    private final ResponseProcessor<T> m_responseProcessor;

    /** ResponseProcessor to process the result of a LoadHomeCall. The LoadHomeCall makes the actual
     *  HTTP GET but relies on the ResponseProcessor to handle the result. */
    public interface ResponseProcessor<T> extends SimpleGetCall.ResponseProcessor<T> {
        /** Sets the number of unviewed notifications. */
        public void setUnseenNotificationCount(int count);

        /** Adds a workspace. Returns the id used as the parent id of its children. */
        public long addWorkspace(Long id, String objType, StructuredObject obj, long workspace) throws IOException;

        /** Adds a folder. Returns the id used as the parent id of its children. */
        public long addFolder(Long id, String objType, StructuredObject obj, long folder) throws IOException;

        /** Adds a sheet under its parent. */
        public void addSheet(Long id, String type, StructuredObject obj, long sheet) throws IOException;

        /** Adds a report under its parent. */
        public void addReport(Long id, String type, StructuredObject obj, long report) throws IOException;

        /** Adds a template under its parent. */
        public void addUserTemplate(Long id, String type, StructuredObject obj, long userTemplate) throws IOException;

        /** Adds a dashboard under its parent. */
        public void addDashboard(Long id, String type, StructuredObject obj, long dashboard) throws IOException;
    }
}
