/*
 * Binds work app items to switcher cards in a grid. Each card is sized from the shared TileSize
 * when its view holder is created. Each position is then filled with a title, an owner line, a
 * portfolio tag, a Glide-loaded image and logo, and an elevation that marks the selected app.
 * Callers set selectedAppId and onItemClicked, and a click hands the bound item to the callback.
 * The user's email is read from the settings provider at construction so that cards the user owns
 * omit the owner line.
 */
package com.cytefen.android.appswitcher

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.signature.ObjectKey
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.glide.GlideApp
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.workapps.R
import com.cytefen.android.workapps.databinding.WorkappSwitcherItemBinding

class AppsGridAdapter(
    private val _context: Context,
    private val _pages: List<WorkAppsAdapterItem>,
    val tileSize: TileSize,
    private val userSettingsProvider: UserSettingsProvider
) :
    RecyclerView.Adapter<AppsGridAdapter.AppsViewHolder>() {

    /**
     * Compared with each item's appId only during binding, so a change shows only on items that
     * are rebound afterwards.
     */
    var selectedAppId: String? = null
    var onItemClicked: ((item: WorkAppsAdapterItem) -> Unit)? = null
    var userEmailAddress: String? = userSettingsProvider.emailAddress

    class AppsViewHolder(val viewBinding: WorkappSwitcherItemBinding) :
        RecyclerView.ViewHolder(viewBinding.root)

    override fun getItemCount() = _pages.size

    /**
     * Sizes are set once per created holder, since they come from the TileSize fixed at
     * construction and do not vary by item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppsViewHolder {
        val viewHolder = AppsViewHolder(
            WorkappSwitcherItemBinding.inflate(LayoutInflater.from(_context), parent, false)
        )

        (viewHolder.itemView.layoutParams as RecyclerView.LayoutParams).apply { width = tileSize.width }
        (viewHolder.viewBinding.appImage.layoutParams as ConstraintLayout.LayoutParams).apply { height = tileSize.imageHeight }

        return viewHolder
    }

    override fun onBindViewHolder(holder: AppsViewHolder, position: Int) {
        holder.itemView.apply {
            val page = _pages[position]
            val appOwnerName = getAppOwnerName(page)
            holder.viewBinding.appTitle.text = page.name
            holder.viewBinding.appOwnedBy.apply {
                // The owner line is hidden when neither a name nor an email can be derived, or
                // when the owner's email equals userEmailAddress.
                if (appOwnerName != null && userEmailAddress != page.appOwnerEmail) {
                    holder.viewBinding.appOwnedBy.text =
                        _context.getString(R.string.workapp_gallery_owned_by, appOwnerName)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            holder.viewBinding.appPortfolioTag.apply {
                visibility =
                    if (page.appType == WorkAppData.AppType.PORTFOLIO) View.VISIBLE else View.GONE
            }

            setOnClickListener {
                onItemClicked?.invoke(page)
            }

            page.appImage?.let {
                val radius = _context.resources.getDimensionPixelSize(
                    R.dimen.workapp_card_corner_radius
                ).toFloat()
                GlideApp.with(holder.viewBinding.appImage)
                    .load(it)
                    .signature(ObjectKey(1))
                    .transform(GranularRoundedCorners(radius, radius, 0f, 0f))
                    .into(holder.viewBinding.appImage)
            } ?: run {
                // Clearing both the drawable and Glide's pending request keeps a recycled holder
                // from showing, or later receiving, another item's image.
                holder.viewBinding.appImage.setImageDrawable(null)
                GlideApp.with(holder.viewBinding.appImage).clear(holder.viewBinding.appImage)
            }

            page.appLogo?.let {
                GlideApp.with(holder.viewBinding.appLogo)
                    .load(it)
                    .signature(ObjectKey(1))
                    .into(holder.viewBinding.appLogo)
            } ?: run {
                holder.viewBinding.appLogo.setImageDrawable(null)
                GlideApp.with(holder.viewBinding.appLogo).clear(holder.viewBinding.appLogo)
            }

            // Show elevation if this is the currently selected app
            val elevation =
                if (selectedAppId == page.appId)
                    _context.resources.getDimensionPixelSize(R.dimen.workapps_card_elevation)
                else 0

            elevation.let {
                this.elevation = it.toFloat()
            }
        }
    }

    /**
     * Joins the owner's first and last names with a space after dropping nulls. If both names are
     * null or blank, it falls back to the email, which may itself be null. For example, first name
     * "A" and a null last name give "A".
     */
    private fun getAppOwnerName(page: WorkAppsAdapterItem): String? {
        if (page.appOwnerFirstName.isNullOrBlank() && page.appOwnerLastName.isNullOrBlank()) {
            return page.appOwnerEmail
        }

        return listOfNotNull(page.appOwnerFirstName, page.appOwnerLastName).joinToString(separator = " ")
    }
}
