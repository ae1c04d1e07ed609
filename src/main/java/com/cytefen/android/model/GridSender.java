/*
 * Sends a sheet or report by remote call. The call carries the recipient, subject, message and
 * copy fields inherited from Sender, plus a chosen output format.
 */
package com.cytefen.android.model;

import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.model.CytefenItemType;
import com.cytefen.android.model.remote.requests.SendCall;
import com.cytefen.smsheet.async.CallbackFuture;

public final class GridSender extends Sender {
    public enum Format {
        PDF,
        EXCEL

    }

    public final long m_id;

    public final String m_type;

    public Format format;

    public GridSender(CytefenItemId sheetId) {
        // Any other item type is rejected at construction. The format starts as PDF and can be
        // changed through the public field before send.
        if (sheetId.getItemType() == CytefenItemType.SHEET || sheetId.getItemType() == CytefenItemType.REPORT) {
            this.m_id = sheetId.getNumericId();
            this.m_type = sheetId.getType();
            this.format = Format.PDF;
        } else {
            throw new IllegalArgumentException("unsupported type " + sheetId.getType());
        }
    }

    @Override
    public CallbackFuture<?> send(Session session) {
        // The numeric id fills both id arguments of the call, and the format travels as its enum
        // name, such as "EXCEL".
        return session.remoteExecute(new SendCall(
                session.getCallContext(),
                m_id,
                m_id,
                m_type,
                super.to,
                super.toGroup,
                super.subject,
                super.message,
                super.ccMe,
                this.format.name(),
                null,
                null,
                null
        ));
    }

    @Override
    public <T extends Visitor> T accept(T visitor) {
        visitor.visit(this);
        return visitor;
    }
}
