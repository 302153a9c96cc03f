package com.zenvotec.unicampus.regency;

// TMP placeholder
public class MessengerService extends android.app.Service {
	public boolean bOnline, bLoggedIn;
	public void sendMessageToLogsClient() {}
	public void SessionExpired() {}
	public android.os.IBinder onBind(android.content.Intent i) { return null; }
}
