/*
 * Keeps the client-side model of one sheet or report: its two engine sheet objects, the sheet
 * engine wrapper that reads them, the comment threads, comments, attachments and proofs kept
 * beside the cells, and the card and view settings for each grid. Server data comes in through
 * transaction objects. RefreshResponseProcessor feeds a whole sheet into a builder, and the
 * smaller response processors change a single thread, comment or attachment. Each transaction
 * starts an external update on the GridEditor, then applies its change under a write lock taken
 * from the editor's update lock. After such a change, updateCountsForRow writes the row's
 * attachment and comment counts back into the engine, and updateFilter runs. Local view settings
 * are read by loadLocalData and written by save, but only when the grid configuration asks for
 * them to be kept.
 */
package com.cytefen.android.model;

import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.cytefen.android.apiclientprovider.dto.CardLaneData;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.apiclientprovider.service.ApiService;
import com.cytefen.android.contacts.model.Share;
import com.cytefen.android.framework.model.GridViewMode;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.sheetengine.SheetEngineCommonExtensionsKt;
import com.cytefen.android.framework.sheetengine.SheetEngineProvider;
import com.cytefen.android.framework.sheetengine.SheetEngineWrapperResult;
import com.cytefen.android.framework.sheetengine.builder.SheetBuilderWrapper;
import com.cytefen.android.framework.sheetengine.engine.KMMSheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.framework.sheetengine.lockholder.WriteLockHolderWrapper;
import com.cytefen.android.framework.sheetengine.updater.SheetUpdaterWrapper;
import com.cytefen.android.framework.util.Transactional;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.firebase.FirebaseReporter;
import com.cytefen.android.metrics.firebase.SheetEngineType;
import com.cytefen.android.metrics.firebase.UILabel;
import com.cytefen.android.model.remote.requests.AbstractCall;
import com.cytefen.android.model.remote.requests.AddAttachmentCall;
import com.cytefen.android.model.remote.requests.AddCommentThreadCall;
import com.cytefen.android.model.remote.requests.LaneSpec;
import com.cytefen.android.model.remote.requests.LoadCommentThreadCall;
import com.cytefen.android.model.remote.requests.UpdateCommentCall;
import com.cytefen.android.model.util.GridViewModeUtilKt;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.ProjectCalendar;
import com.cytefen.smsheet.Sheet;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;
import com.cytefen.smsheet.async.Dispatcher;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Abstract base for the two grid kinds named in Visitor, SheetGrid and ReportGrid. Subclasses
 * supply the GridData store, the path, the locator, the database type string and the version
 * checks. Everything here works on that store and on the current sheet engine wrapper.
 */
public abstract class Grid implements Locatable {
    /**
     * Lets callers branch on SheetGrid versus ReportGrid through the abstract accept method,
     * without instanceof checks.
     */
    public interface Visitor {
        void visit(SheetGrid sheet);
        void visit(ReportGrid report);
    }

    /**
     * A visitor that keeps its answer in a field. Each visit method sets result, and acceptResult
     * hands it back to the caller.
     */
    public static abstract class ResultVisitor<T> implements Visitor {
        public T result;

        public T getResult() {
            return result;
        }

        public void setResult(T result) {
            this.result = result;
        }
    }

    /**
     * Reads the result from the visitor instance that accept returns. The value is whatever the
     * matching visit method stored there, or null if that method stored nothing.
     */
    public <T, V extends ResultVisitor<T>> T acceptResult(V visitor) {
        return accept(visitor).getResult();
    }

    /**
     * Only work-app grids have a brand. For them the configuration is cast to
     * WorkAppConfiguration, so a work-app grid built with another configuration type throws
     * ClassCastException here. Every other grid gets null.
     */
    public WorkAppData.Brand getBranding() {
        if (m_isWorkApp) {
            return ((WorkAppConfiguration) m_gridConfiguration).getBrand();
        } else {
            return null;
        }
    }

    /**
     * A mutable holder for grid-level settings parsed from server JSON: dependencies, cell images,
     * the Gantt calendar, card settings, attachment options and owner. A boxed field stays null
     * when the server sent nothing. populateGanttConfig reads that null as "use the default", and
     * populateCardSettings reads it as "keep the current value".
     */
    public abstract static class Bean {
        public boolean dependenciesEnabled;
        public boolean areImagesEnabled;
        public Integer firstDayOfWeek;
        public Integer fiscalYearBegins;
        /**
         * Bit mask of working weekdays that uses Joda day numbers. Day n sets bit n - 1, so Monday
         * is bit 0 and Sunday is bit 6.
         */
        public Integer workingDays;
        public ArrayList<LocalDate> holidays;
        public Double hoursInWorkingDay;
        public ArrayList<Long> fieldsToDisplay;
        public Integer level;
        public Long viewByColumnId;
        public Long subtaskColumnId;
        public String owner;
        public long ownerId;
        public ArrayList<String> attachmentOptions;

        /**
         * Token-based reader over a StructuredObject. A token of 0 from getMapFieldValueToken
         * means the key is missing, and each block is skipped in that case. A field whose key is
         * absent keeps whatever value it had before, so a reused bean needs recycle between loads.
         */
        @Deprecated
        public void load(StructuredObject json, long token) throws IOException {
            long field = json.getMapFieldValueToken(token, "dependenciesEnabled");
            if (field != 0) {
                dependenciesEnabled = json.getBoolean(field);
            }
            field = json.getMapFieldValueToken(token, "cellImageUploadEnabled");
            // The image flag always gets a value. When the key is missing, the 0 token is passed
            // to JsonUtil with a default of false.
            areImagesEnabled = JsonUtil.parseBooleanValue("cellImageUploadEnabled", json, field, false);

            long cardSettingsToken = json.getMapFieldValueToken(token, "cardSettings");
            // Card settings are skipped both when the key is absent and when it is present but
            // holds JSON null.
            if (cardSettingsToken != 0 && json.getValueType(cardSettingsToken) != StructuredObject.ValueType.NULL) {
                long viewByColumnToken = json.getMapFieldValueToken(cardSettingsToken, "viewByColumnId");
                long levelToken = json.getMapFieldValueToken(cardSettingsToken, "level");
                long subtaskCheckboxColumnToken = json.getMapFieldValueToken(cardSettingsToken, "subtaskColumnId");
                long displayColumnIdsToken = json.getMapFieldValueToken(cardSettingsToken, "displayColumnIds");
                if (viewByColumnToken != 0) {
                    // Numeric ids and levels arrive as doubles and are truncated with a cast. For
                    // example, 7.0 becomes the long 7 and a level of 2.0 becomes the int 2.
                    double d = json.getDouble(viewByColumnToken);
                    viewByColumnId = (long)d;
                }
                if (levelToken != 0) {
                    level = (int)json.getDouble(levelToken);
                }
                if (subtaskCheckboxColumnToken != 0) {
                    subtaskColumnId = (long)json.getDouble(subtaskCheckboxColumnToken);
                }
                // A new list is built only when displayColumnIds is present. Its elements are the
                // truncated doubles, kept in server order.
                if (displayColumnIdsToken != 0) {
                    fieldsToDisplay = new ArrayList<>();
                    int displayColumnIdsSize = json.getArraySize(displayColumnIdsToken);
                    for (int i = 0; i < displayColumnIdsSize; i++) {
                        long id = json.getArrayElementValueToken(displayColumnIdsToken, i);
                        long columnId = (long)json.getDouble(id);
                        fieldsToDisplay.add(columnId);
                    }
                }
            }

            long ganttConfig = json.getMapFieldValueToken(token, "ganttConfig");
            if (ganttConfig != 0) {
                long hoursInWorkingDayToken = json.getMapFieldValueToken(ganttConfig, "hoursInWorkingDay");
                // Inside ganttConfig, hoursInWorkingDay is reset to null when its key is missing.
                // The other Gantt fields keep their earlier values in that case.
                hoursInWorkingDay = hoursInWorkingDayToken == 0 ? null : json.getDouble(hoursInWorkingDayToken);
                long firstDayOfWeekToken = json.getMapFieldValueToken(ganttConfig, "firstDayOfWeek");
                if (firstDayOfWeekToken != 0) {
                    firstDayOfWeek = parseDayOfWeek(json.getString(firstDayOfWeekToken));
                }
                long fiscalYearBeginsToken = json.getMapFieldValueToken(ganttConfig, "fiscalYearBegins");
                if (fiscalYearBeginsToken != 0) {
                    fiscalYearBegins = parseMonth(json.getString(fiscalYearBeginsToken));
                }
                long workingDaysToken = json.getMapFieldValueToken(ganttConfig, "workingDays");
                if (workingDaysToken != 0) {
                    // The mask is rebuilt from zero. For example, ["MONDAY","TUESDAY","FRIDAY"]
                    // gives 1 | 2 | 16 = 19. A name that parseDayOfWeek does not know returns 0
                    // and adds no bit, so a list of only unknown names gives 0.
                    workingDays = 0;
                    int workingDaysSize = json.getArraySize(workingDaysToken);
                    for (int i = 0; i < workingDaysSize; i++) {
                        long dayToken = json.getArrayElementValueToken(workingDaysToken, i);
                        String day = json.getString(dayToken);
                        int dayOfWeek = parseDayOfWeek(day);
                        if (dayOfWeek != 0) {
                            workingDays |= (1 << (dayOfWeek - 1));
                        }
                    }
                }
                long holidaysToken = json.getMapFieldValueToken(ganttConfig, "holidays");
                if (holidaysToken != 0) {
                    holidays = new ArrayList<>();
                    int holidaySize = json.getArraySize(holidaysToken);
                    for (int i = 0; i < holidaySize; i++) {
                        long holidayToken = json.getArrayElementValueToken(holidaysToken, i);
                        // Each holiday is a timestamp in milliseconds held as a double. It is cast
                        // to long and turned into a calendar date in UTC, so the device's own time
                        // zone plays no part in which day is chosen.
                        double holiday = json.getDouble(holidayToken);
                        // Need to convert from a UTC timestamp to a LocalDate
                        LocalDate date = new LocalDate((long)holiday, DateTimeZone.UTC);
                        holidays.add(date);
                    }
                }
            }

            // The options are kept as plain strings. isLocalFileUploadEnabled later looks for
            // "FILE" among them.
            long attachmentOptionsToken = json.getMapFieldValueToken(token, "effectiveAttachmentOptions");
            if (attachmentOptionsToken != 0) {
                attachmentOptions = new ArrayList<>();
                int attachmentOptionsSize = json.getArraySize(attachmentOptionsToken);
                for (int i = 0; i < attachmentOptionsSize; i++) {
                    long optionToken = json.getArrayElementValueToken(attachmentOptionsToken, i);
                    attachmentOptions.add(json.getString(optionToken));
                }
            }

            long ownerToken = json.getMapFieldValueToken(token, "owner");
            // When the owner keys are missing, the owner becomes "" and ownerId becomes 0.
            owner = JsonUtil.parseStringValue("owner", json, ownerToken, "");
            long ownerIdToken = json.getMapFieldValueToken(token, "ownerId");
            ownerId = JsonUtil.parseLongValue("ownerId", json, ownerIdToken, 0L);
        }

