package com.cytefen.android.activity.form.views;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.util.StringUtil;

final class LabelView {
    /**
     * Either text may be null or empty. Its view is then hidden with GONE and takes up no space.
     */
    static void init(View parent, CharSequence labelText, CharSequence infoText) {
        TextView labelTextView = (TextView) parent.findViewById(R.id.label);
        TextView infoTextView = (TextView) parent.findViewById(R.id.description);
        labelTextView.setText(labelText);
        infoTextView.setText(infoText);

        // link and touch handling is delegated to the individual text views
        labelTextView.setMovementMethod(LinkMovementMethod.getInstance());
        infoTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // hide each text view when it has no text
        labelTextView.setVisibility(StringUtil.isEmpty(labelText) ? View.GONE : View.VISIBLE);
        infoTextView.setVisibility(StringUtil.isEmpty(infoText) ? View.GONE : View.VISIBLE);
    }
}
