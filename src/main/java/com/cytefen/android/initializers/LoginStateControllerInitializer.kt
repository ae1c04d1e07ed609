/*
 * Creates the LoginStateController from the Context and the Model. Three initializers are declared
 * as dependencies, but create reads only ModelInitializer's result, via getInitializedComponent,
 * and casts it to Model.
 */
package com.cytefen.android.initializers

import android.content.Context
import com.cytefen.android.LoginStateController
import com.cytefen.android.framework.loader.AppInitializerAsync
import com.cytefen.android.framework.loader.Initializer
import com.cytefen.android.model.Model

class LoginStateControllerInitializer : Initializer<LoginStateController> {

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return mutableListOf(
            SharedPreferencesInitializer::class.java,
            AccountManagerFactoryInitializer::class.java,
            ModelInitializer::class.java
        )
    }

    override fun create(context: Context): LoginStateController {
        val model = AppInitializerAsync.getInstance(context)
            .getInitializedComponent(ModelInitializer::class.java) as Model
        return LoginStateController(context, model)
    }
}