        /**
         * Reads the same fields from JSON that is already decoded into maps. Values are cast
         * directly, so numbers must be Double and flags must be Boolean, or a ClassCastException
         * is thrown. As in the token version, a field with a missing key keeps its earlier value.
         */
        public void load(Map<String, Object> json) throws IOException {
            Object dependenciesElement = json.get("dependenciesEnabled");
            if (dependenciesElement != null) {
                dependenciesEnabled = (boolean) dependenciesElement;
            }

            Object allowsImages = json.get("cellImageUploadEnabled");
            if (allowsImages != null) {
                areImagesEnabled = (boolean) allowsImages;
            }

            // Card settings are read only when the key is present and maps to a non-null,
            // non-empty map. Both null and {} skip the whole block.
            if (json.containsKey("cardSettings")) {
                Map<String, Object> cardSettingsMap = (Map<String, Object>) json.get("cardSettings");
                if (cardSettingsMap != null && !cardSettingsMap.isEmpty()) {
                    Object element = cardSettingsMap.get("viewByColumnId");
                    if (element != null) {
                        double d = (double) element;
                        viewByColumnId = (long)d;
                    }
                    element = cardSettingsMap.get("level");
                    if (element != null) {
                        level = (int) ((double)element);
                    }
                    element = cardSettingsMap.get("subtaskColumnId");
                    if (element != null) {
                        double d = (double) element;
                        subtaskColumnId = (long)d;
                    }
                    element = cardSettingsMap.get("displayColumnIds");
                    if (element != null) {
                        fieldsToDisplay = new ArrayList<>();
                        List<Double> columnIdsList = (List<Double>) element;
                        for (double d : columnIdsList) {
                            fieldsToDisplay.add((long)d);
                        }
                    }
                }
            }

            if (json.containsKey("ganttConfig")) {
                Map<String, Object> ganttConfig = (Map<String, Object>) json.get("ganttConfig");
                if (ganttConfig != null && !ganttConfig.isEmpty()) {
                    Object element = ganttConfig.get("hoursInWorkingDay");
                    // As in the token version, hoursInWorkingDay is cleared when ganttConfig has
                    // no value for it.
                    hoursInWorkingDay = element == null ? null : (double) element;
                    element = ganttConfig.get("firstDayOfWeek");
                    if (element != null) {
                        String day = (String) element;
                        firstDayOfWeek = parseDayOfWeek(day);
                    }
                    element = ganttConfig.get("fiscalYearBegins");
                    if (element != null) {
                        String day = (String) element;
                        fiscalYearBegins = parseMonth(day);
                    }
                    element = ganttConfig.get("workingDays");
                    if (element != null) {
                        workingDays = 0;
                        List<String> workingDaysList = (List<String>) element;
                        for (String workingDay : workingDaysList) {
                            int dayOfWeek = parseDayOfWeek(workingDay);
                            if (dayOfWeek != 0) {
                                workingDays |= (1 << (dayOfWeek - 1));
                            }
                        }
                    }
                    element = ganttConfig.get("holidays");
                    if (element != null) {
                        holidays = new ArrayList<>();
                        List<Double> holidayList = (List<Double>) element;
                        for (double holiday : holidayList) {
                            // Need to convert from a UTC timestamp to a LocalDate
                            LocalDate date = new LocalDate((long) holiday, DateTimeZone.UTC);
                            holidays.add(date);
                        }
                    }
                }
            }

            // Unlike the token version, the list is created whenever the key exists. A JSON null
            // value therefore gives an empty list rather than null, and isLocalFileUploadEnabled
            // returns false in both cases.
            if (json.containsKey("effectiveAttachmentOptions")) {
                attachmentOptions = new ArrayList<>();
                ArrayList<String> optionsList = (ArrayList<String>) json.get("effectiveAttachmentOptions");
                if (optionsList != null) {
                    int attachmentOptionsSize = optionsList.size();
                    for (int i = 0; i < attachmentOptionsSize; i++) {
                        attachmentOptions.add(optionsList.get(i));
                    }
                }
            }

            Object ownerElement = json.get("owner");
            // The owner is "" only when the map has no owner value. Otherwise JsonUtil parses it
            // from the map.
            owner = ownerElement == null ? "" : JsonUtil.parseStringValue("owner", json);
            ownerId = JsonUtil.parseLongValue("ownerId", json, 0L);
        }

        /**
         * Puts every field back to its unset state so the bean can be loaded again. This matters
         * because load only writes the fields whose keys it finds.
         */
        public void recycle() {
            dependenciesEnabled = false;
            areImagesEnabled = false;
            firstDayOfWeek = null;
            fiscalYearBegins = null;
            workingDays = null;
            holidays = null;
            hoursInWorkingDay = null;
            fieldsToDisplay = null;
            level = null;
            viewByColumnId = null;
            subtaskColumnId = null;
            attachmentOptions = null;
            owner = null;
            ownerId = 0;
        }

        /**
         * Maps upper-case English day names to Joda day numbers, MONDAY = 1 through SUNDAY = 7.
         * Any other string, including a lower-case name, gives 0, and callers read 0 as "no day".
         * A null name throws NullPointerException, because Java's switch on a String does so.
         */
        public static int parseDayOfWeek(String name) {
            switch (name) {
                case "MONDAY":
                    return DateTimeConstants.MONDAY;
                case "TUESDAY":
                    return DateTimeConstants.TUESDAY;
                case "WEDNESDAY":
                    return DateTimeConstants.WEDNESDAY;
                case "THURSDAY":
                    return DateTimeConstants.THURSDAY;
                case "FRIDAY":
                    return DateTimeConstants.FRIDAY;
                case "SATURDAY":
                    return DateTimeConstants.SATURDAY;
                case "SUNDAY":
                    return DateTimeConstants.SUNDAY;
                default:
                    return 0;
            }
        }

        /**
         * Returns 1-based months, with 0 for an unknown name. populateGanttConfig puts January in
         * place only for null, so an unrecognised month reaches ProjectCalendar as 0.
         */
        public static int parseMonth(String name) {
            switch (name) {
                case "JANUARY":
                    return 1;
                case "FEBRUARY":
                    return 2;
                case "MARCH":
                    return 3;
                case "APRIL":
                    return 4;
                case "MAY":
                    return 5;
                case "JUNE":
                    return 6;
                case "JULY":
                    return 7;
                case "AUGUST":
                    return 8;
                case "SEPTEMBER":
                    return 9;
                case "OCTOBER":
                    return 10;
                case "NOVEMBER":
                    return 11;
                case "DECEMBER":
                    return 12;
                default:
                    return 0;
            }
        }
    }

    /**
     * Applies a confirmed comment deletion to this grid's local data. As an inner class it works
     * on the enclosing grid's GridData and helpers.
     */
    public final class DeleteCommentResponseProcessor extends ModifyExtraDataTransaction implements AbstractCall.ResponseProcessor {
        public final Comment m_comment;

        public DeleteCommentResponseProcessor(Comment comment) {
            m_comment = comment;
        }

        @Override
        public void init() {
            // super.init runs first, so the external update is open before the check. The comment
            // may already be gone from GridData, for example after onRowsRemoved or a thread
            // refresh, and the check then throws.
            super.init();
            if (!isValid(m_comment)) {
                throw new RuntimeException("parent object no longer valid");
            }
        }

        @Override
        public void apply(WriteLockHolderWrapper writeLock) {
            // Attachments whose holder is this comment are removed before the comment itself.
            Grid.this.removeAttachmentsUnder(m_comment);
            getGridData().comments.remove(m_comment.getId());

            final CommentThread thread = m_comment.getParent();
            // The comment count is a cached number kept on the thread, not counted from the
            // comments collection. It is lowered by hand here, for example from 3 to 2.
            thread.setCommentCount(thread.getCommentCount() - 1);

            // containsIf compares parents with ==, so only comments pointing at this same
            // CommentThread instance count. Row counts and the filter are refreshed only in this
            // branch, where the thread is dropped.
            if (!getGridData().comments.containsIf(comment -> comment.getParent() == thread)) {
                // If all comments in this thread are gone, delete the thread.
                getGridData().commentThreads.remove(thread.getId());
                updateCountsForRow(writeLock, thread.getRowId());
                updateFilter(writeLock);
            }
        }
    }

    /**
     * Applies a confirmed thread deletion. init checks the thread's holder (a row or the sheet),
     * not the thread itself.
     */
    public final class DeleteCommentThreadResponseProcessor extends ModifyExtraDataTransaction implements AbstractCall.ResponseProcessor {
        public final CommentThreadHolder m_holder;
        public final CommentThread m_commentThread;

        public DeleteCommentThreadResponseProcessor(CommentThreadHolder holder, CommentThread commentThread) {
            m_holder = holder;
            m_commentThread = commentThread;
        }

        @Override
        public void init() {
            super.init();
            if (!isValid(m_holder)) {
                throw new RuntimeException("parent object no longer valid");
            }
        }

        @Override
        public void apply(WriteLockHolderWrapper writeLock) {
            // removeContentUnder clears the thread's comments and every attachment under it before
            // the thread entry is removed. Nothing is left pointing at a thread that no longer
            // exists.
            removeContentUnder(m_commentThread);
            getGridData().commentThreads.remove(m_commentThread.getId());
            updateCountsForRow(writeLock, m_commentThread.getRowId());
            updateFilter(writeLock);
        }
    }

    /**
     * Applies a confirmed attachment deletion. The attachment is removed by id, and the counts are
     * refreshed for the row the attachment reports.
     */
    public final class DeleteAttachmentResponseProcessor extends ModifyExtraDataTransaction implements AbstractCall.ResponseProcessor {
        public final Attachment m_attachment;

        public DeleteAttachmentResponseProcessor(Attachment attachment) {
            m_attachment = attachment;
        }

        @Override
        public void init() {
            super.init();
            if (!isValid(m_attachment)) {
                throw new RuntimeException("parent object no longer valid");
            }
        }

        @Override
        public void apply(WriteLockHolderWrapper writeLock) {
            // getRowId is read from the attachment object after it leaves the collection. The row
            // counts are therefore computed without it.
            getGridData().attachments.remove(m_attachment.getId());
            updateCountsForRow(writeLock, m_attachment.getRowId());
            updateFilter(writeLock);
        }
    }

    /**
     * Handles the response to an upload. The addAttachment callback builds the Attachment from the
     * response JSON, and apply inserts it. apply reads m_attachment, so addAttachment must have
     * run first.
     */
    public final class AddAttachmentResponseProcessor extends ModifyExtraDataTransaction implements AddAttachmentCall.ResponseProcessor<Attachment> {
        public final AttachmentHolder m_holder;
        public Attachment m_attachment;

        public AddAttachmentResponseProcessor(AttachmentHolder holder) {
            m_holder = holder;
        }

        @Override
        public void init() {
            super.init();

            if (!isValid(m_holder)) {
                throw new RuntimeException("parent object no longer valid");
            }
        }

        @Override
        public Attachment getResult() {
            return m_attachment;
        }

        @Override
        public void addAttachment(StructuredObject json, long object) throws IOException {
            // The new attachment is bound to the holder captured when the processor was made, not
            // to anything named in the response.
            m_attachment = new Attachment(m_holder, json, object, m_gridCallFactory);
        }

