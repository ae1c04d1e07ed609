/*
 * Passes a link entry's title, link, type text and subtype to the model's add call and returns its
 * result.
 */
package com.cytefen.android.activity.attachment

internal suspend fun uploadLinkAddAttachmentCoroutine(model: AttachmentConfirmationViewModel, linkEntry: LinkEntry): Any? {

    return model._addAttachmentLink(linkEntry.title,
            linkEntry.linkData.link,
            linkEntry.linkData.linkType.toString(),
            linkEntry.linkData.subType)
}
