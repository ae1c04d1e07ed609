package com.cytefen.android.repositories

import java.lang.reflect.Proxy

/** A collaborator that answers the given methods and does nothing for the rest. */
inline fun <reified T> answering(vararg answers: Pair<String, Any?>): T {
    val map = answers.toMap()
    return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        when {
            method.name in map -> map[method.name]
            method.returnType == Boolean::class.javaPrimitiveType -> false
            // A suspend function ends with its continuation and completes at once.
            method.parameterTypes.lastOrNull()?.name == "kotlin.coroutines.Continuation" -> Unit
            else -> null
        }
    } as T
}
