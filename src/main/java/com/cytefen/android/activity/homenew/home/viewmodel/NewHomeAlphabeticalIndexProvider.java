/*
 * Maps home rows to the bucket numbers an AlphabeticalIndex uses for grouping and for its side
 * symbol list, and marks rows that start a group or the list. Workspaces group as 0, folders as 1,
 * other data rows as their collator letter index plus 2, and work-apps and feedback rows as -1.
 * The base view model sorts by the same grouping number, which keeps list order and index buckets
 * in step.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import com.cytefen.android.model.Folder;
import com.cytefen.android.model.HomeContainer;
import com.cytefen.android.model.Workspace;
import com.cytefen.android.widgets.sidealphabet.AlphabeticalIndex;

public final class NewHomeAlphabeticalIndexProvider implements AlphabeticalIndex.AlphabeticalIndexProvider<NewHomeItem>
{
    @Override
    public int getGroupingIndex(NewHomeItem obj)
    {
        return getNewHomeItemGroupingIndex(obj);
    }

    @Override
    public int getSymbolListIndex(NewHomeItem obj, boolean containersAvailable)
    {
        return getNewHomeItemSymbolListIndex(obj, containersAvailable);
    }

    @Override
    public boolean isEllipsisGroupItem(NewHomeItem obj)
    {
        // Buckets -1, 0 and 1 hold the non-letter rows, so they all count as ellipsis groups; a
        // data row whose letter index is 0 lands in group 2 and does not.
        return getGroupingIndex(obj) < 2;
    }

    @Override
    public void onFirstInGroup(NewHomeItem obj)
    {
        obj.setIsFirstInGroup(true);
    }

    @Override
    public void setFirstInList(NewHomeItem obj, boolean value)
    {
        obj.setFirstInList(value);
    }

    static int getNewHomeItemGroupingIndex(NewHomeItem item)
    {
        return item.acceptResult(new INewHomeItem.ResultVisitor<Integer>()
        {
            public void visit(NewHomeDataItem item)
            {
                if (item.getHomeDisplayItem() instanceof Workspace)
                {
                    setResult(0);
                }
                else if (item.getHomeDisplayItem() instanceof Folder)
                {
                    setResult(1);
                }
                else
                {
                    // For example, a sheet whose collator index is 3 gets group 5, after both
                    // container groups.
                    setResult(item.getAlphaIndex() + 2);
                }
            }

            public void visit(NewHomeWorkspacesItem item)
            {
                setResult(0);
            }

            public void visit(NewHomeWorkAppsItem item)
            {
                setResult(-1);
            }

            public void visit(NewHomeBetaReportFormItem item)
            {
                setResult(-1);
            }
        });
    }

    private static int getNewHomeItemSymbolListIndex(NewHomeItem item, final boolean containersAvailable)
    {
        return item.acceptResult(new INewHomeItem.ResultVisitor<Integer>()
        {
            public void visit(NewHomeDataItem item1)
            {
                if (containersAvailable)
                {
                    // With containers present every container shares slot 0 and letters shift up
                    // one, so index 3 becomes 4; without containers a letter keeps its collator
                    // index.
                    setResult((!(item1.getHomeDisplayItem() instanceof HomeContainer)) ? item1.getAlphaIndex() + 1 : 0);
                }
                else
                {
                    setResult((!(item1.getHomeDisplayItem() instanceof HomeContainer)) ? item1.getAlphaIndex() : 0);
                }
            }

            public void visit(NewHomeWorkspacesItem item)
            {
                setResult(0);
            }

            public void visit(NewHomeWorkAppsItem item)
            {
                setResult(0);
            }

            public void visit(NewHomeBetaReportFormItem item)
            {
                setResult(-1);
            }
        });
    }
}
