/*
 * Edits a column's AutoNumber options on a screen started for a result. onCreate reads an
 * AutoNumberHolder from the "auto_number_extra" extra, fills the prefix, suffix and
 * starting-number fields from it, and wires the pager and three text watchers. Every change writes
 * into that shared holder, then reruns validateAndUpdateUI and updateOptionsMenu. m_valid caches
 * the last validation so isReadyForSave can answer without revalidating, and setResult sends the
 * holder back under the same extra key.
 */
package com.cytefen.android.activity.column;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cytefen.android.R;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.widgets.PagerWidget;

/**
 * Picker for all the AutoNumber column options.
 */
public class AutoNumberPickerActivity extends TypeDetailPickerActivity {
    public AutoNumberHolder m_autoNumber;
    public TextView m_previewText;
    public EditText m_prefixText;
    public EditText m_suffixText;
    public EditText m_startingNumberText;

    public boolean m_valid = true;
    public boolean m_isInitialized;

    @Override
    public void onCreate(final Bundle saveBundle) {
        super.onCreate(saveBundle);

        // Stops here when the base class did not initialize, so m_isInitialized stays false and no
        // views are bound.
        if (!super.isInitialized()) {
            return;
        }

        setContentView(R.layout.view_autonumber_picker);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateToolbar();

        final PagerWidget pagerWidget = findViewById(R.id.pad_widget);
        m_previewText = findViewById(R.id.preview_text);
        m_prefixText = findViewById(R.id.prefix_edit);
        m_suffixText = findViewById(R.id.suffix_edit);
        m_startingNumberText = findViewById(R.id.start_with_text);

        // Obtain values sent by the caller.
        m_autoNumber = (AutoNumberHolder) getIntent().getSerializableExtra("auto_number_extra");
        // The fields are filled before the watchers are attached, so these setText calls neither
        // write back into the holder nor trigger validation through the watchers.
        m_startingNumberText.setText(m_autoNumber.startsWithStr);
        m_prefixText.setText(m_autoNumber.prefix);
        m_suffixText.setText(m_autoNumber.suffix);

        // Runs once so the preview and error marks match the values passed in before the user
        // edits anything.
        validateAndUpdateUI();

        pagerWidget.setPage(m_autoNumber.fillLength, 10);
        pagerWidget.setPagerClickListener(new PagerWidget.PagerClickListener() {
            @Override
            public void onNext() {
                // Changes the zero-fill length by one, then refreshes the pager, preview and menu;
                // validate flags the length once prefix plus suffix plus fillLength exceeds 37.
                m_autoNumber.fillLength++;
                pagerWidget.setPage(m_autoNumber.fillLength, 10);
                validateAndUpdateUI();
                updateOptionsMenu();
            }

            @Override
            public void onPrevious() {
                m_autoNumber.fillLength--;
                pagerWidget.setPage(m_autoNumber.fillLength, 10);
                validateAndUpdateUI();
                updateOptionsMenu();
            }
        });

        m_startingNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // An empty string here means the starting number is left unchanged when the column
                // is saved.
                m_autoNumber.startsWithStr = text.toString();
                validateAndUpdateUI();
                updateOptionsMenu();
            }
        });

        m_prefixText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                m_autoNumber.prefix = text.toString();
                validateAndUpdateUI();
                updateOptionsMenu();
            }
        });

        m_suffixText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                m_autoNumber.suffix = text.toString();
                validateAndUpdateUI();
                updateOptionsMenu();
            }
        });

        m_isInitialized = true;
    }

    @Override
    public void onDestroy() {
        m_isInitialized = false;
        super.onDestroy();
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.COLUMN_TYPE_AUTONUMBER.report();
    }

    @Override
    public void setResult() {
        final Intent intent = new Intent();
        // The holder goes back under the key it arrived under, along with the column index from
        // the base class.
        intent.putExtra("auto_number_extra", m_autoNumber);
        intent.putExtra("column_index_extra", m_columnIndex);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean validateSave() {
        // Revalidates from the holder's current fields instead of relying on the cached flag that
        // isReadyForSave returns.
        return validateAndUpdateUI();
    }

    @Override
    public boolean isReadyForSave() {
        return m_valid;
    }

    public final boolean validateAndUpdateUI() {
        // Check that the automatic properties currently chosen are valid.
        final String preview = m_autoNumber.toString();
        // The preview is built first but shown only when there are no errors; on error the preview
        // keeps its last valid text and only the error marks change.
        final int errors = m_autoNumber.validate();

        if (errors == 0) {
            // With prefix "INV-", empty suffix, fillLength 3 and no starting number, this shows
            // "INV-00", since toString adds fillLength minus one zeros.
            m_previewText.setText(preview);
            m_previewText.setError(null);
            m_suffixText.setError(null);
            m_prefixText.setError(null);
            m_startingNumberText.setError(null);
            m_valid = true;
        } else {
            m_valid = false;

            // Each bit marks one field: 1 total length on the preview, 2 prefix token, 4 suffix
            // token, 8 starting number. A prefix "{XX}" has braces but no YY, YYYY, DD or MM
            // token, so the mask is 2 and only the prefix shows an error.
            if ((errors & 1) != 0) {
                m_previewText.setError(getString(R.string.exceeds_maximum_length));
            } else {
                m_previewText.setError(null);
            }

            if ((errors & 2) != 0) {
                m_prefixText.setError(getString(R.string.invalid_format));
            } else {
                m_prefixText.setError(null);
            }

            if ((errors & 4) != 0) {
                m_suffixText.setError(getString(R.string.invalid_format));
            } else {
                m_suffixText.setError(null);
            }

            if ((errors & 8) != 0) {
                m_startingNumberText.setError(getString(R.string.invalid_format));
            } else {
                m_startingNumberText.setError(null);
            }
        }

        return m_valid;
    }

    public static void startForResult(final Activity activity,
                                      final String columnTitle,
                                      final ColumnType columnType,
                                      final AutoNumberHolder autoNumber,
                                      final int columnIndex,
                                      final int requestCode) {
        final Intent intent = new Intent(activity, AutoNumberPickerActivity.class);
        TypeDetailPickerActivity.fillIntent(intent, columnTitle, columnType, columnIndex);
        // AutoNumberHolder is Serializable, so it can travel in the intent and be cast back in
        // onCreate.
        intent.putExtra("auto_number_extra", autoNumber);
        activity.startActivityForResult(intent, requestCode);
    }
}
