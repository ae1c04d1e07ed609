/*
 * Finds the links in comment text and drops those that are at-mentions, so they do not appear as
 * ordinary links. The comment thread view model calls it during construction.
 */
@file:JvmName("CommentViewModelKt")

package com.cytefen.android.activity.discussion

import com.cytefen.android.widgets.email.EMailAddress
import com.cytefen.smsheet.Linkifier

fun getNonAtMentionLinks(commentText: String?) : List<Linkifier.LinkSpec> {
    // Short or empty text returns no links without calling the detector.
    if (commentText == null || commentText.isBlank() || commentText.length < 5) {
        return listOf()
    }

    // 7 is the mask of link types to detect
    val rawLinks = Linkifier.getLinks(commentText, 7) ?: return listOf()

    val links = ArrayList<Linkifier.LinkSpec>()

    for(rawLink in rawLinks) {
        val linkText = commentText.substring(rawLink.start, rawLink.end)

        val emailPrefixedWithAt =
            EMailAddress.isValidAtMention(linkText)
                    || (EMailAddress.isValidAddress(linkText)
                    && rawLink.start > 0 && commentText[rawLink.start - 1] == '@'
                    && (rawLink.start == 1
                    || commentText[rawLink.start - 2].isWhitespace()))

        if (emailPrefixedWithAt) continue

        links.add(rawLink)
    }

    return links
}
