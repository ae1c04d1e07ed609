/*
 * Holds the widgets of an inflated rename-before-upload layout: a filename field, an image preview
 * and a checkbox, found by id once inflation finishes. Callers fill it with setFileName and
 * setBitmap, watch edits through addTextChangedListener, and read back getFileName and
 * isDontShowSelected. The first focus or touch-down on the filename field selects only the base
 * name before the last dot, so typing replaces the name but keeps the extension.
 */
package com.cytefen.android.activity.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cytefen.android.R;

/**
 * Layout container for renaming a file before upload.
 */
public class RenameUploadView extends RelativeLayout {

    public CheckBox m_promptCheckbox;
    public ImageView m_imagePreview;
    public EditText m_filenameText;


    public RenameUploadView(Context context) {
        super(context);
    }

    public RenameUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenameUploadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the child lookups are skipped, so the three fields stay
        // null and no listeners are set.
        if (isInEditMode()) {
            return;
        }

        m_promptCheckbox = (CheckBox) findViewById(R.id.do_not_prompt_checkbox);
        m_imagePreview = (ImageView) findViewById(R.id.upload_preview_image);
        m_filenameText = (EditText) findViewById(R.id.upload_file_name);

        initFilenameTextField();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the preview so the view stops referencing the bitmap given to setBitmap once it
        // is detached.
        m_imagePreview.setImageBitmap(null);
    }

    public void setFileName(CharSequence fileName) {
        m_filenameText.setText(fileName);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        m_filenameText.addTextChangedListener(watcher);
    }

    public boolean isDontShowSelected() {
        return m_promptCheckbox.isChecked();
    }

    public void setBitmap(Bitmap bitmap) {
        m_imagePreview.setImageBitmap(bitmap);
    }

    public final void initFilenameTextField() {
        m_filenameText.setOnFocusChangeListener(new OnFocusChangeListener() {
            // Set after the first selection so later focus gains leave the user's cursor or
            // selection alone; this flag is separate from the touch listener's.
            public boolean m_highlightedFilename;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }


                if (m_highlightedFilename) {
                    return;
                }

                selectFilenameOnly();
                m_highlightedFilename = true;

            }
        });

        m_filenameText.setOnTouchListener(new OnTouchListener() {
            public boolean m_highlightedFilename;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (m_highlightedFilename) {
                    return false;
                }


                // Returning true consumes only the first down event, so the text view does not
                // move the cursor over the selection just made; later events pass through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    selectFilenameOnly();
                    m_highlightedFilename = true;
                    return true;
                }

                return false;
            }
        });
    }

    public final void selectFilenameOnly() {
        Editable text = m_filenameText.getText();
        if (null == text) {
            return;
        }

        // Example: "report.final.pdf" gives 12 and selects "report.final"; ".bashrc" gives 0 and
        // "notes" gives -1, and both select all since there is no base name before a dot.
        int extensionDelimiterIndex = text.toString().lastIndexOf(".");
        if (extensionDelimiterIndex > 0) {
            m_filenameText.setSelection(0, extensionDelimiterIndex);
        } else {
            m_filenameText.selectAll();
        }
    }

    public String getFileName() {
        Editable text = m_filenameText.getText();
        return null == text ? null : text.toString();
    }

}
