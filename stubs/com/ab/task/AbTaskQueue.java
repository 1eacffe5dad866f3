// Replacement of andbase's AbTaskQueue, written for this project: one worker thread takes the
// items in the order they were given, runs item.listener.get() there, then posts
// item.listener.update() to the main thread and waits until it has run before the next item.
package com.ab.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AbTaskQueue {
	private static final String TAG = "AbTaskQueue";
	private static AbTaskQueue instance;

	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AbTaskQueue");
		t.setDaemon(true);
		return t;
	});
	private final Handler main = new Handler(Looper.getMainLooper());

	private AbTaskQueue() {
	}

	public static synchronized AbTaskQueue getInstance() {
		if (instance == null) {
			instance = new AbTaskQueue();
		}
		return instance;
	}

	public void execute(final AbTaskItem item) {
		worker.execute(() -> run(item));
	}

	// 工作线程
	private void run(AbTaskItem item) {
		final AbTaskListener listener = item.listener;
		if (listener == null) {
			return;
		}
		try {
			listener.get();
		} catch (RuntimeException e) {
			Log.w(TAG, "get() failed", e);
		}
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] started = new boolean[1];
		Runnable update = () -> {
			synchronized (started) {
				started[0] = true;
			}
			try {
				listener.update();
			} finally {
				done.countDown();
			}
		};
		main.post(update);
		// 等 update() 跑完，下一项的 get() 才开始 (两者常共用 Activity 的字段)。
		// 主线程的队列被清掉 (update 不再排队也没开始) 时不再等。
		try {
			int unseen = 0;
			while (!done.await(200, TimeUnit.MILLISECONDS)) {
				boolean began;
				synchronized (started) {
					began = started[0];
				}
				if (!began && !main.hasCallbacks(update)) {
					if (++unseen >= 2) {
						return;
					}
				} else {
					unseen = 0;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
