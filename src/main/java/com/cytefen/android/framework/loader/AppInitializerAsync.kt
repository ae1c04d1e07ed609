package com.cytefen.android.framework.loader

import android.annotation.SuppressLint
import android.content.Context
import androidx.tracing.Trace
import com.cytefen.android.logger.Logger
import java.util.Stack
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

/**
 * Manages the initialization of components based on their dependencies using a coroutine-based approach.
 * This class ensures that components are initialized in the correct order, respecting their dependencies,
 * and allows for concurrent initialization where possible.
 *
 * @param context The context used to initialize components.
 */
class AppInitializerAsync(val context: Context) {

    /**
     * A map that stores initialized components to avoid redundant creation.
     */
    private val initializedComponents = ConcurrentHashMap<Class<out Initializer<*>>, Any>()

    /**
     * A list that caches all created initializers.
     */
    private val initializersCache = mutableListOf<Initializer<*>>()

    private val lock = Any()

    /**
     * Gets the type of component from the provided component Class type.
     * Initializes the component and its dependencies if not already done.
     *
     * @param component The Class type of the component to retrieve.
     * @return The initialized component of type T.
     */
    fun <T, V : Initializer<T>> initializeComponent(component: Class<V>): T {
        // Lock-free fast path for components already built; the lock below is taken only on a
        // miss, and the check is repeated inside it.
        initializedComponents[component]?.let {
            Logger.v("getting ${component.simpleName} from cache")
            return it as T
        }

        val time = System.currentTimeMillis()
        // One graph build at a time; concurrent callers of uncached components wait here, then
        // usually return from the second cache check.
        synchronized(lock){
            return try {
                // Guards the counters and dependency maps that worker coroutines on
                // Dispatchers.Default update concurrently during this build.
                val mutex = Mutex()
                val traceEnabled = Trace.isEnabled()
                if(traceEnabled) {
                    Trace.beginAsyncSection(component.simpleName, 0)
                }
                // check if component already initialized
                if (initializedComponents.containsKey(component)) {
                    return initializedComponents[component] as T
                }
                val dependencyCountOfInitializer = HashMap<Class<out Initializer<*>>, Int>()
                val instanceOfInitializer = HashMap<Class<out Initializer<*>>, Initializer<*>>()
                //hash map for tracking initializers that dependent on given initializer
                val whoDependsOnInitializer = HashMap<Class<out Initializer<*>>, List<Class<out Initializer<*>>>>()
                // Counts every uncached class reachable from the requested one, because the
                // channel is closed only once that many creations have finished.
                val classesToInitialize = Ref.IntRef()

                // Step 1: Initialize the dependency graph structures
                val queue = ArrayDeque<Class<out Initializer<*>>>()
                queue.add(component)
                while (queue.isNotEmpty()) {
                    val currentInitializerClass = queue.removeFirst()
                    // A class reached by several paths is set up once. If A depends on B and C,
                    // and both depend on D, then D is queued twice but counted once, giving 4.
                    if (dependencyCountOfInitializer.containsKey(currentInitializerClass)) continue
                    classesToInitialize.element++
                    val currentInitializerInstance = initializerConstructor(currentInitializerClass)
                    // Kept across calls so invalidateCache can find dependents; a class built in
                    // several calls appears here several times.
                    initializersCache.add(currentInitializerInstance)
                    instanceOfInitializer[currentInitializerClass] = currentInitializerInstance

                    // The number of uncached dependencies that must finish before this initializer may run;
                    // the dependency loop below decrements it once per finished dependency.
                    dependencyCountOfInitializer[currentInitializerClass] =
                        currentInitializerInstance.dependencies().count { !initializedComponents.containsKey(it) }
                    val dependencies = currentInitializerInstance.dependencies()
                    dependencies.forEach { dependencyInitializerClass ->
                        if (initializedComponents.containsKey(dependencyInitializerClass)) return@forEach
                        val deps = whoDependsOnInitializer[dependencyInitializerClass]
                        whoDependsOnInitializer[dependencyInitializerClass] = deps?.plus(currentInitializerClass) ?: listOf(currentInitializerClass)
                        queue.add(dependencyInitializerClass)
                    }
                }

                // check if the dependency graph is valid
                if (checkIfContainsCycle(dependencyCountOfInitializer, instanceOfInitializer, whoDependsOnInitializer)) {
                    throw IllegalStateException("Cannot initialize ${component.name}. Cycle detected.")
                }

                // Step 2: Initialize components
                val channel = Channel<Initializer<*>>(Channel.UNLIMITED)

                // Seeds the channel with leaf initializers; the rest are sent as their last
                // dependency finishes.
                val list = dependencyCountOfInitializer.filterValues { it == 0 }
                val zeroDependencyInitializers = list.map { instanceOfInitializer[it.key]!! }
                for (initializer in zeroDependencyInitializers) {
                    val result = channel.trySend(initializer)

                    when {
                        // Channel is closed
                        result.isClosed ->
                            throw result.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally")

                        result.isFailure ->
                            throw result.exceptionOrNull()
                                ?: IllegalStateException("Unexpected trySend failure")
                    }
                }

                // Step 3: Start initializing components concurrently
                runBlocking {
                    val checkCount: Ref.IntRef = Ref.IntRef()
                    // Iteration ends only after close() below; runBlocking then also waits for
                    // every launched child to finish.
                    for (initInstance in channel) {
                        launch(Dispatchers.Default) {
                            try {
                                if (traceEnabled) {
                                    Trace.beginAsyncSection("new ${initInstance.javaClass.simpleName}", 1)
                                }
                                // A null result throws here; the exception cancels the runBlocking
                                // scope and propagates out of initializeComponent.
                                val newInstanceOfComponent = initInstance.create(context)!!
                                mutex.withLock {
                                    // Stored under the initializer's runtime class, which matches
                                    // the requested key when initializerConstructor returns an
                                    // instance of exactly that class.
                                    initializedComponents[initInstance.javaClass] = newInstanceOfComponent
                                    ++checkCount.element
                                    if (checkCount.element == classesToInitialize.element) {
                                        // Only the last class to finish reaches this. Every class
                                        // depending on it would have had to wait for it, so none
                                        // remains to be sent after the close.
                                        channel.close()
                                    }
                                    whoDependsOnInitializer[initInstance.javaClass]?.forEach { dependent_initializer_class ->
                                        dependencyCountOfInitializer[dependent_initializer_class] =
                                            dependencyCountOfInitializer[dependent_initializer_class]!! - 1
                                        if (dependencyCountOfInitializer[dependent_initializer_class] == 0) {
                                            // just in case, but channel should never be closed while we add others
                                            val result = channel.trySend(instanceOfInitializer[dependent_initializer_class]!!)
                                            when {
                                                // Channel is closed
                                                result.isClosed ->
                                                    throw result.exceptionOrNull()
                                                        ?: ClosedSendChannelException("Channel was closed normally")

                                                result.isFailure  ->
                                                    throw result.exceptionOrNull()
                                                        ?: IllegalStateException("Unexpected trySend failure")
                                            }
                                        }
                                    }
                                }
                            } finally {
                                Trace.endAsyncSection("new ${initInstance.javaClass.simpleName}", 1)
                            }
                        }
                    }
                }
                return initializedComponents[component] as T
            }
            finally {
                // Runs on every exit from the lock, including the cached return and the cycle
                // exception.
                Logger.v("provided ${component.simpleName} in ${System.currentTimeMillis() - time} mls")
                Trace.endAsyncSection(component.simpleName, 0)
            }
        }

    }

