/*
 * Displays a fixed catalog of onboarding templates as RecyclerView rows and reports taps back to a
 * handler supplied by the caller. The entries live in a companion-object list that every adapter
 * instance shares, and both the item count and each bound row read that list by position. Binding
 * fills in the title, category and list image. It also attaches a click listener that forwards the
 * entry's description, detail image, template id, set flag and metrics label, none of which the
 * row itself shows.
 */
package com.cytefen.android.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.metrics.Label
import com.cytefen.android.onboarding.databinding.OnboardingTemplateListItemBinding

class OnboardingTemplateListAdapter(
    private val templateClickHandler: TemplateClickHandler
) : RecyclerView.Adapter<OnboardingTemplateListAdapter.ViewHolder>() {

    /**
     * This equals the size of the static list, four entries, and never changes, so no notify calls
     * are needed.
     */
    override fun getItemCount() = templateListEntries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            OnboardingTemplateListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes straight into the static list. Inside a ConcatAdapter, RecyclerView
        // passes this adapter's local position rather than the global one, so index 0 is the first
        // template even when a header comes before it.
        templateListEntries[position].let { entry ->
            holder.binding.run {
                templateName.setText(entry.titleResId)
                categoryLabel.setText(entry.categoryResId)
                image.setImageResource(entry.listImageResId)
                // The listener captures this entry and replaces any listener set when the holder
                // was bound earlier to another position.
                root.setOnClickListener {
                    templateClickHandler.onTemplateClicked(
                        entry.titleResId,
                        entry.descriptionResId,
                        entry.detailImageResId,
                        entry.templateId,
                        entry.isTemplateSet,
                        entry.metricsLabel
                    )
                }
            }
        }
    }

    /**
     * The entry holds resource ids rather than resolved strings and drawables, so nothing is
     * resolved until a row is bound, and the same ids can be passed on unchanged as navigation
     * arguments.
     */
    class TemplateListEntry(
        @StringRes val titleResId: Int,
        @StringRes val categoryResId: Int,
        @StringRes val descriptionResId: Int,
        @DrawableRes val listImageResId: Int,
        @DrawableRes val detailImageResId: Int,
        val templateId: Long,
        val isTemplateSet: Boolean,
        val metricsLabel: Label
    )

    class ViewHolder(val binding: OnboardingTemplateListItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * This is declared as a fun interface so callers can pass a lambda that takes the six values
     * in exactly this order.
     */
    fun interface TemplateClickHandler {
        fun onTemplateClicked(
            @StringRes titleResId: Int,
            @StringRes descriptionResId: Int,
            @DrawableRes detailImageResId: Int,
            templateId: Long,
            isTemplateSet: Boolean,
            metricsLabel: Label
        )
    }

    companion object {

        /**
         * List order is display order. The boolean is true only for the dashboards entry, and each
         * long is passed through unchanged as the template id.
         */
        private val templateListEntries = listOf(
            TemplateListEntry(
                R.string.onboarding_project_with_gantt_timeline_title,
                R.string.onboarding_project_with_gantt_timeline_category,
                R.string.onboarding_project_with_gantt_timeline_description,
                R.drawable.ic_template_main_project_gantt_timeline,
                R.drawable.ic_template_detail_project_gantt_timeline,
                8573536257238916L,
                false,
                Label.PROJECT_WITH_GANTT_TIMELINE
            ),
            TemplateListEntry(
                R.string.onboarding_team_project_task_board_title,
                R.string.onboarding_team_project_task_board_category,
                R.string.onboarding_team_project_task_board_description,
                R.drawable.ic_template_main_team_project_task_board,
                R.drawable.ic_template_detail_team_project_task_board,
                6295004567103364L,
                false,
                Label.PROJECT_TEAM_TASK_BOARD
            ),
            TemplateListEntry(
                R.string.onboarding_request_tracker_sheet_with_form_title,
                R.string.onboarding_request_tracker_sheet_with_form_category,
                R.string.onboarding_request_tracker_sheet_with_form_description,
                R.drawable.ic_template_main_request_tracker_sheet_form,
                R.drawable.ic_template_detail_request_tracker_sheet_form,
                7471743532066692L,
                false,
                Label.REQUEST_TRACKER_SHEET_WITH_FORM
            ),
            TemplateListEntry(
                R.string.onboarding_introduction_to_dashboards_title,
                R.string.onboarding_introduction_to_dashboards_category,
                R.string.onboarding_introduction_to_dashboards_description,
                R.drawable.ic_template_main_introduction_dashboards,
                R.drawable.ic_template_detail_introduction_dashboards,
                4535497109333892L,
                true,
                Label.VISUALIZE_INTRO_TO_DASHBOARDS
            )
        )
    }
}
