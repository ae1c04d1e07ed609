/*
 * Shows failed form submissions in a RecyclerView, with an optional header row at position 0.
 * getItemViewType marks position 0 as the header only when showHeader is set. onBindViewHolder
 * then shifts the position back by one to index into the list. setFailedSubmissionsList replaces
 * the whole list and redraws every row. Item taps pass that row's FailedSubmissionData to the
 * listener.
 */
package com.cytefen.android.home.offline

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeAdapterBase
import com.cytefen.android.home.databinding.HomeFailedSubmissionRecyclerviewItemBinding
import com.cytefen.android.home.databinding.HomeHeaderRecyclerviewItemBinding
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import java.text.DateFormat

class FailedSubmissionAdapter(
    private val showHeader: Boolean,
    private val listener: FailedSubmissionItemClickListener
) : HomeAdapterBase<FailedSubmissionAdapter.FailedSubmissionViewHolder>() {

    private var failedSubmissions: List<FailedSubmissionData> = listOf()
    /**
     * Uses the default date-time style and the locale current when the adapter is created.
     */
    private val dateFormatter = DateFormat.getDateTimeInstance()

    interface FailedSubmissionItemClickListener {
        fun onItemClick(data: FailedSubmissionData)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FailedSubmissionViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                FailedSubmissionViewHolder.Header(
                    HomeHeaderRecyclerviewItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                )
            }
            VIEW_TYPE_ITEM ->
                FailedSubmissionViewHolder.Item(
                    HomeFailedSubmissionRecyclerviewItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            else -> {
                // Unreachable while getItemViewType returns only the two view type constants.
                throw IllegalStateException()
            }
        }
    }

    override fun onBindViewHolder(holder: FailedSubmissionViewHolder, position: Int) {
        val context = holder.itemView.context

        when (holder) {
            is FailedSubmissionViewHolder.Header -> {
                holder.binding.headerTitle.text =
                    context.getString(R.string.offline_failed_form_submissions_header)
            }
            is FailedSubmissionViewHolder.Item -> {
                // Skips the header row. For example, with showHeader set and three submissions,
                // position 2 maps to index 1.
                val index = position + if (showHeader) -1 else 0
                failedSubmissions[index].let { data ->
                    holder.binding.apply {
                        formName.text = data.recoveryInfo.formTitle
                        timestamp.text = context.getString(
                            R.string.offline_item_failed_submission_date,
                            dateFormatter.format(data.submissionData.submission.submittedAt)
                        )

                        // The click listener is set again on each bind, so a recycled row always
                        // reports its current data.
                        root.setOnClickListener {
                            listener.onItemClick(data)
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        val headerItem = if (showHeader) 1 else 0
        // An empty list gives 0 rows, so the header never shows alone. With showHeader set and
        // three submissions, the count is 4.
        return if (failedSubmissions.isNotEmpty()) {
            failedSubmissions.size + headerItem
        } else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && showHeader) VIEW_TYPE_HEADER
        else VIEW_TYPE_ITEM
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setFailedSubmissionsList(failedSubmissions: List<FailedSubmissionData>) {
        this.failedSubmissions = failedSubmissions
        notifyDataSetChanged()
    }

    /**
     * Sealed so that the when in onBindViewHolder covers both row kinds without an else branch.
     */
    sealed class FailedSubmissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        class Header(val binding: HomeHeaderRecyclerviewItemBinding) :
            FailedSubmissionViewHolder(binding.root)

        class Item(val binding: HomeFailedSubmissionRecyclerviewItemBinding) :
            FailedSubmissionViewHolder(binding.root)
    }

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1
    }
}
