/*
 * RecyclerView adapter base binding home rows to NewHomeItemViewHolder, with a listener that
 * receives the tapped or long-pressed row.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import androidx.recyclerview.widget.RecyclerView;

public abstract class NewHomeListAbstractAdapter extends RecyclerView.Adapter<NewHomeItemViewHolder>
{
    public interface OnItemClickListener
    {
        void onClick(NewHomeItem item);

        boolean onLongClick(NewHomeItem item);
    }
}
