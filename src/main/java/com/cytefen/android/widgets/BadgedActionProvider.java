/*
 * Builds a menu action view from a layout holding an image button and a badge text, for a menu
 * item whose id, icon, title, description and tooltip are copied in setMenuHolder. The badge count
 * and enabled state can be set before or after the view exists. They are stored in fields and
 * applied when onCreateActionView builds the views, and once the views exist they are pushed to
 * them directly. A click runs the stored action and reports its metrics event, and a long click
 * shows the tooltip as a toast placed near the button.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ActionProvider;

import com.cytefen.android.R;
import com.cytefen.android.metrics.MetricsEvent;
import com.cytefen.android.util.Assume;

/**
 * An ActionProvider that draws an Image with a badge count.
 *
 */
public final class BadgedActionProvider extends ActionProvider {

    public final Context m_context;

    public Runnable m_action;
    public MetricsEvent m_eventToReport;

    public CharSequence m_contentDescription;
    public CharSequence m_tooltipText;
    public CharSequence m_title;

    /**
     * Boxed so that null means no count has been set yet, in which case onCreateActionView leaves
     * the badge text as inflated.
     */
    public Integer m_badgeCount;
    /**
     * Starts as true in the constructor, so new views are enabled unless setEnabledViewState says
     * otherwise.
     */
    public Boolean m_enabled;

    public int m_id;
    public Drawable m_imageDrawable;

    public FrameLayout m_frame;
    public TextView m_badge;
    public ImageButton m_img;

    public BadgedActionProvider(Context context) {
        super(context);
        m_context = context;
        m_enabled = true;
    }

    public void setBadgeCount(int badgeCount) {
        this.m_badgeCount = badgeCount;
        if (null != m_badge) {
           m_badge.setText(m_badgeCount.toString());
        }
    }

    public void setMenuHolder(MenuItem item) {
        m_id = item.getItemId();
        m_imageDrawable = item.getIcon();
        m_contentDescription = item.getContentDescription();
        m_tooltipText = item.getTooltipText();
        m_title = item.getTitle();
    }

    public void setEnabledViewState(boolean enabled) {
        m_enabled = enabled;
        if (null != m_img)  {
            m_img.setEnabled(enabled);
        }
        if (null != m_badge)  {
            m_badge.setEnabled(enabled);
        }
    }

    public void setAction(Runnable action, MetricsEvent metricsEvent) {
        this.m_action = action;
        this.m_eventToReport = metricsEvent;
    }

    @Override
    public View onCreateActionView(MenuItem item) {
        // Copies the item's data first so the views built next get its icon, id and texts.
        setMenuHolder(item);
        return onCreateActionView();
    }

    @Override
    public View onCreateActionView() {
        LayoutInflater layoutInflater = LayoutInflater.from(m_context);
        // Inflated with no parent; the menu item id goes on this root frame, not on the button.
        m_frame = Assume.notNull((FrameLayout)layoutInflater.inflate(R.layout.view_badged_image, null));

        // menu id is applied to the root
        m_frame.setId(m_id);

        m_img = (ImageButton) m_frame.findViewById(R.id.image_badge);
        m_img.setImageDrawable(m_imageDrawable);
        m_img.setOnClickListener(m_onClickListener);
        m_img.setOnLongClickListener(m_onLongClickListener);
        setContentDescription();

        m_badge = (TextView) m_frame.findViewById(R.id.text_badge);
        if (null != m_badgeCount) {
            setBadgeCount(m_badgeCount);
        }
        if (null != m_enabled) {
            setEnabledViewState(m_enabled);
        }

        return m_frame;
    }

    @Override
    public boolean onPerformDefaultAction() {
        // Returns false after running the action, and true when no action is set; the metrics
        // event is reported only when an action ran.
        if (null != m_action) {
            m_action.run();
            if (null != m_eventToReport) {
                m_eventToReport.report();
            }
            return false;
        }
        return true;
    }

    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            onPerformDefaultAction();
        }
    };

    public final View.OnLongClickListener m_onLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            // Returns the result of showToolTip, so the long press is consumed only when there is
            // tooltip text to show.
            return showToolTip(m_frame);
        }
    };

    public final boolean showToolTip(FrameLayout frameLayout) {
        // The tooltip falls back to the title; if neither is set, nothing is shown.
        if (null == getTooltipText()) {
            return false;
        }

        int[] position = new int[2];
        Rect rcViewRect = new Rect();
        frameLayout.getLocationOnScreen(position);
        frameLayout.getWindowVisibleDisplayFrame(rcViewRect);

        int cViewWidth = frameLayout.getWidth();
        int cViewHeight = frameLayout.getHeight();
        // Vertical centre of the frame on screen: its y position plus half its height.
        int cViewXPosCenter = position[1] + cViewHeight / 2;
        DisplayMetrics metrics = m_context.getResources().getDisplayMetrics();
        int deviceWidth = metrics.widthPixels;

        Toast toast = Toast.makeText(m_context, getTooltipText(), Toast.LENGTH_SHORT);
        // When that centre lies within the visible frame's height, the toast is anchored
        // top-right, with an x offset from the right screen edge to the frame's horizontal centre;
        // for example, width 1080 and a frame at x 900 with width 120 gives 1080-900-60 = 120.
        // Otherwise it is centred at the bottom, and the y offset is the frame height in both
        // cases.
        if (cViewXPosCenter < rcViewRect.height()) {
            int cViewXPosWideCenter = deviceWidth - position[0] - cViewWidth / 2;
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, cViewXPosWideCenter, cViewHeight);
        } else {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, cViewHeight);
        }

        frameLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        toast.show();
        return true;
    }

    public final void setContentDescription() {
        if (null != getContentDescription()) {
            m_img.setContentDescription(getContentDescription());
        }
    }

    public CharSequence getContentDescription() {
        // Falls back to the title when no description was copied; setContentDescription leaves the
        // button untouched when both are null.
        return null != m_contentDescription ? m_contentDescription : m_title;
    }

    public CharSequence getTooltipText() {
        return null != m_tooltipText ? m_tooltipText : m_title;
    }

}
