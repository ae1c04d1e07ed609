package com.cytefen.android.model.remote.requests;

import com.cytefen.mobileshared.sheetengine.util.ResponseParsingKt;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Common functionality for processing the response of a call that returns grid content.
 *
 * @param <T> the type of the result
 */
public abstract class GridResponseHandler<T> extends AbstractCall.ResponseHandler {
    /**
     * Two families of callbacks: the deprecated ones read from a StructuredObject token, and the
     * others take parsed maps. The two processResult overloads only ever use their own family.
     */
    public interface ResponseProcessor<T> extends AbstractCall.ResponseProcessor {
        /**
         * Adds a new attachment.
         *
         * @param object the StructuredObject to process
         * @param token the token of the attachment
         * @throws IOException if the operation is interrupted
         */
        @Deprecated
        void addAttachment(StructuredObject object, long token) throws IOException;

        /**
         * Adds a new attachment.
         *
         * @param attachment the new attachment
         * @throws IOException if the operation is interrupted
         */
        void addAttachment(Map<String, Object> attachment) throws IOException;

        /**
         * Adds a new comment thread.
         *
         * @param object the StructuredObject to process
         * @param token the token of the comment thread
         * @throws IOException if the operation is interrupted
         */
        @Deprecated
        void addCommentThread(StructuredObject object, long token) throws IOException;

        /**
         * Adds a new comment thread.
         *
         * @param commentThread the new comment thread
         * @throws IOException if the operation is interrupted
         */
        void addCommentThread(Map<String, Object> commentThread) throws IOException;

        /**
         * Adds a new comment thread.
         *
         * @param object the StructuredObject to process
         * @param token the token of the comment thread
         * @throws IOException if the operation is interrupted
         */
        @Deprecated
        void addRowCommentThread(StructuredObject object, long token) throws IOException;

        /**
         * Adds a new comment thread.
         *
         * @param rowCommentThread the new comment thread for a row
         * @throws IOException if the operation is interrupted
         */
        void addRowCommentThread(Map<String, Object> rowCommentThread) throws IOException;

        /**
         * Adds a new comment attachment.
         *
         * @param object the StructuredObject to process
         * @param token the token of the comment attachment
         * @throws IOException if the operation is interrupted
         */
        @Deprecated
        void addCommentAttachment(StructuredObject object, long token) throws IOException;

        /**
         * Adds a new comment attachment.
         *
         * @param commentAttachment the new comment attachment
         * @throws IOException if the operation is interrupted
         */
        void addCommentAttachment(Map<String, Object> commentAttachment) throws IOException;

        /**
         * Add column to database.
         *
         * @param object data stream holding json data
         * @param token  offset to current json object
         * @throws IOException if the operation is interrupted
         */
        @Deprecated
        void addColumn(StructuredObject object, long token) throws IOException;

        /**
         * Adds a filter.
         *
         * @param object StructuredObject
         * @param token  offset to current json object
         * @throws IOException if the operation is interrupted
         */
        void addFilter(StructuredObject object, long token) throws IOException;

        /**
         * Adds a filter.
         *
         * @param filter filter information
         * @throws IOException if the operation is interrupted
         */
        void addFilter(Map<?, ?> filter) throws IOException;

        /**
         * Add row to database.
         * Optional column values are NULL.
         *
         * @param object data stream holding json data
         * @param token  offset to current json object
         * @throws IOException if the operation is interrupted
         */
        @Deprecated
        void addRow(StructuredObject object, long token) throws IOException;

        /**
         * Adds a new attachment on a row.
         *
         * @param object the StructuredObject to process
         * @param token the token of the attachment
         * @throws IOException if the operation is interrupted
         */
        @Deprecated
        void addRowAttachment(StructuredObject object, long token) throws IOException;

        /**
         * Adds a new attachment on a row.
         *
         * @param rowAttachment the new attachment for a row
         * @throws IOException if the operation is interrupted
         */
        void addRowAttachment(Map<String, Object> rowAttachment) throws IOException;

        /**
         * Add proof to database.
         *
         * @param object data stream holding json data
         * @param token  offset to current json object
         * @throws IOException if the operation is interrupted
         */
        @Deprecated
        void addProof(StructuredObject object, long token) throws IOException;

        /**
         * Add proof to row.
         *
         * @param proofVal the proof data
         * @throws IOException if the operation is interrupted
         */
        void addProof(Map<String, Object> proofVal) throws IOException;

