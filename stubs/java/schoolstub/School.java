package schoolstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's data: stubs/data/school.json (school, classes, sections, students, staff, users)
 * and each area's own file. Dates in the files are day offsets from the day the server starts, so
 * the data stays around today; the academic year runs from the first day of the month six months
 * back to the last day of the month six months ahead.
 */
public class School {

	public final File dataDir;
	public final JSONObject base;
	public final LocalDate today = LocalDate.now();
	public final LocalDate fromDate = today.minusMonths(6).withDayOfMonth(1);
	public final LocalDate toDate = today.plusMonths(6).withDayOfMonth(today.plusMonths(6).lengthOfMonth());
	public boolean paymentsApproved = false;
	/** The server's base URL, as url() gives it. */
	public String url = "";

	public School(File dataDir) throws IOException {
		this.dataDir = dataDir;
		base = load("school.json");
	}

	/** An object from a JSON file of the data folder. */
	public JSONObject load(String strFile) throws IOException {
		try {
			return new JSONObject(new String(Files.readAllBytes(new File(dataDir, strFile).toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(strFile + ": " + e.getMessage());
		}
	}

	public String get(String strField) {
		return base.optString(strField);
	}

	/** The rows of a list of school.json. */
	public JSONArray list(String strList) {
		return base.optJSONArray(strList);
	}

	/** The rows of a list whose fields have the given values (field, value, field, value...). */
	public static List<JSONObject> where(JSONArray rows, String... fieldsAndValues) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			boolean bMatch = true;
			for (int j = 0; j < fieldsAndValues.length && bMatch; j += 2) {
				bMatch = row.optString(fieldsAndValues[j]).equals(fieldsAndValues[j + 1]);
			}
			if (bMatch) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row of a school.json list that matches, or null. */
	public JSONObject find(String strList, String... fieldsAndValues) {
		List<JSONObject> found = where(list(strList), fieldsAndValues);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The day so many days from today. */
	public LocalDate day(int nOffset) {
		return today.plusDays(nOffset);
	}

	public static String format(LocalDate date, String strPattern) {
		return date.format(DateTimeFormatter.ofPattern(strPattern, Locale.US));
	}
}