    /**
     * Checks if the dependency graph contains a cycle using a topological sort approach.
     *
     * @param dependencyCountOfInitializer Map of initializer class to the number of dependencies it has.
     * @param instanceOfInitializer Map of initializer class to its instance.
     * @param whoDependsOnInitializer Map of initializer class to a list of initializers that depend on it.
     * @return true if a cycle is detected, false otherwise.
     */
    fun checkIfContainsCycle(
        dependencyCountOfInitializer: HashMap<Class<out Initializer<*>>, Int>,
        instanceOfInitializer: HashMap<Class<out Initializer<*>>, Initializer<*>>,
        whoDependsOnInitializer: HashMap<Class<out Initializer<*>>, List<Class<out Initializer<*>>>>
    ): Boolean {
        // Works on a copy so the real counts stay intact for step 3.
        val dependencyCountCopy = HashMap(dependencyCountOfInitializer)
        // queue of initializers whose dependencies are all processed
        val queue = ArrayDeque<Initializer<*>>()
        // initializers with no dependencies using filtering (same as before)
        val zeroDependencyInitializers = dependencyCountCopy.filterValues { it == 0 }
            .map { instanceOfInitializer[it.key]!! }
        queue.addAll(zeroDependencyInitializers)
        // For A and B depending on each other plus an independent C, only C is processed, leaving
        // 2, so a cycle is reported.
        var processedInitializersCount = instanceOfInitializer.keys.size
        // topological sorting with queue
        while (queue.isNotEmpty()) {
            val currentInitializer = queue.removeFirst()
            processedInitializersCount--

            val dependentInitializers = whoDependsOnInitializer[currentInitializer.javaClass]
            dependentInitializers?.forEach { dependentInitializerClass ->
                val newCount = dependencyCountCopy[dependentInitializerClass]!! - 1
                dependencyCountCopy[dependentInitializerClass] = newCount
                if (newCount == 0) queue.add(instanceOfInitializer[dependentInitializerClass]!!)
            }
        }
        return processedInitializersCount != 0
    }

