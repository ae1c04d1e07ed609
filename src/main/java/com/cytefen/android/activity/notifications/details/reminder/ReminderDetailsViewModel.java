/*
 * Builds the reminder section of a notification details screen as a plain view tree.
 * getRowRemindersView reads the ReminderDetailsViewModelData made by doCreateViewModelData. For
 * each reminder it adds one line per row that still exists, a bold header plus the primary cell,
 * followed by the escaped reminder message; reminders with no rows instead fill a single label at
 * the top. Image cells are drawn with CellView and need the bitmap cache and display data set
 * through the setters first. Each image registers a load callback on that cache, which destroy
 * removes; subject and message come straight from the notification summary.
 */
package com.cytefen.android.activity.notifications.details.reminder;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;
import com.cytefen.android.R;
import com.cytefen.android.activity.notifications.details.DetailsViewModel;
import com.cytefen.android.activity.notifications.details.sheetpreview.GridRowUtils;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.cellview.CellView;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.notifications.ReminderNotificationContent;
import com.cytefen.android.ux.celldraw.CellDrawUtil;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.smsheet.Sheet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds view model for the reminder notification details view
 */
public class ReminderDetailsViewModel extends DetailsViewModel<ReminderDetailsViewModelData>
{
    public final NotificationSummary m_summary;
    public final Session m_session;
    /**
     * Created on the first image row and holds every callback added to m_bitmapCache, so destroy
     * can unregister exactly those; null or empty means there is nothing to remove.
     */
    public Set<BitmapCache.LoadCallback> m_loadCallbacks;
    /**
     * Set from outside by setBitmapCache; while it or m_displayData is null, a row whose primary
     * cell is an image gets only its header, with no image and no text.
     */
    public BitmapCache m_bitmapCache;
    public DisplayData m_displayData;

    /**
     * Constructor
     */
    public ReminderDetailsViewModel(Session session, NotificationSummary summary)
    {
        m_session = session;
        m_summary = summary;
    }

    /** {@inheritDoc} */
    @Override
    public ReminderDetailsViewModelData doCreateViewModelData(Context context, Notification notification)
    {
        return new ReminderDetailsViewModelData(context, notification, getSession());
    }

    /**
     * @return Subject line
     */
    public String getSubject()
    {
        return m_summary.getSubject();
    }

    /**
     * @return Message
     */
    public String getMessage()
    {
        return m_summary.getMessage();
    }

    /**
     * @return the account-specific session
     */
    public Session getSession()
    {
        return m_session;
    }