        /**
         * Reserve space for rows and columns in the backing store if possible.
         *
         * @param rowCount    the number of rows into the sheet store
         * @param columnCount the number of columns into the sheet store
         */
        void reserve(int rowCount, int columnCount);

        /**
         * Gets the result of processing the response of a grid call.
         *
         * @return the result object
         */
        T getResult();

        /**
         * In the map path this is called once per row, before that row's attachments, discussions
         * and proof are delivered.
         */
        void setRowForKMMSheetEngine(Map<String, Object> row) throws IOException;
    }

    public GridResponseHandler(ResponseProcessor<T> responseProcessor) {
        super(responseProcessor);
    }

    /**
     * Every add* call resolves the processor through this method each time, so a subclass must
     * return the same instance for the whole parse.
     */
    public abstract ResponseProcessor<T> getResponseProcessor();

    /**
     * count comes from the caller and must not exceed the array size. After each column,
     * Thread.interrupted() clears the interrupt flag and raises InterruptedIOException, and any
     * columns already delivered stay delivered.
     */
    @Deprecated
    public void processColumns(StructuredObject object, long arrayToken, int count)
        throws IOException {
        for (int i = 0; i < count; ++i) {
            long valueToken = object.getArrayElementValueToken(arrayToken, i);
            // Zero element tokens are passed through unfiltered.
            processColumn(object, valueToken);
            if (Thread.interrupted()) {
                throw new InterruptedIOException();
            }
        }
    }

    @Deprecated
    public void processRows(StructuredObject object, long arrayToken, int count) throws IOException {
        for (int i = 0; i < count; ++i) {
            long valueToken = object.getArrayElementValueToken(arrayToken, i);
            processRow(object, valueToken);
            if (Thread.interrupted()) {
                throw new InterruptedIOException();
            }
        }
    }

    /**
     * Reads the sheet-level filters, attachments and discussions in that order. A missing field is
     * skipped, and an interrupt stops the parse between elements.
     */
    @Deprecated
    public void processAssociatedData(StructuredObject object, long objectToken) throws IOException {
        // read filters
        long filterRulesToken = object.getMapFieldValueToken(objectToken, "filters");
        if (filterRulesToken != 0) {
            int filterRulesCount = object.getArraySize(filterRulesToken);
            for (int i = 0; i < filterRulesCount; ++i) {
                long filterInfoToken = object.getArrayElementValueToken(filterRulesToken, i);
                processFilter(object, filterInfoToken);
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
            }
        }

        // read attachments
        long attachmentsToken = object.getMapFieldValueToken(objectToken, "attachments");
        if (attachmentsToken != 0) {
            int attachmentsCount = object.getArraySize(attachmentsToken);
            for (int i = 0; i < attachmentsCount; ++i) {
                long valueToken = object.getArrayElementValueToken(attachmentsToken, i);
                getResponseProcessor().addAttachment(object, valueToken);
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
            }
        }

        // read discussions
        long discussionsToken = object.getMapFieldValueToken(objectToken, "discussions");
        if (discussionsToken != 0) {
            int discussionCount = object.getArraySize(discussionsToken);
            for (int i = 0; i < discussionCount; ++i) {
                long valueToken = object.getArrayElementValueToken(discussionsToken, i);
                processDiscussion(object, valueToken);
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
            }
        }
    }

    @Deprecated
    @Override
    public void processResult(StructuredObject object, long objectToken) throws IOException {
        // get arrays
        long columnArrayToken = object.getMapFieldValueToken(objectToken, "columns");
        long rowArrayToken = object.getMapFieldValueToken(objectToken, "rows");

        // get counts
        int columnCount = (columnArrayToken != 0) ? object.getArraySize(columnArrayToken) : 0;
        int rowCount = (rowArrayToken != 0) ? object.getArraySize(rowArrayToken) : 0;

        // reserve space for columns and rows if any
        if (columnCount > 0 && rowCount > 0) {
            getResponseProcessor().reserve(rowCount, columnCount);
        }

        // read columns
        if (columnArrayToken != 0) {
            // Columns are delivered before rows, and rows before the sheet-level data.
            processColumns(object, columnArrayToken, columnCount);
        }

        // read rows
        if (rowArrayToken != 0) {
            processRows(object, rowArrayToken, rowCount);
        }

        // read map-level associated data
        processAssociatedData(object, objectToken);
    }

