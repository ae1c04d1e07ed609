/*
 * Holds what one cell shows, filled in by native code through the private setters. Each setter
 * picks one kind (text, date, status message, image, contacts or string list) and clears the
 * fields of the other kinds, so a reused instance carries nothing over. It then calls setCommon
 * for styling, colors, links and grouping. The hyperlink and cell-link holders are kept across
 * updates and released by close.
 */
package com.cytefen.smsheet;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public final class DisplayValue extends MustClose {
    
    /**
     * Date cells also use Text, so a non-null date is what tells them apart.
     */
    public Type type;
    public Message message = Message.None;
    
    /**
     * Every setter rewrites this holder's fields in place instead of replacing it.
     */
    public final CellImage image = new CellImage();
    public String text;
    public Contact[] contacts = null;
    public String[] multistrings = null;
    public String aggregationType;
    public String groupByName;
    public GroupHeaderCellType groupHeaderCellType = GroupHeaderCellType.GroupHeaderCellTypeNone;
    public LocalDate date = null;
    public final TextStyle textStyle = new TextStyle();
    public final Color textColor = new Color();
    public final Color backgroundColor = new Color();
    public final Hyperlink hyperlink = new Hyperlink();
    public final CellLinks cellLinks = new CellLinks();
    public boolean shouldLinkify;
    public String externalFormatDisplay;
    public String externalFormatInterchange;
    
    /**
     * Record whether the holders currently carry a link, so setCommon can skip the holder call
     * when nothing was set before and nothing is set now.
     */
    public boolean m_hasHyperlink;
    public boolean m_hasCellLinks;
    
    @Override
    public void close() {
        // Both link holders are closed before the base close runs.
        hyperlink.close();
        cellLinks.close();
        super.close();
    }
        
    // The setters below are called from native code
    @SuppressWarnings("unused")
	private void setText(String text, int size, String fontFamily, int fontWeight, int bits, int leading, int trailing, int textColor, int bgColor, long hyperlink, long cellLinks, String groupByName, String aggregationType, short groupHeaderCellType)
    {
        // Plain text cell: only text is kept, and every other kind-specific field is reset.
        type = Type.Text;
        this.text = text;
        date = null;
        message = Message.None;
        image.imageId = null;
        image.altText = null;
        image.filename = null;
        image.width = 0;
        image.height = 0;
        contacts = null;
        multistrings = null;
        externalFormatDisplay = null;
        externalFormatInterchange = null;

        setCommon(size, fontFamily, fontWeight, bits, leading, trailing, textColor, bgColor, hyperlink, cellLinks, groupByName, aggregationType, groupHeaderCellType);
    }
    
    /**
     * The date arrives as epoch milliseconds and is read in UTC, as in DateFormatter.parseDate.
     * The type stays Text, and text keeps the string passed in alongside the date.
     */
    @SuppressWarnings("unused")
	private void setDate(long date, String text, int size, String fontFamily, int fontWeight, int bits, int leading, int trailing, int textColor, int bgColor, long hyperlink, long cellLinks, String groupByName, String aggregationType, short groupHeaderCellType) {

    	this.type = Type.Text;
        this.text = text;
        this.date = new LocalDate(date, DateTimeZone.UTC);
        this.message = Message.None;
        this.image.imageId = null;
        this.image.altText = null;
        this.image.filename = null;
        this.image.width = 0;
        this.image.height = 0;
        this.contacts = null;
        this.multistrings = null;
        this.externalFormatDisplay = null;
        this.externalFormatInterchange = null;

        this.setCommon(size, fontFamily, fontWeight, bits, leading, trailing, textColor, bgColor, hyperlink, cellLinks, groupByName, aggregationType, groupHeaderCellType);

    }

    @SuppressWarnings("unused")
	private void setMessage(short type, int size, String fontFamily, int fontWeight, int bits, int leading, int trailing, int textColor, int bgColor, long hyperlink, long cellLinks, String groupByName, String aggregationType, short groupHeaderCellType) {
    	this.type = Type.Message;
        this.text = null;
    	this.date = null;
        // type is an ordinal of Message; a value outside 0 to values.length - 1 throws
        // ArrayIndexOutOfBoundsException.
        this.message = Message.values[type];
        this.image.imageId = null;
        this.image.altText = null;
        this.image.filename = null;
        this.image.width = 0;
        this.image.height = 0;
        this.contacts = null;
        this.multistrings = null;
        this.externalFormatDisplay = null;
        this.externalFormatInterchange = null;

        this.setCommon(size, fontFamily, fontWeight, bits, leading, trailing, textColor, bgColor, hyperlink, cellLinks, groupByName, aggregationType, groupHeaderCellType);

    }
    
    /**
     * Image cells copy the id, alternative text, file name and size into the shared image holder.
     */
    @SuppressWarnings("unused")
	private void setImage(String imageId, String altText, String filename, int width, int height, int size, String fontFamily, int fontWeight, int bits, int leading, int trailing, int textColor, int bgColor, long hyperlink, long cellLinks, String groupByName, String aggregationType, short groupHeaderCellType) {
    	this.type = Type.Image;
        this.text = null;
        this.date = null;
        this.message = Message.None;
        this.image.imageId = imageId;
        this.image.altText = altText;
        this.image.filename = filename;
        this.image.width = width;
        this.image.height = height;
        this.contacts = null;
        this.multistrings = null;
        this.externalFormatDisplay = null;
        this.externalFormatInterchange = null;
		
        this.setCommon(size, fontFamily, fontWeight, bits, leading, trailing, textColor, bgColor, hyperlink, cellLinks, groupByName, aggregationType, groupHeaderCellType);
    }

    /**
     * Contact and string-list cells also carry the external display and interchange strings, which
     * every other setter clears.
     */
    @SuppressWarnings("unused")
	private void setContacts(Contact[] contacts, String externalFormatDisplay, String externalFormatInterchange, int size, String fontFamily, int fontWeight, int bits, int leading, int trailing, int textColor, int bgColor, long hyperlink, long cellLinks, String groupByName, String aggregationType, short groupHeaderCellType) {
    	this.type = Type.Contacts;
        this.text = null;
        this.date = null;
        this.message = Message.None;
        this.image.imageId = null;
        this.image.altText = null;
        this.image.filename = null;
        this.image.width = 0;
        this.image.height = 0;
        this.contacts = contacts;
        this.multistrings = null;
        this.externalFormatDisplay = externalFormatDisplay;
        this.externalFormatInterchange = externalFormatInterchange;

        this.setCommon(size, fontFamily, fontWeight, bits, leading, trailing, textColor, bgColor, hyperlink, cellLinks, groupByName, aggregationType, groupHeaderCellType);

    }

    /**
     * Works like setContacts but stores the string array and clears contacts.
     */
    @SuppressWarnings("unused")
	private void setMultistrings(String[] strings, String externalFormatDisplay, String externalFormatInterchange, int size, String fontFamily, int fontWeight, int bits, int leading, int trailing, int textColor, int bgColor, long hyperlink, long cellLinks, String groupByName, String aggregationType, short groupHeaderCellType)
    {
        this.type = Type.Multistrings;
        this.text = null;
        this.date = null;
        this.message = Message.None;
        this.image.imageId = null;
        this.image.altText = null;
        this.image.filename = null;
        this.image.width = 0;
        this.image.height = 0;
        this.contacts = null;
        this.multistrings = strings;
        this.externalFormatDisplay = externalFormatDisplay;
        this.externalFormatInterchange = externalFormatInterchange;
        
        this.setCommon(size, fontFamily, fontWeight, bits, leading, trailing, textColor, bgColor, hyperlink, cellLinks, groupByName, aggregationType, groupHeaderCellType);

    }
    
    /**
     * Decodes the styling arguments shared by all setters. bits packs flags: 0x01 bold, 0x02
     * italic, 0x04 strike, 0x08 underline, 0x10 horizontal line, 0x20 vertical line and 0x40
     * linkify. For bits 0x45 the cell is bold, struck through and linkifiable, unless it is a
     * group header cell.
     */
    public final void setCommon(int textSize, String fontFamily, int fontWeight, int bits, int leadingUnit, int trailingUnit, int textColor, int bgColor, long hyperlink, long cellLinks, String groupByName, String aggregationType, short groupHeaderCellType)
    {
        boolean bold = (bits & 0x01) != 0;
        boolean italic = (bits & 0x02) != 0;
        boolean strike = (bits & 0x04) != 0;
        boolean underline = (bits & 0x08) != 0;
        boolean horizontalLine = (bits & 0x10) != 0;
        boolean verticalLine = (bits & 0x20) != 0;
        // groupHeaderCellType is an ordinal, and any value other than the None constant turns
        // linkify off.
        boolean isGroupHeaderCell = GroupHeaderCellType.values[groupHeaderCellType] != GroupHeaderCellType.GroupHeaderCellTypeNone;
        boolean linkifyable = (bits & 0x40) != 0 && !isGroupHeaderCell;
        
        textStyle.encode(textSize, fontFamily, bold, fontWeight, italic, strike, underline, horizontalLine, leadingUnit, trailingUnit, verticalLine);
        this.textColor.encode(textColor);
        this.backgroundColor.encode(bgColor);
        
        // A zero handle means no hyperlink. setHyperlink runs when a new link arrives or an old
        // one must be cleared. After a linked cell, a call with 0 clears the link and resets the
        // flag, and a second call with 0 is skipped.
        boolean hasHyperlink = hyperlink != 0;
        if (hasHyperlink || m_hasHyperlink) {
            this.hyperlink.setHyperlink(hyperlink);
            m_hasHyperlink = hasHyperlink;
        }
        
        // Applies the same rule as for hyperlinks to cell links.
        boolean hasCellLinks = cellLinks != 0;
        if (hasCellLinks || m_hasCellLinks) {
            this.cellLinks.setCellLinks(cellLinks);
            m_hasCellLinks = hasCellLinks;
        }
        this.shouldLinkify = linkifyable;
        this.aggregationType = aggregationType;   
        this.groupByName = groupByName;
        this.groupHeaderCellType = GroupHeaderCellType.values[groupHeaderCellType];
    }
    
    /**
     * values caches the array, since values() builds a new copy on each call.
     */
    public enum Type {
        Text,
        Message,
        Image,
        Contacts,
        Multistrings;
        public static final Type[] values = Type.values();
    }
    
    // Ordinals are passed in from native code
    public enum Message {
        /**
         * Ordinal order is the contract with native code. setMessage indexes values by the number
         * it receives, so inserting or reordering constants shifts every later mapping.
         */
        None,
        UncheckedBlank,
        Unchecked,
        Checked,
        Red,
        Yellow,
        Green,
        Harvey_0,
        Harvey_25,
        Harvey_50,
        Harvey_75,
        Harvey_100,
        PriorityHigh,
        PriorityLow,
        StarOffBlank,
        StarOff,
        StarOn,
        FlagOffBlank,
        FlagOff,
        FlagOn,
        PriorityMedium,
        DecisionSymbolYes,
        DecisionSymbolHold,
        DecisionSymbolNo,
        DecisionShapeYes,
        DecisionShapeHold,
        DecisionShapeNo,
        VcrStop,
        VcrRewind,
        VcrPlay,
        VcrFastForward,
        VcrPause,
        Blue,
        Grey,
        WeatherSunny,
        WeatherPartlySunny,
        WeatherCloudy,
        WeatherRainy,
        WeatherStormy,
        Progress_0,
        Progress_25,
        Progress_50,
        Progress_75,
        Progress_100,
        ArrowNorth,
        ArrowNorthEast,
        ArrowEast,
        ArrowSouthEast,
        ArrowSouth,
        Direction3Up,
        Direction3Unchanged,
        Direction3Down,
        Direction4Down,
        Direction4Right,
        Direction4Up,
        Direction4Left,
        SkiEasy,
        SkiIntermediate,
        SkiHard,
        SkiExpertsOnly,
        Signal_0,
        Signal_25,
        Signal_50,
        Signal_75,
        Signal_100,
        Stars_0,
        Stars_1,
        Stars_2,
        Stars_3,
        Stars_4,
        Stars_5,
        Hearts_0,
        Hearts_1,
        Hearts_2,
        Hearts_3,
        Hearts_4,
        Hearts_5,
        Money_0,
        Money_1,
        Money_2,
        Money_3,
        Money_4,
        Money_5,
        Effort_0,
        Effort_1,
        Effort_2,
        Effort_3,
        Effort_4,
        Effort_5,
        Pain_0,
        Pain_1,
        Pain_2,
        Pain_3,
        Pain_4,
        Pain_5,
        ;
        /**
         * Built once, and setMessage indexes it on each update.
         */
        public static final Message[] values = Message.values();
    }
    
    // Ordinals are passed in from native code
    public enum GroupHeaderCellType {
        /**
         * setCommon treats only this first constant as not being a group header cell.
         */
        GroupHeaderCellTypeNone,
        GroupHeaderCellTypeTotal,
        GroupHeaderCellTypeMultiContact,
        GroupHeaderCellTypeSummary,
        GroupHeaderCellTypeSummaryBlank,
        GroupHeaderCellTypeGroupByName,
        GroupHeaderCellTypeGroupBySymbol,
        GroupHeaderCellTypeGroupByBlank
    
        ; public final static GroupHeaderCellType[] values = values();
    }
}