    /**
     * Returns null before data exists or when the data has no sheet preview, which the data class
     * leaves null for a sheet with no rows. Each call builds fresh views and, for image cells,
     * registers new callbacks that only destroy removes.
     */
    @SuppressWarnings("ConstantConditions")
    public LinearLayout getRowRemindersView(Context context)
    {
        ReminderDetailsViewModelData data = getData();
        if (data == null)
        {
            return null;
        }

        SheetPreviewViewModel  sheetViewModel = data.getSheetViewModel();
        if (sheetViewModel == null)
        {
            return null;
        }

        List<ReminderNotificationContent.Reminder> rPreviews = data.getReminders();
        Sheet sheet = data.getEngineSheet();

        LinearLayout reminderLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        reminderLayout.setLayoutParams(layoutParams);
        reminderLayout.setOrientation(LinearLayout.VERTICAL);

        // Hidden label kept at the top of the layout; it shows a reminder's message when that
        // reminder has no row ids or is the only reminder. If several reminders qualify, each
        // setText overwrites the previous one, so the last one wins.
        TextView defaultLabel = getStyledTextView(context, false, null);
        defaultLabel.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.reminder_row_bottom_padding));
        defaultLabel.setVisibility(View.GONE);
        reminderLayout.addView(defaultLabel);

        for (ReminderNotificationContent.Reminder reminder : rPreviews)
        {
            List<Long> rowIds = reminder.getRowIds();
            // With exactly one reminder this branch is taken even if it has row ids, so its rows
            // are not listed and only its message shows in the top label.
            if (rowIds == null || rowIds.isEmpty() || rPreviews.size() == 1)
            {
                defaultLabel.setText(reminder.getMessage());
                defaultLabel.setVisibility(View.VISIBLE);
                continue;
            }

            // A reminder with rows but an empty message is skipped whole: no row lines and no
            // message line.
            if (TextUtils.isEmpty(reminder.getMessage()))
            {
                continue;
            }

            for (Long rowId : rowIds)
            {
                int gridRowIndex = sheet.findRowById(rowId);
                // We don't have this row anymore
                if (gridRowIndex < 0)
                {
                    continue;
                }

                GridRow row = sheetViewModel.getGridRow(gridRowIndex);

                // The primary column does not depend on the row, so if it cannot be found, no row
                // line is made for any reminder, though their messages still show.
                int primaryColIndex = sheet.findColumnById(sheet.getPrimaryColumnId());
                if (primaryColIndex < 0)
                {
                    continue;
                }

                // The engine's column index is shifted by the preview's primary column offset
                // before it is used to read this grid row's cell.
                int colIndex = primaryColIndex + sheetViewModel.getPrimaryColumnOffset();

                LinearLayout rowLayout = new LinearLayout(context);
                LinearLayout.LayoutParams reminderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowLayout.setLayoutParams(reminderLayoutParams);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                // The row line is attached before its children, so a line whose image step is
                // skipped still shows its bold header.
                reminderLayout.addView(rowLayout);

                TextView rowHeader = getStyledTextView(context, true, context.getString(R.string.notification_reminder_row_header, row.getName()));
                rowLayout.addView(rowHeader);

                ImageReference image = GridRowUtils.getCellImage(row, colIndex);
                if (image != null)
                {
                    if (m_bitmapCache == null || m_displayData == null)
                    {
                        continue;
                    }

                    CellView scaledImage = new CellView(context);

                    if (m_loadCallbacks == null)
                    {
                        m_loadCallbacks = new HashSet<>();
                    }

                    // Forwards each finished load to this row's CellView; the same callback is
                    // also stored in m_loadCallbacks so destroy can remove it from the shared
                    // cache.
                    BitmapCache.LoadCallback callback = (url, width, height, scaleType) -> scaledImage.onImageLoaded(url);

                    m_bitmapCache.addLoadCallback(callback);
                    m_loadCallbacks.add(callback);

                    int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.reminder_row_max_image_height);
                    int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.reminder_row_max_image_width);

                    // Each call leaves its result in image.scaledWidth and scaledHeight, so the
                    // height-bounded size is copied out before the width-bounded call replaces it;
                    // the booleans report whether each bound applied.
                    boolean scaleToHeight = CellDrawUtil.calculateImageScaledSize(image, Integer.MAX_VALUE, maxHeight);
                    int heightScaledWidth = image.scaledWidth;
                    int heightScaledHeight = image.scaledHeight;
                    boolean scaleToWidth = CellDrawUtil.calculateImageScaledSize(image, maxWidth, Integer.MAX_VALUE);
                    // Keep the height-limited size when it is the tighter of the two
                    if (scaleToHeight && (!scaleToWidth || heightScaledWidth < image.scaledWidth))
                    {
                        // Example: if the height bound gives a width of 80 and the width bound
                        // gives 120, then 80 < 120 and the height-bounded size is restored; if
                        // only the width bound applied, its size stays.
                        image.scaledWidth = heightScaledWidth;
                        image.scaledHeight = heightScaledHeight;
                    }

                    scaledImage.setData(image, CellStyleManager.getDefaultStyle(), null, null, m_displayData, true);

                    // Size the view by whichever dimensions were scaled
                    if (scaleToHeight && scaleToWidth)
                    {
                        // With both bounds applied the view gets the exact chosen size; with one
                        // bound only that side is fixed and the other wraps; with none both sides
                        // wrap.
                        scaledImage.setLayoutParams(new LinearLayout.LayoutParams(image.scaledWidth, image.scaledHeight));
                    }
                    else if (scaleToHeight)
                    {
                        scaledImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, image.scaledHeight));
                    }
                    else if (scaleToWidth)
                    {
                        scaledImage.setLayoutParams(new LinearLayout.LayoutParams(image.scaledWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    else
                    {
                        scaledImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }

                    scaledImage.setPadding(context.getResources().getDimensionPixelSize(R.dimen.reminder_row_image_left_padding), 0, 0, 0);

                    // Only image lines get this bottom padding; text lines get none.
                    rowLayout.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.reminder_row_bottom_padding));
                    rowLayout.addView(scaledImage);
                }
                else
                {
                    // A cell with no image falls back to the grid row's text for this context.
                    TextView rowText = getStyledTextView(context, false, row.getText(context));
                    rowLayout.addView(rowText);
                }
            }

            // Add Reminder Message
            CharSequence reminderMessage = Html.fromHtml(context.getString(R.string.notification_reminder_message, TextUtils.htmlEncode(reminder.getMessage())));
            // The message is escaped and passed through the string resource, which is parsed as
            // HTML: the resource's markup is rendered, the message's shows as text.
            TextView reminderMessageView = getStyledTextView(context, false, reminderMessage);
            // The padding below each message separates one reminder's block from the next.
            reminderMessageView.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.reminder_row_bottom_padding));
            reminderLayout.addView(reminderMessageView);
        }

        return reminderLayout;
    }

    @Override
    public void destroy()
    {
        // Base cleanup runs first; the early return below covers the case where no image row ever
        // registered a callback.
        super.destroy();

        if (m_loadCallbacks == null || m_loadCallbacks.isEmpty())
        {
            return;
        }

        // We know m_bitmapCache is not null if there are callbacks to remove
        for (BitmapCache.LoadCallback cb : m_loadCallbacks)
        {
            m_bitmapCache.removeLoadCallback(cb);
        }

        // Clearing and nulling the set makes a second destroy return early instead of removing the
        // callbacks again.
        m_loadCallbacks.clear();
        m_loadCallbacks = null;
    }

    /**
     * Applies the shared text style: wrap-content size, 15 scaled pixels via setTextSize, the
     * theme's colorOnSurface, and optional bold over the current typeface. Null text leaves the
     * view empty so the caller can fill it later, as happens with the default label.
     */
    public final TextView getStyledTextView(Context context, boolean bold, CharSequence text)
    {
        TextView view = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setTextSize(15);
        view.setTextColor(MaterialColors.getColor(view, R.attr.colorOnSurface));

        if (text != null)
        {
            view.setText(text);
        }

        if (bold)
        {
            view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
        }

        return view;
    }

    /**
     * Must be called, along with setDisplayData, before getRowRemindersView if image cells are to
     * appear.
     */
    public void setBitmapCache(BitmapCache bitmapCache)
    {
        m_bitmapCache = bitmapCache;
    }

    public void setDisplayData(DisplayData displayData)
    {
        m_displayData = displayData;
    }
}