        @Override
        public void apply(WriteLockHolderWrapper writeLock) {
            // The add comes before updateCountsForRow so that the recomputed row attachment count
            // includes the new attachment.
            getGridData().attachments.add(m_attachment);
            updateCountsForRow(writeLock, m_attachment.getRowId());
            updateFilter(writeLock);
        }
    }

    /**
     * Handles the response to creating a thread. The thread and its first comment are built in
     * setResult and inserted together in apply.
     */
    public final class AddCommentThreadResponseProcessor extends ModifyExtraDataTransaction implements AddCommentThreadCall.ResponseProcessor<CommentThread> {
        public final CommentThreadHolder m_holder;
        public CommentThread m_commentThread;
        public Comment m_firstComment;

        public AddCommentThreadResponseProcessor(CommentThreadHolder holder) {
            m_holder = holder;
        }

        @Override
        public void init() {
            super.init();

            if (!isValid(m_holder)) {
                throw new RuntimeException("parent object no longer valid");
            }
        }

        @Override
        public CommentThread getResult() {
            return m_commentThread;
        }

        @Override
        public void setResult(StructuredObject json, long threadToken) throws IOException {
            // The first comment is taken from index 0 of the thread's "comments" array, so the
            // response must hold at least that one comment.
            final long commentsToken = json.getMapFieldValueToken(threadToken, "comments");
            final long firstCommentToken = json.getArrayElementValueToken(commentsToken, 0);
            // This variable holds a JSON token, not a user id. It is the thread's
            // "lastCommentedUser" field, or the first comment's "createdBy" field when that is
            // missing, and CommentThread reads the value from json.
            long lastCommenterId = json.getMapFieldValueToken(threadToken, "lastCommentedUser");
            if (lastCommenterId == 0) {
                lastCommenterId = json.getMapFieldValueToken(firstCommentToken, "createdBy");
            }
            m_commentThread = new CommentThread(m_holder, json, threadToken, lastCommenterId, m_gridCallFactory);
            m_firstComment = new Comment(m_commentThread, json, firstCommentToken);
        }

        @Override
        public void apply(WriteLockHolderWrapper writeLock) {
            getGridData().commentThreads.add(m_commentThread);
            getGridData().comments.add(m_firstComment);
            // A new thread has exactly the one comment just added, so its count is set to 1 here
            // rather than read from the response.
            m_commentThread.setCommentCount(1);
            updateCountsForRow(writeLock, m_commentThread.getRowId());
            updateFilter(writeLock);
        }
    }

    /**
     * Applies an edited comment. The new text and server modification time are captured in
     * editComment and written to the comment in apply.
     */
    public final class EditCommentResponseProcessor extends ModifyExtraDataTransaction implements UpdateCommentCall.ResponseProcessor<CommentThread> {
        public final Comment m_comment;
        public long m_lastModified;
        public String m_newText;

        public EditCommentResponseProcessor(Comment comment) {
            m_comment = comment;
        }

        @Override
        public void init() {
            super.init();

            // Only the comment's thread is checked here, not the comment itself.
            if (!isValid(m_comment.getParent())) {
                throw new RuntimeException("parent object no longer valid");
            }
        }

        @Override
        public void editComment(StructuredObject json, long commentToken) throws IOException {
            long newTextToken = json.getMapFieldValueToken(commentToken, "text");
            // The text becomes null when the response lacks it. modifiedAt is parsed with no
            // default value.
            m_newText = JsonUtil.parseStringValue("text", json, newTextToken, null);

            long lastModifiedToken = json.getMapFieldValueToken(commentToken, "modifiedAt");
            m_lastModified = JsonUtil.parseLongValue("modifiedAt", json, lastModifiedToken);
        }

        @Override
        public void apply(WriteLockHolderWrapper writeLock) {
            m_comment.setText(m_newText);
            // When the server time equals the stored one, the device's current time is used, so
            // the comment still shows a changed time. For example, stored 1000 with response 1000
            // gives now, while response 2000 gives 2000.
            if (m_comment.getModificationDate() == m_lastModified) {
                m_comment.setModifiedAt(DateTime.now().getMillis());
            } else {
                m_comment.setModifiedAt(m_lastModified);
            }
        }

        /**
         * Returns the thread that owns the edited comment, not the comment itself.
         */
        @Override
        public CommentThread getResult() {
            return m_comment.getParent();
        }
    }

    /**
     * Rebuilds one thread's comments and attachments from a load-thread response. Parsed items are
     * gathered in private maps keyed by id and moved into GridData only in apply. setTitle and
     * setCommentCount, by contrast, write to the thread as soon as they are called.
     */
    public final class RefreshCommentThreadResponseProcessor extends ModifyExtraDataTransaction implements LoadCommentThreadCall.ResponseProcessor<Void> {
        public final CommentThread m_commentThread;
        public final TLongObjectMap<Comment> m_comments;
        public final TLongObjectMap<Attachment> m_attachments;
        public Comment m_lastComment;

        public RefreshCommentThreadResponseProcessor(CommentThread commentThread) {
            m_commentThread = commentThread;
            m_comments = new TLongObjectHashMap<>();
            m_attachments = new TLongObjectHashMap<>();
        }

        @Override
        public void init() {
            super.init();

            if (!isValid(m_commentThread)) {
                throw new RuntimeException("parent object no longer valid");
            }
        }

        @Override
        public Void getResult() {
            return null;
        }

        @Override
        public void setTitle(String title) {
            m_commentThread.setTitle(title);
        }

        @Override
        public void setCommentCount(int count) {
            m_commentThread.setCommentCount(count);
        }

        @Override
        public void addComment(StructuredObject json, long commentToken) throws IOException {
            // The newest comment is remembered because the attachments parsed after it are
            // attached to it.
            m_lastComment = new Comment(m_commentThread, json, commentToken);
            m_comments.put(m_lastComment.getId(), m_lastComment);
        }

        @Override
        public void addAttachment(StructuredObject json, long attachmentToken) throws IOException {
            // The holder is the most recently added comment, so the response must deliver each
            // comment before its attachments.
            final Attachment attachment = new Attachment(m_lastComment, json, attachmentToken, m_gridCallFactory);
            m_attachments.put(attachment.getId(), attachment);
        }

        @Override
        public void apply(WriteLockHolderWrapper writeLock) {
            // Old content is cleared before the fresh maps are added, so comments and attachments
            // missing from the response disappear. The thread itself stays in place.
            removeContentUnder(m_commentThread);
            getGridData().comments.addAll(m_comments);
            getGridData().attachments.addAll(m_attachments);
            updateCountsForRow(writeLock, m_commentThread.getRowId());
            updateFilter(writeLock);
        }
    }

    /**
     * Base class for the single-item response processors. init opens an external update on the
     * editor, end upgrades the editor's update lock to write and runs apply, and close finishes
     * the external update. end is final, so subclasses supply only apply and any extra init
     * checks.
     */
    public abstract class ModifyExtraDataTransaction implements Transactional {
        @Override
        public void init() {
            m_editor.startExternalUpdate();
        }

        @Override
        public void close() {
            m_editor.finishExternalUpdate();
        }

        @Override
        public final void end() {
            // try-with-resources closes the write holder even if apply throws, so the upgraded
            // lock does not outlive this call.
            try (WriteLockHolderWrapper writeLock = m_editor.getUpdateLock().upgradeToWrite()) {
                apply(writeLock);
            }
        }

        public abstract void apply(WriteLockHolderWrapper writeLock);
    }

    /**
     * One visitor shared by isCommentEditable and isCommentThreadEditable. Each accept overwrites
     * isEditable, and the caller reads it at once.
     */
    public static final CommentThreadEditabilityVisitor s_commentThreadEditabilityVisitor = new CommentThreadEditabilityVisitor();

    /**
     * When this is non-null, setSelf gives the builder this access level instead of the one the
     * server reported.
     */
    public final AccessLevel m_overrideAccessLevel;
    public final Session m_session;
    public final Sheet m_engineSheet;
    public final com.cytefen.mobileshared.sheetengine.data.Sheet m_kmmEngineSheet;
    public final GridEditor m_editor;
    /**
     * The queue behind remoteExecute, obtained from Dispatcher.newSequentialQueue in the
     * constructor.
     */
    public final Dispatcher.Queue m_gridQueue;
    public String m_name;
    public boolean m_isFavorite;
    public String m_ownerEmail;
    public long m_ownerId;
    // Cached card setting values
    public boolean m_mobileViewIsInCompactMode;
    public boolean m_lastCardIsInCompactMode;
    /**
     * -1 means no card level is known yet. populateCardSettings lets the server value in when it
     * sees -1, even for users who are not admins.
     */
    public int m_lastCardLevel;
    /**
     * 0 means no pivot column is remembered. getLastCardPivotColumnId then returns the first valid
     * pivot column it finds.
     */
    public long m_lastCardPivotColumnId;
    public String m_lastMobileViewFieldsToDisplay;
    /**
     * A Moshi adapter that addColumn uses during a refresh to pull lane data out of each column's
     * JSON.
     */
    public JsonAdapter<CardLaneData.ColumnCardLaneInfos> m_columnCardLaneInfosJsonAdapter = new Moshi.Builder().build()
            .adapter(CardLaneData.ColumnCardLaneInfos.class);
    /**
     * Filled by addColumn during a refresh and changed by applyLaneSpec. The field is final, but
     * its contents change over time.
     */
    public final LongSparseArray<CardLaneData.ColumnCardLaneInfos> m_cardLaneInfosByColId = new LongSparseArray<>();
    public ArrayList<String> m_attachmentOptions;
    public boolean m_isAttachmentsEnabled;
    public ArrayList<Long> m_fieldsToDisplay;
    /**
     * 0 means the card settings named no subtask checkbox column.
     */
    public long m_subtaskCheckboxColumnId;

    /**
     * 0 means no calculated-value column is chosen. Reads go through
     * getLastCalculatedValueColumnId, which checks that the column still exists.
     */
    public long m_lastCalculatedValueColumnId;
    public int m_lastCalculatedValueFunction;

    /**
     * These accessors are synchronized on the grid. doSetLocalData and fill hold the same monitor,
     * so a save never copies a half-applied settings update.
     */
    public final synchronized long getLastRefreshedDate() {
        return m_lastRefreshedDate;
    }

    public final synchronized int getLastViewMode() {
        return m_lastViewMode;
    }

    public final synchronized void setLastViewMode(int lastViewMode) {
        m_lastViewMode = lastViewMode;
    }

    @NonNull
    public final synchronized GridViewMode getCurrentViewMode() {
        return m_currentViewMode;
    }

    public final synchronized void setCurrentViewMode(@NonNull GridViewMode currentViewMode) {
        m_currentViewMode = currentViewMode;
    }

    public final synchronized String getLastMobileViewFieldsToDisplay() {
        return m_lastMobileViewFieldsToDisplay;
    }

    public final synchronized void setLastMobileViewFieldsToDisplay(String lastMobileViewFieldsToDisplay) {
        m_lastMobileViewFieldsToDisplay = lastMobileViewFieldsToDisplay;
    }

