/*
 * Defines a Dagger subcomponent whose inject methods fill the @Inject members of two receiver
 * classes. New instances come from its Factory's create.
 */
package com.cytefen.android.repositories.di

import com.cytefen.android.repositories.forms.recovery.FailedSubmissionReceiver
import com.cytefen.android.repositories.pushnotifications.NotificationActionReceiver
import dagger.Subcomponent

@Subcomponent
interface RepositoriesComponent {
    fun inject(receiver: FailedSubmissionReceiver)
    fun inject(receiver: NotificationActionReceiver)

    @Subcomponent.Factory
    interface Factory {
        fun create(): RepositoriesComponent
    }
}
