package com.cytefen.android.activity.homenew.home.viewmodel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;

/**
 * Holds the views of one row of the home list (layout new_home_item): its icon, name and
 * secondary line.
 */
public final class NewHomeItemViewHolder extends RecyclerView.ViewHolder
{
    public final ImageView icon;
    public final TextView name;
    public final TextView secondary;

    public NewHomeItemViewHolder(View itemView)
    {
        super(itemView);
        icon = itemView.findViewById(R.id.icon);
        name = itemView.findViewById(R.id.name);
        secondary = itemView.findViewById(R.id.subtitle);
    }
}
