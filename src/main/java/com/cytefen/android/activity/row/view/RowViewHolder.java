/*
 * Holds one column line of the row editor, made of a label and a CellEditView. The constructor
 * sets the app's default typeface on both views and gives the edit view the image display cache.
 * bindValue works out whether the cell is editable, shows a lock icon in the label when it is not
 * and the setting asks for one, fills the edit view, and disables the edit view whenever the lock
 * icon is shown.
 */
package com.cytefen.android.activity.row.view;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;
import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.row.OnEditListener;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.widgets.AsyncImageView;

public final class RowViewHolder extends RecyclerView.ViewHolder
{
    public final TextView m_label;
    public final CellEditView m_cellEditView;

    /**
     * Built lazily on the first locked label and reused for later binds of this holder. It stays
     * null if the drawable cannot be loaded.
     */
    public ImageSpan m_imageSpan;

    public RowViewHolder(@NonNull View itemView, AsyncImageView.ImageDisplayCache imageDisplayCache)
    {
        super(itemView);
        m_label = itemView.findViewById(R.id.cell_label);
        Typeface typeface = AppController.getInstance().getDefaultTypeface();
        m_label.setTypeface(typeface);
        m_cellEditView = itemView.findViewById(R.id.cell_edit_view);
        m_cellEditView.setTypeface(typeface);
        m_cellEditView.configImageView(imageDisplayCache);
    }

    public CellEditView getView()
    {
        return m_cellEditView;
    }

    public void bindValue(int columnViewModelIndex,
            int rowViewModelIndex,
            ColumnViewModel sourceColumn,
            MainGridCell cell,
            String columnLabel,
            boolean isEditable,
            BitmapCache bitmapCache,
            UserSettingsProvider userSettingsProvider,
            ContactsRepository contactsRepository,
            ContactsSearchRepository contactSearchRepository,
            boolean temporarilyLocked,
            boolean showLockIconForNonEditable,
            OnEditListener onEditListener,
            CellEditView.OnCellEditListener onCellEditListener)
    {
        // A cell counts as editable only when both the row or sheet and the cell itself allow it.
        // For example, an editable row with a read-only cell gives false.
        final boolean cellIsEditable = isEditable && cell.isEditable();
        // The lock icon needs a non-editable cell and the setting turned on. With the setting off,
        // a read-only cell keeps its edit view enabled.
        final boolean showLockedIcon = !cellIsEditable && showLockIconForNonEditable;
        setLabel(columnLabel, showLockedIcon);
        // The edit view receives the row-level isEditable value, not cellIsEditable.
        m_cellEditView.set(columnViewModelIndex,
                rowViewModelIndex,
                sourceColumn,
                cell,
                isEditable,
                bitmapCache,
                userSettingsProvider,
                contactsRepository,
                contactSearchRepository,
                temporarilyLocked,
                onEditListener,
                onCellEditListener);
        // Cells shown with the lock icon get a disabled edit view.
        m_cellEditView.setEnabled(!showLockedIcon);
    }

    public void changeTemporaryLock(boolean temporarilyLocked)
    {
        m_cellEditView.changeTemporaryLock(temporarilyLocked);
    }

    public String getAutoCompleteTextViewId()
    {
        return m_cellEditView.getAutoCompleteTextViewId();
    }

    public final void setLabel(String text, boolean showLockedIcon)
    {
        if (showLockedIcon)
        {
            if (m_imageSpan == null)
            {
                Resources resources = m_label.getResources();
                Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_grid_cell_readonly, null);
                if (drawable != null)
                {
                    // The tint is resolved from a theme attribute against the label's own context.
                    drawable.setTint(MaterialColors.getColor(m_label, R.attr.colorOnSurfaceDark10));
                    // ImageSpan sizes and draws the drawable from its bounds, and a drawable
                    // loaded from resources starts with empty bounds, so explicit bounds are
                    // needed for the icon to show.
                    drawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.lock_icon_width), resources.getDimensionPixelSize(R.dimen.lock_icon_height));
                    m_imageSpan = new ImageSpan(drawable);
                }
            }
            // A placeholder character is appended and the span covers just that last character.
            // "Status" becomes "Status." with the icon spanning index 6 to 7.
            SpannableString labelString = new SpannableString(text + ".");
            labelString.setSpan(m_imageSpan, labelString.length() - 1, labelString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            m_label.setText(labelString);
        }
        else
        {
            m_label.setText(text);
        }
        // The content description is always the plain text, so the placeholder character is not
        // part of what accessibility services read.
        m_label.setContentDescription(text);
    }
}
