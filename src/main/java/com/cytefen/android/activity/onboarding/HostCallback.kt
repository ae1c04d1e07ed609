/*
 * Callbacks from onboarding pages to their host: status bar styling, moving to category, template
 * and template-set pages, creating a sheet or sheet set from a template id, and leaving for the
 * template gallery.
 */
package com.cytefen.android.activity.onboarding

interface HostCallback {
    fun setStatusBarDark(isDarkStyle: Boolean)
    fun onCategorySelectionPageClick()
    fun onManageProjectsSelected()
    fun onTrackRequestsSelected()
    fun onCaptureInformationSelected()
    fun onVisualizeDataSelected()

    fun onTemplatePageClick(templateInfo: TemplateInfo)
    fun onCreateSheet(templateName: String, templateId: Long, quickAccess: Boolean)

    fun onTemplateSetPageClick(templateInfo: TemplateInfo)
    fun onCreateSheetSet(templateSetName: String, templateSetId: Long, quickAccess: Boolean)

    fun onTemplateGallerySelected()
}
