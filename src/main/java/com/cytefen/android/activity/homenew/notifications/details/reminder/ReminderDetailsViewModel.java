/*
 * Supplies a reminder notification's details: the subject and message come from the summary, and
 * the loaded ReminderDetailsViewModelData comes through the DetailsViewModel base via
 * doCreateViewModelData. getRowRemindersView turns the reminders into a vertical layout: one
 * shared message line, plus, for each reminder tied to rows, a header per row with that row's
 * primary-column value (text or a scaled image) and then the reminder's message. Image cells need
 * the bitmap cache and display data, which the controller sets beforehand. Every load callback
 * registered on the cache is tracked so that destroy can remove it.
 */
package com.cytefen.android.activity.homenew.notifications.details.reminder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewModel;
import com.cytefen.android.activity.notifications.details.sheetpreview.GridRowUtils;
import com.cytefen.android.activity.notifications.details.sheetpreview.SheetPreviewViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.android.model.Notification;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Session;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.notifications.ReminderNotificationContent;
import com.cytefen.android.ux.celldraw.CellDrawUtil;
import com.cytefen.android.cellview.CellView;
import com.cytefen.smsheet.Sheet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReminderDetailsViewModel extends DetailsViewModel<ReminderDetailsViewModelData> {


    private final Session m_session;
    private final NotificationSummary m_summary;
    private BitmapCache m_bitmapCache;
    private DisplayData m_displayData;
    /**
     * Created lazily, with one entry per image cell view built; destroy removes all of them from
     * the cache.
     */
    private Set<BitmapCache.LoadCallback> m_loadCallbacks;

    ReminderDetailsViewModel(@NonNull final Session session,
                             @NonNull final NotificationSummary notificationSummary) {
        m_session = session;
        m_summary = notificationSummary;
    }

    @Override
    protected ReminderDetailsViewModelData doCreateViewModelData(@NonNull final Context context,
                                                                 @NonNull final Notification notification) {
        return new ReminderDetailsViewModelData(context, notification, getSession());
    }

    public String getSubject() {
        return m_summary.getSubject();
    }

    public String getMessage() {
        return m_summary.getMessage();
    }

    @Nullable
    LinearLayout getRowRemindersView(@NonNull Context context) {
        // Returns null when there is no data or no sheet model, and the view then hides the
        // container.
        ReminderDetailsViewModelData data = getData();
        if (data == null) {
            return null;
        }

        SheetPreviewViewModel model = data.getSheetViewModel();
        if (model == null) {
            return null;
        }
        List<ReminderNotificationContent.Reminder> reminders = data.getReminders();
        Sheet updateEngineSheet = data.getEngineSheet();

        LinearLayout reminderLayout = new LinearLayout(context);
        reminderLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        reminderLayout.setOrientation(LinearLayout.VERTICAL);

        // One shared message view, hidden at first. It is shown for a reminder with no rows, or
        // when there is only one reminder; later such reminders overwrite its text, so the last
        // one wins.
        TextView messageTextView = getStyledTextView(context, false, null);
        messageTextView.setPadding(0, 0, 0,
            context.getResources().getDimensionPixelSize(R.dimen.reminder_row_bottom_padding));
        messageTextView.setVisibility(View.GONE);
        reminderLayout.addView(messageTextView);

        for (ReminderNotificationContent.Reminder reminder : reminders) {
            List<Long> rowIds = reminder.getRowIds();
            // When there is a single reminder its rows are ignored. For example, one reminder with
            // rows [5, 7] yields only the message line and no row headers.
            if (rowIds == null || rowIds.isEmpty() || reminders.size() == 1) {
                messageTextView.setText(reminder.getMessage());
                messageTextView.setVisibility(View.VISIBLE);
                continue;
            }

            // A row reminder with an empty message is skipped whole: no headers and no message
            // line.
            if (TextUtils.isEmpty(reminder.getMessage())) {
                continue;
            }

            for (Long rowId : rowIds) {
                // Row ids that the engine sheet cannot find (a negative index) are skipped.
                int rowIndex = updateEngineSheet.findRowById(rowId);
                if (rowIndex < 0) {
                    continue;
                }

                GridRow gridRow = model.getGridRow(rowIndex);

                // The primary column is looked up for each row, and a negative result skips the
                // row.
                int primaryColumnIndex = updateEngineSheet.findColumnById(updateEngineSheet.getPrimaryColumnId());
                if (primaryColumnIndex < 0) {
                    continue;
                }

                // Converts to the preview model's column numbering. For example, sheet column 2
                // with an offset of 1 reads preview column 3.
                final int columnIndex = primaryColumnIndex + model.getPrimaryColumnOffset();

                LinearLayout primaryRowLayout = new LinearLayout(context);
                primaryRowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
                primaryRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Added before its children, so a later continue (an image without a cache) leaves
                // a header with no value.
                reminderLayout.addView(primaryRowLayout);

                TextView primaryTextView = getStyledTextView(context, true,
                    context.getString(R.string.notification_reminder_row_header, gridRow.getName()));
                primaryRowLayout.addView(primaryTextView);

                final ImageReference cellImage = GridRowUtils.getCellImage(gridRow, columnIndex);
                if (cellImage != null) {
                    // Without the cache or display data the image cannot be drawn, so only the row
                    // header stays.
                    if (m_bitmapCache == null || m_displayData == null) {
                        continue;
                    }

                    final CellView cellView = new CellView(context);
                    if (m_loadCallbacks == null) {
                        m_loadCallbacks = new HashSet<>();
                    }

                    // The callback passes every bitmap the cache loads to this cell view, and is
                    // kept so destroy can remove it.
                    final BitmapCache.LoadCallback loadCallback = (bitmap, w, h, imageSource) -> cellView.onImageLoaded(bitmap);
                    m_bitmapCache.addLoadCallback(loadCallback);
                    m_loadCallbacks.add(loadCallback);

                    final int maxCellImageHeight =
                        context.getResources().getDimensionPixelSize(R.dimen.reminder_row_max_image_height);
                    final int maxCellImageWidth =
                        context.getResources().getDimensionPixelSize(R.dimen.reminder_row_max_image_width);
                    // Both calls write scaledWidth and scaledHeight on the same cellImage, so the
                    // height-limited result is saved before the width-limited pass overwrites it.
                    final boolean fitHeight =
                        CellDrawUtil.calculateImageScaledSize(cellImage, Integer.MAX_VALUE, maxCellImageHeight);
                    int heightScaledWidth = cellImage.scaledWidth;
                    int heightScaledHeight = cellImage.scaledHeight;
                    final boolean fitWidth =
                        CellDrawUtil.calculateImageScaledSize(cellImage, maxCellImageWidth, Integer.MAX_VALUE);
                    // Keep the height-limited size when it is the tighter of the two
                    if (fitHeight && (!fitWidth || heightScaledWidth < cellImage.scaledWidth))
                    {
                        // Restores the height-limited size when the width pass did not fit, or
                        // when it is narrower. For example, if the height pass gives width 80 and
                        // the width pass gives 120, the 80-wide size is kept.
                        cellImage.scaledWidth = heightScaledWidth;
                        cellImage.scaledHeight = heightScaledHeight;
                    }
                    cellView.setData(cellImage, CellStyleManager.getDefaultStyle(),
                        null, null, m_displayData, true);
                    // Each dimension is fixed to the scaled size when its limit applied, and is
                    // WRAP_CONTENT otherwise.
                    LinearLayout.LayoutParams layoutParams = (fitHeight && fitWidth ?
                        new LinearLayout.LayoutParams(cellImage.scaledWidth, cellImage.scaledHeight) :
                        (fitHeight ?
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cellImage.scaledHeight) :
                            (fitWidth ?
                                new LinearLayout.LayoutParams(cellImage.scaledWidth, ViewGroup.LayoutParams.WRAP_CONTENT) :
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))));
                    cellView.setLayoutParams(layoutParams);
                    cellView.setPadding(
                        context.getResources().getDimensionPixelSize(R.dimen.reminder_row_image_left_padding),
                        0, 0, 0);

                    // Only rows that show an image get the bottom padding.
                    primaryRowLayout.setPadding(0, 0, 0,
                        context.getResources().getDimensionPixelSize(R.dimen.reminder_row_bottom_padding));

                    primaryRowLayout.addView(cellView);
                } else {
                    // Non-image cells show the row's text value instead.
                    TextView valueTextView = getStyledTextView(context, false,
                        gridRow.getText(context));
                    primaryRowLayout.addView(valueTextView);
                }

            }
            // The message is HTML-encoded before it goes into the HTML template, so characters
            // such as < show literally rather than as markup.
            TextView textView = getStyledTextView(context, false,
                Html.fromHtml(context.getString(R.string.notification_reminder_message, TextUtils.htmlEncode(reminder.getMessage()))));
            textView.setPadding(0, 0, 0,
                context.getResources().getDimensionPixelSize(R.dimen.reminder_row_bottom_padding));
            reminderLayout.addView(textView);
        }
        return reminderLayout;
    }

    @Override
    public void destroy() {
        super.destroy();

        // Callbacks are only added while m_bitmapCache is non-null, so the cache is set whenever
        // this loop runs.
        if (m_loadCallbacks != null && !m_loadCallbacks.isEmpty()) {
            for (final BitmapCache.LoadCallback loadCallback : m_loadCallbacks) {
                m_bitmapCache.removeLoadCallback(loadCallback);
            }
            m_loadCallbacks.clear();
            m_loadCallbacks = null;
        }
    }

    public Session getSession() {
        return m_session;
    }

    void setBitmapCache(BitmapCache bitmapCache) {
        m_bitmapCache = bitmapCache;
    }

    void setDisplayData(DisplayData displayData) {
        m_displayData = displayData;
    }

    private TextView getStyledTextView(@NonNull Context context,
                                       boolean isBold,
                                       @Nullable CharSequence message) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        // With no unit given, the size 15 is taken in scaled pixels.
        textView.setTextSize(15);
        textView.setTextColor(ContextCompat.getColor(context, R.color.notification_text));
        if (message != null) {
            textView.setText(message);
        }
        if (isBold) {
            // Keeps the current typeface family and only adds the bold style.
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
        return textView;
    }
}
