package com.pelrirex.bpm.commons.data.queue.task;

import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务队列管理器
 *
 */
public class TaskQueueManager {

    private static final Logger log = LoggerFactory.getLogger(TaskQueueManager.class);

    private final ExecutorService executors;
    private final String workerName;
    private Queue<FacadeTask<?>> taskQueue = null;


    /**
     * 初始化方法，需要传递线程池容量，任务队列容量
     *
     * @param name     : 消费线程名称
     * @param poolSize : 线程池容量
     * @param capacity : 任务队列容量
     */
    public TaskQueueManager(String name, int poolSize, int capacity) {
        executors = Executors.newFixedThreadPool(poolSize);
        // Bounded to capacity, which must be positive or construction throws.
        taskQueue = new LinkedBlockingQueue<>(capacity);
        this.workerName = name;
        executor();
    }

    /**
     * 任务队列消费线程
     */
    private void executor() {

        Thread executor = new Thread(() -> {
            // poll never blocks, so each pass returns at once when the queue is empty.
            for (; ; ) {
                try {
                    //检索并移除此队列的头，队列为空时返回 null
                    FacadeTask<?> task = taskQueue.poll();
                    //任务不为空则提交到线程池执行
                    if (null != task && null != task.getTask()) {
                        executors.execute(task.getTask());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        executor.setName(this.workerName);
        executor.start();

        log.info("start {} thread successful.", this.workerName);
    }


    /**
     * @return 入队的任务, 交给removeTask可撤回
     * @throws IllegalStateException 任务队列已满, 任务未入队
     */
    public FacadeTask<?> put(final Runnable task) {
        FacadeTask<?> t = new FacadeTask<>(task);
        // add throws when the queue already holds capacity tasks, so the caller knows the task was
        // not queued.
        taskQueue.add(t);
        return t;
    }



    /**
     * Returns false once the consumer has polled the task.
     */
    public boolean removeTask(FacadeTask task) {
        return taskQueue.remove(task);
    }
}
