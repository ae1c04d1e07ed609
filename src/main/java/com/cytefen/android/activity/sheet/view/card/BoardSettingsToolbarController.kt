/*
 * Runs a bottom-sheet settings menu for a card board, made of a main list of settings and a
 * submenu that slides in over it. Tapping a main row installs a new RecyclerView adapter for that
 * setting, titles the submenu, slides it in from the right and reports a metrics event. The
 * adapters write the user's choices straight into the shared BoardState and redraw their own rows,
 * while the main-row subtitles are read back from BoardState when the sheet opens or the submenu
 * closes. The main menu rests in the collapsed state: the sheet callback pulls an expanded sheet
 * back down whenever no submenu is showing, and tells the Host on every state change whether the
 * sheet is visible. Callers open and close the sheet through show, hide, forceClose and
 * onBackPressed, and use load and refresh to drop or redraw the current submenu.
 */
package com.cytefen.android.activity.sheet.view.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel
import com.cytefen.android.activity.sheet.viewmodel.id
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents

class BoardSettingsToolbarController (_rootLayout: ViewGroup, private val _state: BoardState, val _host: Host) {
    private val bottomSheetLayout = _rootLayout.findViewById<ViewGroup>(R.id.board_settings_container)
    private val subMenu = bottomSheetLayout.findViewById<ViewGroup>(R.id.board_settings_submenu)
    private val subMenuRecycler = bottomSheetLayout.findViewById<RecyclerView>(R.id.board_settings_submenu_recycler)
    private val subMenuTitle = bottomSheetLayout.findViewById<TextView>(R.id.board_settings_submenu_title)

    /**
     * BottomSheetBehavior.from throws if board_settings_container has no BottomSheetBehavior in
     * its CoordinatorLayout params, so the layout must supply one.
     */
    private val behavior = BottomSheetBehavior.from(bottomSheetLayout)
    /**
     * The init block puts a checked-change listener on this switch, so any assignment that changes
     * isChecked also runs onClickToggleCompact(isChecked).
     */
    private val compactToggle = bottomSheetLayout.findViewById<SwitchCompat>(R.id.cv_setting_compact_toggle)
    private val settingViewBySubtitle = bottomSheetLayout.findViewById<TextView>(R.id.cv_setting_view_by_subtitle)
    private val settingLevelSubtitle = bottomSheetLayout.findViewById<TextView>(R.id.cv_setting_level_subtitle)
    private val settingCalculatedValueSubtitle = bottomSheetLayout.findViewById<TextView>(R.id.cv_setting_calculated_value_subtitle)

    init {
        // View By
        bottomSheetLayout.findViewById<View>(R.id.cv_setting_view_by).setOnClickListener { onClickViewBy() }
        // The row and its arrow both open the View By submenu, and the subtitle text view gets the
        // same listener further down.
        bottomSheetLayout.findViewById<View>(R.id.cv_setting_view_by_next).setOnClickListener { onClickViewBy() }

        // Level
        bottomSheetLayout.findViewById<View>(R.id.cv_setting_level).setOnClickListener { onClickLevel() }
        bottomSheetLayout.findViewById<View>(R.id.cv_setting_level_next).setOnClickListener { onClickLevel() }

        // Calculated value
        bottomSheetLayout.findViewById<View>(R.id.cv_setting_calculated_value).setOnClickListener { onClickCalculatedValue() }
        bottomSheetLayout.findViewById<View>(R.id.cv_setting_calculated_value_next).setOnClickListener { onClickCalculatedValue() }

        // Compact view
        bottomSheetLayout.findViewById<SwitchCompat>(R.id.cv_setting_compact_toggle).setOnCheckedChangeListener { _ , isChecked -> onClickToggleCompact(isChecked) }
        // Tapping the row only flips the switch. The switch's listener then updates the state and
        // reports the metric, so each flip is handled once whether the row or the switch was
        // tapped.
        bottomSheetLayout.findViewById<View>(R.id.cv_setting_compact).setOnClickListener { onClickToggleCompact() }

        // Fields to display
        bottomSheetLayout.findViewById<View>(R.id.cv_setting_fields_to_display).setOnClickListener { onClickFieldsToDisplay() }

        // Sub-menu back button
        bottomSheetLayout.findViewById<View>(R.id.bottomsheet_submenu_back).setOnClickListener { refreshSubtitles(); hideSubMenu() }

        // Setting subtitle click listeners
        settingViewBySubtitle.setOnClickListener { onClickViewBy() }
        settingLevelSubtitle.setOnClickListener { onClickLevel() }
        settingCalculatedValueSubtitle.setOnClickListener { onClickCalculatedValue() }

        // This one vertical list is reused by every submenu; only its adapter is replaced.
        subMenuRecycler.layoutManager = LinearLayoutManager(bottomSheetLayout.context, RecyclerView.VERTICAL, false)

        behavior.addBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only an open submenu may keep the sheet expanded. With the submenu gone, an
                // expansion (for example a drag) is snapped back to the collapsed main menu.
                if (newState == BottomSheetBehavior.STATE_EXPANDED && subMenu.visibility == View.GONE) {
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }

                // Dropping the submenu at once on hide means the next show starts on the main menu
                // without a slide-out animation.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    subMenu.visibility = View.GONE
                }

