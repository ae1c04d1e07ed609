/*
 * Holds one spreadsheet grid cell's value, style flags and optional extras, built from an engine
 * DisplayValue, from another cell, or as an empty default. Extras such as a date, a cell
 * hyperlink, detected text links and an external display format live in a singly linked chain of
 * Extension nodes, and each getter walks the chain and returns the first node whose value has the
 * wanted runtime type. The constructors set the plain fields first, then append extensions, adding
 * any hyperlink before text links are searched, because processTextLinks skips cells that already
 * have a hyperlink. isDisplayIdentical and its helpers compare the cell against a fresh
 * DisplayValue, and the touch helpers use CellDrawMeasure to map a tap to the expand caret or a
 * link.
 */
package com.cytefen.android.activity.sheet.viewmodel.grid

import com.cytefen.android.activity.sheet.view.grid.CellDrawMeasure
import com.cytefen.android.activity.sheet.view.grid.DrawScale
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.model.ParsedMultiFreeList
import com.cytefen.android.model.CellHyperlink
import com.cytefen.android.model.CellHyperlinkFactory
import com.cytefen.android.model.DashboardHyperlink
import com.cytefen.android.model.ReportHyperlink
import com.cytefen.android.model.SheetHyperlink
import com.cytefen.android.model.StringHyperlink
import com.cytefen.android.text.TextWrapper
import com.cytefen.android.ux.celldraw.CellFormatter
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.android.ux.celldraw.ImageReference
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.DisplayValue.GroupHeaderCellType
import com.cytefen.smsheet.HorizontalAlign
import com.cytefen.smsheet.Hyperlink
import com.cytefen.smsheet.Linkifier
import com.cytefen.smsheet.TextStyle
import com.cytefen.smsheet.VerticalAlign

import java.util.Arrays
import java.util.HashMap

import org.joda.time.LocalDate

class MainGridCell : CellViewModel {
    /**
     * Comes from CellValue.create, from a header factory's mixed value, or is passed in directly
     * by the copying constructor; getText and the image and contact checks all derive from it.
     */
    val value: Any?
    val isEditable: Boolean
    val hasFormula: Boolean
    private val canInputImage: Boolean
    private val style: CellStyleManager.Style
    private val shouldLinkify: Boolean
    /**
     * Whether this cell holds a multi-picklist value, either a [ParsedMultiFreeList]
     * or a multistrings display value.
     */
    private val containsMultiPicklist: Boolean
    /**
     * Every constructor sets this to false and nothing in this class changes it afterwards.
     */
    var isDirty: Boolean
    /**
     * Starts false in every constructor and changes only through setShouldTokenize.
     */
    private var shouldTokenize: Boolean
    var isInPrimaryDisplayedColumn: Boolean

    /**
     * Head of the extension chain, or null when empty; addExtension appends at the tail, so
     * extensions are found in the order they were added.
     */
    private var firstExtension: Extension<*>?
    val serverTypeface: TextStyle.Typeface
        get() = style.serverTypeface

    val textColor: Int
        get() = style.textColor

    val backgroundColor: Int
        get() = style.backgroundColor

    val serverFontSize: Float
        get() = style.serverFontSize

    /**
     * Walks the whole chain on each read, so maxCharacterLength and processTextLinks each repeat
     * this search.
     */
    val hyperlink: CellHyperlink?
        get() {
            var current = firstExtension
            while (current != null) {
                if (current.value is CellHyperlink) {
                    return current.value as CellHyperlink
                }
                current = current.next
            }
            return null
        }

    // Text links are stored as an extension. To calculate them, we can call `processTextLinks()`.
    var textLinks: List<Linkifier.LinkSpec>?
        get() {
            var current = firstExtension
            while (current != null) {
                // Any List-valued extension is taken as the text links; in this class only
                // handleTextLinks and the textLinks setter add list extensions.
                if (current.value is List<*>) {
                    return current.value as List<Linkifier.LinkSpec>
                }
                current = current.next
            }
            return null
        }
        set(textLinks) {
            // Removes the current list node before appending, so at most one set of text links is
            // kept; assigning null only clears them.
            removeExistingTextLinks()
            if (textLinks != null) {
                addExtension(Extension(textLinks))
            }
        }

    val externalFormatDisplay: String?
        get() {
            var current = firstExtension
            while (current != null) {
                // Wrapping the string in DisplayFormat lets this type check tell the format apart
                // from the other extension values.
                if (current.value is DisplayFormat) {
                    return (current.value as DisplayFormat).value
                }
                current = current.next
            }
            return null
        }

