package com.cytefen.android.activity.sheet.viewmodel;

import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.framework.model.CellValue;
import com.cytefen.android.model.util.ColumnInfoUtils;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.ux.symbols.SymbolMap;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.ColumnInfo;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.ContactListOptions;
import com.cytefen.smsheet.DisplayValue;

import java.util.Arrays;

/**
 * View model for column information. Packages values derived from the underlying column info payload.
 */
public class ColumnViewModel {

    /** View types ordered by their precedence when selecting a default view type for a cell value */
    public static final int[] viewTypesByPrecedence = { 64, 4, 16, 32, 2, 8, 1 };

    // column properties
    public final long m_columnId;
    /**
     * Width as given by the column info; measured and physical widths are tracked separately and
     * set later.
     */
    public final float m_serverWidth;
    public final boolean m_isHidden;
    public final boolean m_isPrimary;
    public final boolean m_isValidated;
    public final boolean m_isLocked;
    public final boolean m_isFormulaColumn;
    public final boolean m_isBaselineColumn;
    public final String m_title;
    public final String m_description;
    public final ColumnType.CellType m_cellType;
    public final ColumnType.SystemType m_systemType;
    public final ColumnType.Boolean.Type m_booleanType;
    public final ColumnType.Symbol.Type m_symbolType;
    /**
     * Bitmask from getViewTypeFlags; 0 for special columns, so they support no view type.
     */
    public final int m_viewTypes;
    public final String[] m_options;
    public final ContactListOptions m_contactListOptions;
    public final DisplayValue.Message[] m_messages;
    /**
     * One drawable resource per entry of m_messages, same length and order; null when there are no
     * messages.
     */
    public final int[] m_images;
    public final AccessLevel m_accessLevel;
    public final boolean m_resizeEnabled;
    public final boolean m_canInputImage;
    public final boolean m_canAddHyperlink;

    // common view model stuff
    public final boolean m_isRowIndex;
    public final SpecialType m_specialType;
    public final int m_viewModelIdx;
    public boolean m_isSelected;
    public boolean m_hasLeftHiddenIndicator;
    public boolean m_hasRightHiddenIndicator;
    /**
     * Stays 0 until setMeasuredWidth is called, so the scaled width is 0 before measuring.
     */
    public float m_measuredWidth = 0.0f;
    public float m_physicalMinWidth;
    public float m_physicalMaxWidth;

    /**
     * Only set for contact list and free list columns; false for all others.
     */
    public boolean m_allowsMultipleValues;

