/*
 * Shows one row of the sheet as a vertical list of column lines, one item per column, for use
 * inside a single page of the row pager. Every position is turned into a column index through the
 * data source, and the cell, source column, title and editability are then read for the current
 * row and handed to RowViewHolder to bind. The data source, the row index and the temporary lock
 * flag are shared by all items. setRow and onDataSourceUpdated rebind the whole list, while
 * notifyImageChanged and the per-cell refresh callback redraw single positions.
 */
package com.cytefen.android.activity.row.view;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;
import com.cytefen.android.activity.row.OnEditListener;
import com.cytefen.android.activity.row.RowEditorController;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.framework.model.CellValue;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.android.widgets.AsyncImageView;

public final class RowViewAdapter extends RecyclerView.Adapter<RowViewHolder>
{
    /**
     * Used only by the refresh callback given to each bound cell, so that notifyItemChanged runs
     * later from the handler's queue and not inside the cell edit view's own call.
     */
    public final Handler m_handler;
    public final BitmapCache m_bitmapCache;
    public final UserSettingsProvider m_userSettingsProvider;
    public final ContactsRepository m_contactsRepository;
    public final ContactsSearchRepository m_contactsSearchRepository;
    public final OnEditListener m_onEditListener;
    public final AsyncImageView.ImageDisplayCache m_imageDisplayCache;

    /**
     * Not final because onDataSourceUpdated swaps in a new source and rebinds against it.
     */
    public RowEditorController.DataSource m_dataSource;
    /**
     * Every position in this list shows a column of this one row, so changing it invalidates all
     * items at once.
     */
    public int m_rowViewModelIndex;
    /**
     * Passed to each holder at bind time and reapplied when a holder is attached; setting it
     * through notifyChangeTemporarilyLocked does not by itself refresh any item.
     */
    public boolean m_temporarilyLocked;

    @Override
    @NonNull
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_edit_row_line, parent, false);
        return new RowViewHolder(view, m_imageDisplayCache);
    }

    @Override
    public void onBindViewHolder(@NonNull final RowViewHolder holder, int position)
    {
        if (m_onEditListener.isDestroyed())
        {
            // The listener is destroyed - skip binding the cell.
            return;
        }

        // verify the row is there
        if (m_dataSource.getRow(m_rowViewModelIndex) == null)
        {
            // The row may have been deleted.  Just bail.
            return;
        }
        // The data source decides which column sits at each list position, so the position and the
        // column view model index can differ.
        final int columnViewModelIndex = m_dataSource.getColumnViewModelIndexFromItemPosition(position);

        final ColumnViewModel columnViewModel = m_dataSource.getSourceColumn(m_rowViewModelIndex, columnViewModelIndex);
        final MainGridCell cell = m_dataSource.getCell(m_rowViewModelIndex, columnViewModelIndex);
        final String columnLabel = m_dataSource.getColumnTitle(m_rowViewModelIndex, columnViewModelIndex);
        // Row- and sheet-level editability is computed here, and the holder combines it with the
        // cell's own flag. The last argument posts notifyItemChanged for whatever position the
        // holder has when the posted runnable runs, not the position it was bound at.
        holder.bindValue(columnViewModelIndex,
                m_rowViewModelIndex,
                columnViewModel,
                cell,
                columnLabel,
                m_dataSource.isRowAndSheetEditable(m_dataSource.getRow(m_rowViewModelIndex)),
                m_bitmapCache,
                m_userSettingsProvider,
                m_contactsRepository,
                m_contactsSearchRepository,
                m_temporarilyLocked,
                m_dataSource.shouldShowLockedIconForNonEditableCells(),
                m_onEditListener,
                () -> m_handler.post(() -> notifyItemChanged(holder.getAdapterPosition()))
                );

        // clicking a line dismisses the cell edit mode menu
        holder.itemView.setOnClickListener(view -> {
            // Tapping anywhere on a line closes any open cell edit mode menu.
            m_onEditListener.onDismissCellEditModeMenu();
        });

    }

    /**
     * The row index starts at 0 and the lock flag at false until setRow or
     * notifyChangeTemporarilyLocked change them.
     */
    public RowViewAdapter(Handler handler,
            RowEditorController.DataSource dataSource,
            AsyncImageView.ImageDisplayCache imageDisplayCache,
            BitmapCache bitmapCache,
            UserSettingsProvider userSettingsProvider,
            ContactsRepository contactsRepository,
            ContactsSearchRepository contactsSearchRepository,
            OnEditListener onEditListener)
    {
        m_dataSource = dataSource;
        m_imageDisplayCache = imageDisplayCache;
        m_bitmapCache = bitmapCache;
        m_userSettingsProvider = userSettingsProvider;
        m_contactsRepository = contactsRepository;
        m_contactsSearchRepository = contactsSearchRepository;
        m_onEditListener = onEditListener;
        m_handler = handler;
    }

    public void onDataSourceUpdated(RowEditorController.DataSource dataSource)
    {
        m_dataSource = dataSource;
        onDataChanged();
    }

    public void onDataChanged()
    {
        notifyDataSetChanged();
    }

    /**
     * The whole set is notified because every item depends on the row index.
     */
    public void setRow(int rowViewModelIndex)
    {
        m_rowViewModelIndex = rowViewModelIndex;
        notifyDataSetChanged();
    }

    public int getRowViewModelIndex()
    {
        return m_rowViewModelIndex;
    }

    public void notifyChangeTemporarilyLocked(boolean locked)
    {
        m_temporarilyLocked = locked;
    }

    @Override
    public int getItemCount()
    {
        // The count comes from the data source alone and is the same for whichever row is shown.
        return m_dataSource.getItemCount();
    }

    /**
     * Walks every position and redraws only the cells whose value holds an image with this id.
     * Cells with no image give a null reference and are skipped. For example, with 5 positions
     * where positions 1 and 3 show the image, two notifyItemChanged calls are made.
     */
    public void notifyImageChanged(String imageId)
    {
        final int itemCount = m_dataSource.getItemCount();
        for (int itemPosition = 0; itemPosition < itemCount; ++itemPosition)
        {
            final int columnViewModelIndex = m_dataSource.getColumnViewModelIndexFromItemPosition(itemPosition);
            final MainGridCell cell = m_dataSource.getCell(m_rowViewModelIndex, columnViewModelIndex);
            final ImageReference imageReference = CellValue.getImage(cell.getValue());
            if (imageReference != null && imageId.equals(imageReference.imageId))
            {
                notifyItemChanged(itemPosition);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RowViewHolder holder)
    {
        // Reapplies the current lock flag, since it may have changed while this holder was
        // detached.
        holder.changeTemporaryLock(m_temporarilyLocked);
    }

    @Override
    public void onViewRecycled(@NonNull RowViewHolder holder)
    {
        super.onViewRecycled(holder);
        if (m_onEditListener.isDestroyed())
        {
            return;
        }
        holder.getAutoCompleteTextViewId();
        // A column index of -1 is treated as no column, so the listener is told only about views
        // that held one.
        int columnIndex = holder.getView().getColumnViewModelIndex();
        if (columnIndex != -1)
        {
            m_onEditListener.onCellViewChanged(columnIndex);
        }
    }
}
