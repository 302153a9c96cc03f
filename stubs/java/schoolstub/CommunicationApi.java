/*
 * Serves SMS credit, template and recipient-count endpoints from communication.json and the
 * school's staff and student lists. Templates and the credit count live in m_data, which
 * AddORUpdateSMSText and QuickSendSms change in place. GetEntireSchoolCount and QuickSendSms's
 * option "0" add every student to every staff member. QuickSendSms charges 3 recipients of a
 * 200-character text 6 credits, deducted only when some recipient exists and the credits suffice.
 */
package schoolstub;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SMS endpoints: credits and templates from communication.json; recipient counts from
 * the school's students and staff. Staff UserType: 1 admin, 6 teacher, other all; Stdtype: 0 day,
 * 1 residential, 2 both; an id list "0" or "" means all.
 */
public class CommunicationApi {

	final School m_school;
	final JSONObject m_data;

	public CommunicationApi(School school) throws IOException {
		m_school = school;
		m_data = school.load("communication.json");
	}

	public String GetSMSCount(Request request) {
		return Answer.tables("Table1", new JSONArray().put(Answer.row("SMSCount", m_data.optInt("SMSCount"))));
	}

	public String FillMessageTemplates(Request request) {
		return Answer.tables("Table", m_data.optJSONArray("templates"));
	}

	/** Updates the template of that title, or adds it. */
	public String AddORUpdateSMSText(Request request) throws JSONException {
		JSONArray templates = m_data.getJSONArray("templates");
		List<JSONObject> found = School.where(templates, "SMS_Type_Title", request.get("SmsTitle"));
		JSONObject template = found.isEmpty() ? new JSONObject() : found.get(0);
		if (found.isEmpty()) {
			templates.put(template.put("SMS_Type_Title", request.get("SmsTitle")));
		}
		template.put("SMS_Type_Description", request.get("smstypedesc"));
		return Answer.message("Saved");
	}

	public String GetEntireSchoolCount(Request request) {
		return count(m_school.list("students").length() + staff("2", "0"));
	}

	public String GetStaffUsersList(Request request) {
		return count(staff(request.get("UserType"), request.get("selectedUsers")));
	}

	public String GetStaffUsersByUserType(Request request) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject member : staffOf(request.get("UserType"))) {
			rows.put(Answer.row("UserID", member.getString("UserID"), "Name", member.getString("Name")));
		}
		return Answer.tables("Table", rows);
	}

	public String GetSudentsCountByType(Request request) {
		return count(students(request.get("selectedClasses"), "0", "0", request.get("Stdtype")));
	}

	public String GetSudentsCountBySectionWise(Request request) {
		return count(students(request.get("selectedClass"), request.get("selectedSections"), "0", request.get("Stdtype")));
	}

	public String GetSudentslistByClassAndSection(Request request) {
		return count(students(request.get("selectedClassIds"), request.get("selectedSectionsIds"),
				request.get("selectedUserIds"), request.get("Stdtype")));
	}

	/** Sends to the chosen recipients, spending one credit per recipient per 160-character part. */
	public String QuickSendSms(Request request) throws JSONException {
		String strSendTo = request.get("rdbSendTo");
		int nUsers = strSendTo.equals("0") ? m_school.list("students").length() + staff("2", "0")
				: strSendTo.equals("1") ? staff(request.get("UserType"), request.get("selectedUsers"))
				: students(request.get("selectedClasses"), request.get("selectedSections"), request.get("selectedUsers"), request.get("Stdtype"));
		int nCost = nUsers * (request.get("SMSText").trim().length() / 160 + 1);
		String strStatus = "Insufficient SMS credits";
		if (nUsers > 0 && nCost <= m_data.getInt("SMSCount")) {
			m_data.put("SMSCount", m_data.getInt("SMSCount") - nCost);
			strStatus = "SMS sent to " + nUsers + " recipients";
		}
		return Answer.tables("Table1", new JSONArray().put(Answer.row("status", strStatus)));
	}

	static String count(int nUsers) {
		return Answer.tables("Table1", new JSONArray().put(Answer.row("Usercount", String.valueOf(nUsers))));
	}

	List<JSONObject> staffOf(String strUserType) {
		JSONArray staff = m_school.list("staff");
		return strUserType.equals("1") ? School.where(staff, "UserType", "Admin")
				: strUserType.equals("6") ? School.where(staff, "UserType", "Teacher") : School.where(staff);
	}

	int staff(String strUserType, String strUsers) {
		int n = 0;
		for (JSONObject member : staffOf(strUserType)) {
			n += in(strUsers, member.optString("UserID")) ? 1 : 0;
		}
		return n;
	}

	int students(String strClasses, String strSections, String strUsers, String strType) {
		int n = 0;
		for (JSONObject student : School.where(m_school.list("students"))) {
			boolean bType = strType.equals("2") || student.optString("Type").equals(strType.equals("1") ? "Residential" : "Day");
			n += bType && in(strClasses, student.optString("ClassId")) && in(strSections, student.optString("SectionId"))
					&& in(strUsers, student.optString("UserID")) ? 1 : 0;
		}
		return n;
	}

	/** True when the id list is all ("0" or "") or holds the id. */
	static boolean in(String strIds, String strId) {
		return strIds.equals("0") || strIds.isEmpty() || Arrays.asList(strIds.split(",")).contains(strId);
	}
}