    public final synchronized void setIsAttachmentsEnabled(boolean isAttachmentsEnabled) {
        m_isAttachmentsEnabled = isAttachmentsEnabled;
    }

    public final synchronized boolean getIsAttachmentsEnabled() {
        return m_isAttachmentsEnabled;
    }

    public final synchronized boolean getMobileViewIsInCompactMode() {
        return m_mobileViewIsInCompactMode;
    }

    public final synchronized void setMobileViewIsInCompactMode(boolean mobileViewIsInCompactMode) {
        m_mobileViewIsInCompactMode = mobileViewIsInCompactMode;
    }

    public final synchronized boolean getLastCardIsInCompactMode() {
        return m_lastCardIsInCompactMode;
    }

    public final synchronized void setLastCardIsInCompactMode(boolean lastCardIsInCompactMode) {
        m_lastCardIsInCompactMode = lastCardIsInCompactMode;
    }

    public final synchronized int getLastCardLevel() {
        return m_lastCardLevel;
    }

    public final synchronized void setLastCardLevel(int lastCardLevel) {
        m_lastCardLevel = lastCardLevel;
    }

    /**
     * Returns the live array rather than a copy. Changes made through it affect the lanes that
     * applyLaneSpec updates.
     */
    public final synchronized LongSparseArray<CardLaneData.ColumnCardLaneInfos> getCardLaneInfosByColId() {
        return m_cardLaneInfosByColId;
    }

    /**
     * Scans the columns in order and keeps the latest valid pivot column. It stops at the first
     * valid one when none is remembered, or when it reaches the remembered id. For example, with
     * columns TEXT, SYMBOL id 7 and single FREE_LIST id 9: remembered 9 returns 9, remembered 0
     * returns 7, and a remembered 42 that no longer exists scans to the end and returns 9. No
     * valid column gives 0.
     */
    public final synchronized long getLastCardPivotColumnId() {
        try (MultiClose closer = new MultiClose()) {
            long candidatePivotColumnId = 0;
            int columnCount = getSheetEngineWrapper().getWidth();
            for (int i = 0; i < columnCount; ++i) {
                // A fresh ColumnInfo is made for each column and registered with the MultiClose.
                // All of them are closed when the try block exits, including after the early
                // break.
                ColumnInfo columnInfo = new ColumnInfo();
                closer.add(columnInfo);
                getSheetEngineWrapper().getColumn(i, getSheetEngineWrapper().getSheetId(), columnInfo);
                if (isValidPivotColumn(columnInfo)) {
                    candidatePivotColumnId = columnInfo.columnId;
                }
                // The check runs after every column, so a remembered id that is found stops the
                // scan at once.
                if (candidatePivotColumnId > 0 &&
                        (m_lastCardPivotColumnId == 0 || candidatePivotColumnId == m_lastCardPivotColumnId)) {
                    break;
                }
            }
            return candidatePivotColumnId;
        }
    }

    public final boolean isCardViewEnabled() {
        // Card view is only enabled for sheets.
        return this instanceof SheetGrid && getLastCardPivotColumnId() != 0;
    }

    public final boolean isCardViewConfigured() {
        // True when a pivot column has been chosen and the sheet still has a valid pivot column.
        return m_lastCardPivotColumnId != 0 && getLastCardPivotColumnId() != 0;
    }

    public ArrayList<Long> getFieldsToDisplay() {
        return m_fieldsToDisplay;
    }

    public void setFieldsToDisplay(ArrayList<Long> fieldsToDisplay) {
        m_fieldsToDisplay = fieldsToDisplay;
    }

    public final synchronized void setLastCardPivotColumnId(long lastCardPivotColumnId) {
        m_lastCardPivotColumnId = lastCardPivotColumnId;
    }

    public final synchronized long getSubtaskCheckboxColumnId() {
        return m_subtaskCheckboxColumnId;
    }

    public final synchronized void setSubtaskCheckboxColumnId(long subtaskCheckboxColumnId) {
        m_subtaskCheckboxColumnId = subtaskCheckboxColumnId;
    }

    /**
     * The remembered column is returned only while it still exists and has a TEXT_NUMBER cell
     * type. A deleted or retyped column gives 0. The early return for 0 avoids scanning the
     * columns at all.
     */
    public final synchronized long getLastCalculatedValueColumnId() {
        if (m_lastCalculatedValueColumnId == 0) {
            return 0;
        }

        try (MultiClose closer = new MultiClose()) {
            int columnCount = getSheetEngineWrapper().getWidth();
            for (int i = 0; i < columnCount; ++i) {
                ColumnInfo columnInfo = new ColumnInfo();
                closer.add(columnInfo);
                getSheetEngineWrapper().getColumn(i, getSheetEngineWrapper().getSheetId(), columnInfo);
                // Both conditions must match on the same column. An id that now belongs to a text
                // column is rejected.
                if (columnInfo.columnId == m_lastCalculatedValueColumnId && columnInfo.getType().getCellType() == ColumnType.CellType.TEXT_NUMBER) {
                    return m_lastCalculatedValueColumnId;
                }
            }
            return 0;
        }
    }

    /**
     * Reports function 0 whenever the column check fails, so callers never see a function without
     * a usable column.
     */
    public final synchronized int getLastCalculatedValueFunction() {
        if (getLastCalculatedValueColumnId() == 0) {
            return 0;
        } else {
            return m_lastCalculatedValueFunction;
        }
    }

    /**
     * Nothing is checked when the values are stored. The checks run on read, in the two getters
     * above.
     */
    public final synchronized void setLastCalculatedValue(long columnId, int function) {
        m_lastCalculatedValueFunction = function;
        m_lastCalculatedValueColumnId = columnId;
    }

    public final Session getSession() {
        return m_session;
    }

    public final String getName() {
        return m_name;
    }

    public final boolean isFavorite() {
        return m_isFavorite;
    }

    public ArrayList<String> getAttachmentOptions() {
        return m_attachmentOptions;
    }

    /**
     * Local upload is offered only when the server's effective options include the exact string
     * "FILE". A null list counts as no options.
     */
    public boolean isLocalFileUploadEnabled() {
        if (m_attachmentOptions == null) {
            return false;
        }
        return m_attachmentOptions.contains("FILE");
    }

    /**
     * Decides whether a column can group cards into lanes. SYMBOL columns always can, FREE_LIST
     * columns only when they are single-select, and CONTACT_LIST columns only when single-select
     * with at least one option. Every other type cannot.
     */
    public static boolean isValidPivotColumn(ColumnInfo columnInfo) {
        switch (columnInfo.getType().getCellType()) {
            case SYMBOL:
                return true;
            case FREE_LIST:
                ColumnType.FreeList freeList = (ColumnType.FreeList) columnInfo.getType();
                return !freeList.doesAllowMultiple();
            case CONTACT_LIST:
                // When the type object is not a ColumnType.ContactList, execution falls through to
                // the default branch and returns false. A single-select contact list with no
                // options also returns false.
                if (columnInfo.getType() instanceof ColumnType.ContactList) {
                    ColumnType.ContactList contactList = (ColumnType.ContactList) columnInfo.getType();
                    return !contactList.doesAllowMultiple() && contactList.getOptions().size() > 0;
                }
            default:
                return false;
        }
    }

    /**
     * Not final: overrideSheetEngineWrapper replaces it, and every later getSheetEngineWrapper
     * call sees the new wrapper.
     */
    public SheetEngineWrapper m_sheetEngineWrapper;
    @NonNull
    public final SheetEngineProvider m_sheetEngineProvider;

    @NonNull
    public final SheetEngineProvider getSheetEngineProvider() {
        return m_sheetEngineProvider;
    }

    public final SheetEngineWrapper getSheetEngineWrapper() {
        return m_sheetEngineWrapper;
    }

    public final Sheet getEngineSheet() {
        return m_engineSheet;
    }

    public final com.cytefen.mobileshared.sheetengine.data.Sheet getKMMEngineSheet() {
        return m_kmmEngineSheet;
    }

    public final GridEditor getEditor() {
        return m_editor;
    }

    /**
     * The access level is asked from the engine on every call, for the wrapper's current sheet id.
     */
    public AccessLevel getAccessLevel() {
        return getSheetEngineWrapper().getAccessLevel(getSheetEngineWrapper().getSheetId());
    }

    public boolean isReadOnly() {
        return getGridData().readOnly;
    }

    /**
     * Combines the engine sheet id with the subclass's database type. loadLocalData and doSave use
     * this as the key for local settings.
     */
    public CytefenItemId getItemId() {
        return new CytefenItemId(getSheetEngineWrapper().getSheetId(), getDbType());
    }

    /**
     * The ordinal comparisons depend on AccessLevel's declaration order: any level declared at or
     * after Editor passes. A read-only grid is never editable, whatever the access level.
     */
    public boolean isEditable() {
        return !getGridData().readOnly &&
                getAccessLevel().ordinal() >= AccessLevel.Editor.ordinal();
    }

    public boolean isCommentable() {
        return !getGridData().readOnly &&
                getAccessLevel().ordinal() >= AccessLevel.Commenter.ordinal();
    }

    public boolean isStructureEditable() {
        return !getGridData().readOnly && (
                getAccessLevel().ordinal() >= AccessLevel.Admin.ordinal());
    }

    /**
     * Unlike the checks above, this one ignores the readOnly flag.
     */
    public boolean isOwnerOrAdmin() {
        return getAccessLevel().ordinal() >= AccessLevel.Admin.ordinal();
    }

    public abstract boolean isColumnEditingEnabled();
    public abstract boolean canAddRows();

    /**
     * findRowById returns a negative index for an unknown row, and such a row is never editable.
     * The same pattern is used in isRowCommentable below.
     */
    public boolean isRowEditable(long rowId) {
        if (getGridData().readOnly) {
            return false;
        }

        int rowIdx = getSheetEngineWrapper().findRowById(rowId);
        return rowIdx >= 0 && getSheetEngineWrapper().isEditableRow(rowIdx);
    }

    public boolean isRowCommentable(long rowId) {
        if (getGridData().readOnly) {
            return false;
        }

        int rowIdx = getSheetEngineWrapper().findRowById(rowId);
        return rowIdx >= 0 && getSheetEngineWrapper().isCommentableRow(rowIdx);
    }

    @CallSuper
    public void updateFilter(WriteLockHolderWrapper writeLock) {
    }

    /**
     * Uses an exact match on Admin or Owner rather than an ordinal comparison.
     */
    public boolean canAddColumn() {
        AccessLevel accessLevel = getAccessLevel();
        return !getGridData().readOnly &&
                (accessLevel == AccessLevel.Admin || accessLevel == AccessLevel.Owner);
    }

    public abstract boolean areDependenciesEnabled();

    public long getOwnerId() {
        return m_ownerId;
    }

    public String getOwnerEmail() {
        return m_ownerEmail;
    }

    public boolean areAtMentionsEnabled() {
        return m_gridConfiguration.getAreAtMentionsEnabled();
    }

    public boolean isListViewEnabled() {
        return true;
    }

    public long getDefiningSheetId() {
        return getSheetEngineWrapper().getSheetId();
    }