                // Tell the host whether the settings sheet is showing
                _host.updateSettingsTooltip(newState != BottomSheetBehavior.STATE_HIDDEN)
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // no-op
            }
        })

        // Start with the sheet hidden
        hide()
    }

    /**
     * Read from the state on every access, so a board replaced inside BoardState is picked up
     * without rebuilding this controller.
     */
    val boardProvider: BoardProvider
        get() = _state.board

    /**
     * Rebinds whichever submenu adapter is installed (none after load) and then re-reads the
     * main-row subtitles.
     */
    fun refresh() {
        subMenuRecycler.adapter?.notifyDataSetChanged()
        refreshSubtitles()
    }

    fun load() {
        // Drops the adapter so a submenu built over the earlier board data can no longer be bound.
        subMenuRecycler.adapter = null
        // Hide any re-created submenus, but keep the main menu settings open
        hideSubMenu()
    }

    /**
     * Every submenu opener follows the same order: build a fresh adapter over the current state,
     * set the title, slide the submenu in, then report the tap.
     */
    fun onClickFieldsToDisplay() {
        subMenuRecycler.adapter = FieldsToDisplayAdapter(bottomSheetLayout.context, _state, _host)
        subMenuTitle.text = subMenuTitle.context.getString(R.string.fields_to_display)
        showSubMenu()

        MetricsEvents.makeUIAction(Action.CARD_SETTINGS_FIELDS_TO_DISPLAY_TAPPED).report()
    }

    fun onClickCalculatedValue() {
        subMenuRecycler.adapter = CalculatedValueAdapter(bottomSheetLayout.context, _state)
        subMenuTitle.text = bottomSheetLayout.context.getString(R.string.calculated_value)
        showSubMenu()

        MetricsEvents.makeUIAction(Action.CARD_SETTINGS_CALCULATED_VALUE_TAPPED).report()
    }

    fun onClickToggleCompact() {
        // Toggling the checked state triggers its listener to call onClickToggleCompact(isChecked)
        compactToggle.isChecked = !compactToggle.isChecked
    }

    /**
     * Stores the flag in BoardState and reports ON or OFF. This setting lives on the main menu, so
     * no submenu is involved.
     */
    fun onClickToggleCompact(isChecked: Boolean) {
        _state.isCompact = isChecked

        val toggleState = if (isChecked) Label.ON else Label.OFF
        MetricsEvents.makeUIAction(Action.CARD_SETTINGS_SHOW_COMPACT_VIEW_TOGGLED, toggleState).report()
    }

    fun onClickLevel() {
        subMenuRecycler.adapter = LevelsAdapter(bottomSheetLayout.context, _state)
        subMenuTitle.text = subMenuTitle.context.getString(R.string.level_selection)
        showSubMenu()

        MetricsEvents.makeUIAction(Action.CARD_SETTINGS_LEVEL_TAPPED).report()
    }

    fun onClickViewBy() {
        subMenuRecycler.adapter = ViewByAdapter(bottomSheetLayout.context, _state)
        subMenuTitle.text = subMenuTitle.context.getString(R.string.view_by)
        showSubMenu()

        MetricsEvents.makeUIAction(Action.CARD_SETTINGS_VIEW_BY_TAPPED).report()
    }

    /**
     * Acts only from the hidden state and returns whether it opened the sheet. Requesting EXPANDED
     * first makes the state non-hidden, so the hideSubMenu call below then moves it to COLLAPSED,
     * where the main menu rests.
     */
    fun show() : Boolean {
        if (behavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED

            refreshSubtitles()
            hideSubMenu()
            return true
        }
        return false
    }

    fun refreshSubtitles() {
        // If no pivot's columnId matches the state's pivot column, the subtitle is set to null and
        // shows empty.
        val pivotColumn = boardProvider.pivots.firstOrNull { it.columnId == _state.pivotColumnId.asLong }
        settingViewBySubtitle.text = pivotColumn?.title

        // A level of -1 means all levels. Other levels are shown one-based: a stored level of 0
        // formats level_n_format with 1, which matches the title of row 1 in LevelsAdapter.
        settingLevelSubtitle.text = if (_state.level == -1) bottomSheetLayout.context.getString(R.string.all_levels)
            else bottomSheetLayout.context.getString(R.string.level_n_format).format(_state.level+1)

        // The column title can still be null here even when a calculated value is set, and a null
        // title leaves the subtitle empty.
        settingCalculatedValueSubtitle.text = if (_state.isCalculatedValueSet) _state.calculatedValueColumn?.title
            else bottomSheetLayout.resources.getString(R.string.card_menu_none)

        // The switch's listener fires only if this value differs from the switch's current value,
        // and then it writes the same flag back to the state.
        compactToggle.isChecked = _state.isCompact
    }

    val hidden : Boolean
        get() = behavior.state == BottomSheetBehavior.STATE_HIDDEN

    /**
     * Returns true if the sheet was visible and is now being hidden,
     * false if it was already hidden
     */
    fun hide() : Boolean {
        if (!hidden) {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
            return true
        }
        return false
    }

    /**
     * Forces the sheet into the hidden state. If the sheet is currently settling, does nothing and returns false
     * otherwise, returns true if sheet moved to hidden state
     */
    fun forceClose(): Boolean {
        // Unlike hide, this also assigns HIDDEN when the sheet is already hidden. It declines only
        // while the sheet is settling.
        if (behavior.state != BottomSheetBehavior.STATE_SETTLING) {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
            return true
        }
        return false
    }

    fun showSubMenu() {
        // Making the collapsed height equal to the sheet's current height lets the sheet stay at
        // full height under the submenu even in the collapsed state.
        behavior.peekHeight = bottomSheetLayout.height

        subMenu.visibility = View.VISIBLE
        // The submenu starts one sheet-width to the right, off screen, and slides to x = 0 over
        // 250 ms.
        subMenu.x = bottomSheetLayout.width.toFloat()
        subMenu.animate().x(0f).setDuration(250).setInterpolator(DecelerateInterpolator()).start()
    }

    /**
     * Hides the submenu, returning true if the submenu was visible, false otherwise
     */
    fun hideSubMenu() : Boolean {
        // Read before the animation starts, because the submenu stays VISIBLE until the slide-out
        // ends.
        val previouslyVisible = subMenu.visibility == View.VISIBLE
        // Requesting COLLAPSED on a hidden sheet would show it again, so a hidden sheet is left
        // alone.
        if (behavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        if (previouslyVisible) {
            // Slides the submenu one width to the right, then marks it GONE and resets x to 0,
            // ready for the next showSubMenu.
            subMenu.animate().x(bottomSheetLayout.width.toFloat()).setDuration(250).setInterpolator(AccelerateInterpolator()).withEndAction {
                subMenu.visibility = View.GONE
                subMenu.x = 0f
            }.start()
        }

        // Reset the compact toggle menu item to match the current state of the board
        compactToggle.isChecked = _state.isCompact

        return previouslyVisible
    }

    /**
     * Returns true if the sheet consumed the back event (possibly by hiding the sheet). It does
     * not return true if we are already hidden...that means it didn't show and so we don't need
     * back to *do* anything.
     */
    fun onBackPressed() : Boolean {
        if (behavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            return false
        }

        // Back closes an open submenu first and refreshes the subtitles so they show what was
        // picked there. With no submenu open, back hides the whole sheet. In both cases the event
        // counts as consumed.
        if (!hideSubMenu()) {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        else {
            refreshSubtitles()
        }
        return true
    }

    /**
     * A stringId of 0 leaves the label untouched. Subclasses pass 0 and set the text in their own
     * bind.
     */
    internal open class LabelViewHolder (view: View, private val stringId: Int) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.cv_menu_label)
        init {
            if (stringId != 0) {
                label.setText(stringId)
            }
        }

        /**
         * Keeps the side and bottom padding and removes only the top padding.
         */
        fun clearTopPadding() {
            itemView.setPadding(itemView.paddingLeft, 0, itemView.paddingRight, itemView.paddingBottom)
        }
    }

    /**
     * The whole row is the click target, not just the checkbox image.
     */
    internal abstract class CheckItemViewHolder (view: View) : LabelViewHolder(view, 0) {
        val checkbox: ImageView = view.findViewById(R.id.cv_menu_checkbox)

        init {
            view.setOnClickListener { onCheckboxClicked() }
        }

        abstract fun onCheckboxClicked()
    }

    /**
     * Rows in order for n text or number fields: the column subhead, the none item, n field rows,
     * the calculate-by subhead, then the 4 formulas. For n = 3: row 0 is the subhead, 1 is none, 2
     * to 4 are fields, 5 is the subhead, 6 to 9 are formulas, giving 10 rows.
     */
    internal class CalculatedValueAdapter(private val _context: Context, private val _state: BoardState): RecyclerView.Adapter<LabelViewHolder>() {
        companion object {
            const val SUBTITLE = 100
            const val COLUMN = 101
            const val NONE_ITEM = 102
            const val FORMULA = 103
            const val FIELD = 104

            const val SUBTITLE_COUNT = 1
            const val FIELD_SUBTITLE_COUNT = 1
        }

        /**
         * Formula codes are stored in calculatedValueFunction and turned into labels by
         * BoardView.getFormulaString. formulaCount follows the size of this list.
         */
        private val formulas = arrayListOf(0, 1, 2, 3)
        private val formulaCount: Int

        init {

            formulaCount = formulas.size
            setHasStableIds(true)
        }

        val board: BoardProvider
            get() = _state.board

        /**
         * Formula rows use their code (0 to 3) as id, field rows use the column id, and the other
         * rows use their view-type constant.
         */
        override fun getItemId(position: Int): Long {

            when (getItemViewType(position)) {
                FORMULA -> return formulas[position-getFormulaOffset()].toLong()
                FIELD -> return board.textNumberFields[position-getColumnsOffset()].columnId
                else -> return getItemViewType(position).toLong()
            }
        }

        /**
         * The else branch serves FIELD rows; both subheads share one layout, and only the column
         * subhead loses its top padding.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
            return when(viewType) {
                SUBTITLE -> {
                    val view = LayoutInflater.from(_context).inflate(R.layout.card_submenu_item_subhead, parent, false)
                    LabelViewHolder(view, R.string.calculate_by)
                }
                COLUMN -> {
                    val view = LayoutInflater.from(_context).inflate(R.layout.card_submenu_item_subhead, parent, false)
                    val vh = LabelViewHolder(view, R.string.calculated_column)
                    vh.clearTopPadding()
                    vh
                }
                NONE_ITEM -> {
                    val view = LayoutInflater.from(_context).inflate(R.layout.card_submenu_item_check, parent, false)
                    NoneColumnViewHolder(view)
                }
                FORMULA -> {
                    val view = LayoutInflater.from(_context).inflate(R.layout.card_submenu_item_check, parent, false)
                    FormulaViewHolder(view)
                }
                else // FIELD
                -> {
                    val view = LayoutInflater.from(_context).inflate(R.layout.card_submenu_item_check, parent, false)
                    ColumnViewHolder(view)
                }
            }

        }

        /**
         * Adds n fields, two subheads, the none item and the formulas, which gives n + 7 with the
         * current four formulas.
         */
        override fun getItemCount(): Int {
            // Both subheads, the "none" item, the columns and the formulas
            return getColumnCount()+SUBTITLE_COUNT+FIELD_SUBTITLE_COUNT+1+formulaCount
        }

        /**
         * Subhead rows need no bind because LabelViewHolder set their text when they were created.
         */
        override fun onBindViewHolder(viewHolder: LabelViewHolder, position: Int) {
            when (getItemViewType(position)) {
                NONE_ITEM -> (viewHolder as NoneColumnViewHolder).bind()
                FORMULA -> {
                    val formula = formulas[position-getFormulaOffset()]
                    (viewHolder as FormulaViewHolder).bind(formula)
                }
                FIELD -> {
                    val col = board.textNumberFields[position-getColumnsOffset()]
                    (viewHolder as ColumnViewHolder).bind(col)
                }
            }
        }

        private fun getColumnCount() : Int {
            return board.textNumberFields.size
        }

        /**
         * Formulas start after the fields plus the calculate-by subhead, which is position n + 3.
         */
        fun getFormulaOffset() : Int {
            return getColumnsOffset()+getColumnCount()+1
        }

        /**
         * Two rows come before the fields: the column subhead (FIELD_SUBTITLE_COUNT) and the none
         * item.
         */
        fun getColumnsOffset() : Int {
            return 2
        }

        /**
         * Ranges are checked in row order, and every position past the calculate-by subhead falls
         * through to FORMULA. With n = 0, position 2 is the subhead and 3 to 6 are formulas.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position < FIELD_SUBTITLE_COUNT && position >= 0)
                CalculatedValueAdapter.Companion.COLUMN
            else if (position < getColumnsOffset() && position >= 0)
                CalculatedValueAdapter.Companion.NONE_ITEM
            else if (position < getColumnsOffset() + getColumnCount() && position >= 0)
                CalculatedValueAdapter.Companion.FIELD
            else if (position < getColumnsOffset() + getColumnCount() + SUBTITLE_COUNT && position >= 0)
                CalculatedValueAdapter.Companion.SUBTITLE
            else
                CalculatedValueAdapter.Companion.FORMULA
        }


        internal inner class ColumnViewHolder(view: View) : CheckItemViewHolder(view) {
            lateinit var col: ColumnViewModel

            override fun onCheckboxClicked() {
                _state.calculatedValueColumn = col
                MetricsEvents.makeUIAction(Action.CARD_SETTINGS_CALCULATED_VALUE_SELECTED).report()
                // Rebinds every row, so the checkmark moves from the old choice to this one.
                notifyDataSetChanged()
            }

            fun bind(columnViewModel: ColumnViewModel) {
                this.col = columnViewModel
                label.text = columnViewModel.title
                // Matching is by columnId rather than by object, so a column that is equal but a
                // different instance is still checked; with no column chosen, no field row is
                // checked.
                checkbox.visibility = _state.calculatedValueColumn?.let { if (this.col.columnId == it.columnId) View.VISIBLE else View.INVISIBLE } ?: View.INVISIBLE
            }
        }

        internal inner class NoneColumnViewHolder(view: View) : CheckItemViewHolder(view) {

            override fun onCheckboxClicked() {
                // Null clears the chosen column and makes the none row the checked one.
                _state.calculatedValueColumn = null
                MetricsEvents.makeUIAction(Action.CARD_SETTINGS_CALCULATED_VALUE_SELECTED).report()
                notifyDataSetChanged()
            }

            fun bind() {
                label.setText(R.string.card_menu_none)
                checkbox.visibility = if (_state.calculatedValueColumn == null) View.VISIBLE else View.INVISIBLE
            }
        }

        internal inner class FormulaViewHolder(view: View) : CheckItemViewHolder(view) {
            var formula = 0

            override fun onCheckboxClicked() {
                // Only the formula changes; the chosen column is kept.
                _state.calculatedValueFunction = formula
                MetricsEvents.makeUIAction(Action.CARD_SETTINGS_CALCULATED_VALUE_SELECTED).report()
                notifyDataSetChanged()
            }

            fun bind(formula: Int) {
                this.formula = formula
                val resources = _context.resources
                label.text = BoardView.getFormulaString(this.formula, resources)
                checkbox.visibility = if (this.formula == _state.calculatedValueFunction) View.VISIBLE else View.INVISIBLE
                label.setAllCaps(true)
            }
        }
    }

    internal inner class ViewByAdapter (private val _context: Context, private val _state: BoardState) :
            RecyclerView.Adapter<ViewByAdapter.ViewByViewHolder>() {
        init {
            setHasStableIds(true)
        }

        override fun getItemId(position: Int): Long {
            // Stable ids are pivot column ids, so they stay correct only while the pivot list
            // keeps the same order between notifications.
            return board.pivots[position].columnId
        }

        private val board: BoardProvider
            get() = _state.board

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewByViewHolder {
            val view = LayoutInflater.from(_context)
                .inflate(R.layout.card_submenu_item_viewby, parent, false)

            return ViewByViewHolder(view)
        }

        override fun getItemCount(): Int {
            return board.pivots.size
        }

        override fun onBindViewHolder(holder: ViewByViewHolder, position: Int) {
            val pivotCandidate = board.pivots[position]
            holder.title.text = pivotCandidate.title
            // A row is checked when its column id equals the state's pivot column id taken as a
            // Long.
            holder.checkbox.visibility = if (_state.pivotColumnId.asLong == pivotCandidate.columnId) View.VISIBLE else View.INVISIBLE
            // Inside the adapter this resolves to the adapter's own onClickViewBy(ColumnViewModel)
            // overload, not the controller's no-argument one.
            holder.view.setOnClickListener { onClickViewBy(pivotCandidate) }
        }

        fun onClickViewBy(pivotCandidate: ColumnViewModel) {
            _state.setViewBy(pivotCandidate.id)
            notifyDataSetChanged()
            MetricsEvents.makeUIAction(Action.CARD_SETTINGS_VIEW_BY_COLUMN_SELECTED).report()
        }

        inner class ViewByViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.cv_menu_viewby)
            val checkbox: ImageView = view.findViewById(R.id.cv_menu_checkbox)
        }
    }

    internal inner class LevelsAdapter(private val _context: Context, private val _state: BoardState) :
            RecyclerView.Adapter<LevelsAdapter.LevelViewHolder>() {
        init {
            setHasStableIds(true)
        }

        /**
         * Positions serve as ids because the rows are a fixed sequence from all levels up to
         * levelCount.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        private val board: BoardProvider
            get() = _state.board

        override fun onCreateViewHolder(parent: ViewGroup, @Suppress("UNUSED_PARAMETER") viewType: Int): LevelViewHolder {
            val view = LayoutInflater.from(_context).inflate(R.layout.card_submenu_item_level, parent, false)
            return LevelViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Row 0 is all levels and rows 1 to levelCount are the levels, so levelCount 3 gives 4
            // rows.
            return board.levelCount+1
        }

        override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
            holder.title.text = if (position == 0) _context.getString(R.string.all_levels) else
                _context.getString(R.string.level_n_format, position)
            // Row 0 describes all levels, row 1 is the top level, and the last row gets its own
            // wording. For 4 rows that means row 3 uses level_n_description_format and row 2 uses
            // the subtasks format. With a single level, row 1 takes the top-level text because
            // that check comes first.
            holder.subtitle.text = if (position == 0) _context.getString(R.string.all_levels_description) else
                if (position == 1) _context.getString(R.string.top_level_cards_and_their_subtasks) else
                    if (position == itemCount-1) _context.getString(R.string.level_n_description_format, position) else
                        _context.getString(R.string.level_n_cards_and_their_subtasks_description_format, position)
            // State levels are one lower than rows, so -1 checks row 0 and level 0 checks row 1.
            holder.checkbox.visibility = if (_state.level == position-1) View.VISIBLE else View.INVISIBLE
            holder.view.setOnClickListener { onClickLevel(position) }
        }

        fun onClickLevel(level: Int) {
            // Passes the row minus one as the state level (row 0 becomes -1), but the metric below
            // reports the row number itself.
            _state.setLevel(level-1, board)
            notifyDataSetChanged()

            MetricsEvents.makeUIAction(Action.CARD_SETTINGS_LEVEL_CHANGED, level.toString()).report()
        }

        inner class LevelViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.cv_menu_level)
            val subtitle: TextView = view.findViewById(R.id.cv_menu_level_subtitle)
            val checkbox: ImageView = view.findViewById(R.id.cv_menu_checkbox)
        }
    }

    /**
     * Implemented by the screen that owns the sheet. updateSettingsTooltip receives true for every
     * sheet state except HIDDEN.
     */
    interface Host {
        fun toast(msg: String)
        fun addCheckboxField(listener: BoardController.SubtaskCheckboxAddedListener)
        fun updateSettingsTooltip(isShowing: Boolean)
    }
}
