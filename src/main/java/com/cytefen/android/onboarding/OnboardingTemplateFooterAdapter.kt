/*
 * Supplies a single footer row to a RecyclerView: the view holder wraps an inflated footer
 * binding, and each bind attaches the listener given at construction to the pro link, so the row
 * runs whatever action its creator supplied.
 */
package com.cytefen.android.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.onboarding.databinding.OnboardingTemplateListFooterBinding

class OnboardingTemplateFooterAdapter(
    private val onClickListener: View.OnClickListener,
) : RecyclerView.Adapter<OnboardingTemplateFooterAdapter.ViewHolder>() {

    /**
     * The count is fixed at one, so the footer always takes exactly one adapter position whatever
     * the other data is.
     */
    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(OnboardingTemplateListFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.proLink.setOnClickListener(onClickListener)
    }

    class ViewHolder(val binding: OnboardingTemplateListFooterBinding) : RecyclerView.ViewHolder(binding.root)
}
