// Replacement of andbase's AbTaskListener, written for this project: the work of an
// AbTaskItem; AbTaskQueue calls get() on its worker thread, then update() on the main thread.
package com.ab.task;

public abstract class AbTaskListener {

	/** 后台执行 (工作线程) */
	public abstract void get();

	/** get() 之后在主线程执行 */
	public abstract void update();
}
