/*
 * Runs one TaskBase at a time behind a non-cancelable "Loading..." dialog and passes each finished
 * task to the listener. retainTask detaches the task and hides the dialog so the old screen holds
 * no reference to it. The new screen hands the same object to handleRetainedTask, and
 * TaskBase.setManager then reports the task at once if it ended in between.
 */
package com.zenvotec.unicampus.shared;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Runs a screen's task with a progress dialog and hands the finished task to the screen's
 * listener. A task kept across a configuration change is attached again by handleRetainedTask.
 */
public class AsyncTaskManager {

	Context m_context;
	ITaskCompleteListener m_listener;
	ProgressDialog m_progressDialog;
	TaskBase<?, ?> m_task;

	public AsyncTaskManager(Context context, ITaskCompleteListener listener) {
		m_context = context;
		m_listener = listener;
	}

	public void setupTask(TaskBase<String, ?> task) {
		m_task = task;
		showProgress();
		task.setManager(this);
		task.execute();
	}

	/** Forgets the current task; it still reports to the listener when it ends. */
	public void resetTask() {
		m_task = null;
	}

	public void handleRetainedTask(Object instance) {
		if (instance instanceof TaskBase) {
			m_task = (TaskBase<?, ?>) instance;
			showProgress();
			m_task.setManager(this);
		}
	}

	public Object retainTask() {
		if (m_task != null) {
			m_task.setManager(null);
		}
		dismissProgress();
		return m_task;
	}

	void onComplete(TaskBase<?, ?> task) {
		// Only the current task clears the field. A task dropped by resetTask or replaced by a
		// newer setupTask still reaches the listener, but leaves the newer task and its dialog
		// alone.
		if (task == m_task) {
			m_task = null;
		}
		if (m_task == null) {
			dismissProgress();
		}
		m_listener.onTaskComplete(task);
	}

	void showProgress() {
		if (m_progressDialog == null) {
			m_progressDialog = new ProgressDialog(m_context);
			m_progressDialog.setMessage("Loading...");
			m_progressDialog.setCancelable(false);
		}
		if (!m_progressDialog.isShowing()) {
			m_progressDialog.show();
		}
	}

	void dismissProgress() {
		if (m_progressDialog != null && m_progressDialog.isShowing()) {
			m_progressDialog.dismiss();
		}
	}
}
