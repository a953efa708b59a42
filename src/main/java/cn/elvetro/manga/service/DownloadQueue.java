/*
 * Keeps chapter download tasks in insertion order and tracks each task's integer state. Every
 * public method is synchronized on the queue. enqueue adds or re-arms a task in state 1, pollNext
 * moves the head task from 1 to 2, and the resume and remove methods act on tasks matched by
 * bookId, with 0 meaning every book.
 */
package cn.elvetro.manga.service;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadQueue {
    private List<DownloadTaskEntry> tasks = new LinkedList();

    /**
     * This method is not synchronized, so callers must already hold the queue lock, as enqueue
     * does.
     */
    protected DownloadTaskEntry findTask(int bookId, int chapterId) {
        for (DownloadTaskEntry task : this.tasks) {
            if (task.bookId == bookId && task.chapterId == chapterId) {
                return task;
            }
        }
        return null;
    }

    public synchronized int size() {
        return this.tasks.size();
    }

    /**
     * Only the first task matching the pair is removed, and only this path calls the onTaskRemoved
     * hook.
     */
    public synchronized boolean removeTask(int bookId, int chapterId) {
        Iterator<DownloadTaskEntry> it = this.tasks.iterator();
        while (it.hasNext()) {
            DownloadTaskEntry task = it.next();
            if (task.bookId == bookId && task.chapterId == chapterId) {
                it.remove();
                onTaskRemoved(task);
                return true;
            }
        }
        return false;
    }

    protected void onTaskRemoved(DownloadTaskEntry task) {
        throw null;
    }

    protected DownloadTaskEntry findByBookId(int bookId) {
        for (DownloadTaskEntry task : this.tasks) {
            if (task.bookId == bookId) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns true when any task is in state 1 or 2.
     */
    public synchronized boolean hasActiveTasks() {
        if (this.tasks == null) {
            return false;
        }
        for (DownloadTaskEntry task : this.tasks) {
            if (task.state == 2 || task.state == 1) {
                return true;
            }
        }
        return false;
    }

    // All tasks for bookId (pass 0 to match all)
    public synchronized boolean removeWaiting(int bookId) {
        // Tasks in state 1 are dropped. A matching task in state 2 is kept and makes the result
        // false. For example, with bookId 0 and states 1, 2 and 4, the first task is removed and
        // the method returns false.
        boolean result = true;
        Iterator<DownloadTaskEntry> it = this.tasks.iterator();
        while (it.hasNext()) {
            DownloadTaskEntry task = it.next();
            if (bookId == 0 || bookId == task.bookId) {
                if (task.state == 1) {
                    it.remove();
                } else if (task.state == 2) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Looks only at the head of the list, whatever its state. It returns a copy, so the caller's
     * edits never reach the queued entry, and it returns null when the queue is empty.
     */
    public synchronized DownloadTaskInfo pollNext() {
        Iterator<DownloadTaskEntry> it = this.tasks.iterator();
        if (it.hasNext()) {
            DownloadTaskEntry task = it.next();
            if (task.state == 1) {
                task.state = 2;
            }
            return task.copy();
        }
        return null;
    }

    /**
     * Tasks are unique per bookId and chapterId. An existing task in state 2, 3 or 5 is refused,
     * while any other state is reset to 1.
     */
    public synchronized boolean enqueue(DownloadTaskInfo item) {
        DownloadTaskEntry existing = findTask(item.bookId, item.chapterId);

        if (existing != null) {
            if (existing.state == 3 || existing.state == 5 || existing.state == 2) {
                return false;
            }

            existing.state = 1;

            return true;
        }

        this.tasks.add(new DownloadTaskEntry(item));

        return true;
    }

    public synchronized void removeByBookId(int bookId) {
        Iterator<DownloadTaskEntry> it = this.tasks.iterator();
        while (it.hasNext()) {
            DownloadTaskEntry task = it.next();
            if (bookId == task.bookId) {
                it.remove();
            }
        }
    }

    /**
     * Unlike removeTask, this removes every match and calls no hook.
     */
    public synchronized void removeMatching(int bookId, int chapterId) {
        Iterator<DownloadTaskEntry> it = this.tasks.iterator();
        while (it.hasNext()) {
            DownloadTaskEntry task = it.next();
            if (bookId == task.bookId && chapterId == task.chapterId) {
                it.remove();
            }
        }
    }

    /**
     * Moves each matching task from state 4 back to 1. It returns true only if at least one task
     * changed.
     */
    public synchronized boolean resumePaused(int bookId) {
        boolean result = false;
        for (DownloadTaskEntry task : this.tasks) {
            if (bookId == 0 || bookId == task.bookId) {
                if (task.state == 4) {
                    task.state = 1;
                    result = true;
                }
            }
        }
        return result;
    }

    public synchronized boolean resumePausedTask(int bookId, int chapterId) {
        boolean found = false;
        for (DownloadTaskEntry task : this.tasks) {
            if (chapterId == task.chapterId && bookId == task.bookId) {
                if (task.state == 4) {
                    task.state = 1;
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Overwrites the state of every matching task whatever its current state. It returns true if
     * any task matched, and with bookId 0 it returns true for any non-empty queue.
     */
    public synchronized boolean setState(int bookId, int state) {
        boolean found = false;
        for (DownloadTaskEntry task : this.tasks) {
            if (bookId != 0 && bookId != task.bookId) {
                continue;
            }
            task.state = state;
            found = true;
        }
        return found;
    }
}