    /**
     * Construct a view model from column info payload
     *
     * @param info                   - column info
     * @param viewModelIdx           - view model index
     * @param areDependenciesEnabled - dependencies enabled then cannot allow modification of non modifiable dependency columns
     * @param canResize              - cached property for quick access
     */
    public ColumnViewModel(ColumnInfo info, int viewModelIdx, boolean areDependenciesEnabled, boolean canResize) {
        // column properties
        m_serverWidth = info.width;
        // Assignment order matters here: helpers called further down read m_cellType,
        // m_booleanType and m_messages, so those fields must be set before the helpers run.
        m_isHidden = info.isHidden;
        m_isPrimary = info.isPrimary;
        m_columnId = info.columnId;
        m_viewModelIdx = viewModelIdx;
        m_isValidated = info.isValidated;
        m_isLocked = info.isLocked;
        m_isFormulaColumn = info.isFormula;
        m_isRowIndex = false;
        m_isBaselineColumn = ColumnInfoUtils.isBaselineColumn(info.tags);

        // Null marks a regular column; only the special-type constructor sets a value.
        m_specialType = null;

        ColumnType type = info.getType();

        // Image input needs a non-system column outside resource management and, when dependencies
        // are on, a modifiable one. Hyperlink permission builds on this, and its access test
        // compares AccessLevel ordinals, so it depends on the enum's declaration order.
        m_canInputImage = !info.isResourceManagementColumn()
                && (!areDependenciesEnabled || !info.isNonModifiableDependencyColumn())
                && type.getSystemType() == ColumnType.SystemType.NONE;

        // Has addHyperlink option if can add image and (sheet is not viewer and the column
        // is neither locked nor validated, or is owner/admin)
        m_canAddHyperlink = m_canInputImage && info.accessLevel != AccessLevel.Viewer
                && (info.accessLevel.ordinal() >= AccessLevel.Admin.ordinal()
                        || !(info.isLocked || info.isValidated));


        m_title = info.title;
        m_description = info.description;
        m_cellType = type.getCellType();
        m_systemType = type.getSystemType();
        // Null unless the type is ColumnType.Boolean; getBooleanMessages and getBooleanImages rely
        // on it being set for boolean columns.
        m_booleanType = type instanceof ColumnType.Boolean ? ((ColumnType.Boolean) type).getType() : null;
        m_symbolType = type instanceof ColumnType.Symbol ? ((ColumnType.Symbol) type).getType() : null;

        String[] options = null;
        ContactListOptions contactListOptions = null;

        if (type instanceof ColumnType.ContactList) {
            contactListOptions = ((ColumnType.ContactList) type).getOptions();
            m_allowsMultipleValues = ((ColumnType.ContactList) type).doesAllowMultiple();
        } else if (isNonBooleanSymbol()) {
            options = getSymbolStringsForUserLocale((ColumnType.PickList) type);
        } else if (type instanceof ColumnType.PickList) {
            options = ((ColumnType.PickList) type).getOptions();
            // Pick lists that are not FreeList keep m_allowsMultipleValues false, so their options
            // are never deduplicated.
            if (type instanceof ColumnType.FreeList) {
                m_allowsMultipleValues = ((ColumnType.FreeList) type).doesAllowMultiple();
            }

            if (m_allowsMultipleValues) {
                // First occurrences are kept in order, e.g. {"A","B","A"} becomes {"A","B"}.
                options = removeDuplicateOptions(options);
            }
        } else if (type instanceof ColumnType.Boolean) {
            // Index 0 is false and 1 is true, matching the order used by getBooleanMessages and
            // getBooleanImages.
            options = new String[] { "false", "true" };
        }

        m_options = options;
        m_contactListOptions = contactListOptions;
        // Must run before the image lookup on the next line, which reads m_messages.
        m_messages = getColumnMessages(info);
        m_images = m_booleanType != null ? getBooleanImages() : getColumnImages();
        m_viewTypes = getViewTypeFlags(m_cellType);

        m_accessLevel = info.accessLevel;

        m_resizeEnabled = canResize;
    }

    public ColumnViewModel(SpecialType specialType, int viewModelIdx) {
        m_serverWidth = 0;
        m_isHidden = false;
        m_isPrimary = false;
        m_specialType = specialType;
        m_isRowIndex = specialType == SpecialType.RowIndex;
        // -1 stands for no server column; special columns carry no type, options or access level.
        m_columnId = -1L;
        m_viewModelIdx = viewModelIdx;

        m_isValidated = false;
        m_isLocked = false;

        m_isFormulaColumn = false;
        m_isBaselineColumn = false;

        m_title = null;
        m_description = null;
        m_cellType = null;
        m_systemType = null;
        m_booleanType = null;
        m_symbolType = null;
        m_options = null;
        m_messages = null;
        m_images = null;
        // No view type bits, so supportsViewType returns false for any nonzero mask.
        m_viewTypes = 0;
        m_contactListOptions = null;
        m_accessLevel = null;
        m_resizeEnabled = false;

        m_canInputImage = false;
        m_canAddHyperlink = false;
    }

    /**
     * Get special type
     * @return null if it's regular column; otherwise return special column type
     */
    public SpecialType getSpecialType() {
        return m_specialType;
    }

    /**
     * Set if it is adjacent to a hidden column on left side
     * @param hasHiddenIndicator
     */
    public void setHasLeftHiddenIndicator(boolean hasHiddenIndicator) {
        m_hasLeftHiddenIndicator = hasHiddenIndicator;
    }

