/*
 * Runs queued tasks on ThreadPoolTask workers, caps how many workers run at once, and skips tasks
 * whose type and id are already pending or running. enqueue inserts into the pending list and may
 * start a TaskWorker, which takes tasks one at a time until takeTask returns null. takeTask lowers
 * activeCount when a worker stops. The pending list's lock guards pending and activeCount, and the
 * running list has its own lock.
 */
package app.support2;

import java.util.LinkedList;
import java.util.List;

/**
 * 任务队列，高优先级任务插到队首
 */

public class TaskQueue {

    /**
     * 任务接口
     */
    public interface Task {
        void run();
        int getType();
        int getId();
    }

    private final List<Task> pending = new LinkedList<Task>();
    private final List<Task> running = new LinkedList<Task>();
    /**
     * Counts workers that were started and have not yet left their loop; only enqueue raises it
     * and only takeTask lowers it.
     */
    private int activeCount = 0;
    private int maxCount = 1;

    /**
     * ctor
     * @param maxThreads 最大线程数
     */
    public TaskQueue(int maxThreads){
        maxCount = maxThreads;
    }

    /**
     * 在多线程模式下，从队列中取出任务
     * @param queue 待操作的队列
     * @return 取出的任务
     */
    static Task takeTask(TaskQueue queue){
        synchronized (queue.pending) {
            // Returning null ends the calling worker, so the count drops here under the same lock
            // enqueue holds to raise it. When activeCount exceeds maxCount, workers stop after
            // their current task until the count is back to maxCount.
            if (queue.activeCount > queue.maxCount
                    || queue.pending.size() == 0) {
                --queue.activeCount;
                return null;
            }

            return queue.pending.remove(0);
        }
    }

    /**
     * 在多线程模式下，添加到running队列中
     * @param queue 待操作的队列
     * @param task 任务
     */
    static void addRunning(TaskQueue queue, Task task){
        synchronized (queue.running){
            queue.running.add(task);
        }
    }

    /**
     * 在多线程模式下，从running队列中删除
     * @param queue 待操作的队列
     * @param task 任务
     */
    static void removeRunning(TaskQueue queue, Task task){
        synchronized (queue.running){
            queue.running.remove(task);
        }
    }

    /**
     * 执行任务
     * @param task 待执行的任务
     * @param priority 优先级
     */
    public synchronized void enqueue(Task task, int priority){
        if(this.isDuplicate(task)){
            return;
        }

        synchronized (pending){
            // Priority 6 and above goes to the head of the queue and lower priorities to the tail,
            // e.g. 5 waits behind everything and 7 runs next.
            if(priority < 6){
                pending.add(task);
            }
            else{
                pending.add(0, task);
            }
        }

        synchronized (pending){
            // Priority 9 and above starts an extra worker even when maxCount workers are already
            // busy.
            if((priority >= 9)
                    || (activeCount < maxCount)){
                ++activeCount;
                new TaskWorker().executeOnThreadPool(new Void[0]);
            }
        }
    }

    /**
     * 清除队列中所有等待的任务
     */
    public void clearPending(){
        synchronized (pending){
            StringBuilder sb = new StringBuilder();
            for(Task task: pending){
                sb.append(":");
                sb.append(task.getType());
                sb.append(",");
                sb.append(task.getId());
            }
            pending.clear();
        }
    }

    /**
     * 查看任务是否已经在队列中了
     * @param task 待添加的任务
     * @return true 在队列中, false 任务不在队列中
     */
    public synchronized boolean isDuplicate(Task task) {
        int type = task.getType();
        // Type 0 exempts a task from the duplicate check, so it can be queued any number of times.
        if (type == 0) {
            return false;
        }

        int id = task.getId();
        synchronized(running){
            for(Task t: running){
                if(t.getType() == type && t.getId() == id){
                    return true;
                }
            }
        }

        synchronized (pending){
            for(Task t: pending){
                if(t.getType() == type && t.getId() == id){
                    return true;
                }
            }
        }
        return false;
    }

    private class TaskWorker extends ThreadPoolTask{
        @Override
        protected Object doInBackground(Object ...args) {
            Task task;
            while (true){
                task = takeTask(TaskQueue.this);
                if(task == null){
                    break;
                }

                // A task sits in running only while run executes, so isDuplicate also matches it
                // during that span.
                addRunning(TaskQueue.this, task);
                task.run();
                removeRunning(TaskQueue.this, task);
            }
            return null;
        }
    }
}
