package com.cytefen.android.activity.sheet.viewmodel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cytefen.android.model.Form;

import java.util.List;

/**
 * Lists a sheet's forms by name, one row of the given layout (a TextView, or a layout holding
 * android.R.id.text1) per form, in the sheet's order.
 */
public final class FormListAdapter extends ArrayAdapter<Form> {

    public FormListAdapter(@NonNull Context context, int resource, @NonNull List<Form> forms) {
        super(context, resource, android.R.id.text1, forms);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.text1);
        Form form = getItem(position);
        text.setText(form == null ? null : form.getName());
        return view;
    }
}
