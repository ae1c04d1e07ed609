/*
 * Builds CellHyperlink objects from a hyperlink value or from an object type name and id, and
 * returns null when there is no usable link.
 */
package com.cytefen.android.model;

import com.cytefen.android.logger.Logger;
import com.cytefen.smsheet.Hyperlink;

public final class CellHyperlinkFactory
{
    // Helpers

    public static CellHyperlink newCellHyperlink(Hyperlink hyperlink)
    {
        if (hyperlink == null)
        {
            return null;
        }

        switch (hyperlink.getType())
        {
            case Sheet:
                return new SheetHyperlink(hyperlink.getCytefenObjectId(), hyperlink.getUrl());

            case Report:
                return new ReportHyperlink(hyperlink.getCytefenObjectId(), hyperlink.getUrl());

            case Url:
                return new StringHyperlink(hyperlink.getUrl());

            case Dashboard:
                return new DashboardHyperlink(hyperlink.getCytefenObjectId(), hyperlink.getUrl());

            // Pending-delete and empty links produce no hyperlink object, the same as a null
            // input.
            case PendingDelete:
            case None:
                return null;

            default:
                Logger.e("Unsupported hyperlink type %s", hyperlink.getType());
                return null;
        }
    }

    public static CellHyperlink newCellHyperlink(String objectType, long cytefenObjectId) throws IllegalArgumentException
    {
        if ((objectType == null) || objectType.isEmpty())
        {
            return null;
        }

        // Type names are matched case-insensitively, and objects built this way have a null URL.
        switch (objectType.toLowerCase())
        {
            case "sheet":
                return new SheetHyperlink(cytefenObjectId, null);

            case "report":
                return new ReportHyperlink(cytefenObjectId, null);

            // The type name sight maps to a dashboard hyperlink.
            case "sight":
                return new DashboardHyperlink(cytefenObjectId, null);

            default:
                Logger.e("Unsupported hyperlink type %s", objectType);
                return null;
        }
    }

    public static CellHyperlink newStringHyperlink(String urlStr)
    {
        // Null and empty strings both give null, so callers never get a string link with no URL.
        return (urlStr == null || urlStr.isEmpty()) ? null : new StringHyperlink(urlStr);
    }
}