    /**
     * Default implementation of processResult(Map) that delegates to the other overloads.
     * @param objectMap is map containing the call response content
     * @throws IOException if the operation is interrupted
     */
    @SuppressWarnings("unchecked")
    @Override
    public void processResult(Map<String, Object> objectMap) throws IOException {
        // The map path has no column step. All row data, including each row's attachments,
        // discussions and proof, comes before the sheet-level filters, attachments and
        // discussions.
        processRowAssociatedData(objectMap);
        processAssociatedData(objectMap);
    }

    public final void processAssociatedData(Map<String,Object> objectMap) throws IOException{

        // read filters
        if (objectMap.containsKey("filters")) {
            // Unlike attachments and discussions, filters go through ResponseParsingKt rather than
            // bare casts.
            for (Object f : ResponseParsingKt.getAndEnsureArrayValue(objectMap, "filters")) {
                getResponseProcessor().addFilter(ResponseParsingKt.ensureMap(f));
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
            }
        }

        // read attachments
        if (objectMap.containsKey("attachments")) {
            // The value must be an ArrayList of maps, otherwise the cast throws
            // ClassCastException. A null or empty list is skipped.
            ArrayList<Object> attachments = (ArrayList<Object>)objectMap.get("attachments");
            if(attachments != null && !attachments.isEmpty()) {
                for (int i = 0, len = attachments.size(); i < len; ++i) {
                    getResponseProcessor().addAttachment((Map<String, Object>) attachments.get(i));
                    if (Thread.interrupted()) {
                        throw new InterruptedIOException();
                    }
                }
            }
        }

        // read comment thread / discussions
        if (objectMap.containsKey("discussions")) {
            ArrayList<Object> discussions = (ArrayList<Object>) objectMap.get("discussions");
            if(discussions != null && !discussions.isEmpty()) {
                for (int i = 0, len = discussions.size(); i < len; ++i) {
                    getResponseProcessor().addCommentThread((Map<String, Object>) discussions.get(i));
                    // Each sheet-level thread's commentAttachments are delivered right after that
                    // thread.
                    processRowDiscussionAttachments((Map<String, Object>) discussions.get(i));
                    if (Thread.interrupted()) {
                        throw new InterruptedIOException();
                    }
                }
            }
        }
    }

    /**
     * For each row the order is: the row itself, its attachments, its discussions with their
     * comment attachments, then its proof. rows must be an ArrayList whose elements are maps.
     */
    public final void processRowAssociatedData(Map<String,Object> objectMap) throws IOException{
        // read rows
        if (objectMap.containsKey("rows")) {
            ArrayList<Object> rowRef = (ArrayList<Object>)objectMap.get("rows");
            if(rowRef != null && !rowRef.isEmpty()) {
                for (int i = 0, len = rowRef.size(); i < len; ++i) {
                    Map<String, Object> rowMap = (Map<String, Object>) rowRef.get(i);
                    getResponseProcessor().setRowForKMMSheetEngine(rowMap);
                    if (rowMap.containsKey("attachments")) {
                        ArrayList<Object> attachments = (ArrayList<Object>)rowMap.get("attachments");
                        if(attachments != null && !attachments.isEmpty()) {
                            processRowAttachments(attachments);
                        }
                    }

                    if (rowMap.containsKey("discussions")) {
                        ArrayList<Object> discussions = (ArrayList<Object>)rowMap.get("discussions");
                        if(discussions != null && !discussions.isEmpty()) {
                            processRowDiscussion(discussions);
                        }
                    }
                    if (rowMap.containsKey("proof")) {
                        Map<String, Object> proofRef = (Map<String, Object>) rowMap.get("proof");
                        // A null or empty proof map is not delivered, but the interrupt check
                        // still runs.
                        if(proofRef != null && !proofRef.isEmpty()) {
                            getResponseProcessor().addProof(proofRef);
                        }
                        if (Thread.interrupted()) {
                            throw new InterruptedIOException();
                        }
                    }
                    // Checked once per row in addition to the checks inside the nested loops.
                    if (Thread.interrupted()) {
                        throw new InterruptedIOException();
                    }
                }
            }
        }
    }

    public final void processRowAttachments(ArrayList<Object> attachments) throws IOException {
        for (int i = 0, len = attachments.size(); i < len; ++i) {
            getResponseProcessor().addRowAttachment((Map<String, Object>) attachments.get(i));
            if (Thread.interrupted()) {
                throw new InterruptedIOException();
            }
        }
    }