    public final int getRowAttachmentCount(long rowId) {
        return getGridData().getRowAttachmentCount(rowId);
    }

    public final int getRowCommentThreadCount(long rowId) {
        return getGridData().getRowCommentThreadCount(rowId);
    }

    public final int getRowCommentCount(long rowId) {
        return getGridData().getRowCommentCount(rowId);
    }

    public final int getTotalCommentThreadCount() {
        return getGridData().getTotalCommentThreadCount();
    }

    public final int getTotalAttachmentCount() {
        return getGridData().getTotalAttachmentCount();
    }


    /**
     * Proofs are turned off for work-app grids. The three proof accessors below then return 0,
     * false or null, and getAllProofs returns an empty list, even if GridData holds proofs.
     */
    public final boolean areProofsSupported() {
        return !m_isWorkApp;
    }

    public final int getTotalProofCount() {
        return areProofsSupported() ? getGridData().getTotalProofCount() : 0;
    }

    public final boolean getRowHasProof(long rowId) {
        return getGridData().getRowHasProof(rowId) && areProofsSupported();
    }

    public final Proof getProof(long rowId) {
        return areProofsSupported() ? getGridData().getProof(rowId) : null;
    }

    public abstract boolean isModifiedByOthers(long version);

    /**
     * Always false on a read-only grid or for an unknown comment id. Otherwise the thread's holder
     * decides: a sheet-level thread follows isEditable, and a row thread follows isRowEditable for
     * its row.
     */
    public boolean isCommentEditable(long commentId) {
        if (getGridData().readOnly) {
            return false;
        }

        final Comment comment = getGridData().comments.get(commentId);
        return comment != null && comment.getParent().getHolder().accept(s_commentThreadEditabilityVisitor).isEditable;
    }

    public boolean isCommentThreadEditable(long commentThreadId) {
        if (getGridData().readOnly) {
            return false;
        }

        final CommentThread commentThread = getGridData().commentThreads.get(commentThreadId);
        return commentThread != null && commentThread.getHolder().accept(s_commentThreadEditabilityVisitor).isEditable;
    }

    public final CommentThread getCommentThread(long commentThreadId) {
        return getGridData().commentThreads.get(commentThreadId);
    }

    /**
     * Comments are wrapped in an unmodifiable view. The thread and attachment collections below
     * are returned as GridData gives them.
     */
    public final Collection<Comment> getAllComments() {
        return Collections.unmodifiableCollection(getGridData().comments.getAll());
    }

    public final Collection<CommentThread> getAllCommentThreads() {
        return getGridData().commentThreads.getAll();
    }

    public final Attachment getAttachment(long attachmentId) {
        return getGridData().attachments.get(attachmentId);
    }

    public final Set<CommentThread> getCommentThreadsForHolder(long holderId) {
        return getGridData().getCommentThreadsForHolder(holderId);
    }

    public final Map<Long, UnreadConversationsInfo> getUnreadConversationsInfoMap() {
        return getGridData().getUnreadConversationsInfoMap();
    }

    public long getMaxLastCommentedAt(long sheetId) {
        return getGridData().getMaxLastCommentedAt(sheetId);
    }

    public long getInitialLastViewedTimeStamp(long sheetId) {
        return getGridData().getInitialLastViewedTimeStamp(sheetId);
    }

    public boolean canUpdateLastViewedTimestampForSheet(long sheetId) {
        return getGridData().canUpdateLastViewedTimestamp(sheetId);
    }

    public void updateLastViewedConversationsInfo(long sheetId, long maxMentionId, long lastViewedTimestamp) {
        getGridData().updateLastViewedConversationsInfo(sheetId, maxMentionId, lastViewedTimestamp);
    }

    public final Collection<Attachment> getAllAttachments() {
        return getGridData().attachments.getAll();
    }

    /**
     * Adds fetched attachments without duplicating ones already stored under holder
     * selectedRowCommentId, matched by id. For example, with stored ids {3,5} and incoming ids
     * {5,8}, only 8 is added; a null stored set lets every incoming attachment through. The counts
     * are then refreshed for selectedRowId, using the caller's write lock.
     */
    public void addAttachmentToList(WriteLockHolderWrapper writeLock,
                                    long selectedRowId,
                                    Collection<Attachment> attachments,
                                    long selectedRowCommentId) {
        final Set<Attachment> existingAttachments = getGridData().attachments.getItemsForHolder(selectedRowCommentId);
        // Accepts an attachment when the holder has no stored set, or when no stored attachment
        // has the same id.
        final Predicate<Attachment> attachmentPredicate = newAttachment ->
                (existingAttachments == null ||
                        existingAttachments.stream().noneMatch(existingAttachment ->
                        newAttachment.getId() == existingAttachment.getId())) ? true : false;

        attachments.stream()
                .filter(attachmentPredicate)
                .forEach(attachment -> getGridData().attachments.add(attachment));

        // The counts are refreshed for the row passed in, which is separate from the holder id
        // used for the duplicate check.
        updateCountsForRow(writeLock, selectedRowId);
        updateFilter(writeLock);
    }

    public final Collection<Proof> getAllProofs() {
        return areProofsSupported() ? getGridData().proofs.getAll() : Collections.emptyList();
    }

    /**
     * doSave runs through the session's database-write executor. When persistence is turned off,
     * doSave returns without writing.
     */
    public void save() {
        m_session.dbWriteExecute(this::doSave);
    }

    /**
     * Builds both engine sheets with the same id, type and contacts, and creates the engine
     * wrapper, editor and task queue. The persistence flag and the configuration are fixed for the
     * grid's whole life.
     */
    public Grid(Session session,
                   long sheetId,
                   Sheet.Type sheetType,
                   boolean isWorkApp,
                   AccessLevel overrideAccessLevel,
                   @NonNull GridCallFactory gridCallFactory,
                   @NonNull ApiService apiService,
                   @NonNull LocalSettingsRepository localSettingsRepository,
                   @NonNull GridConfiguration gridConfiguration,
                   @NonNull SheetEngineProvider sheetEngineProvider) {
        m_isWorkApp = isWorkApp;
        m_overrideAccessLevel = overrideAccessLevel;
        m_gridCallFactory = gridCallFactory;
        m_apiService = apiService;
        m_session = session;
        m_localSettingsRepository = localSettingsRepository;
        // Copied once, so a later change to the configuration does not switch persistence on or
        // off for this grid.
        m_shouldPersistLocalSettings = gridConfiguration.getShouldPersistGridSettings();
        // -1 marks no remembered view mode. The card level of -1 and pivot id of 0 set below mark
        // unset values, which populateCardSettings checks for.
        m_lastViewMode = -1;
        m_mobileViewIsInCompactMode = false;
        m_lastCardIsInCompactMode = false;
        m_lastCardLevel = -1;
        m_lastCardPivotColumnId = 0;
        m_lastMobileViewFieldsToDisplay = null;

        m_gridConfiguration = gridConfiguration;
        m_sheetEngineProvider = sheetEngineProvider;

        // The display name is "First Last" when both parts exist, and whichever part exists when
        // only one does. It is null when the session has neither.
        String userName = null;

        if (session.getFirstName() != null) {
            if (session.getLastName() != null) {
                userName = session.getFirstName() + ' ' + session.getLastName();
            } else {
                userName = session.getFirstName();
            }
        } else if (session.getLastName() != null) {
            userName = session.getLastName();
        }

        String[] accountAliases = session.getUserAliases();

        // The signed-in user comes first, followed by one nameless Contact for each alias. Two
        // aliases give three contacts.
        Contact[] contacts = new Contact[accountAliases.length + 1];

        contacts[0] = new Contact(session.getUserEmail(), userName);

        for (int i = 1; i < contacts.length; ++i) {
            contacts[i] = new Contact(accountAliases[i - 1]);
        }
        m_engineSheet = new Sheet(sheetId, sheetType, contacts);
        // The same contacts are converted to the shared engine's Contact type, so both engine
        // sheets see the same list in the same order.
        m_kmmEngineSheet = new com.cytefen.mobileshared.sheetengine.data.Sheet(
                sheetId,
                SheetEngineCommonExtensionsKt.getSheetType(sheetType),
                Arrays.asList(contacts)
                        .stream()
                        .map(contact -> new com.cytefen.mobileshared.sheetengine.data.Contact(
                                contact.getEmail(),
                                contact.getName()))
                        .collect(Collectors.toList()));
        // Instance field initializers have already run, so getCurrentViewMode still returns
        // GridViewMode.Grid at this point. The view mode is restored later, and loadLocalData
        // rebuilds the wrapper when it needs to.
        m_sheetEngineWrapper =
                m_sheetEngineProvider.createSheetEngineWrapper(
                        m_engineSheet,
                        m_kmmEngineSheet,
                        getCurrentViewMode(),
                        m_session.getKmmEnabledSheetViews(),
                        false);
        getSheetEngineWrapper().markUnableToManuallyClose();
        // The editor is built with this grid and the call factory. The transactions above rely on
        // it for external updates and the update lock.
        m_editor = new GridEditor(this, m_gridCallFactory);
        // Each grid gets its own queue from the global dispatcher. Every remoteExecute call
        // submits to it.
        m_gridQueue = Dispatcher.getGlobal().newSequentialQueue();
    }

    /**
     * Based on the current wrapper's type, so the answer can change after
     * overrideSheetEngineWrapper runs.
     */
    public boolean isKMMSheetEngineEnabled() {
        return getSheetEngineWrapper() instanceof KMMSheetEngineWrapper;
    }

    /**
     * Replaces the wrapper with a new one built for the current view mode and the session's
     * KMM-enabled views. loadLocalData calls it with false after restoring a KMM-enabled view
     * mode.
     */
    public void overrideSheetEngineWrapper(boolean isCommitToDatabaseNeeded) {
        m_sheetEngineWrapper =
                getSheetEngineProvider().createSheetEngineWrapper(
                        m_engineSheet,
                        m_kmmEngineSheet,
                        getCurrentViewMode(),
                        m_session.getKmmEnabledSheetViews(),
                        isCommitToDatabaseNeeded);
    }

    public boolean containsItem(List<CytefenItemId> path) {
        return locateItem(path) != null;
    }

    /**
     * Resolves a path of typed ids one step at a time. An empty path means this grid. Otherwise
     * the first element picks a child, and the child resolves the rest. For example, [row 5,
     * comment_thread 9] builds Row 5 and asks it to locate thread 9. Any missing step gives null.
     */
    public final Locatable locateItem(List<CytefenItemId> path) {
        if (path.isEmpty()) {
            return this;
        }

        final CytefenItemId key = path.get(0);
        GridObject child;

        switch (key.getType()) {
            case "row":
                // A row must still exist in the engine. A new Row object is then built on each
                // lookup rather than fetched from a cache.
                if (getSheetEngineWrapper().findRowById(key.getNumericId()) < 0) {
                    return null;
                }
                child = new Row(this, key.getNumericId(), m_gridCallFactory);
                break;
            case "comment_thread":
                child = getGridData().commentThreads.get(key.getNumericId());
                break;
            case "comment":
                child = getGridData().comments.get(key.getNumericId());
                break;
            case "attachment":
                child = getGridData().attachments.get(key.getNumericId());
                break;
            case "summaryField":
                // Summary fields need sheet grid data. For a grid whose data is not a
                // SheetGridData the cast throws ClassCastException, while null data gives null.
                final SheetGrid.SheetGridData sheetGridData = (SheetGrid.SheetGridData) getGridData();
                if (sheetGridData == null) {
                    return null;
                }
                child = new SheetSummaryField(this, key.getNumericId());
                break;
            default:
                // An unknown path type throws instead of returning null, so callers cannot treat
                // it as an item that was not found.
                throw new RuntimeException("invalid path");
        }

        if (child == null) {
            return null;
        }
        // The remaining path is passed to the child as a subList view of the same list.
        return child.locateItem(path.subList(1, path.size()));
    }