    /**
     * Indicates if it is adjacent to a hidden column on left side
     * @return true if the column is adjacent to a hidden column on left side
     */
    public boolean isHasLeftHiddenIndicator() {
        return m_hasLeftHiddenIndicator;
    }

    /**
     * Set if it is adjacent to a hidden column on right side
     * @param hasHiddenIndicator
     */
    public void setHasRightHiddenIndicator(boolean hasHiddenIndicator) {
        m_hasRightHiddenIndicator = hasHiddenIndicator;
    }

    /**
     * Indicates if it is adjacent to a hidden column on right side
     * @return true if the column is adjacent to a hidden column on right side
     */
    public boolean isHasRightHiddenIndicator() {
        return m_hasRightHiddenIndicator;
    }

    /**
     * Set physical min width
     * @param minWidth physical min width
     */
    public void setPhysicalMinWidth(float minWidth) {
        m_physicalMinWidth = minWidth;
    }

    /**
     * Get the physical min width
     * @return physical min width
     */
    public float getPhysicalMinWidth() {
        return m_physicalMinWidth;
    }

    public float getServerMinWidth() {
        return 40.0f;
    }

    /**
     * Set physical max width
     * @param maxWidth physical max width
     */
    public void setPhysicalMaxWidth(float maxWidth) {
        m_physicalMaxWidth = maxWidth;
    }

    /**
     * Get the physical max width
     * @return physical max width
     */
    public float getPhysicalMaxWidth() {
        return m_physicalMaxWidth;
    }

    public float getServerMaxWidth() {
        return 1000.0f;
    }

    /**
     * Set measured width
     * @param width measured width
     */
    public void setMeasuredWidth(float width) {
        m_measuredWidth = width;
    }

    /**
     * Get the measured width
     * @return measured width
     */
    public float getMeasuredWidth() {
        return m_measuredWidth;
    }

    /**
     * Get the server column width
     * @return
     */
    public float getServerWidth() {
        return m_serverWidth;
    }

    /**
     * Get the width scaled by scale factor
     * @return
     */
    public float getScaledWidth(DrawScale drawScale) {
        // The row index column uses the row header scale, all others the grid scale; e.g. measured
        // 80 at scale 1.25 gives 100.
        float scale = m_isRowIndex ? drawScale.getRowHeaderScale() : drawScale.getGridScale();
        return m_measuredWidth * scale;
    }

    /**
     * Get column ID
     * @return
     */
    public long getColumnId() {
        return m_columnId;
    }

    /**
     * Indicates if it is a hidden column
     * @return
     */
    public boolean isHidden() {
        return m_isHidden;
    }

    /**
     * Indicates if it is primary column
     * @return
     */
    public boolean isPrimary() {
        return m_isPrimary;
    }

    /**
     * Indicates if it is row index column
     * @return
     */
    public boolean isRowIndex() {
        return m_isRowIndex;
    }

    /**
     * Whether rows should display friendly name for contact list cells
     */
    public boolean shouldShowFriendlyContacts() {
        // Special columns have a null system type, so this is false for them.
        return m_systemType == ColumnType.SystemType.NONE;
    }

    /**
     * Get view model index
     * @return
     */
    public int getViewModelIndex() {
        return m_viewModelIdx;
    }

    /**
     * Whether this column defines validation
     * @return
     */
    public boolean isValidated() {
        return m_isValidated;
    }

    /**
     * Whether this column contains a formula
     * @return
     */
    public boolean isFormulaColumn() {
        return m_isFormulaColumn;
    }

    /**
     * Whether this column contains the 'Baseline' Tag
     * @return
     */
    public boolean isBaselineColumn() {
        return m_isBaselineColumn;
    }

    /**
     * Whether this column is locked
     *
     * @return
     */
    public boolean isLocked() {
        return m_isLocked;
    }

    /**
     * Indicates if the column has description to show
     * @return
     */
    public boolean hasDescription() {
        return !StringUtil.isEmpty(m_description);
    }

