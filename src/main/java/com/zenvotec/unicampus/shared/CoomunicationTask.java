/*
 * Runs one request off the main thread. onPreExecute may show a dialog, and doInBackground appends
 * every map entry to the URL passed to execute and performs a GET through KYCWSClient.
 * onPostExecute dismisses the dialog and calls the context, which must implement ResponseListner.
 */
package com.zenvotec.unicampus.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvotec.transport.ResponseListner;

import java.util.HashMap;
import java.util.Map;

/**
 * A request of the Communication screen: sends the parameter map as the query of the URL given
 * to execute and hands the answer, with the case, to the screen's ResponseListner.
 */
public class CoomunicationTask extends AsyncTask<String, Void, String> {

	Context m_context;
	int m_nCase;
	HashMap<String, String> m_params;
	/**
	 * Read in onPreExecute, so showProgress must be called before execute to have any effect.
	 */
	boolean m_bShowProgress = false;
	ProgressDialog m_progressDialog;

	public CoomunicationTask(Context context, int nCase, HashMap<String, String> params) {
		m_context = context;
		m_nCase = nCase;
		m_params = params;
	}

	public void showProgress(boolean bShow) {
		m_bShowProgress = bShow;
	}

	@Override
	protected void onPreExecute() {
		if (m_bShowProgress) {
			m_progressDialog = ProgressDialog.show(m_context, "", "Loading...");
		}
	}

	@Override
	protected String doInBackground(String... urls) {
		// Each entry is its own query parameter: values such as picked ids and the SMS text hold commas.
		Uri.Builder builder = Uri.parse(urls[0]).buildUpon();
		for (Map.Entry<String, String> param : m_params.entrySet()) {
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		// A failed request yields the exception's message instead of a body, and the listener
		// receives it like any other answer.
		return new KYCWSClient(urls[0]).GetURL(builder.build().toString());
	}

	@Override
	protected void onPostExecute(String strResponse) {
		if (m_progressDialog != null && m_progressDialog.isShowing()) {
			m_progressDialog.dismiss();
		}
		// A context that does not implement ResponseListner, or a listener that throws, is only
		// logged.
		try {
			((ResponseListner) m_context).onTaskComplete(strResponse, m_nCase);
		} catch (Exception e) {
			Log.e("CoomunicationTask", e.toString());
		}
	}
}
