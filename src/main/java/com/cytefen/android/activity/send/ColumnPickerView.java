package com.cytefen.android.activity.send;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The column list of ColumnPickerActivity: one row a column, top to bottom.
 */
public final class ColumnPickerView extends RecyclerView {
    public ColumnPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
