/*
 * Runs queued Runnables on at most 8 plain worker threads, sharing one pending queue and one
 * worker slot array guarded by lock. execute variants add to the queue, at the front for priority
 * tasks, then call dispatch to fill free or finished slots from the queue head. When a worker's
 * task finishes, the worker clears its slot and calls dispatch again, so waiting tasks start as
 * slots free up. For example, 10 tasks submitted at once start 8 workers, and the last 2 begin as
 * the first two finish.
 */
package com.rensafen.mercari.lang;

import java.util.LinkedList;

public class ThreadPool {
    static final String TAG = "i";
    public static interface DuplicateChecker {
        public boolean isDuplicate(Runnable runnable1, Runnable runnable2);
    }

    private static final Object lock = new Object();
    private static LinkedList<Runnable> queue = new LinkedList<Runnable>();
    private static final int MAX_THREAD_COUNT = 8;
    private static PoolWorker[] workers = new PoolWorker[MAX_THREAD_COUNT];

    /**
     * タスクを実行する。
     */
    public static void execute(Runnable runnable) {
        executeUnique(runnable, null, false);
    }

    public static void executeWithPriority(Runnable runnable, boolean isPriority) {
        executeUnique(runnable, null, isPriority);
    }

    /**
     * プライオリティが高いものはペンディングキューの最前列にいれる。
     * duplicateCheckerが重複と判定したタスクは無視する。
     */
    public static void executeUnique(Runnable runnable, DuplicateChecker duplicateChecker, boolean isPriority) {
        synchronized (lock) {
            if (duplicateChecker != null) {
                // A task judged a duplicate of anything still queued is dropped silently, and the
                // caller gets no signal.
                for (Runnable pending : queue) {
                    if (duplicateChecker.isDuplicate(pending, runnable)) {
                        return;
                    }
                }
                // Running tasks are checked too, so work that has started but not finished also
                // blocks a duplicate.
                for (int i = 0; i < MAX_THREAD_COUNT; ++i) {
                    PoolWorker worker = workers[i];
                    if (worker != null && worker.getState() != Thread.State.TERMINATED) {
                        if (duplicateChecker.isDuplicate(worker.task, runnable)) {
                            return;
                        }
                    }
                }
            }
            // Priority tasks jump to the head of the queue, so they are the next ones dispatch
            // takes, ahead of earlier ordinary tasks.
            if (isPriority) {
                queue.addFirst(runnable);
            } else {
                queue.addLast(runnable);
            }
        }
        // Called outside the synchronized block; dispatch takes the lock itself.
        dispatch();
    }

    /**
     * Compares slots by identity and clears only the first match; a runnable that is not a slot's
     * worker object matches nothing.
     */
    public static void removeWorker(Runnable runnable){
        synchronized (lock){
            for(int i=0;i<MAX_THREAD_COUNT;i++){
                if(workers[i]==runnable){
                    workers[i]=null;
                    break;
                }
            }
        }
    }

    private static void dispatch() {
        synchronized (lock) {
            if (queue.size() < 1) {
                return;
            }
            // A slot is free when empty or when its thread has terminated; each free slot takes
            // the next queued task until the queue runs out.
            for (int i = 0; i < MAX_THREAD_COUNT; ++i) {
                Thread worker = workers[i];
                if (worker == null || worker.getState() == Thread.State.TERMINATED) {
                    Runnable task = queue.poll();
                    if (task == null) {
                        return;
                    }
                    workers[i]=new PoolWorker(task);
                    workers[i].start();
                }
            }
        }
    }

    /**
     * Keeps the submitted Runnable in task so executeUnique can compare it for duplicates while
     * the thread runs.
     */
    private static class PoolWorker extends Thread {
        private Runnable task;

        public PoolWorker(Runnable r) {
            super(r);
            task = r;
        }

        @Override
        public void run() {
            try {
                // The finally block frees the slot and pulls the next task even when the task
                // throws, so one failing task does not stall the queue.
                super.run();
            } finally {
                removeWorker(this);
                dispatch();
            }
        }
    }
}
