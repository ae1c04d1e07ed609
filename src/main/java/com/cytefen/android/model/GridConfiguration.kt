package com.cytefen.android.model

import com.cytefen.android.apiclientprovider.dto.WorkAppData

/**
 * Configuration variables for a [GridData] instance.
 */
interface GridConfiguration {

    val isColumnEditingEnabled: Boolean

    val isCommentEditingEnabled: Boolean

    /**
     * Returns true if @-mentions are enabled.
     */
    val areAtMentionsEnabled: Boolean

    /**
     * Returns true if grid settings like isCriticalPathEnabled etc. need to be persisted across launches.
     */
    val shouldPersistGridSettings: Boolean

    companion object {

        /**
         * JvmStatic lets Java callers write GridConfiguration.createDefault() without going
         * through Companion. Each call returns a new instance.
         */
        @JvmStatic
        fun createDefault(): GridConfiguration {
            return DefaultConfiguration()
        }

        /**
         * Has no JvmStatic, so Java callers must go through Companion. Each call builds a new
         * configuration for the given brand.
         */
        fun createWorkApp(brand: WorkAppData.Brand): GridConfiguration {
            return WorkAppConfiguration(brand)
        }

    }

}