    /**
     * Returns the date extension, or null if there is none.
     */
    val date: LocalDate?
        get() {
            var current = firstExtension
            while (current != null) {
                if (current.value is LocalDate) {
                    return current.value as LocalDate
                }
                current = current.next
            }
            return null
        }
    override fun getText(): String? = CellValue.getText(value)

    val fontStyle: Int
        get() = style.fontStyle

    override fun getHorizontalAlignment(): HorizontalAlign = style.horizontalAlignment

    val verticalAlignment: VerticalAlign
        get() = style.verticalAlignment

    val isUnderlineText: Boolean
        get() = style.isUnderlineText

    val isStrikethroughText: Boolean
        get() = style.isStrikethroughText

    val isWordWrap: Boolean
        get() = style.isWordWrap

    /**
     * A cell with a hyperlink extension gets a limit of 1000; any other cell gets 4000.
     */
    val maxCharacterLength: Int
        get() = if (hyperlink != null) {
            1000
        } else {
            4000
        }

    /**
     * Only the DisplayValue constructor sets this; the default and copying constructors leave it
     * at GroupHeaderCellTypeNone.
     */
    private var _groupHeaderCellType = GroupHeaderCellType.GroupHeaderCellTypeNone

    val groupHeaderCellType: GroupHeaderCellType
        get() = _groupHeaderCellType

    // For copying cells only. Most times this is the same as just 'value' except for totals and blank header cells.
    private var _copyCellValue: Any? = null

    fun getCopyCellValue(): Any? = _copyCellValue

    /**
     * One node of the extension chain; the value is fixed, and next is changed only by
     * addExtension and removeExistingTextLinks.
     */
    class Extension<T>(internal val value: T) {
        internal var next: Extension<*>? = null
    }

    /**
     * Empty cell with the default style, no extensions, and every flag false.
     */
    constructor() {
        firstExtension = null
        shouldTokenize = false
        isInPrimaryDisplayedColumn = false
        isDirty = false

        value = null
        isEditable = false
        hasFormula = false
        canInputImage = false
        style = CellStyleManager.getDefaultStyle()
        shouldLinkify = false
        containsMultiPicklist = false
    }

    /**
     * Copies the flags and style from original but none of its extensions, its group header type
     * or its copy value; the date and hyperlink come only from the arguments.
     */
    constructor(
        original: MainGridCell,
        cellValue: Any?,
        cellDate: LocalDate?,
        cellHyperlink: CellHyperlink?
    ) {
        firstExtension = null
        shouldTokenize = false
        isInPrimaryDisplayedColumn = false
        isDirty = false

        this.value = cellValue
        isEditable = original.isEditable
        hasFormula = original.hasFormula
        canInputImage = original.canInputImage
        style = original.style
        shouldLinkify = original.shouldLinkify
        // True when the new value is a parsed multi-list or the original cell was already marked
        // as holding one.
        containsMultiPicklist = cellValue is ParsedMultiFreeList || original.containsMultiPicklist

        // The date goes into the chain first, then the hyperlink; text links are searched only
        // when no hyperlink was added, and this constructor has no way to defer that search.
        if (cellDate != null) {
            addExtension(Extension(cellDate))
        }
        if (!handleHyperlink(cellHyperlink)) {
            processTextLinks()
        }
    }

