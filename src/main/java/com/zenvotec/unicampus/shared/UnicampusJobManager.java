/*
 * Owns one WorkerThreadUnicap and the UnicapSemaphore it blocks on, and lets the messaging service
 * wake that worker. startWorkerThread builds the settings, GPS tracker and web-service client the
 * worker reads, starts the thread, then signals it. startJob and setEvent signal only while the
 * worker is waiting, and resetEvent blocks its caller on the same semaphore. UpdateLogs and
 * UpdateSessionExpired pass straight through to the service.
 */
package com.zenvotec.unicampus.shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.zenvotec.unicampus.regency.GPSTracker;
import com.zenvotec.unicampus.regency.MessengerService;

public class UnicampusJobManager {

	MessengerService m_service = null;
	AppSettings m_appSettings;
	GPSTracker gps = null;
	String m_strUrl;
	KYCWSClient m_client;

	BroadcastReceiver ReceverSent, ReceverDeliver;
	/**
	 * Volatile because the worker thread reads it in its loop condition while other threads write
	 * it.
	 */
	volatile boolean bStopRunning = false;

	String m_strFileName;
	String m_strReferenceNo = "";

	public UnicampusJobManager(MessengerService parent) {

		m_service = parent;
	}

	/**
	 * A Java Thread can be started only once, which is why startWorkerThread skips start for a
	 * TERMINATED thread.
	 */
	WorkerThreadUnicap workerUnicap = new WorkerThreadUnicap(this);
	UnicapSemaphore unicapSemaphore = new UnicapSemaphore();

	public synchronized void startJob() {

		this.bStopRunning = false;
		try {

			if (m_service.bOnline) {
				Thread.State State = workerUnicap.getState();
				// Signalling only a blocked worker keeps a pass in progress from skipping its next
				// two-minute wait.
				if (State.equals(Thread.State.WAITING)
						|| State.equals(Thread.State.TIMED_WAITING)) {
					unicapSemaphore.setEvent();
				}
			}
		} catch (Exception ex) {
			Log.e("Catch", ex.toString());
		}

	}

	public synchronized void startWorkerThread(Context context) {

		try {
			Boolean bworker = workerUnicap.isAlive();
			Log.e("Worker Alive", bworker.toString());
			Thread.State State = workerUnicap.getState();
			Log.e("Thread State", State.toString());
			
			
			if (!bworker) {
				
				m_appSettings = new AppSettings(context);
				gps =  new GPSTracker(context);
				
				m_strUrl = m_appSettings.getAppSetting("SettingURL");				
				m_client = new KYCWSClient(m_strUrl);
				
				if (!State.equals(Thread.State.TERMINATED)) {
					workerUnicap.start();				
				}
			}
			// Runs even when the worker was already alive, so a waiting worker starts a pass at
			// once.
			unicapSemaphore.setEvent();

		} catch (Exception ex) {
			Log.e("Catch", ex.toString());
		}

	}

	public void setEvent() {
		this.bStopRunning = false;
		Thread.State State = workerUnicap.getState();

		if (State.equals(Thread.State.WAITING)
				|| State.equals(Thread.State.TIMED_WAITING)) {
			unicapSemaphore.setEvent();
		}
	}

	public void resetEvent() {
		try {
			Thread.State State = workerUnicap.getState();

			if (!State.equals(Thread.State.WAITING)
					|| !State.equals(Thread.State.TIMED_WAITING)) {
				unicapSemaphore.resetEvent();
				// Blocks the calling thread until some other thread calls setEvent.
				unicapSemaphore.waitEvent();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void stopJobs() {
		if (workerUnicap.isAlive()) {
			try {
				resetEvent();
			} catch (Exception ex) {

			}
		}

	}

	public void UpdateLogs() {
		this.m_service.sendMessageToLogsClient();
	}

	public void UpdateSessionExpired() {
		this.m_service.SessionExpired();
	}

}
