package schoolstub;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Sign-in: the session fields of the user, or a refusal. */
public class LoginApi {

	final School m_school;

	public LoginApi(School school) {
		m_school = school;
	}

	/** Login/?UserName=..&Password=.. : one row of the settings the app stores for the session. */
	public String Login(Request request) throws JSONException {
		JSONObject user = m_school.find("users", "UserName", request.get("UserName"));
		if (user == null || !user.getString("Password").equals(request.get("Password"))) {
			return Answer.message("Invalid User Name or Password");
		}
		JSONObject session = new JSONObject();
		for (String strField : new String[] { "PartnerID", "AcademicYearID", "shortname", "CITY" }) {
			session.put(strField, m_school.get(strField));
		}
		session.put("USERNAME", user.getString("UserName"));
		session.put("FromDate", School.format(m_school.fromDate, "dd MMM yyyy"));
		session.put("ToDate", School.format(m_school.toDate, "dd MMM yyyy"));
		JSONObject fields = user.getJSONObject("session");
		for (Iterator<String> it = fields.keys(); it.hasNext();) {
			String strField = it.next();
			session.put(strField, fields.getString(strField));
		}
		return Answer.tables("Table", new JSONArray().put(session));
	}
}
