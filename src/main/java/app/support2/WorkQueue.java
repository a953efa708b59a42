package app.support2;

import java.util.LinkedList;
import java.util.List;

public class WorkQueue<TItem, TParam> {
	
	/**
	 * Takes the queue lock so removal cannot race with enqueue from another thread.
	 */
	static QueueItem pollItem(WorkQueue q) {
		synchronized (q) {
			if (q.items.size() == 0)
				return null;
			else {
				return (QueueItem) q.items.remove(0);
			}
		}
	}

	
	public void enqueue(TItem item, TParam param) {
		
		QueueItem queueItem = new QueueItem();
		queueItem.item = item;
		// The param argument is stored and handed to process with the item.
		queueItem.param = param;
		synchronized (WorkQueue.this) {
			items.add(queueItem);
		}
		
		// runningCount only changes in onPreExecute/onPostExecute on the UI thread, so this check
		// assumes enqueue runs on the UI thread; with maxConcurrent 1 at most one worker is
		// started while one is counted.
		if (runningCount < this.maxConcurrent) {
			// start a new worker
			new QueueWorker().executeOnThreadPool();
		}
	}

	protected void process(TItem item, TParam param) {
		// subclasses are expected to override this
		throw null;
	}

	class QueueWorker extends ThreadPoolTask<Void, Void, Void> {

		// Runs in UI thread, before the background computation starts.
		@Override
		protected void onPreExecute() {
			
			++WorkQueue.this.runningCount;
		}

		// Runs in UI thread, after the background computation finished.
		@Override
		protected void onPostExecute(Void result) {
			
			--WorkQueue.this.runningCount;
			synchronized (WorkQueue.this) {
				if (!items.isEmpty() && runningCount < maxConcurrent) {
					new QueueWorker().executeOnThreadPool();
				}
			}
		}

		// Processes queued items until the queue is empty.
		@Override
		protected Void doInBackground(Void... unused) {
			QueueItem item = null;
			// Drains the queue until it is empty; items enqueued during processing are picked up
			// by the same worker.
			for(;;) {
				item = pollItem(WorkQueue.this);
				if (item == null) {
					return null;
				}
				else {
					WorkQueue.this.process((TItem) item.item, (TParam) item.param);
				}
			}
		}
	};
	
	static class QueueItem {
		Object item;
		Object param;
	};
	
	private List<QueueItem> items = new LinkedList<QueueItem>();
	
	private int runningCount = 0;
	private int maxConcurrent = 1;
}
