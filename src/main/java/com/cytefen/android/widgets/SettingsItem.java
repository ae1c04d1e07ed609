/*
 * Builds settings-panel rows by inflating a layout whose root is the row class, then filling child
 * views looked up by id. Every factory inflates with attachToRoot false, so the container only
 * provides layout parameters and the caller must add the returned view itself. The toggle rows
 * share BaseToggleView, whose init makes a tap anywhere on the row flip the child Toggle; their
 * factories call init before setting text or state. The account-name row caches its
 * AccountNameView when setLabelAndDefaultName or getName runs, and switchToView depends on that
 * cache.
 */
package com.cytefen.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.annotation.StringRes;
import com.cytefen.android.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.activity.settings.AccountNameView;

/**
 * Factory and other classes necessary to create single- and dual-line list items for use in
 * the account and settings panel.
 */
public final class SettingsItem {

    private SettingsItem() {}

    public static class LabelValueView extends LinearLayout {

        public LabelValueView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Needs children with ids label and value, so it only works after inflation from a layout
         * that has both.
         */
        public void setLabelAndValue(CharSequence label, CharSequence value) {
            ((TextView) findViewById(R.id.label)).setText(label);
            ((TextView) findViewById(R.id.value)).setText(value);
        }

        public static LabelValueView createView(LayoutInflater inflater, ViewGroup container, View.OnClickListener listener) {
            // The cast succeeds only if the root element of view_label_value is a LabelValueView.
            LabelValueView view = (LabelValueView) inflater.inflate(R.layout.view_label_value, container, false);
            view.setOnClickListener(listener);
            return view;
        }

    }

    public static class LabelAccountNameView extends LinearLayout {

        /**
         * Stays null until setLabelAndDefaultName or getName has looked it up.
         */
        private AccountNameView m_accountNameView;

        public LabelAccountNameView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setLabelAndDefaultName(CharSequence label, CharSequence defaultName) {
            ((TextView) findViewById(R.id.label)).setText(label);
            m_accountNameView = (AccountNameView) findViewById(R.id.account_name);
            m_accountNameView.setDefaultText(defaultName);
        }

        public String getName() {
            // The view is looked up again here, so getName works even if setLabelAndDefaultName
            // was never called.
            m_accountNameView =  (AccountNameView) findViewById(R.id.account_name);
            return m_accountNameView.getText();
        }

        /**
         * Uses the cached view, so calling this before setLabelAndDefaultName or getName throws a
         * NullPointerException.
         */
        public void switchToView() {
            m_accountNameView.switchToView();
        }

        public static LabelAccountNameView createView(LayoutInflater inflater, ViewGroup container) {
            return (LabelAccountNameView) inflater.inflate(R.layout.view_label_account_name, container, false);
        }

    }

    @SuppressLint("AppCompatCustomView")
    public static class LabelCheckboxView extends CheckBox {

        public LabelCheckboxView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Takes a string resource id, not literal text, and sets the label and checked state on
         * the checkbox itself.
         */
        public void setLabelAndCheckbox(@StringRes int labelResId, boolean isChecked) {
            setText(labelResId);
            setChecked(isChecked);
        }

        public static LabelCheckboxView createView(LayoutInflater inflater, ViewGroup container,
                                                   @StringRes int labelResId, boolean isChecked) {
            LabelCheckboxView view = (LabelCheckboxView) inflater.inflate(R.layout.view_label_checkbox, container, false);
            view.setLabelAndCheckbox(labelResId, isChecked);
            return view;
        }

    }

    @SuppressLint("AppCompatCustomView")
    public static class SingleLineView extends TextView {

        public SingleLineView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Both public overloads go through the private factory below, differing only in whether
         * the label is a resource id or text.
         */
        public static SingleLineView createView(LayoutInflater inflater, ViewGroup container,
                                                @StringRes int labelResId, View.OnClickListener listener) {
            SingleLineView view = createView(inflater, container, listener);
            view.setText(labelResId);
            return view;
        }

        public static SingleLineView createView(LayoutInflater inflater, ViewGroup container,
                                                CharSequence label, View.OnClickListener listener) {
            SingleLineView view = createView(inflater, container, listener);
            view.setText(label);
            return view;
        }

        private static SingleLineView createView(LayoutInflater inflater, ViewGroup container, View.OnClickListener listener) {
            SingleLineView view = (SingleLineView) inflater.inflate(R.layout.view_settings_single_line, container, false);
            view.setOnClickListener(listener);
            return view;
        }
    }