    /**
     * Get description
     * @return
     */
    public String getDescription() {
        return m_description;
    }

    public boolean canInputImage() {
        return m_canInputImage;
    }

    public boolean canAddHyperlink() {
        return m_canAddHyperlink;
    }

    public boolean canResize() {
        // Special columns have a null access level, but m_resizeEnabled is false for them, so the
        // check stops before getAccessLevel() is dereferenced. Editor and above pass, by
        // AccessLevel ordinal order.
        return m_resizeEnabled && isSelected() && getAccessLevel().ordinal() >= AccessLevel.Editor.ordinal();
    }

    public boolean allowsMultipleValues() {
        return m_allowsMultipleValues;
    }

    /**
     * Get title
     * @return
     */
    public String getTitle() {
        return m_title;
    }

    /**
     * Get a list of column picklist options
     * @return
     */
    public String[] getOptions() {
        return m_options;
    }

    /**
     * Gets list of contact list options for the column
     *
     * @return contact list options
     */
    public ContactListOptions getContactListOptions() {
        return m_contactListOptions;
    }

    /**
     * Get a list of column messages if it is symbol or boolean column; otherwise return null
     * @return
     */
    public DisplayValue.Message[] getMessages() {
        return m_messages;
    }

    /**
     * Get the list of column images if it is symbol or boolean column; otherwise return null
     * @return
     */
    public int[] getImages() {
        return m_images;
    }

    /**
     * Get column cell type
     * @return
     */
    public ColumnType.CellType getCellType() {
        return m_cellType;
    }

    /**
     * Get system type
     * @return
     */
    public ColumnType.SystemType getSystemType() {
        return m_systemType;
    }

    /**
     * Get boolean type; it is null if it is not boolean column
     * @return
     */
    public ColumnType.Boolean.Type getBooleanType() {
        return m_booleanType;
    }

    /**
     * Get symbol type; return null if it is not a symbol column.
     *
     * @return symbol type
     */
    public ColumnType.Symbol.Type getSymbolType() {
        return m_symbolType;
    }

    /**
     * Check if the column supports a view type
     * @param masks view type bitmask
     * @return true if the masks are within the supported view types
     */
    public boolean supportsViewType(int masks) {
        // Every bit of masks must be present; e.g. with flags 0x51, mask 16 passes and mask 16|2
        // fails. A mask of 0 always passes.
        return (m_viewTypes & masks) == masks;
    }

    /**
     * Determines whether the given column is selected
     *
     * @return true if selected; false otherwise
     */
    public boolean isSelected() {
        return m_isSelected;
    }

    /**
     * Set the selected column
     * @param isSelected
     */
    public void setSelected(boolean isSelected) {
        m_isSelected = isSelected;
    }

    /**
     * Return the default view type for the given cell configuration
     * @param value  cell value
     * @param isDate indicates the value is a date
     * @return first view type by precedence that can display the value
     */
    public int getDefaultViewTypeForValue(Object value, boolean isDate) {
        // The first match in viewTypesByPrecedence wins, so reordering that array changes the
        // default view types.
        for (int viewType: viewTypesByPrecedence) {
            if (canDisplayValueWithViewType(value, isDate, viewType)) {
                return viewType;
            }
        }

        // Regular columns always have bit 1, which accepts any value, so this is reached only for
        // columns without it, such as special columns.
        throw new IllegalStateException("no matching view type");
    }

    /**
     * Get the drop down index
     * @param message message
     * @param text text
     * @return index in messages array for a symbol message; otherwise the index in options array; null if not found
     */
    public Integer getDropdownIndex(DisplayValue.Message message, String text) {
        // Symbol messages are matched by reference, not equals. A null message falls through to
        // the text branch. Null is returned when nothing matches.
        if (supportsViewType(32) && message != null) {
            DisplayValue.Message[] messages = Assume.notNull(m_messages);
            for (int i = 0; i < messages.length; ++i) {
                if (message == messages[i]) {
                    return i;
                }
            }
        }
        else if ((supportsViewType(16) || supportsViewType(8) || supportsViewType(2)) && text != null && m_options != null) {
            // Options are compared with equals and the first match wins, so duplicate options map
            // to their earliest index.
            String[] options = Assume.notNull(m_options);
            for (int i = 0; i < options.length; ++i) {
                if (options[i].equals(text)) {
                    return i;
                }
            }
        }

        return null;
    }