    /**
     * Function to create a new instance of an initializer. Defaults to creating via empty constructor.
     * The function can be replaced.
     */
    var initializerConstructor: (Class<out Initializer<*>>) -> Initializer<*> = { it.getDeclaredConstructor().newInstance() }

    /**
     * Retrieves an already initialized component if available.
     *
     * @param component The Class object of the component.
     * @return The component if it has been initialized, null otherwise.
     */
    fun <T, V : Initializer<T>> getInitializedComponent(component: Class<V>): T? {
        return if (initializedComponents.containsKey(component)) {
            initializedComponents[component] as T
        } else {
            null
        }
    }

    /**
     * Invalidates the cache for a specific component and all dependent components.
     * Use with caution as this can have significant performance implications.
     *
     * @param component The Class object of the component to invalidate.
     */
    fun <T, V: Initializer<T>> invalidateCache(component: Class<V>) {
        // Removes the component and, transitively, every cached initializer that lists it among
        // its dependencies, so stale dependents are rebuilt on next request.
        synchronized(lock) {
            val stack = Stack<Class<out Initializer<*>>>()
            stack.add(component)

            while (stack.isNotEmpty()) {
                val initializer = stack.pop()
                initializedComponents.remove(initializer)

                // check if anyone depends on current initializer
                for (otherInitializer in initializersCache) {
                    if (otherInitializer.dependencies().contains(initializer)) {
                        stack.add(otherInitializer.javaClass)
                    }
                }
            }
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AppInitializerAsync? = null


        /**
         * Gets the singleton instance of AppInitializerAsync.
         *
         * @param context The context to use for initialization.
         * @return The singleton instance of AppInitializerAsync.
         */
        fun getInstance(context: Context): AppInitializerAsync = instance ?: synchronized(this) {
            // Double-checked under @Volatile; the first caller's context is kept and later context
            // arguments are ignored.
            instance ?: AppInitializerAsync(context).also { instance = it }
        }
    }
}
