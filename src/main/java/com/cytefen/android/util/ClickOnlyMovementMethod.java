/*
 * Handles touches on text that contains clickable spans: a press highlights the span under the
 * finger, and a release calls its onClick. Touches elsewhere clear the selection and fall through
 * to BaseMovementMethod.
 */
package com.cytefen.android.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Replacement of LinkMovementMethod which doesn't trigger selection of text unless link clicked
 */
public final class ClickOnlyMovementMethod extends BaseMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding the
            // scroll offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // getLineForVertical returns the nearest line even for a touch above or below the
            // text, so a touch counts only when it is strictly inside that line's bounds.
            boolean clicked = layout.getLineTop(line) < y && layout.getLineBottom(line) > y;
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = clicked ? buffer.getSpans(off, off, ClickableSpan.class) : null;

            if (link != null && link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Only the first span found at the offset is used.
                    link[0].onClick(widget);
                    Selection.removeSelection(buffer);
                } else {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
