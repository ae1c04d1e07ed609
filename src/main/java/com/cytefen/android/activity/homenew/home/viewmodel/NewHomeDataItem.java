/*
 * Wraps one model HomeDisplayItem as a home list row. The constructor fixes everything up front:
 * drawable resource ids chosen by a visitor over the item's type and favorite flag, the collation
 * key and letter index of its name, and the caller's secondary text. getIcon turns the ids into a
 * drawable, layering them when a type gives several. The selected flag is the only state that
 * changes later, and the view model sets it.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;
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
import com.cytefen.android.util.FileTypeLookup;
import com.cytefen.smsheet.IndexedCollator;

import java.text.CollationKey;

public final class NewHomeDataItem extends NewHomeItem
{
    private final HomeDisplayItem m_homeDisplayItem;
    /**
     * Drawable resource ids; getIcon treats null as no icon and builds layers from several ids,
     * the first drawn at the bottom.
     */
    private final int [] m_icon;
    private final CollationKey m_collationKey;
    private final int m_alphaIndex;
    private final String m_secondary;
    private boolean m_isSelected;

    NewHomeDataItem(HomeDisplayItem homeDisplayItem, IndexedCollator collator, String secondary)
    {
        m_homeDisplayItem = homeDisplayItem;
        m_icon = getItemImage(m_homeDisplayItem);
        // The name goes through the collator once here; getName later reads it back from the key's
        // source string, not from the model.
        m_collationKey = collator.getCollationKey(homeDisplayItem.getName());
        m_alphaIndex = collator.getIndex(homeDisplayItem.getName());
        m_secondary = secondary;
    }

    public HomeDisplayItem getHomeDisplayItem()
    {
        return m_homeDisplayItem;
    }

    @Override
    public boolean isSelected()
    {
        return m_isSelected;
    }

    public void setIsSelected(boolean value)
    {
        m_isSelected = value;
    }

    @Override
    public String getSecondaryText()
    {
        return m_secondary;
    }

    @Override
    public String getName()
    {
        return m_collationKey.getSourceString();
    }

    @Override
    public Drawable getIcon(Context ctx)
    {
        if (m_icon == null)
        {
            return null;
        }
        else if (m_icon.length == 1)
        {
            return ResourcesCompat.getDrawable(ctx.getResources(), m_icon[0], ctx.getTheme());
        }
        else
        {
            // Each id becomes one layer of a LayerDrawable, and a new set of drawables is loaded
            // on every call.
            Drawable [] ds = new Drawable[m_icon.length];
            for (int i = 0; i < ds.length; ++i)
            {
                ds[i] = ResourcesCompat.getDrawable(ctx.getResources(), m_icon[i], ctx.getTheme());
            }
            return new LayerDrawable(ds);
        }

    }

    @Override
    public CollationKey getCollationKey()
    {
        return m_collationKey;
    }

    @Override
    public int getAlphaIndex()
    {
        return m_alphaIndex;
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public <V extends NewHomeItemVisitor> V accept(V visitor)
    {
        visitor.visit(this);
        return visitor;
    }

    private static int[] getItemImage(final HomeDisplayItem homeItem)
    {
        // The favorite flag is read once, at construction, so the icon does not follow later
        // changes to it.
        final boolean isFavorite = homeItem.isFavorite();

        // Reading .image off the call compiles because accept hands back the visitor passed in,
        // typed as this anonymous class.
        return homeItem.accept(new HomeDisplayItem.Visitor()
        {

            int [] image;
            @Override
            public void visit(Home sheet)
            {
                // Home has no row of its own, so building one from it throws.
                throw new IllegalStateException();
            }

            @Override
            public void visit(Folder sheet)
            {
                image = new int[] { isFavorite ? R.drawable.ic_folder_favorite : R.drawable.ic_folder_normal };
            }

            @Override
            public void visit(Workspace sheet)
            {
                image = new int[] { isFavorite ? R.drawable.ic_workspace_favorite : R.drawable.ic_workspace_normal };
            }

            @Override
            public void visit(Sheet sheet)
            {
                image = new int[] { isFavorite ? R.drawable.ic_sheet_favorite : R.drawable.ic_sheet_normal };
            }

            @Override
            public void visit(Report sheet)
            {
                image = new int[] { isFavorite ? R.drawable.ic_report_favorite : R.drawable.ic_report_normal };
            }

            @Override
            public void visit(UserTemplate sheet)
            {
                image = new int[] { isFavorite ? R.drawable.ic_template_favorite : R.drawable.ic_template_normal };
            }

            @Override
            public void visit(DashboardItem item)
            {
                image = new int[] { isFavorite ? R.drawable.ic_dashboard_favorite : R.drawable.ic_dashboard_normal };
            }

            // Forms and proofs have a single icon with no favorite variant.
            @Override
            public void visit(Form item)
            {
                image = new int[] { R.drawable.ic_form };
            }

            @Override
            public void visit(AttachmentItem item)
            {
                // Attachments take their ids from the mime type and type lookup, which can supply
                // several layered ids.
                image = FileTypeLookup.getFileIcons(item.getMimeType(), item.getType());
            }

            @Override
            public void visit(ProofItem item)
            {
                image = new int[] { R.drawable.ic_list_proof };
            }

            @Override public void visit(WorkAppHomeItem workAppHomeItem)
            {
                image = new int[] { R.drawable.ic_list_workapp };
            }
        }).image;
    }
}
