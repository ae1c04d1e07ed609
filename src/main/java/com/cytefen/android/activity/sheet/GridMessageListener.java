/*
 * Translates each GridMessage value into a call on one FloatingMessage, choosing the string, icon
 * and display mode for it. setDefaultMessage sets or clears the standing message.
 * showActiveMessage starts persistent two-step messages for operations still running.
 * showActiveMessageWithTimeout shows short messages for finished or refused actions. A value a
 * method has no case for falls to a default branch that only logs a warning, while values in an
 * empty case group are dropped silently.
 */
package com.cytefen.android.activity.sheet;

import com.cytefen.android.R;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.util.Assume;
import com.cytefen.android.ux.dialog.FloatingMessage;

/**
 * GridMessageListener listens for when we should show GSM and adds the messages to send to the FloatingMessage object.
 */
public class GridMessageListener implements OnMessageChangeListener
{
    /**
     * The one display every method writes to; it is set once in the constructor and never
     * replaced.
     */
    public final FloatingMessage m_floatingMessage;
    /**
     * Fixed at construction and read only when NO_GRID_CONTENT picks between the empty-report and
     * empty-sheet strings.
     */
    public final boolean m_isReport;

    public GridMessageListener(FloatingMessage floatingMessage, boolean isReport)
    {
        m_floatingMessage = floatingMessage;
        m_isReport = isReport;
    }

    @Override
    public void setDefaultMessage(GridMessage gridMessage)
    {
        // Only four values carry a standing message, and NO_MESSAGE clears it instead of setting
        // one; every other value is logged and leaves the current default untouched.
        switch (gridMessage)
        {
            case NO_MESSAGE:
                Assume.notNull(m_floatingMessage).clearDefaultMessage();
                break;

            case COMMENT_ONLY:
            {
                Assume.notNull(m_floatingMessage).setDefaultMessage(R.string.gsm_comment_only, 0);
                break;
            }

            case VIEW_ONLY:
            {
                Assume.notNull(m_floatingMessage).setDefaultMessage(R.string.gsm_view_only, 0);
                break;
            }

            case NO_GRID_CONTENT:
            {
                // For example, a listener built with isReport true shows gsm_empty_report here,
                // and one built with false shows gsm_empty_sheet.
                Assume.notNull(m_floatingMessage).setDefaultMessage(m_isReport ? R.string.gsm_empty_report : R.string.gsm_empty_sheet, 0);
                break;
            }

            default:
                Logger.w("received unexpected default message " + gridMessage);
                break;
        }
    }

    @Override
    public void showActiveMessage(GridMessage gridMessage)
    {
        // Each running operation gets its own first-step string, and all of them share
        // taking_longer_than_expected as the second step, with the same trailing arguments 0 and
        // true.
        switch (gridMessage)
        {
            case SAVING:
            {
                Assume.notNull(m_floatingMessage).showTwoStepMessagePersistent(R.string.gsm_saving, R.string.taking_longer_than_expected, 0, true);
                break;
            }
            case MOVING_ROW:
            {
                Assume.notNull(m_floatingMessage).showTwoStepMessagePersistent(R.string.gsm_moving_row, R.string.taking_longer_than_expected, 0, true);
                break;
            }
            case DELETING_ROW:
            {
                Assume.notNull(m_floatingMessage).showTwoStepMessagePersistent(R.string.gsm_deleting_row, R.string.taking_longer_than_expected, 0, true);
                break;
            }
            case INDENTING_ROW:
            {
                Assume.notNull(m_floatingMessage).showTwoStepMessagePersistent(R.string.indenting, R.string.taking_longer_than_expected, 0, true);
                break;
            }
            case OUTDENTING_ROW:
            {
                Assume.notNull(m_floatingMessage).showTwoStepMessagePersistent(R.string.outdenting, R.string.taking_longer_than_expected, 0, true);
                break;
            }
            case SORTING:
            {
                Assume.notNull(m_floatingMessage).showTwoStepMessagePersistent(R.string.sorting, R.string.taking_longer_than_expected, 0, true);
                break;
            }

            // This class shows these values only through showActiveMessageWithTimeout, so here
            // they return without a warning.
            case SORTED:
            case ROW_ADDED:
            case SAVED:
            case CHANGES_REVERTED:
            case SHOWING_CRITICAL_PATH:
            case HIDING_CRITICAL_PATH:
                break;
            // Anything else, such as SYSTEM_GENERATED, LOCKED or COLUMN_HIDDEN, is logged here and
            // shows nothing.
            default:
                Logger.w("received unexpected active message " + gridMessage);
                break;
        }
    }

    @Override
    public void showActiveMessageWithTimeout(GridMessage gridMessage)
    {
        // Most cases pass 0 as the second argument. SAVED alone adds a colour resource as a third
        // argument, and LOCKED, LOCKED_COLUMN and UNLOCKED pass a lock or unlock drawable in place
        // of 0.
        switch (gridMessage)
        {
            case SAVED:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.gsm_saved, 0, R.color.sm_impactblue);
                break;
            }
            case ROW_ADDED:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.gsm_row_added, 0);
                break;
            }
            case SORTED:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.sheet_sorted, 0);
                break;
            }
            case CHANGES_REVERTED:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.gsm_changes_reverted, 0);
                break;
            }
            case SHOWING_CRITICAL_PATH:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.floating_message_showing_critical_path, 0);
                break;
            }
            case HIDING_CRITICAL_PATH:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.floating_message_hiding_critical_path, 0);
                break;
            }
            case SYSTEM_GENERATED:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.gsm_system_generated, 0);
                break;
            }
            case LOCKED:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.gsm_locked_cell, R.drawable.ic_floating_message_lock);
                break;
            }
            case LOCKED_COLUMN:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.gsm_locked_column, R.drawable.ic_floating_message_lock);
                break;
            }
            case RESIZED_COLUMN:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.gsm_resized_column, 0);
                break;
            }
            case UNLOCKED:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.gsm_unlocked_column, R.drawable.ic_floating_message_unlock);
                break;
            }
            case CANNOT_BE_MODIFIED:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.gsm_cannot_be_modified, 0);
                break;
            }
            case CANNOT_BE_MODIFIED_BASELINE:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.cannot_edit_baseline_cell, 0);
                break;
            }
            case CANNOT_BE_MODIFIED_FORMULA:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.cannot_edit_formula_cell, 0);
                break;
            }
            case COLUMN_HIDDEN:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.gsm_hidden_column, 0);
                break;
            }
            case COLUMN_UNHIDDEN:
            {
                Assume.notNull(m_floatingMessage).showActiveMessageWithTimeout(R.string.gsm_unhidden_column, 0);
                break;
            }

            // Operations still in progress have no timed message and are dropped without a
            // warning. MOVING_ROW is not in this group, so it reaches the default branch and is
            // logged.
            case SAVING:
            case DELETING_ROW:
            case INDENTING_ROW:
            case OUTDENTING_ROW:
            case SORTING:
                break;
            default:
                Logger.w("received unexpected active message with timeout" + gridMessage);
                break;
        }
    }

    @Override
    public void dismissActiveMessage()
    {
        // This class keeps no record of what is showing, so the dismissal is forwarded as is.
        Assume.notNull(m_floatingMessage).dismissActiveMessage();
    }

    @Override
    public void dismissActiveMessageImmediately()
    {
        Assume.notNull(m_floatingMessage).dismissActiveMessageImmediately();
    }
}
