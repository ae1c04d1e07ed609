/*
 * Schedules image loads for requested image sizes, with one task per image id, scale type and
 * maximum dimension, kept both in per-id sorted lists and in a most-recently-requested linked
 * list. Callers batch requests with startRequestSet, add and endRequestSet, then raise an event
 * whose handler is process. process walks the list from the front, asks the Listener whether each
 * image's file exists, and hands tasks with a file to loadImage on the async queue while fewer
 * than m_maxLoadingCount loads are outstanding. imageFileReady, imageCompleted and
 * imageFileMissing update task status bits, bump m_changeCount and raise the event again;
 * completed tasks are removed.
 */
package com.cytefen.android.model.cellimage;

import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.util.CollectionsUtil;
import com.cytefen.android.util.ExternalLinkedList;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final public class ImageTaskQueue {

    /**
     * Callbacks into the owner: hasFile can be called from process while m_lock is released, and
     * loadImage runs on the async queue with the ImageTask itself as name, which imageCompleted
     * and imageFileMissing cast back.
     */
    public interface Listener {
        boolean hasFile(String imageId, int origWidth, int origHeight);

        void loadImage(ImageDescriptor desc, int origWidth, int origHeight, int generation, Object name);
    }

    /**
     * One requested size, linked into the queue's MRU list; its status bits are changed atomically
     * because imageCompleted and imageFileMissing update them without taking m_lock.
     */
    public final static class ImageTask extends ExternalLinkedList.Node {
        public final ImageDescriptor m_imageDescriptor;
        //This is the original width of the source image. The interested target image dimension is specified by ImageDescriptor.
        public final int m_originalWidth;
        public final int m_originalHeight;
        /**
         * Bitwise combination of Flag_RequestPending, Flag_HasFile, Flag_Completed and
         * Flag_Running, starting at 0.
         */
        public final AtomicInteger m_status;
        /**
         * Generation of the latest add for this task; volatile because asyncLoadImage reads it on
         * an async queue thread.
         */
        public volatile int m_generation;

        public ImageTask(String imageId, int width, int height, int origWidth, int origHeight, ScaleType scaleType) {
            m_imageDescriptor = new ImageDescriptor(imageId, width, height, scaleType);
            m_originalWidth = origWidth;
            m_originalHeight = origHeight;
            m_status = new AtomicInteger();
        }

        public ImageDescriptor getDescriptor() {
            return m_imageDescriptor;
        }

        public int getOriginalWidth() {
            return m_originalWidth;
        }

        public int getOriginalHeight() {
            return m_originalHeight;
        }

        public int getStatus() {
            return m_status.get();
        }

        public void setRequestPending(boolean f) {
            if (f) {
                setStatus(Flag_RequestPending, 0);
            } else {
                setStatus(0, Flag_RequestPending);
            }
        }

        /**
         * Clears Running as well, so the next processItem sees only Completed and returns true,
         * which makes process remove the task.
         */
        public void setCompleted() {
            setStatus(Flag_Completed, Flag_Running);
        }

        public void setHasFile() {
            setStatus(Flag_HasFile, Flag_Running);
        }

        /**
         * Clears both HasFile and Running, so the next processItem treats the task like a new one
         * and asks the listener for the file again.
         */
        public void setFileMissing() {
            setStatus(0, Flag_HasFile | Flag_Running);
        }

        public void setRunning() {
            setStatus(Flag_Running, 0);
        }

        /**
         * Retries compareAndSet until no other thread changed the value in between; add bits are
         * set before del bits are cleared, so a bit in both ends up cleared. Example: status 9
         * (RequestPending and Running) with setCompleted gives (9 | 4) & ~8 = 5.
         */
        public final void setStatus(int add, int del) {
            int old_val;
            do {
                old_val = m_status.get();
            } while (!m_status.compareAndSet(old_val, (old_val | add) & (~del)));
        }

        public void setGeneration(int generation){
            m_generation = generation;
        }

        public int getGeneration(){
            return m_generation;
        }

        @Override
        public ImageTask getNext() {
            return (ImageTask) super.getNext();
        }

        public static boolean hasFile(int status) {
            return (status & Flag_HasFile) != 0;
        }

        public static boolean isCompleted(int status) {
            return (status & Flag_Completed) != 0;
        }

        public static boolean isRequestPending(int status) {
            return (status & Flag_RequestPending) != 0;
        }

        public static boolean isRunning(int status) {
            return (status & Flag_Running) != 0;
        }

    }

    /**
     * Index of tasks by image id, each id's list sorted by scale type and then maximum dimension,
     * plus a linked list with the latest requested task pushed to the front; m_count is tasks
     * created minus tasks removed. It does no locking of its own.
     */
    public static class MRUOrderedMap {

        /**
         * Visits an id's tasks in sorted order and stops early once process returns false.
         */
        public static abstract class Operation {
            public void apply(List<ImageTask> tasks) {
                int count = tasks.size();
                for (int i = 0; i < count; ++i) {
                    if (!process(tasks.get(i))) {
                        break;
                    }
                }
            }

            public abstract boolean process(ImageTask task);
        }

        /**
         * Orders a task against a descriptor by ScaleType's compareTo, then by maximum dimension,
         * the same order getOrCreate inserts in, so binary searches over an id's list stay valid.
         */
        public static final CollectionsUtil.MixedComparator<ImageTask, ImageDescriptor> s_mixedTaskDimensionComparator = (task, imageDescriptor) -> {
            ScaleType scaleType1 = task.getDescriptor().scaleType;
            ScaleType scaleType2 = imageDescriptor.scaleType;
            if (scaleType1 != scaleType2) {
                return scaleType1.compareTo(scaleType2);
            }
            int maxDimension1 = task.getDescriptor().getMaxDimension();
            int maxDimension2 = imageDescriptor.getMaxDimension();
            if (maxDimension1 != maxDimension2) {
                return maxDimension1 < maxDimension2 ? -1 : 1;
            }
            return 0;
        };
        public final HashMap<String, ArrayList<ImageTask>> m_map = new HashMap<>(64);

        public final ExternalLinkedList<ImageTask> m_list;
        public int m_count = 0;

        public MRUOrderedMap() {
            m_list = new ExternalLinkedList<>();
        }

        public void clear() {
            m_map.clear();
            m_list.clear();
            m_count = 0;
        }

        public ImageTask getFirst() {
            return m_list.getFirst();
        }

        /**
         * Returns false when the id has no tasks, which lets imageFileReady skip raising the
         * event.
         */
        public boolean apply(String imageId, MRUOrderedMap.Operation op) {
            ArrayList<ImageTask> tasks = m_map.get(imageId);
            if (tasks != null && !tasks.isEmpty()) {
                op.apply(tasks);
                return true;
            }
            return false;
        }

        /**
         * Unlinks the task from the MRU list and removes it from its id's list, where it is found
         * by scale type and maximum dimension.
         */
        public void remove(ImageTask item) {
            m_list.erase(item);
            removeFromMap(item.getDescriptor());
            --m_count;
        }

        /**
         * Reuses an exact match or a same-scale-type neighbour one pixel larger or smaller,
         * otherwise inserts a new task at its sorted position; either way the task takes the new
         * generation and is pushed to the list front.
         */
        public ImageTask getOrCreate(ImageDescriptor des, int origWidth, int origHeight, int generation) {
            ArrayList<ImageTask> bins = m_map.get(des.imageId);
            if (bins == null) {
                bins = new ArrayList<>();
                m_map.put(des.imageId, bins);
            }
            ImageTask item = null;
            // Example: a 200 by 150 request has maxDimension 200, so an existing task of the same
            // scale type at 201 or 199 is reused, with 201 checked first.
            int maxDimension = Math.max(des.width, des.height);
            int index = CollectionsUtil.binarySearch(bins, des, MRUOrderedMap.s_mixedTaskDimensionComparator);
            if (index >= 0) {
                item = bins.get(index);
            } else {
                // Turns the negative search result into the insertion point, where the first
                // larger entry sits and just after the last smaller one.
                index = -(index + 1);
                if (index < bins.size()) {
                    ImageTask above = bins.get(index);
                    ImageDescriptor d1 = above.getDescriptor();
                    if (d1.scaleType == des.scaleType && d1.getMaxDimension() == maxDimension + 1) {
                        item = above;
                    }
                }
                if (item == null && index > 0) {
                    ImageTask below = bins.get(index - 1);
                    ImageDescriptor d0 = below.getDescriptor();
                    if (d0.scaleType == des.scaleType && d0.getMaxDimension() == maxDimension - 1) {
                        item = below;
                    }
                }
                if (item == null) {
                    item = new ImageTask(des.imageId, des.width, des.height, origWidth, origHeight, des.scaleType);
                    bins.add(index, item);
                    ++m_count;
                }
            }
            item.setGeneration(generation);
            m_list.pushFront(item);

            return item;
        }

        /**
         * Attempts to remove given image from the map.
         *
         * @param dim - the dimensions of the image to remove
         * @return the image removed from the map or null if none were removed
         */
        public final ImageTask removeFromMap(ImageDescriptor dim) {
            // Returns null when the id is unknown or no task has exactly this scale type and
            // maximum dimension; the id's entry is dropped once its list empties so the map keeps
            // no empty lists.
            ArrayList<ImageTask> bins = m_map.get(dim.imageId);
            if (bins == null) {
                return null;
            }
            ImageTask removedTask = null;
            int index = CollectionsUtil.binarySearch(bins, dim, MRUOrderedMap.s_mixedTaskDimensionComparator);
            if (index >= 0) {
                removedTask = bins.remove(index);
                if (bins.isEmpty()) {
                    m_map.remove(dim.imageId);
                }
            }
            return removedTask;
        }
    }

    public final int m_maxLoadingCount;
    public final Listener m_listener;
    public final ImageTaskQueue.MRUOrderedMap m_tasks;
    /**
     * Loads handed to the listener and not yet reported back through imageCompleted or
     * imageFileMissing.
     */
    public final AtomicInteger m_loadingCount = new AtomicInteger();
    /**
     * Bumped on any change to the task set or to a task's status; process compares it around each
     * unlocked step to know when its saved next pointer may be stale.
     */
    public final AtomicInteger m_changeCount = new AtomicInteger();
    public final Lock m_lock;
    /**
     * Marks every task of an image id as having its file, which also clears Running, and bumps the
     * change count once per task.
     */
    public final MRUOrderedMap.Operation m_imageReadyOp;

    public ImageTaskQueue(int maxLoadingCount, Listener listener) {
        m_maxLoadingCount = maxLoadingCount;
        m_listener = listener;
        m_tasks = new MRUOrderedMap();
        m_lock = new ReentrantLock();

        m_imageReadyOp = new MRUOrderedMap.Operation() {
            @Override
            public boolean process(ImageTask task) {
                task.setHasFile();
                m_changeCount.incrementAndGet();
                return true;
            }
        };

        m_taskEventSource = Dispatcher.getGlobal().newEventSource(ImageTaskQueue.this::process);
    }

    public void close() {
        clear();
        m_taskEventSource.shutdown();
    }

    public void clear() {
        m_lock.lock();
        try {
            m_tasks.clear();
            m_changeCount.incrementAndGet();
        } finally {
            m_lock.unlock();
        }
    }

    public void startRequestSet() {
        // Ensure all the requests end up in the queue in one operation.
        m_lock.lock();
    }

    /**
     * Must run on the thread that called startRequestSet, because unlocking a ReentrantLock from
     * another thread throws; the change bump makes a walk in progress restart from the front, and
     * the event is raised only after unlocking.
     */
    public void endRequestSet() {
        m_changeCount.incrementAndGet();
        m_lock.unlock();
        m_taskEventSource.raise();
    }

    /**
     * Takes no lock of its own; the map it touches is guarded by m_lock, which startRequestSet
     * holds. The pending flag lets processItem re-check the file for a task that is already
     * running.
     */
    public void add(ImageDescriptor dimens, int origWidth, int origHeight, int generation) {
        ImageTask item = m_tasks.getOrCreate(dimens, origWidth, origHeight, generation);
        if (!ImageTask.hasFile(item.getStatus())) {
            item.setRequestPending(true);
        }
    }

    /**
     * Drops tasks whose file is not known and keeps those with a file so they can still load; next
     * is read first because removing a task unlinks it.
     */
    public void clearUnprocessed() {
        m_lock.lock();
        try {
            ImageTask item = m_tasks.getFirst();
            while (item != null) {
                ImageTask next = item.getNext();
                if (!ImageTask.hasFile(item.getStatus())) {

                    m_tasks.remove(item);
                }
                item = next;
            }
            m_changeCount.incrementAndGet();
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * With Running cleared and HasFile set, the id's tasks become eligible for loading on the next
     * walk.
     */
    public void imageFileReady(String imageId) {
        boolean f;
        m_lock.lock();
        try {
            f = m_tasks.apply(imageId, m_imageReadyOp);
        } finally {
            m_lock.unlock();
        }
        if (f) {
            m_taskEventSource.raise();// <-- this will call process()
        }
    }

    /**
     * Takes no lock; it frees a loading slot, and the raised event lets process remove this task
     * and start loads that were waiting for a slot.
     */
    public void imageCompleted(Object name) {
        m_loadingCount.decrementAndGet();
        ImageTask item = (ImageTask) name;
        item.setCompleted();
        m_changeCount.incrementAndGet();

        m_taskEventSource.raise();//<--this will call process()
    }

    /**
     * Frees a loading slot and resets the task's file state, so process asks the listener for the
     * file again.
     */
    public void imageFileMissing(Object name) {
        m_loadingCount.decrementAndGet();
        ImageTask item = (ImageTask) name;
        item.setFileMissing();
        m_changeCount.incrementAndGet();

        m_taskEventSource.raise();//<--this will call process()
    }

    public final Dispatcher.EventSource m_taskEventSource;

    /**
     * m_lock is released around each processItem so listener calls never run under it. next is
     * saved before unlocking; when m_changeCount moved meanwhile that task may have been removed,
     * so the walk starts over from the front. The loop ends when it steps past the last task
     * without seeing a change.
     */
    public final void process() {
        m_lock.lock();
        try {
            ImageTask current = m_tasks.getFirst();
            while (current != null) {
                int changeCount = m_changeCount.get();
                ImageTask next = current.getNext();
                // The item is processed without holding the lock; a change count bump restarts the walk.
                m_lock.unlock();

                boolean complete = false;
                try {
                    complete = processItem(current);
                } finally {
                    m_lock.lock();
                }

                if (complete) {
                    m_tasks.remove(current);
                }

                if (m_changeCount.get() != changeCount) {
                    current = m_tasks.getFirst();
                } else {
                    current = next;
                }
            }
        } finally {
            m_lock.unlock();
        }
    }

    // Returns true if request has completed.
    public final boolean processItem(ImageTask item) {
        // A running task only gets a pending re-check of its file; a completed one returns true
        // for removal; otherwise the file is looked up if not yet known and a load starts when a
        // slot is free.
        int status = item.getStatus();
        if (ImageTask.isRunning(status)) {
            if (ImageTask.isRequestPending(status)) {
                item.setRequestPending(false);
                boolean f = m_listener.hasFile(item.getDescriptor().imageId, item.getOriginalWidth(), item.getOriginalHeight());
                if (f) {
                    item.setHasFile();
                }
            }
            return false;
        }

        if (ImageTask.isCompleted(status)) {
            return true;
        }

        boolean hasFile = ImageTask.hasFile(status);

        if (!hasFile) {
            // Running is set before the lookup and stays set when the file is absent, so later
            // walks skip the task until imageFileReady clears it or a new add flags a request.
            item.setRunning();
            hasFile = m_listener.hasFile(item.getDescriptor().imageId, item.getOriginalWidth(), item.getOriginalHeight());
            if (hasFile) {
                item.setHasFile();
            }
        }
        // When all m_maxLoadingCount slots are busy the task stays idle with HasFile set, and a
        // later walk, such as the one imageCompleted raises, retries it.
        if (hasFile && m_loadingCount.get() < m_maxLoadingCount) {
            item.setRunning();
            m_loadingCount.incrementAndGet();
            asyncLoadImage(item);
        }
        return false;
    }

    /**
     * The generation is read when the async job runs, so an add made after scheduling is still
     * passed to loadImage.
     */
    public final void asyncLoadImage(final ImageTask item) {
        Dispatcher.getGlobal().getAsyncQueue().execute(() -> m_listener.loadImage(item.getDescriptor(), item.getOriginalWidth(), item.getOriginalHeight(), item.getGeneration(), item));
    }

    /**
     * Status bits stored in ImageTask.m_status; only Flag_Completed is visible outside this class.
     */
    private final static int Flag_RequestPending = 1 << 0;
    private final static int Flag_HasFile = 1 << 1;
    public final static int Flag_Completed = 1 << 2;
    private final static int Flag_Running = 1 << 3;
}
