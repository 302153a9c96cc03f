package schoolstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service's answer forms: tables of rows as a JSON object wrapped in a JSON string literal
 * ("{\"Table\":[...]}"), or a plain message as a JSON string literal.
 */
public class Answer {

	/** Tables by name, given as name, rows, name, rows... */
	public static String tables(Object... namesAndRows) {
		try {
			JSONObject obj = new JSONObject();
			for (int i = 0; i < namesAndRows.length; i += 2) {
				obj.put((String) namesAndRows[i], namesAndRows[i + 1]);
			}
			return JSONObject.quote(obj.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String message(String strMessage) {
		return JSONObject.quote(strMessage);
	}

	/** One row from names and values given in turn. */
	public static JSONObject row(Object... namesAndValues) {
		try {
			JSONObject obj = new JSONObject();
			for (int i = 0; i < namesAndValues.length; i += 2) {
				obj.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
			return obj;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A table of one row holding a status text. */
	public static String status(String strTable, String strStatus) {
		return tables(strTable, new JSONArray().put(row("Status", strStatus)));
	}
}
