/*
 * Parses the request array in its constructor, then on the background thread performs one GET
 * through KYCWSClient and returns the answer text as the task's result.
 */
package com.zenvotec.unicampus.shared;

import android.content.res.Resources;

/**
 * One web-service request: {case, url, params} where params is a HashMap.toString() text. The case
 * tells the listener which answer this is.
 */
public class KYCTask extends TaskBase<String, String> {

	public int m_nCase;
	String m_strURL;
	String m_strParams;

	public KYCTask(Resources resources, String[] request) {
		// A case that is not an integer after trimming makes the constructor throw
		// NumberFormatException.
		m_nCase = Integer.parseInt(request[0].trim());
		m_strURL = request[1];
		m_strParams = request.length > 2 ? request[2] : "";
	}

	@Override
	protected String doInBackground(String... args) {
		return new KYCWSClient(m_strURL).GetResponse(m_strParams);
	}
}
