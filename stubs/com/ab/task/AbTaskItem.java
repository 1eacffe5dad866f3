// Replacement of andbase's AbTaskItem, written for this project: one entry of AbTaskQueue,
// holding the listener whose get() and update() it runs.
package com.ab.task;

public class AbTaskItem {
	public AbTaskListener listener;

	public AbTaskItem() {
	}
}
