package com.pelrirex.bpm.commons.data.queue.delay;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * 延迟任务
 * Wraps a task for DelayQueueManager; it becomes due delayMillis after construction. Measured on
 * System.nanoTime, so wall-clock changes do not move it.
 */
public class DelayTask<T extends Runnable> implements Delayed {

    /**
     * Due time in System.nanoTime units.
     */
    private final long expireNanos;

    private final T task;

    public DelayTask(long delayMillis, T task) {
        this.expireNanos = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(delayMillis);
        this.task = task;
    }

    /**
     * Time left until due, zero or negative once due.
     */
    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(expireNanos - System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    /**
     * Earlier due time first.
     */
    @Override
    public int compareTo(Delayed other) {
        if (other == this) {
            return 0;
        }
        long diff = other instanceof DelayTask
                ? expireNanos - ((DelayTask<?>) other).expireNanos
                : getDelay(TimeUnit.NANOSECONDS) - other.getDelay(TimeUnit.NANOSECONDS);
        return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
    }

    public T getTask() {
        return task;
    }
}
