/*
 * Runs Runnables after a delay. The constructor starts one consumer thread. put wraps a task and
 * its delay, converted to milliseconds, in a DelayTask and places it on a DelayQueue. The consumer
 * takes each expired entry and hands its task to a fixed thread pool. The returned DelayTask can
 * be given to removeTask to withdraw it before it expires.
 */
package com.pelrirex.bpm.commons.data.queue.delay;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 队列管理器
 *
 */
public class DelayQueueManager {

    private static final Logger log = LoggerFactory.getLogger(DelayQueueManager.class);

    private final ExecutorService executors;
    private final DelayQueue<DelayTask<?>> delayQueue = new DelayQueue<>();

    private final String workerName;

    public DelayQueueManager(String name, int poolSize) {
        this.workerName = name;
        executors = Executors.newFixedThreadPool(poolSize);
        executor();
    }

    /**
     * 延迟队列消费线程
     */
    private void executor() {

        Thread executor = new Thread(() -> {
            // The loop has no exit, so this thread keeps running once started; take blocks until
            // the head of the queue has expired.
            for (; ; ) {
                try {
                    //检索并移除此队列的头，如果此队列不再具有过期期限的元素，则等待
                    DelayTask<?> delayTask = delayQueue.take();
                    //获取该定时任务执行的方法
                    Runnable task = delayTask.getTask();
                    //任务为空则跳过，不再执行
                    if (null == task) {
                        continue;
                    }
                    executors.execute(task);
                } catch (Exception e) {
                    // The exception is printed and the loop goes on with the next entry.
                    e.printStackTrace();
                }
            }
        });
        executor.setName(this.workerName);
        executor.start();

        log.info("start {} thread successful.", this.workerName);
    }

    /**
     * 普通run方法类型入队列
     *
     * @param task : 要执行的任务
     * @param time : 超时时间
     * @param unit : 时间的转换单位
     * @return 入队的延迟任务, 交给removeTask可撤回
     */
    public DelayTask<?> put(Runnable task, long time, TimeUnit unit) {
        /** 延迟时间换算为毫秒 */
        long timeout = TimeUnit.MILLISECONDS.convert(time, unit);

        // The delay is passed on in milliseconds, so 2 SECONDS becomes 2000.
        DelayTask<?> delayTask = new DelayTask<>(timeout, task);
        delayQueue.put(delayTask);
        return delayTask;
    }

    public boolean removeTask(DelayTask task) {
        // Returns false once the consumer has already taken the task, or if it was never queued.
        return delayQueue.remove(task);
    }
}
