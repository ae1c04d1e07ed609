/*
 * Presents sorting for a SortViewModel in two RecyclerViews: a list of the current criteria with
 * drag-to-reorder and swipe-to-delete, and an edit list, slid in from the right, for choosing one
 * criterion's direction and column. Both adapters read the model directly, and every edit writes
 * straight back into it. Taps on a criterion, on the add button and on the delete button report
 * only to Listener. enterEditMode and exitEditMode show and hide the edit list and refresh the
 * adapters' contents.
 */
package com.cytefen.android.activity.sheet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.viewmodel.SortViewModel;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.ux.CytefenFloatingActionButton;

@SuppressLint("ViewConstructor")
public final class SortView extends FrameLayout
{
    /**
     * Shared by both adapters: the criteria list reads criteria from it, and the edit list reads
     * and writes the selected column and sort order.
     */
    public final SortViewModel m_model;

    // sort criteria
    public final RecyclerView m_sortCriteriaList;
    public final SortCriteriaAdapter m_sortCriteriaAdapter;

    // sort modification
    public final RecyclerView m_editCriterionList;
    public final CriteriaModifyAdapter m_criteriaModifyAdapter;

    /**
     * Every call site checks this for null, so the view works without a listener.
     */
    public final Listener m_listener;
    public final CytefenFloatingActionButton m_floatingActionButton;

    public interface Listener
    {
        void onEditCriteria(int index);
        void onAddCriteria();
        void onExitEditMode();
    }

    /**
     * All wiring happens in this constructor, which needs the model and listener; this is why the
     * view cannot come from XML and why the ViewConstructor lint check is suppressed.
     */
    public SortView(Context context, SortViewModel model, Listener listener)
    {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_sort_sheet, this, true);

        m_model = model;
        m_sortCriteriaList = view.findViewById(R.id.sort_criteria_list);
        m_sortCriteriaList.setLayoutManager(new LinearLayoutManager(getContext()));
        m_sortCriteriaAdapter = new SortCriteriaAdapter();
        m_sortCriteriaList.setAdapter(m_sortCriteriaAdapter);

        m_editCriterionList = view.findViewById(R.id.edit_criterion_list);
        m_editCriterionList.setLayoutManager(new LinearLayoutManager(getContext()));
        m_criteriaModifyAdapter = new CriteriaModifyAdapter();
        m_editCriterionList.setAdapter(m_criteriaModifyAdapter);

        m_listener = listener;

        setContentDescription(context.getString(R.string.sort_root_content_description));

