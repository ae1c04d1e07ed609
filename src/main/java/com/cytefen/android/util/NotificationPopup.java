/*
 * Shows a short message in a full-width popup pinned to the top of an activity's window, sized to
 * match the action bar. A weak-referenced runnable posted on the decor view dismisses it after
 * 3000 ms. The constructor locates the title view in the inflated layout, so the layout must
 * contain a MultiLineActionBarTitle with id text.
 */
package com.cytefen.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.cytefen.android.R;
import com.cytefen.android.widgets.MultiLineActionBarTitle;
import com.cytefen.smsheet.HorizontalAlign;

import java.lang.ref.WeakReference;

public final class NotificationPopup extends PopupWindow
{
    public final MultiLineActionBarTitle m_textView;

    public static NotificationPopup newInstance(@NonNull Context context, CharSequence message)
    {
        View contentView = View.inflate(context, R.layout.notification_popup, null);
        NotificationPopup notificationPopup = new NotificationPopup(contentView, ListPopupWindow.MATCH_PARENT,
                ListPopupWindow.WRAP_CONTENT);
        // The message is converted with toString, so a null message throws here, and any styling
        // spans are not carried over to the title.
        notificationPopup.setMessage(message.toString());
        notificationPopup.setAnimationStyle(R.style.NotificationAnimation);
        return notificationPopup;
    }

    public void setMessage(CharSequence message)
    {
        m_textView.setTitle(message.toString());
    }

    public void show(Activity anchor)
    {
        // The height is set again on each show because the action bar height can change between
        // shows, for example after rotation.
        setHeight(getHeight(anchor)); // Make sure the height is the same as the action bar
        showAtLocation(anchor.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        // The popup stays showing if the decor view is detached before the delay runs, because the
        // posted runnable will not execute.
        anchor.getWindow().getDecorView().postDelayed(new HideDelayed(this), 3000L); // Dismiss in 3 secs
    }

    public static int getHeight(@NonNull Activity activity)
    {
        // The cast requires an AppCompatActivity; any other Activity throws ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null)
        {
            return actionBar.getHeight();
        }
        // Without an action bar, for example in a themed window with none, a fixed dimension
        // resource gives the height.
        return activity.getResources().getDimensionPixelSize(R.dimen.toolbar_notification_default_height);
    }

    public NotificationPopup(View contentView, int width, int height)
    {
        super(contentView, width, height);
        // A missing view or a different view type fails here with NullPointerException or
        // ClassCastException at construction.
        m_textView = (MultiLineActionBarTitle) contentView.findViewById(R.id.text);
        m_textView.setTextHorizontalAlign(HorizontalAlign.CENTER);
    }

    public static final class HideDelayed implements Runnable
    {
        /**
         * The weak reference keeps the pending delayed post from holding the popup in memory.
         */
        public final WeakReference<NotificationPopup> m_notificationPopupWeakReference;

        public HideDelayed(NotificationPopup notificationPopup)
        {
            m_notificationPopupWeakReference = new WeakReference<>(notificationPopup);
        }

        @Override
        public void run()
        {
            // If the popup has already been collected, there is nothing left to dismiss.
            NotificationPopup notificationPopup = m_notificationPopupWeakReference.get();
            if (notificationPopup != null)
            {
                notificationPopup.dismiss();
            }
        }
    }
}
