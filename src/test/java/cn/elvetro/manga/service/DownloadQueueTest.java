package cn.elvetro.manga.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DownloadQueueTest {

	private static DownloadTaskInfo task(int bookId, int chapterId) {
		DownloadTaskInfo info = new DownloadTaskInfo();
		info.bookId = bookId;
		info.chapterId = chapterId;
		return info;
	}

	private static int headState(DownloadQueue queue) {
		return ((DownloadTaskEntry) queue.pollNext()).state;
	}

	@Test
	public void resumingOneChapterLeavesTheOthersPaused() {
		DownloadQueue queue = new DownloadQueue();
		queue.enqueue(task(1, 10));
		queue.enqueue(task(1, 11));
		queue.enqueue(task(2, 11));
		queue.setState(0, 4);

		assertTrue(queue.resumePausedTask(1, 11));
		assertEquals(4, headState(queue));
		assertTrue(queue.resumePausedTask(2, 11));
		assertFalse(queue.resumePausedTask(1, 11));
	}

	@Test
	public void waitingHeadStartsAndRunningTaskIsNotQueuedAgain() {
		DownloadQueue queue = new DownloadQueue();
		assertTrue(queue.enqueue(task(1, 10)));
		queue.enqueue(task(1, 11));
		assertEquals(2, headState(queue));

		assertFalse(queue.enqueue(task(1, 10)));
		assertEquals(2, queue.size());
		// a running task of the book makes removeWaiting report false, and only waiting ones go
		assertFalse(queue.removeWaiting(1));
		assertEquals(1, queue.size());
	}
}
