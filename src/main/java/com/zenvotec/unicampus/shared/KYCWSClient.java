/*
 * GetResponse rebuilds the parameter text as query parameters on the base URL and then hands the
 * full URL to GetURL. GetURL runs the GET with the Apache client and returns the whole body as
 * text, and callers that build their own URL use it directly.
 */
package com.zenvotec.unicampus.shared;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The web-service client: one GET of the URL with the parameters of a HashMap.toString() text
 * ("{k=v, k=v}") as its query.
 */
public class KYCWSClient {

	String m_strURL;

	public KYCWSClient(String strURL) {
		m_strURL = strURL;
	}

	public void setURL(String strURL) {
		m_strURL = strURL;
	}

	/** The answer's body, or the error's message when the request fails. */
	public String GetResponse(String strKeyValuePairs) {
		Uri.Builder builder = Uri.parse(m_strURL).buildUpon();
		// For example, "{id=5, msg=a, b}" loses its braces and splits only before "msg=", because
		// " b" has no "=", giving id=5 and msg="a, b". "{}" leaves one empty piece, which has no
		// "=" and is skipped.
		if (strKeyValuePairs != null && strKeyValuePairs.length() > 1) {
			// Pairs part at the ", " before the next "key=", and a pair at its first "=": a value keeps its "," and "=".
			for (String keyValuePair : strKeyValuePairs.substring(1, strKeyValuePairs.length() - 1).split(", (?=[^,= ]+=)")) {
				String[] keyValue = keyValuePair.split("=", 2);
				if (keyValue.length > 1) {
					builder.appendQueryParameter(keyValue[0].trim(), keyValue[1].trim());
				}
			}
		}
		// As in WorkerThreadUnicap: "%25" back to "%", and "~" stands for a comma.
		return GetURL(builder.build().toString().replace("%25", "%").replace("~", ","));
	}

	/** One GET of a URL built already: the answer's body, or the error's message. */
	public String GetURL(String strURL) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(strURL));
			InputStream in = response.getEntity().getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the answer declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			// The caller receives this message in place of a body, or null when the exception
			// carries none.
			return e.getLocalizedMessage();
		}
	}
}