    /**
     * Set inside loadLocalData's finally block, even when loading fails part-way. Read and written
     * under the grid's monitor.
     */
    public boolean m_localLoaded;

    public boolean m_remoteLoaded;

    public long m_lastRefreshedDate;

    /**
     * -1 means no view mode has been remembered.
     */
    public int m_lastViewMode = -1;
    @NonNull
    public GridViewMode m_currentViewMode = GridViewMode.Grid;

    public abstract boolean updateVersion(long version);

    public final synchronized boolean isLocalLoaded() {
        return m_localLoaded;
    }

    public final synchronized void setLocalLoaded() {
        m_localLoaded = true;
    }

    public final synchronized boolean isRemoteLoaded() {
        return m_remoteLoaded;
    }

    public final synchronized void setRemoteLoaded() {
        m_remoteLoaded = true;
    }

    public final synchronized void setLastRefreshedDate(long lastRefreshedDate) {
        m_lastRefreshedDate = lastRefreshedDate;
    }

    /**
     * Drops every thread, attachment, comment and proof whose row the engine no longer finds. This
     * asks the engine once for each item. It does not refresh counts or the filter.
     */
    public void onRowsRemoved() {
        final GridData gridData = getGridData();

        // clean up orphaned comment threads
        gridData.commentThreads.removeIf(commentThread -> getSheetEngineWrapper().findRowById(commentThread.getRowId()) < 0);

        // clean up orphaned attachments
        gridData.attachments.removeIf(attachment -> getSheetEngineWrapper().findRowById(attachment.getRowId()) < 0);

        // clean up orphaned comments
        gridData.comments.removeIf(comment -> getSheetEngineWrapper().findRowById(comment.getRowId()) < 0);

        // clean up orphaned proofs
        gridData.proofs.removeIf(proof -> getSheetEngineWrapper().findRowById(proof.getRowId()) < 0);
    }

    /**
     * Removes the thread's comments, and every attachment held either by the thread or by one of
     * its comments. The thread entry itself is left for the caller to remove.
     */
    public final void removeContentUnder(CommentThread commentThread) {
        getGridData().comments.removeIf(comment -> comment.getParent().equals(commentThread));
        // Attachments can hang off other holders too. Any holder that is neither a CommentThread
        // nor a Comment is kept.
        getGridData().attachments.removeIf(attachment -> {
            final AttachmentHolder holder = attachment.getHolder();
            if (holder instanceof CommentThread) {
                return holder.equals(commentThread);
            }
            if (holder instanceof Comment) {
                return ((Comment) holder).getParent().equals(commentThread);
            }
            return false;
        });
    }

    public final void removeAttachmentsUnder(AttachmentHolder holder) {
        getGridData().attachments.removeIf(attachment -> attachment.getHolder().equals(holder));
    }

    /**
     * A row is valid while the engine can find its id. The check is an exact test against -1,
     * where other methods test for any negative index.
     */
    public final boolean isValid(Row row) {
        return getSheetEngineWrapper().findRowById(row.getId()) != -1;
    }

    public final boolean isValid(CommentThread commentThread) {
        return getGridData().commentThreads.containsId(commentThread.getId());
    }

    public final boolean isValid(Attachment attachment) {
        return getGridData().attachments.containsId(attachment.getId());
    }

    public final boolean isValid(Comment comment) {
        return getGridData().comments.containsId(comment.getId());
    }

    /**
     * A sheet-level holder is always valid, and a row holder is valid only while the engine still
     * has that row.
     */
    public final boolean isValid(CommentThreadHolder holder) {
        class ValidityVisitor implements CommentThreadHolder.Visitor {
            boolean result;

            @Override
            public void visit(SheetGrid sheet) {
                result = true;
            }

            @Override
            public void visit(Row row) {
                result = isValid(row);
            }
        }
        return holder.accept(new ValidityVisitor()).result;
    }

    /**
     * An attachment can hang off a sheet, a row, a comment or a thread. Each case checks the
     * engine or the matching GridData collection.
     */
    public final boolean isValid(AttachmentHolder holder) {
        class ValidityVisitor implements AttachmentHolder.Visitor {
            boolean result;

            @Override
            public void visit(SheetGrid sheet) {
                result = true;
            }

            @Override
            public void visit(Row row) {
                result = isValid(row);
            }

            @Override
            public void visit(Comment comment) {
                result = isValid(comment);
            }

            @Override
            public void visit(CommentThread commentThread) {
                result = isValid(commentThread);
            }
        }
        return holder.accept(new ValidityVisitor()).result;
    }

    public abstract List<CytefenItemId> getPath();

    public abstract Locator<? extends Grid> getLocator();

    public abstract GridData getGridData();

    public abstract <V extends Visitor> V accept(V visitor);

    /**
     * The store of data kept beside the cells for each grid. Each AssociatedData collection holds
     * objects by id and can be queried by row and by holder. readOnly controls every edit check in
     * Grid.
     */
    public static abstract class GridData {
        public final AssociatedData<CommentThread> commentThreads = new AssociatedData<>();
        public final AssociatedData<Comment> comments = new AssociatedData<>();
        public final AssociatedData<Attachment> attachments = new AssociatedData<>();
        public final AssociatedData<Proof> proofs = new AssociatedData<>();
        /**
         * Unread-conversation information, keyed by sheet id.
         */
        public final Map<Long, UnreadConversationsInfo> unreadConversationsInfoMap = new HashMap<>();
        public boolean readOnly;

        public int getRowAttachmentCount(long rowId) {
            return attachments.getCountForRow(rowId);
        }

        public int getRowCommentThreadCount(long rowId) {
            // A one-element array acts as a counter that the lambda can change.
            int[] count = new int[] { 0 };
            commentThreads.forEachInRow(
                    rowId,
                    commentThread -> {
                        count[0]++;
                        return true;
                    });
            return count[0];
        }

        /**
         * Adds up each thread's cached comment count rather than counting Comment objects. Threads
         * in the row with 2 and 3 comments give 5.
         */
        public int getRowCommentCount(long rowId) {
            int[] count = new int[] { 0 };
            commentThreads.forEachInRow(
                    rowId,
                    commentThread -> {
                        count[0] += commentThread.getCommentCount();
                        return true;
                    });
            return count[0];
        }

        public int getTotalCommentThreadCount() {
            return commentThreads.size();
        }

        public int getTotalAttachmentCount() {
            return attachments.size();
        }

        public int getTotalProofCount() {
            return proofs.size();
        }

        public boolean getRowHasProof(long rowId) {
            return proofs.getCountForRow(rowId) > 0;
        }

        /**
         * The callback stores the proof it is given and returns false, where the counters return
         * true. The result is a proof of the row, or null when the row has none.
         */
        public Proof getProof(long rowId) {
            final Proof[] result = new Proof[1];
            proofs.forEachInRow(
                    rowId,
                    proof -> {
                        result[0] = proof;
                        return false;
                    });
            return result[0];
        }

        public final Set<CommentThread> getCommentThreadsForHolder(long holderId) {
            return commentThreads.getItemsForHolder(holderId);
        }

        public Map<Long, UnreadConversationsInfo> getUnreadConversationsInfoMap() {
            return unreadConversationsInfoMap;
        }

        public long getMaxLastCommentedAt(long sheetId) {
            UnreadConversationsInfo unreadConversationsInfo = unreadConversationsInfoMap.get(sheetId);
            if (unreadConversationsInfo != null) {
                return unreadConversationsInfo.getMaxLastCommentedAt();
            }
            return 0;
        }

        public long getInitialLastViewedTimeStamp(long sheetId) {
            UnreadConversationsInfo unreadConversationsInfo = unreadConversationsInfoMap.get(sheetId);
            if (unreadConversationsInfo != null) {
                return unreadConversationsInfo.getInitialLastViewedTimeStamp();
            }
            return 0;
        }

        /**
         * True only when a comment is newer than the last viewed time. With no entry for the
         * sheet, the answer is false.
         */
        public boolean canUpdateLastViewedTimestamp(long sheetId) {
            UnreadConversationsInfo unreadConversationsInfo = unreadConversationsInfoMap.get(sheetId);
            if (unreadConversationsInfo != null) {
                return unreadConversationsInfo.getMaxLastCommentedAt() > unreadConversationsInfo.getLastViewedTimestamp();
            }
            return false;
        }

        /**
         * Updates the sheet's entry when one exists. Otherwise it creates one from the viewed time
         * and mention id and stores it.
         */
        public void updateLastViewedConversationsInfo(long sheetId, long maxMentionId, long lastViewedTimestamp) {
            UnreadConversationsInfo unreadConversationsInfo = unreadConversationsInfoMap.get(sheetId);
            if (unreadConversationsInfo != null) {
                unreadConversationsInfo.updateTimestamp(maxMentionId, lastViewedTimestamp);
            } else {
                unreadConversationsInfo = new UnreadConversationsInfo(lastViewedTimestamp, maxMentionId, sheetId);
                unreadConversationsInfoMap.put(sheetId, unreadConversationsInfo);
            }
        }
    }

    /**
     * Loads a whole sheet from the server into a sheet builder. m_currentRow and
     * m_currentCommentThread track the row and thread being parsed, so the threads, attachments,
     * proofs and row counts that follow attach to them. One ColumnInfo is reused for every column.
     */
    public abstract class RefreshResponseProcessor implements Transactional {
        public Row m_currentRow;
        public CommentThread m_currentCommentThread;
        public ColumnInfo m_columnInfo;
        public SheetBuilderWrapper m_builderWrapper;

        public boolean isKMMSheetEngineEnabled() {
            return Grid.this.isKMMSheetEngineEnabled();
        }

        @Override
        public void init() throws AbortedException {
            try {
                // A false return from startExternalUpdate, or an interrupt while it runs, both
                // become AbortedException. The refresh then stops before any builder is created.
                if (!m_editor.startExternalUpdate(0)) {
                    throw new AbortedException();
                }
            } catch (InterruptedException e) {
                throw new AbortedException();
            }
            try {
                // The builder is made over both engine sheets and the current wrapper, and a
                // Firebase trace times the build. startWithLock is given the editor's update lock.
                m_builderWrapper = getSheetEngineProvider().createSheetBuilderWrapper(getEngineSheet(), getKMMEngineSheet(), getSheetEngineWrapper());
                FirebaseReporter.INSTANCE.startTrace(UILabel.SHEET_BUILD_SHEET_ENGINE);
                getSheetBuilderWrapper().startWithLock(m_editor.getUpdateLock());
                m_columnInfo = new ColumnInfo();
            } catch (Throwable e) {
                // On any failure the builder is closed, the external update is finished and a
                // ColumnInfo that was already created is closed. The original error is then
                // rethrown.
                getSheetBuilderWrapper().close();
                m_builderWrapper = null;
                m_editor.finishExternalUpdate();
                if (m_columnInfo != null) {
                    m_columnInfo.close();
                    m_columnInfo = null;
                }
                throw e;
            }
        }

