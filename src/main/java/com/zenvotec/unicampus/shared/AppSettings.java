/*
 * Stores string settings in one private SharedPreferences file and offers helpers for reading them
 * and for checking the service's JSON answers. Every instance opens the same file, so values
 * written through one instance are seen by all the others.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The signed-in user's session and the app's settings, kept in the SharedPreferences file
 * "AppSettings".
 */
public class AppSettings {

	public static final String PREFS_NAME = "AppSettings";

	SharedPreferences m_prefs;

	public AppSettings(Context context) {
		m_prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Returns the setting, or "" when it is unset. */
	public String getAppSetting(String strKey) {
		return m_prefs.getString(strKey, "");
	}

	public void setAppSetting(String strKey, String strValue) {
		// commit() writes before it returns, so another AppSettings created right afterwards reads
		// the new value.
		m_prefs.edit().putString(strKey, strValue).commit();
	}

	/** Clears the whole session. */
	public void clear() {
		// Removes every key, including the stored SettingURL and the per-user _MODULES entries.
		m_prefs.edit().clear().commit();
	}

	/** The setting as a number; -1 when it is unset or not a number. */
	public int getModule(String strKey) {
		try {
			// The value is trimmed first, so " 12 " gives 12. An unset key reads as "" and gives
			// -1.
			return Integer.parseInt(getAppSetting(strKey).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The service answers JSON wrapped in a JSON string literal: "{\"Table\":[...]}". That literal
	 * is unwrapped. Any other text, a plain message literal among them, is returned as it came.
	 */
	public String convertStandardJSONString(String strData) {
		if (strData == null) {
			return "";
		}
		String strTrim = strData.trim();
		// Needs at least two characters with a quote at each end; a lone quote has length 1 and is
		// passed through unchanged.
		if (strTrim.length() > 1 && strTrim.startsWith("\"") && strTrim.endsWith("\"")) {
			try {
				Object value = new JSONTokener(strTrim).nextValue();
				// Unwrapped only when the decoded text is itself a JSON object or array. A quoted
				// plain message such as "\"Invalid user\"" keeps its quotes and is returned as it
				// came.
				if (value instanceof String && isJSONValid((String) value)) {
					return (String) value;
				}
			} catch (JSONException e) {
				return strData;
			}
		}
		return strData;
	}

	/** True when the text is a JSON object or array. */
	public boolean isJSONValid(String strData) {
		try {
			// A JSONObject is tried first and then a JSONArray, so plain text or a bare number
			// fails both and gives false.
			new JSONObject(strData);
		} catch (JSONException ex) {
			try {
				new JSONArray(strData);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}
}