    constructor(
        cellStyleManager: CellStyleManager,
        contactCache: HashMap<Contact, Contact>?,
        displayValue: DisplayValue,
        isEditable: Boolean,
        hasFormula: Boolean,
        canInputImage: Boolean,
        delayLinkify: Boolean,
        headerCellValueFactory: HeaderCellValueFactory?
    ) {
        firstExtension = null
        shouldTokenize = false
        isInPrimaryDisplayedColumn = false
        isDirty = false

        // In general we want to just show the display value in a grid cell but for mixed values/total we have to generate
        // the value to display it.
        // Also use different copy values depending the type.
        value = if (headerCellValueFactory != null &&
            displayValue.groupHeaderCellType != GroupHeaderCellType.GroupHeaderCellTypeNone
        ) {
            headerCellValueFactory.generateMixedValue(displayValue)
        } else {
            CellValue.create(displayValue)
        }
        // With a factory, Total, GroupByBlank and SummaryBlank cells take the factory's copy value
        // and other types a fresh CellValue; without a factory the copy value is the same object
        // as value.
        this._copyCellValue = if (headerCellValueFactory != null) {
            when (displayValue.groupHeaderCellType) {
                GroupHeaderCellType.GroupHeaderCellTypeTotal,
                GroupHeaderCellType.GroupHeaderCellTypeGroupByBlank,
                GroupHeaderCellType.GroupHeaderCellTypeSummaryBlank -> {
                    headerCellValueFactory.getCopyValue(displayValue)
                }
                else -> {
                    CellValue.create(displayValue)
                }
            }
        } else {
            value
        }
        // Contact deduplication runs only for ordinary cells; the array held in value is changed
        // in place, so value ends up holding the cached instances.
        if (displayValue.groupHeaderCellType == GroupHeaderCellType.GroupHeaderCellTypeNone &&
            displayValue.type == DisplayValue.Type.Contacts &&
            contactCache != null &&
            value != null
        ) {
            reuseContactIfPossible(value as Array<Contact>, contactCache)
        }

        this.isEditable = isEditable
        this.hasFormula = hasFormula
        this.canInputImage = canInputImage
        // The style comes from the manager for this text style and colour pair, and
        // isDisplayIdentical later compares it with a second obtainStyle call.
        style = cellStyleManager.obtainStyle(displayValue.textStyle, displayValue.textColor, displayValue.backgroundColor)
        shouldLinkify = displayValue.shouldLinkify
        containsMultiPicklist = displayValue.type == DisplayValue.Type.Multistrings

        val date = displayValue.date
        if (date != null) {
            addExtension(Extension(date))
        }

        val displayFormat = displayValue.externalFormatDisplay
        if (displayFormat != null) {
            // An external display format is kept only for multistring and contact cells; other
            // types drop it.
            when (displayValue.type) {
                DisplayValue.Type.Multistrings, DisplayValue.Type.Contacts ->
                    addExtension(Extension(DisplayFormat(displayFormat)))
                else -> {
                }
            }
        }

        // The hyperlink is always attached here; delayLinkify only postpones the text-link search,
        // which a caller can run later through processTextLinks.
        val hasHyperlink = handleHyperlink(displayValue.hyperlink)
        if (!delayLinkify && !hasHyperlink) {
            processTextLinks()
        }
        _groupHeaderCellType = displayValue.groupHeaderCellType
    }

    constructor(
        cellStyleManager: CellStyleManager,
        displayValue: DisplayValue,
        isEditable: Boolean,
        hasFormula: Boolean,
        canInputImage: Boolean,
        delayLinkify: Boolean,
        headerCellValueFactory: HeaderCellValueFactory?
    ) : this(
        cellStyleManager,
        null,
        displayValue,
        isEditable,
        hasFormula,
        canInputImage,
        delayLinkify,
        headerCellValueFactory
    )

    /**
     * native side creates new instances even if there's no change to a contact value.
     * reuse instances if contact list is identical to reduce avatar image loading.
     */
    fun reuseContactIfPossible(
        contacts: Array<Contact>,
        contactCache: HashMap<Contact, Contact>
    ) {
        // The first instance seen for a given key is stored, and later equal contacts are swapped
        // for it; for example, cell one stores A1, then cell two's equal A2 is replaced by A1 in
        // its array.
        for (i in contacts.indices) {
            val contact = contacts[i]
            val existingContact = contactCache[contact]
            if (existingContact != null) {
                contacts[i] = existingContact
            } else {
                contactCache[contact] = contact
            }
        }
    }

    /**
     * Returns the same visitor so the caller can read whatever the visit collected.
     */
    override fun accept(visitor: Visitor): Visitor {
        visitor.visit(this)
        return visitor
    }

    fun canInputImage(): Boolean = canInputImage

    /**
     * Checks the value's own image id first, then searches the wrapped text lines, if any, for an
     * inline image with that id.
     */
    fun containsImage(imageId: String): Boolean {
        val renderImage = CellValue.getImage(value)
        if (imageId == renderImage?.imageId) {
            return true
        }

        val textLines = textLines
        return textLines != null && TextWrapper.containsImage(textLines, imageId)
    }

    fun containsMultiPicklist(): Boolean = containsMultiPicklist

    fun shouldLinkify(): Boolean = shouldLinkify

    fun shouldTokenize(): Boolean = shouldTokenize

    fun setShouldTokenize(shouldTokenize: Boolean) {
        this.shouldTokenize = shouldTokenize
    }

