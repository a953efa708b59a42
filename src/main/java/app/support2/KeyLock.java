/*
 * Gives callers exclusive hold of string keys across the whole process. parse blocks until no one
 * holds the key and then marks it held; release frees it and wakes every waiter to check again.
 */
package app.support2;

import java.util.LinkedList;
import java.util.List;

/**
 * 按键加锁的类，同一个键同一时间只能被一处持有
 */
public class KeyLock<T> {
	/**
	 * Static, so all instances, whatever T is, share one set of held keys and one monitor.
	 */
	private static List<String> lockedKeys = new LinkedList<String>();

	public KeyLock() {
	}
	
	/**
	 * 成功获得锁则返回true，等待时被中断则返回false
	 * @param key
	 */
	protected boolean parse(String key) {
		boolean done = false;
		
		synchronized (lockedKeys) {
			for (;;) {
				if (lockedKeys.contains(key)) {
					try {
						lockedKeys.wait();
					} catch (InterruptedException e) {
						break;
					}
				} else {
					lockedKeys.add(key);
					done = true;
					break;
				}
			}
		}
		
		return done;
	}
	
	protected void release(String key) {
		synchronized (lockedKeys) {
			lockedKeys.remove(key);
			lockedKeys.notifyAll();
		}
	}
}
