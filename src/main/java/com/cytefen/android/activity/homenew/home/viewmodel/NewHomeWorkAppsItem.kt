/*
 * Models one work-app entry in the new home list. The collator is used once at construction to fix
 * the collation key and alphabet index, which then drive sorting and indexing. The name is the
 * caption kept inside the key.
 */
package com.cytefen.android.activity.homenew.home.viewmodel

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import com.cytefen.android.R
import com.cytefen.smsheet.IndexedCollator
import java.text.CollationKey

/**
 * Represents a work app item.
 */
class NewHomeWorkAppsItem(
    caption: String,
    collator: IndexedCollator,
    secondary: String?
) : NewHomeItem() {

    private var _isSelected = false
    private val _collationKey: CollationKey
    private val _alphaIndex: Int
    private val _secondary: String?
    override fun isSelected(): Boolean = _isSelected

    override fun getSecondaryText(): String? = _secondary

    /**
     * The collation key's source string is the caption exactly as passed in.
     */
    override fun getName(): String = _collationKey.sourceString

    // Return the name as the public item name
    override fun toString() = getName()

    override fun getCollationKey(): CollationKey = _collationKey

    override fun getAlphaIndex(): Int = _alphaIndex

    init {
        _collationKey = collator.getCollationKey(caption)
        // Bucket position in the alphabet index, computed from the same caption as the key.
        _alphaIndex = collator.getIndex(caption)
        _secondary = secondary
    }

    override fun getIcon(context: Context): Drawable {
        return ResourcesCompat.getDrawable(context.resources, R.drawable.ic_list_workapp, context.theme)!!
    }

    /**
     * Returns the same visitor so the caller can read its results directly.
     */
    override fun <V : INewHomeItem.NewHomeItemVisitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }
}
