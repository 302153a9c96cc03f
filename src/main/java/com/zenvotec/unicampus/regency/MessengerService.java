/*
 * Keeps the background location job in step with the sign-in and connectivity state. updateState
 * refreshes bOnline and bLoggedIn when the service is created, on every start command and on each
 * connectivity broadcast, and calls UnicampusJobManager.startJob when either changes. setEvent
 * wakes the worker when the session ends or the service stops. Clients bind through m_messenger,
 * whose handler runs on the main thread, and sendMessageToLogsClient tells every registered client
 * to update its logs.
 */
package com.zenvotec.unicampus.regency;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zenvotec.unicampus.shared.AppSettings;
import com.zenvotec.unicampus.shared.NetWorkStatus;
import com.zenvotec.unicampus.shared.UnicampusJobManager;

import java.util.ArrayList;

/**
 * Runs the background location notifications (UnicampusJobManager) while signed in and online, and
 * wakes the worker when either changes. A bound client registers its replyTo Messenger with
 * MSG_REGISTER_CLIENT and then receives MSG_UPDATE_LOGS.
 */
public class MessengerService extends Service {

	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UPDATE_LOGS = 2;

	/** Read by the worker thread. */
	public volatile boolean bOnline, bLoggedIn;

	UnicampusJobManager m_jobManager;
	/**
	 * Both registration and sending lock this list, so adding and iterating never interleave.
	 */
	final ArrayList<Messenger> m_clients = new ArrayList<Messenger>();

	final Messenger m_messenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only registration is handled; any other message is consumed and ignored. A replyTo
			// registered twice receives each message twice.
			if (msg.what == MSG_REGISTER_CLIENT && msg.replyTo != null) {
				synchronized (m_clients) {
					m_clients.add(msg.replyTo);
				}
			}
			return true;
		}
	}));

	final BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// refreshes NetWorkStatus first, whichever receiver gets the change first
			NetWorkStatus.init(context);
			updateState();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		m_jobManager = new UnicampusJobManager(this);
		// Runs before the worker starts, so the worker begins with the real state rather than the
		// fields' default of false.
		updateState();
		registerReceiver(m_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		m_jobManager.startWorkerThread(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateState();
		// START_STICKY asks the system to recreate the service after it is killed, so the job
		// comes back without a new sign-in.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(m_receiver);
		// Cleared before setEvent, so the worker that wakes reads the signed-out state.
		bLoggedIn = false;
		m_jobManager.setEvent();
		super.onDestroy();
	}

	/** Reads the connectivity and the session; wakes the worker when either changed. */
	void updateState() {
		boolean bOnlineNow = NetWorkStatus.getNetWorkStatus();
		boolean bLoggedInNow = !new AppSettings(this).getAppSetting("USERNAME").isEmpty();
		// Compares against the last values, so repeated broadcasts without a change never restart
		// the job. Because both fields start false, the first call after onCreate starts the job
		// only when the device is online or a user is signed in.
		if (bOnlineNow != bOnline || bLoggedInNow != bLoggedIn) {
			bOnline = bOnlineNow;
			bLoggedIn = bLoggedInNow;
			m_jobManager.startJob();
		}
	}

	public void sendMessageToLogsClient() {
		synchronized (m_clients) {
			// Walks backwards, so removing a dead client at i does not shift the clients still to
			// be visited.
			for (int i = m_clients.size() - 1; i >= 0; i--) {
				try {
					m_clients.get(i).send(Message.obtain(null, MSG_UPDATE_LOGS));
				} catch (RemoteException e) {
					// the client is gone
					m_clients.remove(i);
				}
			}
		}
	}

	/** Ends the signed-in state; the worker wakes, sees it and waits for a new sign-in. */
	public void SessionExpired() {
		new AppSettings(this).setAppSetting("USERNAME", "");
		bLoggedIn = false;
		m_jobManager.setEvent();
	}
}