    public static class DividerView extends View {

        public DividerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public static DividerView createView(LayoutInflater inflater, ViewGroup container) {
            return (DividerView) inflater.inflate(R.layout.view_settings_divider, container, false);
        }
    }

    public static class DualLineView extends LinearLayout {

        public DualLineView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setTextAndSubtext(CharSequence text, CharSequence subtext) {
            ((TextView) findViewById(R.id.text)).setText(text);
            ((TextView) findViewById(R.id.subtext)).setText(subtext);
        }

        public static DualLineView createView(LayoutInflater inflater, ViewGroup container,
                                              CharSequence text, CharSequence subtext) {
            // Creates the row with a null click listener.
            return createView(inflater, container, text, subtext, null);
        }

        public static DualLineView createView(LayoutInflater inflater, ViewGroup container,
                                              CharSequence text, CharSequence subtext,
                                              View.OnClickListener listener) {
            DualLineView view = (DualLineView) inflater.inflate(R.layout.view_settings_dual_line, container, false);
            // The text is filled before the listener is attached, so the child text views must
            // already exist when inflation finishes.
            view.setTextAndSubtext(text, subtext);
            view.setOnClickListener(listener);
            return view;
        }
    }

    public static class DualLineToggleView extends BaseToggleView {

        public DualLineToggleView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setTextAndSubtext(CharSequence text, CharSequence subtext) {
            getTextView().setText(text);
            getSubtextView().setText(subtext);
        }

        private TextView getTextView() {
            return (TextView) findViewById(R.id.text);
        }

        private TextView getSubtextView() {
            return (TextView) findViewById(R.id.subtext);
        }

        public static DualLineToggleView createView(LayoutInflater inflater, ViewGroup container,
                                                    CharSequence text, CharSequence subtext) {
            DualLineToggleView view = (DualLineToggleView) inflater.inflate(
                    R.layout.view_settings_dual_line_toggle, container, false);
            // init must run before the view is returned; without it, tapping the row would not
            // flip the toggle.
            view.init();
            view.setTextAndSubtext(text, subtext);
            return view;
        }
    }

    public static class SingleLineToggleView extends BaseToggleView {

        public SingleLineToggleView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * This is not an override of any TextView method: it sets the text of the child view with
         * id text.
         */
        public void setText(CharSequence text) {
            getTextView().setText(text);
        }

        private TextView getTextView() {
            return (TextView) findViewById(R.id.text);
        }

        public static SingleLineToggleView createToggleItemView(LayoutInflater inflater, ViewGroup container,
                                                                CharSequence text, boolean isChecked) {
            return createToggleItemViewWithRes(inflater, container, text, isChecked, R.layout.view_settings_single_line_toggle);
        }

        /**
         * A layout passed as resId needs a SingleLineToggleView root and children with ids text
         * and toggle.
         */
        public static SingleLineToggleView createToggleItemViewWithRes(LayoutInflater inflater, ViewGroup container,
                                                                       CharSequence text, boolean isChecked, int resId) {
            SingleLineToggleView view = (SingleLineToggleView) inflater.inflate(resId, container, false);
            view.init();
            view.setText(text);
            view.setChecked(isChecked);
            return view;
        }
    }

    /**
     * Every call looks the child Toggle up again by id, so isChecked and setChecked always act on
     * whatever view currently has the id toggle.
     */
    static class BaseToggleView extends LinearLayout {

        BaseToggleView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public boolean isChecked() {
            return getToggle().isChecked();
        }

        public void setChecked(boolean isChecked) {
            getToggle().setChecked(isChecked);
        }

        protected Toggle getToggle() {
            return (Toggle) findViewById(R.id.toggle);
        }

        /**
         * Replaces any click listener already on the row. Each call installs a fresh one, so the
         * effect does not stack.
         */
        protected void init() {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getToggle().toggle();
                }
            });
        }
    }

    @SuppressLint("AppCompatCustomView")
    public static class SectionHeaderView extends TextView {

        public SectionHeaderView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Takes a string resource id; the text is set once at creation.
         */
        public static SectionHeaderView createView(LayoutInflater inflater, ViewGroup container, @StringRes int textResId) {
            SectionHeaderView view = (SectionHeaderView) inflater.inflate(R.layout.view_settings_section_header, container, false);
            view.setText(textResId);
            return view;
        }
    }
}
