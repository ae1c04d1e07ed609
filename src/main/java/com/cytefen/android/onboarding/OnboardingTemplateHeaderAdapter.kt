package com.cytefen.android.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.onboarding.databinding.OnboardingTemplateListHeaderBinding

/**
 * Always exactly one row, the title and description above the templates. The fragment's span
 * lookup makes the first row of the combined list full width, so this adapter must stay first.
 */
class OnboardingTemplateHeaderAdapter : RecyclerView.Adapter<OnboardingTemplateHeaderAdapter.ViewHolder>() {

    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(OnboardingTemplateListHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {}

    class ViewHolder(val binding: OnboardingTemplateListHeaderBinding) : RecyclerView.ViewHolder(binding.root)
}
