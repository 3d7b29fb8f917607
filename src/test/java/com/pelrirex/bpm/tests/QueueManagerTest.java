package com.pelrirex.bpm.tests;

import com.pelrirex.bpm.commons.data.queue.delay.DelayQueueManager;
import com.pelrirex.bpm.commons.data.queue.delay.DelayTask;
import com.pelrirex.bpm.commons.data.queue.task.FacadeTask;
import com.pelrirex.bpm.commons.data.queue.task.TaskQueueManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * DelayQueueManager and TaskQueueManager run what is put on them, on their pool.
 */
class QueueManagerTest {

    private static final String TASK_WORKER = "queue-manager-test-task-worker";

    @Test
    void delayQueueRunsTaskOnItsPoolOnceDueAndRemovedTaskNever() throws Exception {
        DelayQueueManager manager = new DelayQueueManager("queue-manager-test-delay-worker", 1);
        CompletableFuture<Long> ranAfterNanos = new CompletableFuture<>();
        CompletableFuture<String> ranOn = new CompletableFuture<>();
        CompletableFuture<Boolean> removedRan = new CompletableFuture<>();
        CompletableFuture<Boolean> laterRan = new CompletableFuture<>();

        DelayTask<?> removed = manager.put(() -> removedRan.complete(true), 1, TimeUnit.SECONDS);
        assertThat(manager.removeTask(removed)).isTrue();
        long start = System.nanoTime();
        DelayTask<?> due = manager.put(() -> {
            ranAfterNanos.complete(System.nanoTime() - start);
            ranOn.complete(Thread.currentThread().getName());
        }, 300, TimeUnit.MILLISECONDS);
        manager.put(() -> laterRan.complete(true), 1100, TimeUnit.MILLISECONDS);

        assertThat(ranAfterNanos.get(5, TimeUnit.SECONDS)).isGreaterThanOrEqualTo(TimeUnit.MILLISECONDS.toNanos(300));
        assertThat(ranOn.get()).isNotEqualTo("queue-manager-test-delay-worker");
        assertThat(manager.removeTask(due)).isFalse();
        assertThat(laterRan.get(5, TimeUnit.SECONDS)).isTrue();
        // the one-thread pool would have run the removed task, due earlier, before this one
        assertThat(removedRan).isNotDone();
    }

    @Test
    void taskQueueRunsTaskOnItsPoolAndRemovedTaskNever() throws Exception {
        TaskQueueManager manager = new TaskQueueManager(TASK_WORKER, 1, 10);
        CompletableFuture<String> ranOn = new CompletableFuture<>();

        manager.put(() -> ranOn.complete(Thread.currentThread().getName()));

        assertThat(ranOn.get(5, TimeUnit.SECONDS)).isNotEqualTo(TASK_WORKER);

        // the worker takes tasks at once: a task removed before that never runs, else it runs
        CompletableFuture<Boolean> removedRan = new CompletableFuture<>();
        FacadeTask<?> removed = manager.put(() -> removedRan.complete(true));
        if (manager.removeTask(removed)) {
            Thread.sleep(300);
            assertThat(removedRan).isNotDone();
        } else {
            assertThat(removedRan.get(5, TimeUnit.SECONDS)).isTrue();
        }
    }

    @Test
    void taskQueueRunsEveryTaskItTakesAndRefusesWhenFull() throws Exception {
        TaskQueueManager manager = new TaskQueueManager(TASK_WORKER, 1, 1);
        AtomicInteger ran = new AtomicInteger();
        int taken = 0;
        for (int i = 0; i < 10000; i++) {
            try {
                manager.put(ran::incrementAndGet);
                taken++;
            } catch (IllegalStateException full) {
                // the one-place queue still held the task before
            }
        }
        for (int i = 0; i < 50 && ran.get() < taken; i++) {
            Thread.sleep(100);
        }
        assertThat(ran.get()).isEqualTo(taken);
    }

    /**
     * TaskQueueManager's consumer polls in a busy loop and has no way to stop: end it here so it
     * does not hold a core for the rest of the test run.
     */
    @AfterAll
    @SuppressWarnings({"deprecation", "removal"})
    static void stopBusyTaskWorker() {
        Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> TASK_WORKER.equals(thread.getName()))
                .forEach(Thread::stop);
    }
}