    /**
     * Get access level
     * @return
     */
    public AccessLevel getAccessLevel() {
        return m_accessLevel;
    }

    /**
     * Whether the selection in this column is unlocked for the user.
     * <p>It is unlocked unless the column is locked and the user is neither owner nor admin.</p>
     *
     * @return true if the selection is unlocked.
     */
    public boolean isSelectionUnlocked() {
        // Special columns are never locked, so this is true for them.
        return !m_isLocked
                || m_accessLevel == AccessLevel.Owner
                || m_accessLevel == AccessLevel.Admin;
    }

    /**
     * Checks whether this contact list column has a non-empty preferred contact list
     *
     * @return true if this column has a non-empty preferred contact list, false otherwise
     */
    public boolean hasPreferredContacts() {
        return m_cellType == ColumnType.CellType.CONTACT_LIST
                && m_contactListOptions != null
                && m_contactListOptions.size() != 0;
    }

    /**
     * Check if properties related to display are identical. This is to determine if a visual update is needed.
     *
     * @param model view model to compare
     * @return true if it has identical display properties; otherwise false
     */
    public boolean isDisplayIdentical(ColumnViewModel model) {
        // Only width and hidden state count; a change in title or type alone keeps this true.
        return getServerWidth() == model.getServerWidth()
                && isHidden() == model.isHidden();
    }

    /**
     * Returns true if the types are identical between two column view models.
     *
     * @param model view model to compare
     * @return true if the types are identical between two column view models.
     */
    public boolean isTypeIdentical(ColumnViewModel model) {
        // Arrays compare element by element, and two null arrays count as equal.
        return getCellType() == model.getCellType()
                && Arrays.equals(m_options, model.m_options)
                && Arrays.equals(m_messages, model.m_messages)
                && Arrays.equals(m_images, model.m_images)
                && getSpecialType() == model.getSpecialType()
                && getSystemType() == model.getSystemType()
                && allowsMultipleValues() == model.allowsMultipleValues()
                && getAccessLevel() == model.getAccessLevel()
                && getBooleanType() == model.getBooleanType();
    }

    //==========================================================
    // Helpers
    public final boolean isNonBooleanSymbol() {
        return m_cellType == ColumnType.CellType.SYMBOL;
    }

    public final String[] getSymbolStringsForUserLocale(ColumnType.PickList pickList) {
        // The cast throws unless pickList is a ColumnType.Symbol. The strings come from the symbol
        // messages by index, not from the option strings.
        ColumnType.Symbol symbol = (ColumnType.Symbol) pickList;
        final int N = pickList.getOptions().length;
        String[] strings = new String[N];
        for (int i = 0; i < N; i++) {
            strings[i] = SymbolMap.getInstance().getSymbolInfo(ColumnType.Symbol.getMessage(symbol.getType(), i)).text;
        }

        return strings;
    }

    public final DisplayValue.Message[] getColumnMessages(ColumnInfo info) {
        ColumnType type = info.getType();
        // Only symbol and boolean columns get messages; all others return null, which later makes
        // m_images null.
        if (type instanceof ColumnType.Symbol) {
            return getSymbolMessages((ColumnType.Symbol) info.getType());
        }
        else if (type instanceof ColumnType.Boolean) {
            return getBooleanMessages();
        }

        return null;
    }

    public final DisplayValue.Message[] getSymbolMessages(ColumnType.Symbol symbol) {
        ColumnType.Symbol.Type type = symbol.getType();
        // The array length follows the symbol type's option count, not the pick list's options.
        int optionCount = ColumnType.Symbol.getOptionCount(type);
        DisplayValue.Message[] messages = new DisplayValue.Message[optionCount];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = ColumnType.Symbol.getMessage(type, i);
        }