    fun containsContacts(): Boolean {
        return CellValue.getContacts(value) != null || CellValue.getParsedContacts(value) != null
    }

    fun isInsideExpandCollapseCaret(
        row: RowViewModel,
        column: ColumnViewModel,
        x: Float,
        left: Float,
        drawScale: DrawScale,
        cellDraw: CellDrawMeasure
    ): Boolean {
        // The caret hit test in CellDrawMeasure runs only for the primary column of a row that
        // allows expanding, because the && chain stops at the first false.
        return column.isPrimary && // primary column
            row.isAllowExpand && // Can expand
            cellDraw.didClickOnExpandCollapseCaret(drawScale, left, x, row.level)
    }

    fun isDisplayIdentical(
        cellStyleManager: CellStyleManager,
        displayValue: DisplayValue,
        isEditable: Boolean,
        hasFormula: Boolean,
        canInputImageIntoCell: Boolean
    ): Boolean {
        // The cheap flag comparisons run first; the value, hyperlink and style checks run only
        // when all three flags match.
        return isEditable == this.isEditable &&
            hasFormula == this.hasFormula &&
            canInputImageIntoCell == canInputImage() &&
            isValueIdentical(displayValue) &&
            style == cellStyleManager.obtainStyle(
            displayValue.textStyle,
            displayValue.textColor,
            displayValue.backgroundColor
        )
    }

    /**
     * Compares the stored value using the rule for the display value's type; any type mismatch
     * returns false before the hyperlink is checked.
     */
    fun isValueIdentical(displayValue: DisplayValue): Boolean {
        val value = this.value
        val type = displayValue.type
        if (type == DisplayValue.Type.Message) {
            if (value !is DisplayValue.Message || displayValue.message != value) {
                return false
            }
        } else if (type == DisplayValue.Type.Image) {
            if (value !is ImageReference) {
                return false
            }
            if (displayValue.image != value) {
                return false
            }
        } else if (type == DisplayValue.Type.Contacts) {
            // Contact arrays match only when both hold the same contacts in the same order,
            // compared element by element with Arrays.equals.
            if (value !is Array<*> || !value.isArrayOf<Contact>()) {
                return false
            }
            val displayContacts = displayValue.contacts
            if (displayContacts == null || !Arrays.equals(displayContacts, value)) {
                return false
            }
        } else if (type == DisplayValue.Type.Multistrings) {
            if (value !is Array<*> || !value.isArrayOf<String>()) {
                return false
            }
            val displayMultistrings = displayValue.multistrings
            if (displayMultistrings == null || !Arrays.equals(displayMultistrings, value)) {
                return false
            }
        } else {
            val text = displayValue.text
            // Both null counts as identical; text "5" against value "5" matches, while text null
            // against value "x" or text "x" against value null does not.
            if ((text != null || value != null) && (text == null || text != value)) {
                return false
            }
        }

        // A matching value is not enough; the hyperlink must match as well.
        return isHyperlinkIdentical(displayValue)
    }

    fun isHyperlinkIdentical(displayValue: DisplayValue): Boolean {
        // Hyperlink
        if (displayValue.hyperlink.type != Hyperlink.Type.None || hyperlink != null) {
            val mainHyperlink = hyperlink ?: return false

            // Each visit requires both the same hyperlink kind and an identical URL string; a cell
            // hyperlink against a None display type leaves result false.
            val typeVisitor = object : CellHyperlink.Visitor {
                var result = false

                override fun visit(gridCellHyperlink: SheetHyperlink) {
                    val uri = gridCellHyperlink.uri
                    result = displayValue.hyperlink.type == Hyperlink.Type.Sheet &&
                        uri.toString() == displayValue.hyperlink.url
                }

                override fun visit(gridCellHyperlink: ReportHyperlink) {
                    val uri = gridCellHyperlink.uri
                    result = displayValue.hyperlink.type == Hyperlink.Type.Report &&
                        uri.toString() == displayValue.hyperlink.url
                }

                override fun visit(dashboardCellHyperlink: DashboardHyperlink) {
                    val uri = dashboardCellHyperlink.uri
                    result = displayValue.hyperlink.type == Hyperlink.Type.Dashboard &&
                        uri.toString() == displayValue.hyperlink.url
                }

                override fun visit(stringCellHyperlink: StringHyperlink) {
                    val uri = stringCellHyperlink.uri
                    result = displayValue.hyperlink.type == Hyperlink.Type.Url &&
                        uri.toString() == displayValue.hyperlink.url
                }
            }

            mainHyperlink.accept(typeVisitor)
            return typeVisitor.result
        }

        return true
    }

