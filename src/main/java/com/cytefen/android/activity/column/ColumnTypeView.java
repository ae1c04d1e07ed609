/*
 * A tap-to-edit field that shows the chosen column kind with an optional hint and, when editing,
 * swaps in a spinner of kinds. setSelectedOption must run before activateEdit, because editing
 * reads the selected kind, the disabled set and the multi-select flag that it stores. activateEdit
 * chooses one of two shared static option lists, built once when the class initializes, and gives
 * the spinner the chosen-item listener; activateDisplay detaches it again. The inner adapter
 * disables every kind in the disabled set except the current one.
 */
package com.cytefen.android.activity.column;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;
import com.cytefen.android.widgets.EditOnTouchView;
import com.cytefen.android.widgets.ReselectionSpinner;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ColumnTypeView extends EditOnTouchView<LinearLayout, ReselectionSpinner> {
    /**
     * Shared by every instance and filled once from the static block: all user-selectable kinds in
     * enum order. The second list is the same but without MULTI_DROPDOWN_LIST.
     */
    public static List<ColumnType> s_displayedColumnTypeOptions;
    public static List<ColumnType> s_displayedColumnTypeOptionsWithoutMDD;

    public ReselectionSpinner.OnItemChosenListener m_onItemChosenListener;

    public TextView m_textViewName;
    public TextView m_textViewHint;

    public ColumnType m_selectedOption;
    /**
     * Consulted by the adapter's isEnabled for each row; the selected kind stays enabled even when
     * it is in this collection.
     */
    public Collection<ColumnType> m_disabledOptions;
    public boolean m_isMultiPicklistEnabled;

    public ColumnTypeView(Context context) {
        super(context);
    }

    public ColumnTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedOption(ColumnType option, Collection<ColumnType> disabledOptions, boolean isMultiPicklistEnabled, String hint) {
        m_selectedOption = option;
        m_disabledOptions = disabledOptions;
        String selectedOptionName = option.name(getContext());
        m_textViewName.setText(selectedOptionName);
        // A null hint hides the hint row, and setText(null) then leaves it empty.
        m_textViewHint.setVisibility(hint == null ? View.GONE : View.VISIBLE);
        m_textViewHint.setText(hint);
        m_isMultiPicklistEnabled = isMultiPicklistEnabled;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout displayView = getDisplayView();
        // Both labels live in the display view supplied by the superclass, so they can only be
        // looked up once inflation has finished.
        m_textViewName = displayView.findViewById(R.id.column_type_name);
        m_textViewHint = displayView.findViewById(R.id.column_type_hint);
    }

    @Override
    public void activateEdit() {
        ReselectionSpinner editView = getEditView();

        List<ColumnType> columnTypeOptions;
        int selectedIndex;
        // A project kind such as DURATION has no entry in either list, so it is prepended at index
        // 0 to a fresh copy; copying leaves the shared static list unchanged.
        if (!m_selectedOption.isUserSelectableType()) {
            // Selected option is non user selectable. Display all options plus the non user selectable option.
            columnTypeOptions = new LinkedList<>(m_isMultiPicklistEnabled ? s_displayedColumnTypeOptions : s_displayedColumnTypeOptionsWithoutMDD);
            columnTypeOptions.add(0, m_selectedOption);
            selectedIndex = 0; // Select the non user selectable option
        }
        else {
            // The multi-select list is also used when the current kind is MULTI_DROPDOWN_LIST with
            // the feature off, so indexOf finds it instead of returning -1.
            columnTypeOptions = m_isMultiPicklistEnabled || m_selectedOption == ColumnType.MULTI_DROPDOWN_LIST ? s_displayedColumnTypeOptions : s_displayedColumnTypeOptionsWithoutMDD;
            selectedIndex = columnTypeOptions.indexOf(m_selectedOption);
        }

        // A new adapter is built on every edit so that it reflects the current list and disabled
        // set.
        editView.setAdapter(new TypeDropdownAdapter(Assume.notNull(getContext()), columnTypeOptions));
        editView.setSelection(selectedIndex);
        editView.setOnItemChosenListener(m_onItemChosenListener);
    }

    @Override
    public void activateDisplay() {
        getEditView().setOnItemChosenListener(null);
    }

    public void setOnItemChosenListener(ReselectionSpinner.OnItemChosenListener listener) {
        m_onItemChosenListener = listener;
    }

    static {
        initDisplayedColumnTypes();
    }

    public static void initDisplayedColumnTypes() {
        // Guards against rebuilding: the static block is the first caller, so any later call
        // returns at once.
        if (s_displayedColumnTypeOptions != null) return;

        s_displayedColumnTypeOptions = new LinkedList<>();
        for (ColumnType cell : ColumnType.values()) {
            if (cell.isUserSelectableType())
                s_displayedColumnTypeOptions.add(cell);
        }

        s_displayedColumnTypeOptionsWithoutMDD = new LinkedList<>();
        for (ColumnType cell : ColumnType.values()) {
            if (cell.isUserSelectableType() && cell != ColumnType.MULTI_DROPDOWN_LIST)
                s_displayedColumnTypeOptionsWithoutMDD.add(cell);
        }
    }

    public class TypeDropdownAdapter extends ArrayAdapter<ColumnType> {
        public TypeDropdownAdapter(Context context, List<ColumnType> columnTypeOptions) {
            // The same layout and text view id are inflated directly by initView, which backs both
            // getView and getDropDownView so the closed and open spinner rows look alike.
            super(context, R.layout.text_dropdown, R.id.spinner_text, columnTypeOptions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return initView(position, convertView);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return initView(position, convertView);
        }

        @Override
        public boolean isEnabled(int position) {
            ColumnType columnType = getItem(position);

            // All but the selected option can be disabled
            return (m_selectedOption == columnType || !m_disabledOptions.contains(columnType));
        }

        /**
         * Reuses convertView when one is given, otherwise inflates a row without a parent. The
         * text shows the kind's label, and a disabled kind gets disabled text so it renders
         * differently.
         */
        public final View initView(int position, View convertView) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = Assume.notNull(inflater.inflate(R.layout.text_dropdown, null));
            }
            TextView textView = convertView.findViewById(R.id.spinner_text);
            textView.setText(getItem(position).name(getContext()));
            textView.setEnabled(isEnabled(position));
            return convertView;
        }
    }
}