        return messages;
    }

    public final DisplayValue.Message[] getBooleanMessages() {
        // The order is false then true, the same as the boolean options array.
        return new DisplayValue.Message[] { ColumnType.Boolean.getMessage(Assume.notNull(m_booleanType), false),
                                            ColumnType.Boolean.getMessage(Assume.notNull(m_booleanType), true) };
    }

    public final int[] getColumnImages() {
        // Null for columns without messages, so getImages can return null.
        if (m_messages == null) {
            return null;
        }

        final int N = m_messages.length;
        int[] images = new int[N];
        for (int i = 0; i < N; i++) {
            DisplayValue.Message message = m_messages[i];
            // A null message maps to the transparent color resource, so indices stay aligned with
            // m_messages.
            images[i] = message == null ? android.R.color.transparent : SymbolMap.getInstance().getSymbolInfo(message).drawable;
        }

        return images;
    }

    public final int[] getBooleanImages() {
        int[] images = new int[2];
        SymbolMap symbolMap = SymbolMap.getInstance();
        // Assumes exactly two messages, false then true, as built by getBooleanMessages.
        DisplayValue.Message[] messages = Assume.notNull(m_messages);
        images[0] = symbolMap.getSymbolInfo(messages[0]).drawable;
        images[1] = symbolMap.getSymbolInfo(messages[1]).drawable;
        return images;
    }

    public final boolean canDisplayValueWithViewType(Object cellValue,
                                                     boolean isDate,
                                                     int viewType) {
        // first check if the basic props of the value and view type are compatible
        if ((m_viewTypes & viewType) != viewType) {
            return false;
        }

        // Each case runs only after the bit check above has passed.
        switch (viewType) {
            case 2:
                return cellValue == null || CellValue.getBoolean(cellValue) != null;

            case 64:
                return CellValue.getImage(cellValue) != null;

            case 4:
                return cellValue == null || isDate;

            case 16: {
                boolean emptyVal = StringUtil.isBlank(CellValue.getText(cellValue));
                // Accepts blank text, or any value without an image.
                return emptyVal || CellValue.getImage(cellValue) == null;
            }

            case 1:
            case 8:
                // no more restrictions
                return true;

            case 32: {
                DisplayValue.Message message = CellValue.getMessage(cellValue);
                // Accepts a message from this column's set, compared by reference; otherwise the
                // cell must have blank text.
                if (message != null && m_messages != null) {
                    for (DisplayValue.Message m: m_messages) {
                        if (m == message) {
                            return true;
                        }
                    }
                }

                return StringUtil.isBlank(CellValue.getText(cellValue));
            }

            default:
                // A viewType of 0 passes the bit check above and ends here.
                throw new UnsupportedOperationException("unsupported view type " + viewType);
        }
    }

    public static String[] removeDuplicateOptions(String[] options) {
        // options must not be null; distinct uses equals and keeps encounter order.
        return Arrays.stream(options)
                .distinct()
                .toArray(String[]::new);
    }

    public static int getViewTypeFlags(ColumnType.CellType cellType) {
        // view types 64 and 1 are supported by every cell type
        int flags = 0x41;

        // A null cellType throws NullPointerException at this switch; any cell type not listed
        // throws below.
        switch (cellType) {
            case TEXT_NUMBER:
            case DATE_TIME:
            case PROJECT_DURATION:
            case PROJECT_PREDECESSORS:
                break;

            case FREE_LIST:
                flags |= 16;
                break;

            case CONTACT_LIST:
                flags |= 8;
                break;

            case DATE:
            case PROJECT_DATE:
                flags |= 4;
                break;

            case BOOLEAN:
                flags |= 2;
                break;

            case SYMBOL:
                flags |= 32;
                break;

            default:
                throw new UnsupportedOperationException("unsupported cell type " + cellType);
        }

        return flags;
    }

    public enum SpecialType {
        RowIndex,
        Attachments,
        CommentThreads
    }
}