        // Dragging up or down reorders criteria and swiping left or right deletes one, both only
        // in m_sortCriteriaList.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
        {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
            {
                // prevent the user from removing all criteria
                return (!m_model.canRemoveCriteria()) ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
            {
                final int fromPosition = source.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();

                // The model is reordered before the adapter is notified, so rebinds read the new
                // order; returning true accepts the move, and each step of a drag past another row
                // triggers a separate reorder and metric.
                m_model.reorder(fromPosition, toPosition);
                m_sortCriteriaAdapter.notifyItemMoved(fromPosition, toPosition);

                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SORT_CRITERION_REORDERED));

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                final int position = viewHolder.getAdapterPosition();

                if (!m_model.canRemoveCriteria())
                {
                    // criteria can't be removed; just rebind the swiped row
                    m_sortCriteriaAdapter.notifyItemChanged(position);
                }
                else
                {
                    MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SORT_CRITERION_DELETE));
                    // The criterion is removed from the model before notifyItemRemoved, so the
                    // count the adapter reports already excludes it.
                    m_model.remove(position);
                    m_sortCriteriaAdapter.notifyItemRemoved(position);
                }
            }
        });

        touchHelper.attachToRecyclerView(m_sortCriteriaList);

        m_floatingActionButton = findViewById(R.id.add_sort_criteria);
        // Adding is only reported to the host through onAddCriteria; this view creates no
        // criterion itself.
        m_floatingActionButton.setOnClickListener(view1 ->
        {
            if (m_listener != null)
                m_listener.onAddCriteria();
        });

        m_floatingActionButton.setTooltip(context.getString(R.string.sort_add_criterion));
    }

    public void enterEditMode(boolean isEditExisting)
    {
        // Rebinds against the current model and scrolls to the top before the slide-in starts.
        m_criteriaModifyAdapter.notifyDataSetChanged();
        m_editCriterionList.scrollToPosition(0);

        Transition transition = new Slide(Gravity.RIGHT);
        transition.addTarget(m_editCriterionList);
        transition.setDuration(200);

        // The delayed transition must start before the visibility change below, so the 200 ms
        // slide animates it.
        TransitionManager.beginDelayedTransition(this, transition);

        m_editCriterionList.setVisibility(View.VISIBLE);
        // getItemCount reads this flag when the list next lays out, so the delete row appears only
        // when editing an existing criterion that the model allows to be removed.
        m_criteriaModifyAdapter.isEditExisting = isEditExisting;
        m_floatingActionButton.setVisibility(View.GONE);
    }

    public void exitEditMode()
    {
        // Slides the edit list out to the right over 200 ms; the add button is shown again only
        // when that slide ends, not immediately.
        TransitionManager.beginDelayedTransition(this, new Slide(Gravity.RIGHT)
                .addTarget(m_editCriterionList)
                .setDuration(200)
                .addListener(new Transition.TransitionListener()
                {
                    @Override
                    public void onTransitionEnd(Transition transition)
                    {
                        m_floatingActionButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onTransitionStart(Transition transition)
                    { }

                    @Override
                    public void onTransitionCancel(Transition transition)
                    { }

                    @Override
                    public void onTransitionPause(Transition transition)
                    { }

                    @Override
                    public void onTransitionResume(Transition transition)
                    { }
                }));

        m_editCriterionList.setVisibility(View.GONE);

        // refresh the criteria list after editing
        m_sortCriteriaAdapter.notifyDataSetChanged();
    }

    /**
     * Shows one row per model criterion with its column name and an A–Z or Z–A icon chosen by its
     * direction; tapping a row passes that row's index to onEditCriteria.
     */
    public final class SortCriteriaAdapter extends RecyclerView.Adapter<SortCriteriaViewHolder>
    {
        @Override
        public SortCriteriaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_sort_criteria, parent, false);
            SortCriteriaViewHolder holder = new SortCriteriaViewHolder(view);

            // The listener is set once per holder and reads the adapter position at tap time, so
            // it stays correct after moves; taps on a holder with NO_POSITION, such as a row being
            // removed, are ignored.
            view.setOnClickListener(view1 ->
            {
                if (m_listener != null)
                {
                    int criterion = holder.getAdapterPosition();
                    if (criterion != RecyclerView.NO_POSITION)
                        m_listener.onEditCriteria(criterion);
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(SortCriteriaViewHolder holder, int position)
        {
            SortViewModel.SortCriterion criterion = m_model.getCriteriaAt(position);
            final int icon = criterion.isAscending()
                    ? R.drawable.ic_action_bar_sort_a_z
                    : R.drawable.ic_action_bar_sort_z_a;

            holder.columnName.setText(criterion.getColumnName());
            holder.sortDirection.setImageResource(icon);
        }

        @Override
        public int getItemCount()
        {
            return m_model.getCriteriaCount();
        }
    }

    /**
     * Uses fixed positions: 0 is the direction header, 1 ascending, 2 descending, 3 the column
     * header, 4 onward one row per model column, then a final delete button only when
     * isEditExisting is set and the model allows removal.
     */
    public final class CriteriaModifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * Set by enterEditMode; decides whether the delete row exists.
         */
        public boolean isEditExisting;

        /**
         * View-type ids for the four row kinds; getItemViewType derives each one from position
         * alone.
         */
        private static final int VIEW_TYPE_OPTION = 0;
        private static final int VIEW_TYPE_COLUMN = 1;
        private static final int VIEW_TYPE_HEADER = 2;
        private static final int VIEW_TYPE_DELETE = 3;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == VIEW_TYPE_HEADER)
            {
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.listitem_sort_criteria_edit_header, parent, false);

                return new HeaderViewHolder(view);
            }
            else if (viewType == VIEW_TYPE_DELETE)
            {
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.listitem_sort_criteria_delete, parent, false);

                DeleteButtonViewHolder holder = new DeleteButtonViewHolder(view);
                // Removes the criterion being edited from the model, then asks the host to leave
                // edit mode; taps are ignored while the holder has no adapter position.
                holder.delete.setOnClickListener(view1 ->
                {
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    {
                        MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.SORT_CRITERION_DELETE));
                        m_model.removeCurrent();

                        if (m_listener != null)
                            m_listener.onExitEditMode();
                    }
                });

                return holder;
            }
            else
            {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_sort_criteria_select, parent, false);
                SelectableViewHolder holder = new SelectableViewHolder(view);

                if (viewType == VIEW_TYPE_OPTION)
                {
                    holder.option.setOnClickListener(view1 ->
                    {
                        final int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION)
                        {
                            // Position 1 selects ascending and position 2 descending; both rows
                            // are rebound so their check marks swap.
                            m_model.setSelectedSortOrder(position == 1);

                            notifyItemRangeChanged(1, 2); // range because both rows need updating
                        }
                    });
                }
                else    // VIEW_TYPE_COLUMN
                {
                    holder.option.setOnClickListener(view1 ->
                    {
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION)
                        {
                            // Column rows map to model column index position − 4; for example,
                            // tapping position 6 selects column 2, then the row at the returned
                            // index plus 4 and the tapped row are rebound so both check marks
                            // refresh.
                            int newlySelected = m_model.setSelectedColumn(position - 4);

                            notifyItemChanged(newlySelected + 4);
                            notifyItemChanged(position);
                        }
                    });
                }

                return holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            final int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_HEADER)
            {
                // There are only two headers: position 0 gets the direction title and position 3
                // the column title.
                int stringResource = (position == 0)
                        ? R.string.sort_criteria_edit_header_direction
                        : R.string.sort_criteria_edit_header_column;

                ((HeaderViewHolder) holder).text.setText(stringResource);
            }
            else if (viewType == VIEW_TYPE_DELETE)
            {
                // no-op
            }
            else
            {
                CheckedTextView option = ((SelectableViewHolder) holder).option;

                if (viewType == VIEW_TYPE_OPTION)
                {
                    // Position 1 is checked when the order is ascending and position 2 when it is
                    // not, so exactly one direction row is checked.
                    boolean isOptionChecked = (position == 1)
                            ? m_model.isSelectedSortOrderAscending()
                            : !m_model.isSelectedSortOrderAscending();

                    int stringResource = (position == 1)
                            ? R.string.sort_criteria_edit_direction_asc 
                            : R.string.sort_criteria_edit_direction_desc;

                    option.setText(stringResource);
                    option.setChecked(isOptionChecked);
                }
                else
                {
                    // Uses the same position − 4 offset as the column click handler.
                    option.setText(m_model.getColumnNameAt(position - 4));
                    option.setChecked(m_model.isColumnSelected(position - 4));
                }
            }
        }

        @Override
        public int getItemCount()
        {
            // For example, 5 columns while editing an existing removable criterion give 4 + 5 + 1
            // = 10 rows, with the delete button at position 9.
            final int deleteOption = (m_model.canRemoveCriteria() && isEditExisting) ? 1 : 0;
            return 4 + m_model.getColumnCount() + deleteOption;
        }

        @Override
        public int getItemViewType(int position)
        {
            // positions 0 and 3 are the direction and column headers
            if (position == 0 || position == 3)
            {
                return VIEW_TYPE_HEADER;
            }
            else if (position < 3)
            {
                return VIEW_TYPE_OPTION;
            }
            else
            {
                // Only the last position becomes the delete row, and only under the same condition
                // getItemCount uses to add it; every other position from 4 onward is a column.
                if (m_model.canRemoveCriteria() && isEditExisting && position == (getItemCount() - 1))
                    return VIEW_TYPE_DELETE;

                return VIEW_TYPE_COLUMN;
            }
        }
    }

    public static final class SortCriteriaViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageView sortDirection;
        public final TextView columnName;

        public SortCriteriaViewHolder(View itemView)
        {
            super(itemView);

            sortDirection = itemView.findViewById(R.id.sort_direction);
            columnName = itemView.findViewById(R.id.column_name);
        }
    }

    public static final class SelectableViewHolder extends RecyclerView.ViewHolder
    {
        public final CheckedTextView option;

        public SelectableViewHolder(final View itemView)
        {
            super(itemView);

            // Casts the item view itself, so the root of the select layout must be a
            // CheckedTextView.
            option = (CheckedTextView) itemView;
        }
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView text;

        public HeaderViewHolder(final View itemView)
        {
            super(itemView);
            // Casts the item view itself, so the root of the header layout must be a TextView.
            text = (TextView) itemView;
        }
    }

    public static final class DeleteButtonViewHolder extends RecyclerView.ViewHolder
    {
        public final Button delete;

        public DeleteButtonViewHolder(final View itemView)
        {
            super(itemView);
            // Unlike the other holders, the delete button is found inside the item layout rather
            // than being its root.
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
