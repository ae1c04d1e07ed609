/*
 * Turns the underlined ranges of a TextView's text into clickable links that all report to one
 * listener. setLinkedText copies the text and lays a ClickableSpan over each UnderlineSpan's range
 * with the same flags. It then installs LinkMovementMethod so taps reach those spans.
 * onRestoreInstanceState runs the same step on restored spannable text, so the links are rebuilt
 * after a state restore.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import com.cytefen.android.annotations.CalledBySystem;
import com.cytefen.android.util.StringUtil;

import org.jetbrains.annotations.NotNull;

public class LinkedTextView extends TextView {

    /**
     * One listener is shared by every link. While it is null, tapping a link does nothing and
     * plays no sound.
     */
    private View.OnClickListener m_linkClickListener;

    @CalledBySystem
    public LinkedTextView(Context context) {
        super(context);
    }

    @CalledBySystem
    public LinkedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @CalledBySystem
    public LinkedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        CharSequence text = getText();
        if (text instanceof Spannable) {
            setLinkedText((Spannable) text);
        }
    }

    public void setOnLinkClickListener(View.OnClickListener linkClickListener) {
        m_linkClickListener = linkClickListener;
    }

    public void setLinkedText(Spannable text) {
        // Base the linkification on existing underlined spans in the text.
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        // Create a new Spannable so we can add spans without affecting the original.
        SpannableString newText = new SpannableString(text);
        // With no underlines the text is still replaced and the movement method installed, only
        // without links.
        if (spans != null && spans.length > 0) {
            for (UnderlineSpan span : spans) {
                // The click span copies the underline's start, end and flags. Its updateDrawState
                // only sets underlining and skips the default link colour, so links keep the
                // normal text colour.
                newText.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NotNull TextPaint ds) {
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        if (m_linkClickListener != null) {
                            // The view itself arrives as widget, so the listener cannot tell which
                            // link was tapped.
                            playSoundEffect(SoundEffectConstants.CLICK);
                            m_linkClickListener.onClick(widget);
                        }
                    }
                }, newText.getSpanStart(span), newText.getSpanEnd(span), newText.getSpanFlags(span));
            }
            StringUtil.orderSpansByStartOffset(newText);
        }
        setText(newText);
        setLinksClickable(true);
        // Without LinkMovementMethod, taps would not be delivered to the ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
        // Disable TextView linkification.
        setAutoLinkMask(0);
    }
}
