/*
 * Decides which kinds of leaf item are visible by packing one flag per kind into an int bit mask.
 * A mask of zero means no filter is active; the callers shown check isActive first and then list
 * everything. isVisible dispatches on the item's concrete type through a visitor. Each leaf type
 * maps to its own bit, while homes, folders, workspaces and work apps report false, so containers
 * are judged by counting their children elsewhere.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import com.cytefen.android.model.AttachmentItem;
import com.cytefen.android.model.DashboardItem;
import com.cytefen.android.model.Folder;
import com.cytefen.android.model.Form;
import com.cytefen.android.model.Home;
import com.cytefen.android.model.HomeDisplayItem;
import com.cytefen.android.model.ProofItem;
import com.cytefen.android.model.Report;
import com.cytefen.android.model.Sheet;
import com.cytefen.android.model.UserTemplate;
import com.cytefen.android.model.WorkAppHomeItem;
import com.cytefen.android.model.Workspace;

public class ViewModelFilter {

    /**
     * Bit layout: 1 sheets, 2 reports, 4 sights, 8 forms, 16 templates, 32 attachments, 64 proofs.
     */
    private final int m_filter;

    public ViewModelFilter(boolean sheets,
                           boolean reports,
                           boolean forms,
                           boolean sights,
                           boolean templates,
                           boolean attachments,
                           boolean proofs) {
        // For example, sheets and forms alone give 1 | 8 = 9, and all seven flags give 127.
        int mask = 0;
        if (sheets) {
            mask |= 1;
        }
        if (reports) {
            mask |= 2;
        }
        if (forms) {
            mask |= 8;
        }
        if (sights) {
            mask |= 4;
        }
        if (templates) {
            mask |= 16;
        }
        if (attachments) {
            mask |= 32;
        }
        if (proofs) {
            mask |= 64;
        }
        m_filter = mask;
    }

    /**
     * Takes a mask already built with the bit layout above. Bits outside that layout are stored,
     * but no accessor reads them.
     */
    public ViewModelFilter(int mask) {
        m_filter = mask;
    }

    public boolean isActive() {
        return m_filter != 0;
    }

    public boolean isVisible(HomeDisplayItem item) {

        // Visit methods return nothing, so the answer is recorded in a field. accept hands the
        // visitor back so the field can be read on the last line.
        class VisibilityVisitor implements HomeDisplayItem.Visitor {

            boolean isVisible;

            @Override
            public void visit(Home home) {
                // Homes, folders, workspaces and work apps are not visible as items in their own
                // right.
                isVisible = false;
            }

            @Override
            public void visit(Folder folder) {
                isVisible = false;
            }

            @Override
            public void visit(Workspace workspace) {
                isVisible = false;
            }

            @Override
            public void visit(Sheet sheet) {
                isVisible = isSheetVisible();
            }

            @Override
            public void visit(Report report) {
                isVisible = isReportsVisible();
            }

            @Override
            public void visit(UserTemplate template) {
                isVisible = isTemplatesVisible();
            }

            @Override
            public void visit(DashboardItem sight) {
                isVisible = isSightsVisible();
            }

            @Override
            public void visit(Form form) {
                isVisible = isFormsVisible();
            }

            @Override
            public void visit(AttachmentItem file) {
                isVisible = isAttachmentsVisible();
            }

            @Override
            public void visit(WorkAppHomeItem workApp) {
                isVisible = false;
            }

            @Override
            public void visit(ProofItem file) {
                isVisible = isProofsVisible();
            }
        }

        return item.accept(new VisibilityVisitor()).isVisible;
    }

    public boolean isSheetVisible() {
        return (m_filter & 1) != 0;
    }

    public boolean isReportsVisible() {
        return (m_filter & 2) != 0;
    }

    public boolean isFormsVisible() {
        return (m_filter & 8) != 0;
    }

    public boolean isSightsVisible() {
        return (m_filter & 4) != 0;
    }

    public boolean isTemplatesVisible() {
        return (m_filter & 16) != 0;
    }

    public boolean isAttachmentsVisible() {
        return (m_filter & 32) != 0;
    }

    public boolean isProofsVisible() {
        return (m_filter & 64) != 0;
    }
}
