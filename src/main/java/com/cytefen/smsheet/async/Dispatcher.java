/*
 * Schedules the app's background and main-thread work through one shared thread pool and queues
 * layered over it. Each queue pairs a pending store with a running set that caps how many of its
 * tasks run at once. The async queue allows practically unbounded concurrency on the pool, and the
 * main queue runs one task at a time on the Android main thread. Sequential, concurrent and
 * coalescing event queues can be made on demand. One process-wide instance is installed with
 * setGlobal, and it must exist before getGlobal, async or main are called.
 */
package com.cytefen.smsheet.async;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class Dispatcher {

  /**
   * Read once when the class loads; it sets the pool's core size, not a limit on running threads.
   */
  public static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();

  public final ThreadPoolExecutor m_threadPool;
  public final Queue m_asyncQueue;
  public final Queue m_mainQueue;

  public Dispatcher(final ThreadFactory threadFactory) {
    // A SynchronousQueue holds nothing, so each execute either hands the task to an idle thread or
    // starts a new one, up to Integer.MAX_VALUE threads; limits on running tasks come from each
    // queue's running set instead.
    m_threadPool = new ThreadPoolExecutor(
      CORE_POOL_SIZE,
      Integer.MAX_VALUE,
      2,
      TimeUnit.MINUTES,
      new SynchronousQueue<>(),
      threadFactory
    );
    // Lets even core threads exit after two idle minutes, so an idle pool keeps no threads.
    m_threadPool.allowCoreThreadTimeOut(true);

    // Shares the pool and in practice caps nothing, since its running set allows Integer.MAX_VALUE
    // tasks.
    m_asyncQueue = new DispatcherQueue(
      m_threadPool,
      new TaskAccumulator(),
      new ConcurrentRunningSet(Integer.MAX_VALUE)
    );

    // Tasks here are posted to the main looper and, through the sequential running set and FIFO
    // accumulator, run one after another in submission order.
    Handler handler = new Handler(Looper.getMainLooper());
    Executor executor = new HandlerExecutor(handler);
    m_mainQueue = new DispatcherQueue(
      executor,
      new TaskAccumulator(),
      new SequentialRunningSet()
    );
  }

  public static final AtomicReference<Dispatcher> s_global = new AtomicReference<>();

  /**
   * Only the first call installs a dispatcher; any later call throws IllegalStateException.
   */
  public static void setGlobal(final ThreadFactory threadFactory) {
    if (!s_global.compareAndSet(null, new Dispatcher(threadFactory))) {
      throw new IllegalStateException("global dispatcher already set");
    }
  }

  @Keep
  public static Dispatcher getGlobal() {
    Dispatcher dispatcher = s_global.get();
    if (dispatcher == null) {
      throw new IllegalStateException("global dispatcher not set");
    }
    return dispatcher;
  }

  @Keep
  public Queue newSequentialQueue() {
    return new DispatcherQueue(
      m_threadPool,
      new TaskAccumulator(),
      new SequentialRunningSet()
    );
  }

  @Keep
  public Queue newConcurrentQueue(final int maxConcurrentTasks) {
    // A limit of one reuses the single-slot sequential set; zero or negative limits are rejected.
    if (maxConcurrentTasks <= 0) {
      throw new IllegalArgumentException("invalid concurrency");
    } else if (maxConcurrentTasks == 1) {
      return newSequentialQueue();
    } else {
      return new DispatcherQueue(
        m_threadPool,
        new TaskAccumulator(),
        new ConcurrentRunningSet(maxConcurrentTasks)
      );
    }
  }

  /**
   * Each event source gets its own coalescing sequential queue over the shared pool, so its
   * runnable never runs alongside itself.
   */
  @Keep
  public EventSource newEventSource(final Runnable runnable) {
    return new EventSourceImpl(m_threadPool, runnable);
  }

  public Queue getMainQueue() {
    return m_mainQueue;
  }

  public Queue getAsyncQueue() {
    return m_asyncQueue;
  }

  /**
   * Both helpers throw IllegalStateException before setGlobal, and both go through execute, so a
   * thrown exception is rethrown on the running thread rather than kept in a future.
   */
  public static void async(final Runnable runnable) {
    getGlobal().getAsyncQueue().execute(runnable);
  }

  public static void main(final Runnable runnable) {
    getGlobal().getMainQueue().execute(runnable);
  }

  public interface EventSource {

    @Keep
    void raise();

    @Keep
    boolean isShutdown();

    @Keep
    boolean isTerminated();

    @Keep
    void shutdown();

    @Keep
    boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException;
  }

  public interface Queue extends Executor {

    @Keep
    @Override
    void execute(Runnable command);

    <T> CallbackFuture<T> submit(Callable<T> callable);

    CallbackFuture<?> submit(Runnable runnable);

    @Keep
    boolean isShutdown();

    @Keep
    void shutdown();

    @Keep
    boolean isTerminated();

    @Keep
    boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException;

  }

  /**
   * Adapts a Handler to Executor by posting each command, so it runs later on the handler's looper
   * thread, never inline.
   */
  public static final class HandlerExecutor implements Executor {
    public final Handler m_handler;

    public HandlerExecutor(final Handler handler) {
      m_handler = handler;
    }

    @Override
    public void execute(final Runnable command) {
      m_handler.post(command);
    }
  }

  /**
   * Unbounded FIFO pending store; the concurrent queue lets add and poll run without an outside
   * lock.
   */
  public static final class TaskAccumulator implements DispatcherQueue.PendingQueue {
    public final ConcurrentLinkedQueue<DispatcherTask> m_tasks;

    public TaskAccumulator() {
      m_tasks = new ConcurrentLinkedQueue<>();
    }

    @Override
    public void add(final DispatcherTask task) {
      m_tasks.add(task);
    }

    @Override
    public boolean remove(final DispatcherTask task) {
      return m_tasks.remove(task);
    }

    @Override
    public DispatcherTask removeFirst() {
      return m_tasks.poll();
    }

    @Override
    public boolean isEmpty() {
      return m_tasks.isEmpty();
    }

    @Override
    public <T> DispatcherTask<T> getExisting(final Callable<T> callable) {
      // No coalescing here
      //noinspection ReturnOfNull
      return null;
    }
  }

  /**
   * Holds at most one pending task: add replaces it, and getExisting hands back whatever is
   * pending for any callable, so repeated submits while a task waits all return that one task.
   */
  public static final class TaskCoalescer implements DispatcherQueue.PendingQueue {
    public DispatcherTask m_pending;

    @Override
    public <T> DispatcherTask<T> getExisting(Callable<T> callable) {
      return m_pending;
    }

    @Override
    public void add(final DispatcherTask task) {
      m_pending = task;
    }

    @Override
    public boolean remove(final DispatcherTask task) {
      if (m_pending == task) {
        m_pending = null;
        return true;
      }
      return false;
    }

    @Override
    public DispatcherTask removeFirst() {
      DispatcherTask task = m_pending;
      m_pending = null;
      return task;
    }

    @Override
    public boolean isEmpty() {
      return m_pending == null;
    }
  }

  /**
   * While one run of the handler is still waiting, further raises join it, so at most one run is
   * active and one waits. Because raise uses execute, a handler exception is rethrown on the pool
   * thread.
   */
  public static final class EventSourceImpl implements EventSource {
    public final Runnable m_handler;
    public final DispatcherQueue m_queue;

    @Override
    public void raise() {
      m_queue.execute(m_handler);
    }

    public EventSourceImpl(final Executor executor, final Runnable handler) {
      DispatcherQueue queue = new DispatcherQueue(
        executor,
        new TaskCoalescer(),
        new SequentialRunningSet()
      );
      m_queue = queue;
      m_handler = handler;
    }

    @Override
    public void shutdown() {
      m_queue.shutdown();
    }

    @Override
    public boolean isShutdown() {
      return m_queue.isShutdown();
    }

    @Override
    public boolean isTerminated() {
      return m_queue.isTerminated();
    }

    @Override
    public boolean awaitTermination(final long timeout, final TimeUnit unit) throws InterruptedException {
      return m_queue.awaitTermination(timeout, unit);
    }
  }

  /**
   * Its counter covers running tasks and open reservations alike, so a slot is claimed before any
   * task leaves the pending store.
   */
  public static final class ConcurrentRunningSet implements DispatcherQueue.RunningSet {
    public final int m_maxConcurrency;
    public final AtomicInteger m_count;
    public final Set<DispatcherTask> m_runningTasks;

    /**
     * Initial map capacity is the cap but at most 16, e.g. 4 for a limit of 4 and 16 for the async
     * queue.
     */
    public ConcurrentRunningSet(final int maxConcurrency) {
      // Concurrent set from the concurrent hash map
      m_runningTasks = Collections.newSetFromMap(
        new ConcurrentHashMap<>(Math.min(maxConcurrency, 16))
      );
      m_maxConcurrency = maxConcurrency;
      m_count = new AtomicInteger(0);
    }

    @Override
    public Reservation reserveAdd() {
      int count;
      // Compare-and-set loop that retries if another thread changed the count in between. The test
      // means count >= max: with a cap of 4, a count of 3 becomes 4 and succeeds, while a count of
      // 4 returns null.
      do {
        count = m_count.get();
        if (count > m_maxConcurrency - 1) {
          return null;
        }
      } while (!m_count.compareAndSet(count, count + 1));
      return new Reservation();
    }

    /**
     * Marking the reservation consumed keeps closeReservation from releasing the slot the task now
     * holds; remove gives it back later.
     */
    @Override
    public void add(final DispatcherQueue.RunReservation reservation, final DispatcherTask task) {
      m_runningTasks.add(task);
      ((Reservation) reservation).consumed = true;
    }

    /**
     * Decrements only for a task actually in the set, so removing an unknown task leaves the count
     * alone.
     */
    @Override
    public boolean remove(final DispatcherTask task) {
      if (m_runningTasks.remove(task)) {
        m_count.decrementAndGet();
        return true;
      }
      return false;
    }

    @Override
    public boolean isEmpty() {
      return m_count.get() == 0;
    }

    /**
     * Runs after every granted reservation; an unused one, e.g. when nothing was pending, returns
     * its slot.
     */
    @Override
    public void closeReservation(final DispatcherQueue.RunReservation reservation) {
      if (!((Reservation) reservation).consumed) {
        m_count.decrementAndGet();
      }
    }

    public static final class Reservation implements DispatcherQueue.RunReservation {
      public boolean consumed;
    }
  }

  /**
   * Single slot: m_taken is claimed by a reservation and stays set while m_running holds the one
   * running task.
   */
  public static final class SequentialRunningSet implements DispatcherQueue.RunningSet {
    public final AtomicReference<DispatcherTask> m_running;
    public final AtomicBoolean m_taken;

    public SequentialRunningSet() {
      m_running = new AtomicReference<>();
      m_taken = new AtomicBoolean(false);
    }

    /**
     * Only the thread that flips m_taken from false to true gets a reservation; others get null
     * until remove or closeReservation clears it.
     */
    @Override
    public Reservation reserveAdd() {
      do {
        if (m_taken.get()) {
          return null;
        }
      } while (!m_taken.compareAndSet(false, true));
      return new Reservation();
    }

    @Override
    public void add(final DispatcherQueue.RunReservation reservation, final DispatcherTask task) {
      // A reservation grants the only slot, so finding another task already in it throws.
      if (!m_running.compareAndSet(null, task)) {
        throw new IllegalStateException("adding task not allowed");
      }
      ((Reservation) reservation).consumed = true;
    }

    @Override
    public boolean remove(final DispatcherTask task) {
      // Only the task currently running frees the slot; any other task returns false and leaves
      // m_taken set.
      if (m_running.compareAndSet(task, null)) {
        m_taken.set(false);
        return true;
      }
      return false;
    }

    @Override
    public boolean isEmpty() {
      return !m_taken.get();
    }

    @Override
    public void closeReservation(final DispatcherQueue.RunReservation reservation) {
      if (!((Reservation) reservation).consumed) {
        m_taken.set(false);
      }
    }

    public static final class Reservation implements DispatcherQueue.RunReservation {
      public boolean consumed;
    }
  }
}
