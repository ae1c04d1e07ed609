/*
 * A LinearLayout that lets the user choose a category in a spinner, pick a template from a
 * horizontal strip, and then either confirm the template or name and create a sheet, reporting
 * both through Listener. onFinishInflate finds the children and wires their listeners, and it must
 * run before setData, which fills the adapter it creates. calculateLayout derives wide and tall
 * flags from the display size; updateLayout applies text sizes and visibilities from those flags
 * and the current selection, and both rerun on configuration changes. m_selectedTemplate drives
 * which action controls are visible. A saved template id survives instance-state restore and is
 * applied when the spinner next reports a category.
 */
package com.cytefen.android.activity.newsheet;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cytefen.android.R;
import com.cytefen.android.model.SheetTemplate;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.DeviceUtil;
import com.cytefen.android.util.ImageCache;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.ScaleUtils;

public final class SheetTemplatePickerView extends LinearLayout {
    /* package */ interface Listener {
        void onTemplateSelected(SheetTemplate template);
        void onCreateSheet(SheetTemplate template, String newSheetName, boolean includeSampleData);
    }

    private Listener m_listener;
    private ImageCache m_imageCache;
    /**
     * Set only by calculateLayout; updateLayout and CategoryAdapter read them.
     */
    private boolean m_wideLayout;
    private boolean m_tallLayout;
    private SheetTemplateData m_data;
    private SheetTemplate m_selectedTemplate;
    private ArrayAdapter<SheetTemplateData.Category> m_categoryAdapter;
    private TemplateStripScroller m_scrollTemplates;
    private TextView m_textSelectedName;
    private TextView m_textSelectedDescription;
    private Button m_selectButton;
    private EditText m_newSheetNameEdit;
    private CheckBox m_includeSampleDataCheckbox;
    private Button m_createButton;
    /**
     * Id to reselect after a state restore; null means nothing is pending, and the first spinner
     * selection consumes it.
     */
    private Long m_preservedSelectionId;

    public SheetTemplatePickerView(Context context) {
        super(context);
    }

    public SheetTemplatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* package */ void setListener(Listener listener) {
        m_listener = listener;
    }

    /* package */ void setImageCache(ImageCache imageCache) {
        m_imageCache = imageCache;
    }

    /* package */ void setData(SheetTemplateData data) {
        // m_categoryAdapter exists only after onFinishInflate, so calling this earlier throws
        // NullPointerException; categories are added in the data's sorted order.
        m_data = data;

        m_categoryAdapter.clear();
        for (SheetTemplateData.Category category : m_data.getCategories()) {
            m_categoryAdapter.add(category);
        }

        requestLayout();
    }

    /* package */ boolean willCreateInline() {
        // True in the tall layout, where the select button stays hidden and the sheet is created
        // from this view's own name field and create button.
        return m_tallLayout;
    }

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        // Layout flags are recomputed and applied before the children receive the new
        // configuration.
        calculateLayout();
        updateLayout();

        super.dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();

        state.putParcelable("superState", super.onSaveInstanceState());

        // Stored only with a selection; a missing key reads back as 0 on restore.
        if (m_selectedTemplate != null) {
            state.putLong("selectedTemplateId", m_selectedTemplate.getId());
        }

        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        // State that is not a Bundle was not written by onSaveInstanceState, so it goes straight
        // to the superclass.
        if (!(savedState instanceof Bundle)) {
            super.onRestoreInstanceState(savedState);
            return;
        }

        final Bundle state = (Bundle) savedState;

        super.onRestoreInstanceState(state.getParcelable("superState"));

        // 0 serves as the "no selection" marker, so a template whose id is 0 is not restored.
        final long selectionId = state.getLong("selectedTemplateId", 0);

