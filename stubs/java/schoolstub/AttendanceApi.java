/*
 * Answers two endpoints from attendance.json, each giving an empty table when isOurs rejects the
 * partner or year. LoadAttendance keys the user's marks, then all holidays, by date in a TreeMap,
 * so a holiday replaces a same-day mark; LoadTimeTable joins the weekday's periods with staff
 * names.
 */
package schoolstub;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Endpoints: LoadAttendance, LoadTimeTable. Data: stubs/data/attendance.json. */
public class AttendanceApi {

	final School m_school;
	final JSONObject m_data;

	public AttendanceApi(School school) throws IOException {
		m_school = school;
		m_data = school.load("attendance.json");
	}

	boolean isOurs(Request request) {
		return request.get("PartnerID").equals(m_school.get("PartnerID"))
				&& request.get("acdemicId").equals(m_school.get("AcademicYearID"));
	}

	/**
	 * LoadAttendance/?UserId&PartnerID&acdemicId&Month(1-based)&Year: Table of the month's marked
	 * days, in date order: Date "dd MMM yyyy" (read before Type, as the app keys a row's fields
	 * by its Date), Type P/A/H, Reason (the holiday's, else "").
	 */
	public String LoadAttendance(Request request) throws JSONException {
		TreeMap<LocalDate, JSONObject> days = new TreeMap<LocalDate, JSONObject>();
		if (isOurs(request)) {
			int nMonth = Integer.parseInt(request.get("Month").trim());
			int nYear = Integer.parseInt(request.get("Year").trim());
			for (JSONObject mark : School.where(m_data.getJSONArray("marks"), "UserID", request.get("UserId"))) {
				put(days, mark.getInt("day"), mark.getString("Type"), "", nMonth, nYear);
			}
			JSONArray holidays = m_data.getJSONArray("holidays");
			for (int i = 0; i < holidays.length(); i++) {
				put(days, holidays.getJSONObject(i).getInt("day"), "H", holidays.getJSONObject(i).getString("Reason"), nMonth, nYear);
			}
		}
		return Answer.tables("Table", new JSONArray(days.values()));
	}

	void put(TreeMap<LocalDate, JSONObject> days, int nOffset, String strType, String strReason, int nMonth, int nYear) {
		LocalDate date = m_school.day(nOffset);
		if (date.getMonthValue() == nMonth && date.getYear() == nYear) {
			days.put(date, Answer.row("Date", School.format(date, "dd MMM yyyy"), "Type", strType, "Reason", strReason));
		}
	}

	/**
	 * LoadTimeTable/?ClassId&SectionId&PartnerID&acdemicId&date(dd/MM/yy): Table of the periods of
	 * that weekday for the class and section: PeriodID, FromTime, ToTime, FacultyInfo.
	 */
	public String LoadTimeTable(Request request) throws JSONException {
		JSONArray rows = new JSONArray();
		if (isOurs(request)) {
			String strDay = LocalDate.parse(request.get("date").trim(), DateTimeFormatter.ofPattern("dd/MM/yy"))
					.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
			for (JSONObject period : School.where(m_data.getJSONArray("timetable"), "ClassId", request.get("ClassId"),
					"SectionId", request.get("SectionId"), "Day", strDay)) {
				JSONObject teacher = m_school.find("staff", "UserID", period.getString("Teacher"));
				rows.put(Answer.row("PeriodID", period.getString("PeriodID"), "FromTime", period.getString("FromTime"),
						"ToTime", period.getString("ToTime"),
						"FacultyInfo", period.getString("Subject") + " - " + teacher.getString("Name")));
			}
		}
		return Answer.tables("Table", rows);
	}
}