        /**
         * finishLastRow must run before commit so the last row's counts reach the builder. Only
         * after the commit are the grid marked as loaded from the server and the refresh time
         * stamped.
         */
        @Override
        public void end() {
            finishLastRow();
            getSheetBuilderWrapper().commit();
            final SheetEngineType sheetEngineType =
                    isKMMSheetEngineEnabled() ?
                            SheetEngineType.KMM_SHEET_ENGINE :
                            SheetEngineType.CPP_SHEET_ENGINE;
            FirebaseReporter.INSTANCE.addAttribute(UILabel.SHEET_BUILD_SHEET_ENGINE,
                    sheetEngineType);
            FirebaseReporter.INSTANCE.stopTrace(UILabel.SHEET_BUILD_SHEET_ENGINE);
            setRemoteLoaded();
            setLastRefreshedDate(System.currentTimeMillis());
            // The filter is rerun over the committed sheet under a write lock. The lock is
            // released by try-with-resources.
            try (WriteLockHolderWrapper writeLockHolderWrapper = m_editor.getUpdateLock().upgradeToWrite()) {
                updateFilter(writeLockHolderWrapper);
            }
        }

        /**
         * Releases the builder, ends the external update and closes the shared ColumnInfo.
         */
        @Override
        public void close() {
            getSheetBuilderWrapper().close();
            m_builderWrapper = null;
            m_editor.finishExternalUpdate();
            m_columnInfo.close();
        }

        /**
         * The builder fills the shared m_columnInfo for each column. The same column JSON is then
         * decoded a second time for lane data.
         */
        public final void addColumn(long columnToken, StructuredObject json, long column) throws IOException {
            getSheetBuilderWrapper().addColumn(columnToken, json, column, m_columnInfo);

            try {
                // Only JsonDataException is caught and logged. Malformed JSON raises Moshi's
                // IOException, which leaves this method. A column with no lanes is not stored, and
                // an earlier entry for that id is left as it was.
                CardLaneData.ColumnCardLaneInfos columnCardLaneInfos = m_columnCardLaneInfosJsonAdapter.fromJson(json.toString(column));
                if (columnCardLaneInfos != null && columnCardLaneInfos.getCardLanes().size() > 0) {
                    m_cardLaneInfosByColId.put(columnCardLaneInfos.getId(), columnCardLaneInfos);
                }
            } catch (JsonDataException e) {
                Logger.w("Failed parsing lane data: %s", e.getMessage());
            }
        }

        /**
         * finishLastRow runs first because, for the C++ engine, it writes counts at index height -
         * 1. That index must still be the previous row, before the builder grows.
         */
        public final void doAddRow(StructuredObject json, long rowToken) throws IOException {
            finishLastRow();
            SheetEngineWrapperResult result = getSheetBuilderWrapper().addRow(json, rowToken);
            // A NoOp result creates no new Row, so m_currentRow still points at the previous row.
            if (result instanceof SheetEngineWrapperResult.NoOp) {
                return;
            }

            m_currentRow = createRow(json, rowToken, result.getValue());
        }

        /**
         * Creates a Row from the JSON id alone. It neither adds a row to the builder nor finishes
         * the previous one.
         */
        public final void doCreateRow(StructuredObject json, long rowToken) throws IOException {
            long rowIdToken = json.getMapFieldValueToken(rowToken, "id");
            long rowId = JsonUtil.parseLongValue("id", json, rowIdToken);
            m_currentRow = createRow(json, rowToken, rowId);
        }

        /**
         * The row number is required. sheetId defaults to this grid's engine sheet id when the row
         * JSON does not carry one.
         */
        public final Row createRow(StructuredObject json, long rowToken, long rowId) throws IOException {
            long rowNumberToken = json.getMapFieldValueToken(rowToken, "rowNumber");
            int rowNumber = JsonUtil.parseIntValue("rowNumber", json, rowNumberToken);

            long sheetIdToken = json.getMapFieldValueToken(rowToken, "sheetId");
            long sheetId = JsonUtil.parseLongValue("sheetId", json, sheetIdToken, getSheetEngineWrapper().getSheetId());

            return new Row(Grid.this, rowId, rowNumber, sheetId, m_gridCallFactory);
        }

        public SheetBuilderWrapper getSheetBuilderWrapper() {
            return m_builderWrapper;
        }

        /**
         * In this token-based version, 0 is passed as the last-commenter token.
         */
        @Deprecated
        public final void addCommentThread(CommentThreadHolder holder, StructuredObject json, long commentThreadToken) throws IOException {
            m_currentCommentThread = new CommentThread(holder, json, commentThreadToken, 0, m_gridCallFactory);
            getData().commentThreads.add(m_currentCommentThread);
        }

        public final void addCommentThread(CommentThreadHolder holder, Map<String, Object> json) throws IOException {
            m_currentCommentThread = new CommentThread(holder, json, m_gridCallFactory);
            getData().commentThreads.add(m_currentCommentThread);
        }

        @Deprecated
        public final void addAttachment(AttachmentHolder holder, StructuredObject json, long attachmentToken) throws IOException {
            Attachment attachment = new Attachment(holder, json, attachmentToken, m_gridCallFactory);
            getData().attachments.add(attachment);
        }

        public final void addAttachment(AttachmentHolder holder, Map<String, Object> json) throws IOException {
            Attachment attachment = new Attachment(holder, json, m_gridCallFactory);
            getData().attachments.add(attachment);
        }

        @Deprecated
        public final void addProof(ProofHolder holder, StructuredObject json, long proofToken, long currentRow) throws IOException {
            Proof proof = new Proof(holder, json, proofToken, currentRow);
            getData().proofs.add(proof);
        }

        public final void addProof(ProofHolder holder, Map<String, Object> json, long currentRow) throws IOException {
            Proof proof = new Proof(holder, json, currentRow);
            getData().proofs.add(proof);
        }

        /**
         * The KMM path to a new row: counts are written for the previous row, then a Row is built
         * from the map. The builder is not called here.
         */
        public final void setCurrentRowForKMMSheetEngine(Map<String, Object> rowJson, long sheetId) throws IOException {
            finishLastRow();

            long rowId = JsonUtil.parseLongValue("id", rowJson);
            int rowNumber = JsonUtil.parseIntValue("rowNumber", rowJson);

            m_currentRow = new Row(Grid.this, rowId, rowNumber, sheetId, m_gridCallFactory);
        }

        /**
         * Copies the grid's own properties from the self bean. It then configures the builder's
         * access level, image flag and project calendar, and applies the card settings.
         */
        public final void setSelf(GridItem.Bean selfBean) {
            m_name = selfBean.name;
            m_isFavorite = selfBean.isFavorite;
            m_attachmentOptions = selfBean.gridData.attachmentOptions;
            getData().readOnly = selfBean.readOnly;

            // The access level given at construction wins over the level the server reported.
            if (m_overrideAccessLevel != null) {
                getSheetBuilderWrapper().setAccessLevel(m_overrideAccessLevel);
            } else {
                getSheetBuilderWrapper().setAccessLevel(Share.getAccessLevel(selfBean.accessLevel));
            }
            getSheetBuilderWrapper().setImagesEnabled(selfBean.gridData.areImagesEnabled);

            populateGanttConfig(selfBean.gridData);
            populateCardSettings(selfBean.gridData);

            m_ownerEmail = selfBean.gridData.owner;
            m_ownerId = selfBean.gridData.ownerId;
        }

        /**
         * Gives the builder the dependency flag and a project calendar. Every unset bean value is
         * replaced with a default.
         */
        public final void populateGanttConfig(Bean bean) {
            getSheetBuilderWrapper().setDependenciesEnabled(bean.dependenciesEnabled);

            // Defaults: fiscal year starts in January, week starts on Monday, Monday to Friday are working days, 8 working hours
            final int fiscalYearBegins = bean.fiscalYearBegins == null ? 1 : bean.fiscalYearBegins;
            final int firstDayOfWeek = bean.firstDayOfWeek == null ? 1 : bean.firstDayOfWeek;
            // 0x1F sets bits 0 to 4, Monday to Friday, in the mask built by Bean.load.
            final int workingDays = bean.workingDays == null ? 0x1F : bean.workingDays;
            // Hours are converted to milliseconds and cast to int. The default of 8 hours gives
            // 28,800,000, and 7.5 hours gives 27,000,000.
            final int hoursInWorkingDayMillis = (int) ((bean.hoursInWorkingDay == null ? 8 : bean.hoursInWorkingDay) * (60 * 60 * 1000));
            // Null and empty lists both become an empty array.
            final LocalDate[] holidays = bean.holidays == null || bean.holidays.isEmpty() ? new LocalDate[0] : bean.holidays.toArray(new LocalDate[0]);

            // The calendar is closed as soon as setProjectCalendar returns.
            try (ProjectCalendar calendar = new ProjectCalendar(
                    fiscalYearBegins,
                    firstDayOfWeek,
                    workingDays,
                    hoursInWorkingDayMillis,
                    holidays)) {
                getSheetBuilderWrapper().setProjectCalendar(calendar);
            }
        }

        /**
         * A server level or pivot column is taken when the user is owner or admin, or when nothing
         * is stored yet. Other users keep the value they chose locally. The subtask column resets
         * to 0 when absent, and fieldsToDisplay is replaced even with null.
         */
        public final void populateCardSettings(Bean bean) {
            if (bean.level != null && (isOwnerOrAdmin() || m_lastCardLevel == -1)) {
                m_lastCardLevel = bean.level;
            }
            if (bean.viewByColumnId != null && (isOwnerOrAdmin() || m_lastCardPivotColumnId == 0)) {
                m_lastCardPivotColumnId = bean.viewByColumnId;
            }
            if (bean.subtaskColumnId != null) {
                m_subtaskCheckboxColumnId = bean.subtaskColumnId;
            } else {
                m_subtaskCheckboxColumnId = 0;
            }
            m_fieldsToDisplay = bean.fieldsToDisplay;
        }

        public Row getCurrentRow() {
            return m_currentRow;
        }

        public CommentThread getCurrentCommentThread() {
            return m_currentCommentThread;
        }

        /**
         * Writes the current row's attachment and comment counts, computed from what GridData
         * holds so far. A row's threads and attachments must therefore be added before the next
         * row starts or end runs. The index is height - 1 for the C++ builder and the displayed
         * row number minus one for KMM.
         */
        public final void finishLastRow() {
            if (m_currentRow != null) {
                Integer index;
                if (isKMMSheetEngineEnabled()) {
                    index = getLastRowIndexForKMM();
                } else {
                    index = (getSheetBuilderWrapper().getHeight() - 1);
                }
                getSheetBuilderWrapper().setRowCounts(
                        index,
                        getData().getRowAttachmentCount(m_currentRow.getId()),
                        getData().getRowCommentCount(m_currentRow.getId()));
            }
        }

