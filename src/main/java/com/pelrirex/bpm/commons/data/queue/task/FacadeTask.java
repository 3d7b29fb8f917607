/*
 * Wraps one Runnable so it can be queued and later withdrawn by reference.
 */
package com.pelrirex.bpm.commons.data.queue.task;

public class FacadeTask<T extends Runnable>  {

    private final T task;

    public FacadeTask(final T task) {
        this.task = task;
    }

    public T getTask() {
        return task;
    }
}
