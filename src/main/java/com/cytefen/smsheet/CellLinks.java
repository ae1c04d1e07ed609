/*
 * Java wrapper for a native set of cell links with one inbound link and a list of outbound links.
 * The public setInbound and addOutbound break a CellLink into primitives for their native
 * overloads, and the getters take a CellLink to read into.
 */
package com.cytefen.smsheet;

public final class CellLinks extends NativeObject {
    public CellLinks() {
        super(CellLinks.construct());
    }

    private static native long construct();

    @Override
    public final native void destroy();

    public native void clear();

    public void setInbound(CellLink link) {
        // The status is sent as its ordinal, the same encoding CellLink.setData turns back into a
        // Status. A link with a null status fails here with NullPointerException.
        this.setInbound(link.status.ordinal(), link.sheetId, link.rowId, link.columnId, link.sheetName);
    }

    private native void setInbound(int status, long sheetId, long rowId, long columnId, String sheetName);

    public native boolean getInbound(CellLink link);

    public native int outboundCount();

    public native void getOutbound(int index, CellLink link);

    public void addOutbound(CellLink link) {
        // Outbound links are appended, so calling addOutbound twice with the same link adds it
        // twice unless native code does otherwise.
        this.addOutbound(link.status.ordinal(), link.sheetId, link.rowId, link.columnId, link.sheetName);
    }

    private native void addOutbound(int status, long sheetId, long rowId, long columnId, String sheetName);

    public native void setCellLinks(long pCellLinks);
}
