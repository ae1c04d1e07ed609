/*
 * Shows organisations as single-choice rows in a RecyclerView. The adapter keeps no selection of
 * its own: a tap passes the row's position to onSelected, and every bind asks selectedPosition for
 * the current choice. The owner therefore moves the selection and then notifies the changed rows,
 * ideally with a SelectionChangedFlag payload so only the radio buttons rebind. Admin pictures
 * come from the shared BitmapCache, and while the adapter is attached it rebinds every row
 * whenever a load finishes.
 */
package com.cytefen.android.activity.accountdiscovery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.apiclientprovider.dto.Organization
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.ScaleType

/**
 * The organisations the user may ask to join, one row each with its name, member count, first
 * admin and a radio button; tapping a row reports its position, and the activity keeps the
 * selection.
 */
class AccountDiscoveryListAdapter(
    private val organizations: List<Organization>,
    private val bitmapCache: BitmapCache,
    private val onSelected: (Int) -> Unit,
    private val selectedPosition: () -> Int
) : RecyclerView.Adapter<AccountDiscoveryListAdapter.ViewHolder>() {

    /**
     * Payload of notifyItemChanged when only the selection moved: the row rebinds its radio button.
     */
    class SelectionChangedFlag

    /**
     * Looks its four views up once per inflated row, so binds only set values.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.account_discovery_org_name)
        val details: TextView = view.findViewById(R.id.account_discovery_org_details)
        val adminImage: ImageView = view.findViewById(R.id.account_discovery_admin_image)
        val radio: RadioButton = view.findViewById(R.id.account_discovery_org_radio)
    }

    /**
     * Fires for any image the cache finishes, not only this list's admin pictures, and rebinds
     * every row.
     */
    private val loadCallback = object : BitmapCache.LoadCallback {
        override fun onLoaded(imageId: String, width: Int, height: Int, scaleType: ScaleType) {
            notifyDataSetChanged()
        }
    }

    /**
     * Registered on attach and removed on detach, so the cache keeps no callback to an adapter
     * that is no longer shown.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        bitmapCache.addLoadCallback(loadCallback)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        bitmapCache.removeLoadCallback(loadCallback)
    }

    override fun getItemCount(): Int = organizations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.account_discovery_list_item, parent, false)
        val holder = ViewHolder(view)
        view.setOnClickListener {
            // Read at tap time because the holder is reused for other rows; NO_POSITION means the
            // row is being removed or its position is pending, and then the tap is ignored.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onSelected(position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The light path runs only when every payload is a selection flag; an empty list or any
        // other payload falls through to the full bind.
        if (payloads.isNotEmpty() && payloads.all { it is SelectionChangedFlag }) {
            holder.radio.isChecked = position == selectedPosition()
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val organization = organizations[position]
        val context = holder.itemView.context
        holder.name.text = organization.name.orEmpty()
        val admin = organization.admins?.firstOrNull()
        // The count picks the plural form and also fills in the number; a missing count shows as 0
        // members.
        val members = organization.nonDeclinedUserCount ?: 0
        holder.details.text = if (admin?.name != null) {
            context.resources.getQuantityString(R.plurals.account_discovery_members_and_admin, members, members, admin.name)
        } else {
            context.resources.getQuantityString(R.plurals.account_discovery_members, members, members)
        }
        holder.radio.isChecked = position == selectedPosition()

        // The admin's picture shows once the cache holds it; the load callback rebinds the rows.
        holder.adminImage.setImageBitmap(null)
        val imageId = admin?.adminProfileImage?.id
        if (imageId != null) {
            val size = context.resources.getDimensionPixelSize(R.dimen.account_discovery_admin_image_size)
            val result = BitmapCache.RequestResult()
            // Fills result from what the cache holds; while the picture is not cached,
            // result.bitmap stays null and the image stays blank until the load callback rebinds.
            bitmapCache.request(imageId, size, size, size, size, true, ScaleType.Simple, result)
            holder.adminImage.setImageBitmap(result.bitmap)
        }
    }
}