        if (selectionId != 0) {
            m_preservedSelectionId = selectionId;
        } else {
            m_preservedSelectionId = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor none of the wiring below runs.
        if (isInEditMode()) {
            return;
        }

        // Flags must be set before the adapter renders rows and before updateLayout runs at the
        // end.
        calculateLayout();

        m_scrollTemplates = (TemplateStripScroller) findViewById(R.id.create_sheet_scroll_templates);
        m_scrollTemplates.setSelectionListener(new TemplateStripScroller.SelectionListener() {
            @Override
            public void onTemplateSelected(SheetTemplate template) {
                SheetTemplatePickerView.this.onTemplateSelected(template);
            }
        });

        final Spinner spinnerCategories = (Spinner) findViewById(R.id.create_sheet_spinner_templates);
        // The adapter is created and assigned here; setData and updateLayout both depend on it.
        spinnerCategories.setAdapter(m_categoryAdapter = new CategoryAdapter());
        spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final SheetTemplateData.Category category = m_categoryAdapter.getItem(position);

                // Changing category drops the selection; an unknown category gives the strip a
                // null list.
                m_selectedTemplate = null;
                m_scrollTemplates.setTemplates(m_data.getTemplateForCategory(category), m_imageCache);

                // The saved id is looked up across the whole gallery and cleared after one
                // attempt, found or not, so later category changes do not select it again.
                if (m_preservedSelectionId != null) {
                    final SheetTemplate preservedSelection = m_data.getTemplateById(m_preservedSelectionId);

                    if (preservedSelection != null) {
                        m_scrollTemplates.selectTemplate(preservedSelection);
                    }

                    m_preservedSelectionId = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                m_selectedTemplate = null;
                m_scrollTemplates.setTemplates(null, m_imageCache);
            }
        });

        m_textSelectedName = (TextView) findViewById(R.id.create_sheet_text_selected_name);
        // Nothing is selected at inflation, so both labels start hidden.
        m_textSelectedName.setVisibility(m_selectedTemplate == null ? GONE : VISIBLE);
        m_textSelectedDescription = (TextView) findViewById(R.id.create_sheet_text_selected_description);
        m_textSelectedDescription.setVisibility(m_selectedTemplate == null ? GONE : VISIBLE);

        m_selectButton = (Button) findViewById(R.id.create_sheet_button_select);
        m_selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_selectedTemplate != null && m_listener != null) {
                    m_listener.onTemplateSelected(m_selectedTemplate);
                }
            }
        });

        m_newSheetNameEdit = (EditText) findViewById(R.id.create_sheet_edit_new_name);
        m_newSheetNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Create is enabled only for a non-empty name; whitespace alone still counts as
                // text.
                final boolean hasText = s != null && s.length() != 0;

                m_createButton.setEnabled(hasText);
            }
        });

        m_newSheetNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // select all text whenever the focus changes
                final CharSequence name = m_newSheetNameEdit.getText();

                if (name != null) {
                    m_newSheetNameEdit.setSelection(0, name.length());
                }
            }
        });

        m_newSheetNameEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE moves focus off the edit and, while the create button is enabled, calls its
                // listener directly.
                // Returning false lets the default editor action handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    m_newSheetNameEdit.clearFocus();
                    // Focus moves to this view so the field loses it before the create button
                    // runs.
                    requestFocus();

                    if (m_createButton.isEnabled()) {
                        m_createButton.callOnClick();
                    }
                }

                // Returning false lets the default editor action handling continue.
                return false;
            }
        });

        m_includeSampleDataCheckbox = (CheckBox) findViewById(R.id.create_sheet_checkbox_include_sample_data);

        m_createButton = (Button) findViewById(R.id.create_sheet_button_create);
        m_createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a selection or a listener; the name is passed untrimmed.
                if (m_selectedTemplate != null && m_listener != null) {
                    final CharSequence name = m_newSheetNameEdit.getText();

                    if (name != null) {
                        m_listener.onCreateSheet(m_selectedTemplate, name.toString(), m_includeSampleDataCheckbox.isChecked());
                    }
                }
            }
        });

        updateLayout();
    }

    /**
     * getContext must be an Activity or the cast throws. Dip thresholds become pixels at the
     * device density. Example: a 1280x800 dp screen is wide (1280≥1024, 800≥700) but not tall
     * (800<1024); at 800x1280 dp it is not wide (800<1024) but tall (1280≥800).
     */
    private void calculateLayout() {
        final Activity activity = Assume.notNull((Activity) getContext());
        final Point displaySize = DeviceUtil.getDisplaySize(activity);

        m_wideLayout = (displaySize.x >= ScaleUtils.pixelsFromDips(activity, 1024))
            && (displaySize.y >= ScaleUtils.pixelsFromDips(activity, 700));
        m_tallLayout = (m_wideLayout && (displaySize.y >= ScaleUtils.pixelsFromDips(activity, 1024)))
            || (!m_wideLayout && (displaySize.y >= ScaleUtils.pixelsFromDips(activity, 800)));
    }

    private void updateLayout() {
        // Wide layout uses 20/22/22 sp for description, preview and header text; otherwise
        // 16/20/20.
        final int descriptionFontSizeSp = m_wideLayout ? 20 : 16;
        final int previewFontSizeSp = m_wideLayout ? 22 : 20;
        final int headerFontSizeSp = m_wideLayout ? 22 : 20;

        m_scrollTemplates.setWide(m_wideLayout);
        m_textSelectedName.setTextSize(TypedValue.COMPLEX_UNIT_SP, previewFontSizeSp);
        ((TextView) findViewById(R.id.create_sheet_text_header)).setTextSize(TypedValue.COMPLEX_UNIT_SP, headerFontSizeSp);

        final TextView textSelectedDescription = (TextView) findViewById(R.id.create_sheet_text_selected_description);
        textSelectedDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSizeSp);

        m_selectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSizeSp);
        // The select button appears only outside the tall layout and with a selection; the tall
        // layout shows the image fill instead.
        m_selectButton.setVisibility(m_tallLayout || m_selectedTemplate == null ? GONE : VISIBLE);
        findViewById(R.id.create_sheet_wide_image_fill).setVisibility(m_tallLayout ? VISIBLE : GONE);

        m_newSheetNameEdit.setVisibility(m_selectedTemplate == null ? GONE : VISIBLE);
        m_newSheetNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSizeSp);

        // Hidden with no selection or with a blank template, the same rule onTemplateSelected
        // uses.
        m_includeSampleDataCheckbox.setVisibility(m_selectedTemplate == null || m_selectedTemplate.isBlank() ? GONE : VISIBLE);
        m_includeSampleDataCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSizeSp);

        m_createButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSizeSp);
        m_createButton.setVisibility(m_selectedTemplate == null ? GONE : VISIBLE);

        // Redraws the spinner rows so CategoryAdapter picks up the text size for the current wide
        // flag.
        m_categoryAdapter.notifyDataSetChanged();

        // The spinner's parent must be a View; forceLayout only flags it, and posting defers that
        // until the current pass has finished.
        final View headerContainer = Assume.notNull((View) findViewById(R.id.create_sheet_spinner_templates).getParent());

        post(new Runnable() {
            @Override
            public void run() {
                // mark the spinner's container for a new layout pass
                headerContainer.forceLayout();
            }
        });
    }

    /**
     * Called from the strip's selection listener; a null template hides the labels and every
     * action control and closes the keyboard.
     */
    private void onTemplateSelected(SheetTemplate template) {
        // Outside the tall layout, tapping the already selected template chooses it
        if (m_tallLayout || template != m_selectedTemplate || template == null) {
            m_selectedTemplate = template;

            if (m_selectedTemplate != null) {
                m_textSelectedName.setVisibility(VISIBLE);
                m_textSelectedName.setText(m_selectedTemplate.getName());
                m_textSelectedDescription.setVisibility(VISIBLE);
                m_textSelectedDescription.setText(m_selectedTemplate.getDescription());

                m_selectButton.setVisibility(m_tallLayout ? GONE : VISIBLE);

                m_newSheetNameEdit.setVisibility(VISIBLE);
                // Sheet name comes from SheetTemplateData, so built-in blank templates get a
                // default name instead of the template name.
                final String newName = m_data.getNewSheetName(getResources(), m_selectedTemplate);
                // Each focus change fires the focus listener, which selects all text; after focus
                // moves to this view the explicit selection covers the new name and the keyboard
                // is hidden.
                m_newSheetNameEdit.requestFocusFromTouch();
                m_newSheetNameEdit.setText(newName);
                m_newSheetNameEdit.clearFocus();
                requestFocus();
                m_newSheetNameEdit.setSelection(0, newName.length());
                KeyboardUtil.hideKeyboardFromView(this);

                // Blank templates never offer sample data, matching updateLayout.
                m_includeSampleDataCheckbox.setVisibility(m_selectedTemplate.isBlank() ? GONE : VISIBLE);
                m_createButton.setVisibility(VISIBLE);
            } else {
                m_textSelectedName.setVisibility(GONE);
                m_textSelectedDescription.setVisibility(GONE);
                m_selectButton.setVisibility(GONE);

                m_newSheetNameEdit.setVisibility(GONE);
                m_includeSampleDataCheckbox.setVisibility(GONE);
                m_createButton.setVisibility(GONE);
                KeyboardUtil.hideKeyboardFromView(this);
            }
        } else if (m_listener != null) {
            // Outside the tall layout a second tap on the same template acts like the select
            // button.
            m_listener.onTemplateSelected(m_selectedTemplate);
        }
    }

    /**
     * Spinner adapter that shows each Category through toString, its display name; both the closed
     * view and the dropdown rows use 22 sp in the wide layout and 20 sp otherwise, read at bind
     * time so notifyDataSetChanged refreshes them.
     */
    private final class CategoryAdapter extends ArrayAdapter<SheetTemplateData.Category> {

        /* package */ CategoryAdapter() {
            // The platform spinner layouts have a TextView root, which the casts in getView and
            // getDropDownView rely on.
            super(Assume.notNull(SheetTemplatePickerView.this.getContext()), android.R.layout.simple_spinner_item);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TextView textView = Assume.notNull ((TextView) super.getView(position, convertView, parent));

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_wideLayout ? 22 : 20);

            return textView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final TextView textView = Assume.notNull ((TextView) super.getDropDownView(position, convertView, parent));

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, m_wideLayout ? 22 : 20);

            return textView;
        }
    }
}