    fun getTouchedHyperlink(
        x: Float,
        y: Float,
        row: RowViewModel,
        column: ColumnViewModel,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        textWrapper: TextWrapper,
        hasHierarchy: Boolean,
        drawScale: DrawScale,
        cellDraw: CellDrawMeasure
    ): CellHyperlink? {
        val index = cellDraw.findUrlAt(
            x,
            y,
            drawScale,
            row,
            column,
            this,
            textWrapper,
            hasHierarchy,
            left,
            top,
            right,
            bottom
        )
        // findUrlAt returns -1 when the touch point is not on any link.
        if (index == -1) {
            return null
        }

        // A cell hyperlink is returned whatever the index; otherwise the index picks a text link,
        // so index 1 wraps the second LinkSpec's URL as a string hyperlink.
        var h: CellHyperlink? = hyperlink
        if (h == null) {
            val textLinks = textLinks
            if (textLinks != null && textLinks.isNotEmpty()) {
                h = CellHyperlinkFactory.newStringHyperlink(textLinks[index].url)
            }
        }
        return h
    }

    /**
     * Adds the engine hyperlink to the cell.
     *
     * @return whether the hyperlink was added to the cell
     */
    fun handleHyperlink(engineHyperlink: Hyperlink?): Boolean {
        // A null engine hyperlink gives false; otherwise the factory converts it and the
        // CellHyperlink overload decides, and its answer is returned directly from this function.
        return engineHyperlink?.let {
            return handleHyperlink(CellHyperlinkFactory.newCellHyperlink(engineHyperlink))
        } ?: false
    }

    /**
     * Adds the hyperlink to the cell.
     *
     * @return whether the hyperlink was added to the cell
     */
    fun handleHyperlink(cellHyperlink: CellHyperlink?): Boolean {
        return cellHyperlink?.let {
            // A string hyperlink whose URI text is empty is treated as no hyperlink and nothing is
            // added.
            if (it is StringHyperlink && it.uri?.toString()?.isEmpty() == true) {
                // An empty URL counts as no hyperlink
                return false
            }
            addExtension(Extension(it))
            return true
        } ?: false
    }

    /**
     * Finds links in the cell's text value and stores them as the cell's text links.
     */
    fun processTextLinks() {
        // Exits early when linkify is off, when a cell hyperlink exists, or when there is no text,
        // in that order.
        if (!shouldLinkify) {
            return
        }
        if (hyperlink != null) {
            // A cell hyperlink takes precedence over text links
            return
        }
        val text = getText()
        if (text == null) {
            // There's no text, so there's nothing to search.
            return
        }
        // Links are searched in the cell's text.
        handleTextLinks(text)
    }

    fun handleTextLinks(text: CharSequence) {
        // An empty result adds nothing, so the textLinks getter keeps returning null rather than
        // an empty list.
        val links = CellFormatter.linkify(text)
        if (links.isNotEmpty()) {
            addExtension(Extension(links))
        }
    }

    /**
     * Unlinks only the first list-valued node, with previous trailing one node behind current so
     * the chain can be rejoined around it.
     */
    fun removeExistingTextLinks() {
        var previous = firstExtension
        if (previous == null) {
            return
        }
        var current: Extension<*>? = previous
        while (current != null && current.value !is List<*>) {
            previous = current
            current = current.next
        }
        if (current != null) {
            // When the list node is the head, the head moves to its successor instead of relinking
            // a previous node.
            if (current === firstExtension) {
                firstExtension = current.next
            } else {
                previous?.next = current.next
            }
        }
    }

    /**
     * Walks to the last node and appends there, or makes the extension the head when the chain is
     * empty.
     */
    fun <T> addExtension(extension: Extension<T>) {
        var current = firstExtension
        if (current != null) {
            while (current?.next != null) {
                current = current.next
            }
            current?.next = extension
        } else {
            firstExtension = extension
        }
    }

    /**
     * Equality and hash use only the wrapped string, so two formats with the same text are equal.
     */
    class DisplayFormat(val value: String) {
        override fun toString(): String {
            return "DisplayFormat(value=$value)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is DisplayFormat) {
                return false
            }
            if (value != other.value) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            return value.hashCode()
        }
    }
}
