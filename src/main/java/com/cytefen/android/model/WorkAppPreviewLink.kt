/*
 * A link resolver result for a work app preview. It is always accessible and has no error, and it
 * needs no lookup or refresh in any repository. It reports its ID with the regular "workapp" type
 * rather than the preview type.
 */
package com.cytefen.android.model

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.notifications.NotificationsRepository
import com.cytefen.android.repositories.solutions.SolutionsRepository
import com.cytefen.android.repositories.workapps.WorkAppsRepository

class WorkAppPreviewLink(
    private val directId: String,
    val uri: String?) : LinkResolver.Result() {

    override fun isAccessible(): Boolean = true

    override fun getErrorMessage(): String? = null

    /**
     * Calls the visitor's visit with this result and returns the same visitor instance, so the
     * call can be chained.
     */
    override fun <T : LinkResolver.ResultVisitor> accept(visitor: T): T {
        visitor.visit(this)
        return visitor
    }

    override fun locate(homeRepository: HomeRepository, solutionsRepository: SolutionsRepository, notificationsRepository: NotificationsRepository, workAppsRepository: WorkAppsRepository): Boolean {
        return true
    }

    @Throws(InterruptedException::class)
    override fun refresh(homeRepository: HomeRepository, solutionsRepository: SolutionsRepository, notificationsRepository: NotificationsRepository, workAppsRepository: WorkAppsRepository) {
    }

    override fun getId(): CytefenItemId? {
        return CytefenItemId(directId, "workapp")
    }

}