    public final void processRowDiscussion(ArrayList<Object> discussions) throws IOException {
        for (int i = 0, len = discussions.size(); i < len; ++i) {
            getResponseProcessor().addRowCommentThread((Map<String, Object>) discussions.get(i));
            processRowDiscussionAttachments((Map<String, Object>) discussions.get(i));
            if (Thread.interrupted()) {
                throw new InterruptedIOException();
            }
        }
    }

    /**
     * The map given is a discussion; only its commentAttachments list is read. Both sheet-level
     * and row-level discussions use this.
     */
    public final void processRowDiscussionAttachments(Map<String,Object> rowMap) throws IOException {
        if (rowMap.containsKey("commentAttachments")) {
            ArrayList<Object> discussionAttachments = (ArrayList<Object>) rowMap.get("commentAttachments");
            if(discussionAttachments != null && !discussionAttachments.isEmpty()) {
                for (int i = 0, len = discussionAttachments.size(); i < len; ++i) {
                    getResponseProcessor().addCommentAttachment((Map<String, Object>) discussionAttachments.get(i));
                    if (Thread.interrupted()) {
                        throw new InterruptedIOException();
                    }
                }
            }
        }
    }

    @Deprecated
    public final void processColumn(StructuredObject object, long columnToken) throws IOException {
        getResponseProcessor().addColumn(object, columnToken);
    }

    /**
     * The row is delivered before any of its associated data.
     */
    @Deprecated
    public final void processRow(StructuredObject object, long rowToken) throws IOException {
        getResponseProcessor().addRow(object, rowToken);

        processRowAssociatedData(object, rowToken);
    }

    /**
     * Attachments, discussions and proof are read in that order. proof is a single object, not an
     * array.
     */
    @Deprecated
    public void processRowAssociatedData(StructuredObject object, long rowToken) throws IOException {

        // read attachments
        long attachmentsToken = object.getMapFieldValueToken(rowToken, "attachments");
        if (attachmentsToken != 0) {
            int attachmentsCount = object.getArraySize(attachmentsToken);
            for (int i = 0; i < attachmentsCount; ++i) {
                long valueToken = object.getArrayElementValueToken(attachmentsToken, i);
                getResponseProcessor().addRowAttachment(object, valueToken);
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
            }
        }

        // read discussions
        long discussionsToken = object.getMapFieldValueToken(rowToken, "discussions");
        if (discussionsToken != 0) {
            int discussionCount = object.getArraySize(discussionsToken);
            for (int i = 0; i < discussionCount; ++i) {
                long valueToken = object.getArrayElementValueToken(discussionsToken, i);
                processRowDiscussion(object, valueToken);
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
            }
        }

        // read proof
        long proofToken = object.getMapFieldValueToken(rowToken, "proof");
        if (proofToken != 0) {
            getResponseProcessor().addProof(object, proofToken);
            if (Thread.interrupted()) {
                throw new InterruptedIOException();
            }
        }
    }

    /**
     * Not deprecated, though only the deprecated token path calls it.
     */
    public final void processFilter(StructuredObject object, long filterInfoToken) throws IOException {
        getResponseProcessor().addFilter(object, filterInfoToken);
    }

    @Deprecated
    public final void processDiscussion(StructuredObject object, long discussionToken) throws IOException {
        // Sheet-level threads go to addCommentThread, while processRowDiscussion uses
        // addRowCommentThread. Both send their attachments to addCommentAttachment.
        getResponseProcessor().addCommentThread(object, discussionToken);

        // read attachments
        long attachmentsToken = object.getMapFieldValueToken(discussionToken, "commentAttachments");
        if (attachmentsToken != 0) {
            int attachmentsCount = object.getArraySize(attachmentsToken);
            for (int i = 0; i < attachmentsCount; ++i) {
                long valueToken = object.getArrayElementValueToken(attachmentsToken, i);
                getResponseProcessor().addCommentAttachment(object, valueToken);
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
            }
        }
    }

    @Deprecated
    public final void processRowDiscussion(StructuredObject object, long discussionToken) throws IOException {
        getResponseProcessor().addRowCommentThread(object, discussionToken);

        // read attachments
        long attachmentsToken = object.getMapFieldValueToken(discussionToken, "commentAttachments");
        if (attachmentsToken != 0) {
            int attachmentsCount = object.getArraySize(attachmentsToken);
            for (int i = 0; i < attachmentsCount; ++i) {
                long valueToken = object.getArrayElementValueToken(attachmentsToken, i);
                getResponseProcessor().addCommentAttachment(object, valueToken);
                if (Thread.interrupted()) {
                    throw new InterruptedIOException();
                }
            }
        }
    }
}
