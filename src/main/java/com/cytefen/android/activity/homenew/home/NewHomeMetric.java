/*
 * Maps a home display item to a metrics Label with a visitor: accept dispatches to the visit
 * overload for the item's concrete type, that overload stores the label in a field, and the field
 * is read from the object accept returns. Each of the eleven overloads sets a single fixed label;
 * dashboard items are reported as SIGHT.
 */
package com.cytefen.android.activity.homenew.home;

import androidx.annotation.NonNull;

import com.cytefen.android.metrics.Label;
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

final class NewHomeMetric
{
    @NonNull
    static Label getLabel(HomeDisplayItem homeItem)
    {
        // No state is shared between calls because a new visitor is created each time.
        return homeItem.accept(new HomeDisplayItem.Visitor()
        {
            // Starts as null and holds whichever label the overload chosen by accept writes.
            public Label label;
            @Override
            public void visit(Home item)
            {
                label = Label.HOME;
            }

            @Override
            public void visit(Folder item)
            {
                label = Label.FOLDER;
            }

            @Override
            public void visit(Workspace item)
            {
                label = Label.WORKSPACE;
            }

            @Override
            public void visit(Sheet item)
            {
                label = Label.SHEET;
            }

            @Override
            public void visit(Report item)
            {
                label = Label.REPORT;
            }

            @Override
            public void visit(UserTemplate item)
            {
                label = Label.USER_TEMPLATE;
            }

            @Override
            public void visit(DashboardItem item)
            {
                // Dashboard items are recorded under the SIGHT label, not a dashboard label.
                label = Label.SIGHT;
            }

            @Override
            public void visit(Form item)
            {
                label = Label.FORM;
            }

            @Override
            public void visit(AttachmentItem item)
            {
                label = Label.ATTACHMENT;
            }

            @Override
            public void visit(ProofItem item)
            {
                label = Label.PROOF;
            }

            @Override
            public void visit(WorkAppHomeItem item)
            {
                label = Label.WORKAPP;
            }
        }).label;
    }
}
