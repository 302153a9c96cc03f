/*
 * Implemented by a screen and called after the manager has updated its own task and dialog.
 */
package com.zenvotec.unicampus.shared;

/** Receives a finished (or cancelled) task from AsyncTaskManager. */
public interface ITaskCompleteListener {
	void onTaskComplete(TaskBase<?, ?> task);
}
