/*
 * Records in m_bDone that the task has ended, so an end reached while no manager is attached is
 * reported by the next setManager. onPostExecute and onCancelled both end the task the same way.
 */
package com.zenvotec.unicampus.shared;

import android.os.AsyncTask;

/** An AsyncTask that reports its start and end to the AsyncTaskManager it is attached to. */
public abstract class TaskBase<Params, Result> extends AsyncTask<Params, String, Result> {

	AsyncTaskManager m_manager;
	/**
	 * Never reset, so every later attach of a manager reports the task again.
	 */
	boolean m_bDone = false;

	/** Attaches the manager; a task that ended while detached is reported at once. */
	void setManager(AsyncTaskManager manager) {
		m_manager = manager;
		if (m_manager != null && m_bDone) {
			m_manager.onComplete(this);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		finish();
	}

	@Override
	protected void onCancelled() {
		finish();
	}

	private void finish() {
		m_bDone = true;
		if (m_manager != null) {
			m_manager.onComplete(this);
		}
	}
}
