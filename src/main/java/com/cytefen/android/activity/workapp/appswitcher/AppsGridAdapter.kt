/*
 * Binds a fixed list of WorkAppHomeItem entries to tiles that all share one TileSize, loading each
 * image and logo through Glide. onCreateViewHolder sizes a holder once, and onBindViewHolder fills
 * it for each position, including reused holders. Taps go to onItemClicked. selectedAppId is read
 * only during a bind, so a change to it shows on a tile only after that tile is bound again.
 */
package com.cytefen.android.activity.workapp.appswitcher

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.cytefen.android.R
import com.cytefen.android.model.WorkAppHomeItem

class AppsGridAdapter(
        private val _context: Context,
        private val _pages: List<WorkAppHomeItem>,
        val tileSize: TileSize
) : RecyclerView.Adapter<AppsGridAdapter.AppsViewHolder>() {

    /**
     * Receives the item captured when the tile was bound; while this is null, taps do nothing.
     */
    var onItemClicked: ((WorkAppHomeItem) -> Unit)? = null
    /**
     * Compared with each item's appId during binding; the tile that matches gets the card
     * elevation.
     */
    var selectedAppId: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppsViewHolder {
        val view: View = LayoutInflater.from(_context).inflate(R.layout.workapp_switcher_item, parent, false)

        val vh = AppsViewHolder(view)

        (vh.itemView.layoutParams as RecyclerView.LayoutParams).also {
            it.width = tileSize.width
        }

        (vh.image.layoutParams as ConstraintLayout.LayoutParams).also {
            it.height = tileSize.imageHeight
        }

        return vh
    }

    override fun getItemCount(): Int {
        return _pages.size
    }

    override fun onBindViewHolder(holder: AppsViewHolder, position: Int) {
        val page = _pages[position]

        holder.title.text = page.name

        holder.itemView.setOnClickListener {
            onItemClicked?.invoke(page)
        }

        page.image?.let {
            val radius = _context.resources.getDimensionPixelSize(R.dimen.workapp_card_corner_radius).toFloat()

            // GranularRoundedCorners takes top-left, top-right, bottom-right, bottom-left in that
            // order, so only the top corners are rounded.
            Glide
                    .with(holder.image)
                    .load(page.image)
                    .transform(GranularRoundedCorners(radius, radius, 0f, 0f))
                    .into(holder.image)
        } ?: run {
            // Clearing both the drawable and any pending Glide request keeps a reused holder from
            // showing, or later receiving, the previous item's image.
            holder.image.setImageDrawable(null)
            Glide.with(holder.image).clear(holder.image)
        }

        page.logo?.let {
            Glide
                    .with(holder.logo)
                    .load(page.logo)
                    .into(holder.logo)
        } ?: run {
            holder.logo.setImageDrawable(null)
            Glide.with(holder.logo).clear(holder.logo)
        }

        if (page.color != null) {
            val color = page.color ?: Color.WHITE
            holder.brandColor.setBackgroundColor(color)
        } else {
            // An item without a brand color gets a white strip.
            holder.brandColor.setBackgroundColor(Color.WHITE)
        }

        // Starts at zero, so unselected tiles are reset and a reused holder does not keep an
        // earlier elevation.
        var elevation = 0
        if (selectedAppId == page.appId) {
            elevation = _context.resources.getDimensionPixelSize(R.dimen.workapps_card_elevation)
        }
        holder.itemView.elevation = elevation.toFloat()
    }

    /**
     * Looks up the child views once per holder, so binding does not search the view tree again.
     */
    class AppsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.app_title)
        val logo: ImageView = view.findViewById(R.id.app_logo)
        val image: ImageView = view.findViewById(R.id.app_image)
        val brandColor: View = view.findViewById(R.id.app_brand_color)
    }
}