        /**
         * Turns the 1-based displayed row number into a 0-based index. Row 12 gives 11.
         */
        public int getLastRowIndexForKMM() {
            return m_currentRow.getDisplayedRowNumber() - 1;
        }

        public abstract GridData getData();
    }

    /**
     * Sets isEditable from the holder: a sheet-level holder uses the grid's isEditable, and a row
     * uses its grid's isRowEditable.
     */
    public static final class CommentThreadEditabilityVisitor implements CommentThreadHolder.Visitor {
        public boolean isEditable;

        @Override
        public void visit(SheetGrid sheet) {
            isEditable = sheet.isEditable();
        }

        @Override
        public void visit(Row row) {
            final Grid grid = row.getGrid();
            isEditable = grid.isRowEditable(row.getId());
        }
    }

    /**
     * Submits the task to this grid's queue and returns the future that submit hands back.
     */
    public <T> CallbackFuture<T> remoteExecute(Callable<T> r) {
        return m_gridQueue.submit(r);
    }

    public abstract String getDbType();

    /**
     * Restores the settings stored on the device, inside an external update. Nothing happens when
     * persistence is off. The grid is marked locally loaded in every case where persistence is on,
     * even if restoring fails.
     */
    public final void loadLocalData() {
        if (!m_shouldPersistLocalSettings) {
            return;
        }

        m_editor.startExternalUpdate();
        try {
            final CytefenItemId itemId = getItemId();
            LocalSettingsRepository.GridSettings gridSettings =
                    GridExtensionsKt.loadLocalGridData(m_localSettingsRepository, itemId);

            int viewMode = -1;
            if (gridSettings != null) {
                viewMode = gridSettings.getLastViewMode();

                try (WriteLockHolderWrapper writeLock = m_editor.getUpdateLock().upgradeToWrite()) {
                    // Only users who are not owner or admin take card level and pivot column from
                    // local settings. Owners and admins keep the server values set in
                    // populateCardSettings.
                    if (!isOwnerOrAdmin()) {
                        m_lastCardLevel = gridSettings.getLastCardLevel();
                    }
                    if (!isOwnerOrAdmin()) {
                        m_lastCardPivotColumnId = gridSettings.getLastCardPivotColumnId();
                    }
                    m_mobileViewIsInCompactMode = gridSettings.getMobileViewIsInCompactMode();
                    m_lastCardIsInCompactMode = gridSettings.getLastCardIsInCompactMode();
                    // The card values just resolved are passed back in, so for owners and admins
                    // the current values are written back unchanged.
                    doSetLocalData(gridSettings.getLastViewMode(),
                            gridSettings.getLastMobileViewFieldsToDisplay(),
                            gridSettings.getActiveFilterId(),
                            m_mobileViewIsInCompactMode,
                            m_lastCardIsInCompactMode,
                            m_lastCardLevel,
                            m_lastCardPivotColumnId,
                            gridSettings.getLastCardCalculatedValueColumnId(),
                            gridSettings.getLastCardCalculatedValueFunction());
                }
            }

            // When the stored id maps to no view mode, Grid is used. Without stored settings the
            // id stays -1.
            GridViewMode gridViewMode = GridViewModeUtilKt.intIdToGridViewMode(viewMode);
            if (gridViewMode == null) {
                gridViewMode = GridViewMode.Grid;
            }

            setCurrentViewMode(gridViewMode);

            // The restored id is compared as an int with the session's KMM-enabled views, and the
            // engine wrapper is rebuilt when it is one of them.
            Set<Integer> kmmEnabledViewModeIds = getSession().getKmmEnabledSheetViews()
                    .stream()
                    .map(GridViewModeUtilKt::gridViewModeToInt)
                    .collect(Collectors.toSet());
            if (kmmEnabledViewModeIds.contains(viewMode)) {
                overrideSheetEngineWrapper(false);
            }
        } finally {
            // Runs even if loading throws, so the external update is always finished and the
            // loaded flag is always set.
            m_editor.finishExternalUpdate();
            setLocalLoaded();
        }
    }

    /**
     * Overwrites all remembered view and card settings at once, under the grid's monitor, so fill
     * never sees a mix of old and new values.
     */
    public synchronized void doSetLocalData(int rememberedViewMode,
                                               String rememberedMobileViewFieldsToDisplay,
                                               long activeFilterId,
                                               boolean mobileViewCompactMode,
                                               boolean lastCardIsInCompactMode,
                                               int lastCardLevel,
                                               long lastCardPivotColumnId,
                                               long lastCardCalculatedValueColumnId,
                                               int lastCardCalculatedValueFunction) {
        m_lastViewMode = rememberedViewMode;
        m_lastMobileViewFieldsToDisplay = rememberedMobileViewFieldsToDisplay;
        m_mobileViewIsInCompactMode = mobileViewCompactMode;
        m_lastCardIsInCompactMode = lastCardIsInCompactMode;
        m_lastCardLevel = lastCardLevel;
        m_lastCardPivotColumnId = lastCardPivotColumnId;
        m_lastCalculatedValueColumnId = lastCardCalculatedValueColumnId;
        m_lastCalculatedValueFunction = lastCardCalculatedValueFunction;
    }

    /**
     * Copies the settings under the engine read lock and writes them under this grid's item id.
     * Nothing happens when persistence is off.
     */
    private void doSave() {
        if (!m_shouldPersistLocalSettings) {
            return;
        }

        final LocalSettingsRepository.GridSettings gridSettings = new LocalSettingsRepository.GridSettings();
        // The read lock is held only while fill runs, and the finally block releases it even if
        // fill throws.
        getSheetEngineWrapper().lockForRead();
        try {
            fill(gridSettings);
        } finally {
            getSheetEngineWrapper().unlockForRead();
        }

        final CytefenItemId itemId = getItemId();
        GridExtensionsKt.saveLocalGridData(m_localSettingsRepository, itemId, gridSettings);
    }

    /**
     * Writes just the view mode and mobile fields to display. The method is public and not final,
     * so a subclass can add more settings.
     */
    public synchronized void fill(LocalSettingsRepository.GridSettings settings) {
        settings.setLastViewMode(m_lastViewMode);
        settings.setLastMobileViewFieldsToDisplay(m_lastMobileViewFieldsToDisplay);
    }

    /**
     * Each factory returns a new processor bound to this grid, as the processor classes are inner
     * classes. A subclass can override a factory to return a subclass processor.
     */
    public AddCommentThreadResponseProcessor createAddCommentThreadResponseProcessor(CommentThreadHolder holder) {
        return new AddCommentThreadResponseProcessor(holder);
    }

    public DeleteCommentThreadResponseProcessor createDeleteCommentThreadResponseProcessor(CommentThreadHolder holder,
                                                                                       CommentThread commentThread) {
        return new DeleteCommentThreadResponseProcessor(holder, commentThread);
    }

    public RefreshCommentThreadResponseProcessor createRefreshCommentThreadResponseProcessor(CommentThread commentThread) {
        return new RefreshCommentThreadResponseProcessor(commentThread);
    }

    public EditCommentResponseProcessor createEditCommentResponseProcessor(Comment comment) {
        return new EditCommentResponseProcessor(comment);
    }

    public DeleteCommentResponseProcessor createDeleteCommentResponseProcessor(Comment comment) {
        return new DeleteCommentResponseProcessor(comment);
    }

    public AddAttachmentResponseProcessor createAddAttachmentResponseProcessor(AttachmentHolder holder) {
        return new AddAttachmentResponseProcessor(holder);
    }

    public DeleteAttachmentResponseProcessor createDeleteAttachmentResponseProcessor(Attachment attachment) {
        return new DeleteAttachmentResponseProcessor(attachment);
    }

    public boolean isWorkApp() {
        return m_isWorkApp;
    }

    public boolean canEditConversations() {
        return m_gridConfiguration.isCommentEditingEnabled();
    }

    public GridCallFactory getGridCallFactory() {
        return m_gridCallFactory;
    }

    public ApiService getApiService() {
        return m_apiService;
    }

    /**
     * Fixed at construction. It decides branding and proof support.
     */
    public final boolean m_isWorkApp;
    public final GridConfiguration m_gridConfiguration;
    public final GridCallFactory m_gridCallFactory;
    public final ApiService m_apiService;
    public final LocalSettingsRepository m_localSettingsRepository;
    /**
     * When false, loadLocalData and doSave do nothing.
     */
    public final boolean m_shouldPersistLocalSettings;

    /**
     * Updates cached rolled up counts for the specified row id.
     *
     * @param writeLock write lock.
     * @param rowId     row id.
     */
    public void updateCountsForRow(WriteLockHolderWrapper writeLock, long rowId) {
        // A row id of 0 marks an item that is not on a row, so no engine row is updated.
        if (rowId == 0L) {
            return;
        }
        try (SheetUpdaterWrapper sheetUpdaterWrapper = getSheetEngineProvider().createSheetUpdaterWrapper(
                getEngineSheet(),
                getKMMEngineSheet(),
                getSheetEngineWrapper())) {
            // The updater starts under the caller's write lock. commit sits in finally, so it runs
            // even when the row lookup or setRowCounts throws.
            sheetUpdaterWrapper.start(writeLock);
            try {
                Integer index = sheetUpdaterWrapper.findRowById(rowId);
                sheetUpdaterWrapper.setRowCounts(
                        index,
                        getRowAttachmentCount(rowId),
                        getRowCommentCount(rowId));
            } finally {
                sheetUpdaterWrapper.commit();
            }
        }
    }

    /**
     * Sets the collapsed flag on the first lane of the column whose name equals the canonical lane
     * name. TextUtils.equals also treats two null names as equal. An unknown column or lane name
     * changes nothing.
     */
    public void applyLaneSpec(LaneSpec laneSpec) {
        CardLaneData.ColumnCardLaneInfos columnCardLaneInfos = m_cardLaneInfosByColId.get(laneSpec.getColumnIdAsLong());
        if (columnCardLaneInfos == null) {
            return;
        }
        for (CardLaneData.CardLaneInfo cardLaneInfo : columnCardLaneInfos.getCardLanes()) {
            // The loop returns after the first match, so when several lanes share a name only the
            // first one changes.
            if (TextUtils.equals(cardLaneInfo.getName(), laneSpec.getCanonicalLaneName())) {
                cardLaneInfo.setCollapsed(laneSpec.isCollapsed());
                return;
            }
        }
    }

    /**
     * Adds a comment to an existing thread and raises the thread's cached count by one. Unlike the
     * response processors, this method does not call updateCountsForRow for the row.
     */
    public void add(Comment comment, WriteLockHolderWrapper writeLock) {
        if (!isValid(comment.getParent())) {
            throw new RuntimeException("parent object no longer valid");
        }

        getGridData().comments.add(comment);

        final CommentThread commentThread = comment.getParent();
        // The count is raised by hand because it is a cached number. For example, a thread showing
        // 4 comments moves to 5.
        commentThread.setCommentCount(commentThread.getCommentCount() + 1);
        updateFilter(writeLock);
    }
}
