package schoolstub;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints: the class attendance endpoints. Absentees are kept per day (offset from today),
 * bookmarks per staff member and type; dates come as d/M/yyyy.
 */
public class MarkAttendanceApi {

	final School m_school;
	final JSONArray m_absentees, m_bookmarks;

	public MarkAttendanceApi(School school) throws IOException {
		m_school = school;
		JSONObject data = school.load("mark.json");
		m_absentees = data.optJSONArray("absentees");
		m_bookmarks = data.optJSONArray("bookmarks");
	}

	/** GetMarkAbsentStudents/?Date=&ClassId=&SectionId=&PartnerID=&AcademicYearID= : Table of the section's
	 * absentees that day (UserID, StudentName, RollNo, AdmissionNo), Table1 its Total and Present. */
	public String GetMarkAbsentStudents(Request request) {
		JSONArray absent = new JSONArray();
		List<JSONObject> students = students(request, request.get("ClassId"), request.get("SectionId"));
		for (JSONObject student : students) {
			if (isAbsent(student.optString("UserID"), request)) {
				absent.put(Answer.row("UserID", student.optString("UserID"), "StudentName", student.optString("StudentName"),
						"RollNo", student.optString("RollNo"), "AdmissionNo", student.optString("AdmissionNo")));
			}
		}
		return Answer.tables("Table", absent, "Table1", new JSONArray().put(Answer.row("Total", students.size(), "Present", students.size() - absent.length())));
	}

	/** GetAllClassesAttendance/?Date=&PartnerID=&AcademicYearID= : Table of every section's totals that day. */
	public String GetAllClassesAttendance(Request request) {
		JSONArray rows = new JSONArray();
		JSONArray sections = m_school.list("sections");
		for (int i = 0; i < sections.length(); i++) {
			JSONObject section = sections.optJSONObject(i);
			String strClassId = section.optString("ClassId");
			List<JSONObject> students = students(request, strClassId, section.optString("SectionId"));
			int nAbsent = 0;
			for (JSONObject student : students) {
				nAbsent += isAbsent(student.optString("UserID"), request) ? 1 : 0;
			}
			int nTotal = students.size();
			rows.put(Answer.row("ClassName", m_school.find("classes", "ClassId", strClassId).optString("ClassName"),
					"SectionName", section.optString("SectionName"), "classid", strClassId,
					"SectionID", section.optString("SectionId"), "Total", nTotal, "Absent", nAbsent,
					"Present", nTotal - nAbsent, "Percentage", String.format(Locale.US, "%.2f",
							nTotal == 0 ? 0.0 : 100.0 * (nTotal - nAbsent) / nTotal),
					"SelectedDate", request.get("Date")));
		}
		return Answer.tables("Table", rows);
	}

	/** MarkAbsentAttendance/?UserId=a,b&Date= : marks the students absent that day; no SMS for past days. */
	public String MarkAbsentAttendance(Request request) {
		int nDay = day(request);
		for (String strId : request.get("UserId").split("[,~]")) {
			if (!strId.trim().isEmpty() && !isAbsent(strId.trim(), request)) {
				m_absentees.put(Answer.row("UserID", strId.trim(), "Day", nDay));
			}
		}
		return nDay < 0 ? Answer.message("Absent details saved successfully but sms could not be sent for past dates")
				: Answer.status("Table1", "Absent Attendance details Added Successfully.");
	}

	/** RevertAttendance/?UserId=&Date= : the student is no longer absent that day. */
	public String RevertAttendance(Request request) {
		int nDay = day(request);
		for (int i = 0; i < m_absentees.length(); i++) {
			JSONObject row = m_absentees.optJSONObject(i);
			if (row.optString("UserID").equals(request.get("UserId")) && row.optInt("Day") == nDay) {
				m_absentees.remove(i);
				return Answer.status("Table1", nDay < 0 ? "Reverted successfully but SMS could not be sent for past dates"
						: "Reverted successfully.");
			}
		}
		return Answer.status("Table1", "Student is not marked absent.");
	}

	/** GetBookMarks/?UserId=&PartnerID=&type= : Table of the staff member's ClassId, SectionId, ClassName, SectionName. */
	public String GetBookMarks(Request request) {
		JSONArray rows = new JSONArray();
		for (JSONObject mark : School.where(m_bookmarks, "UserId", request.get("UserId"), "type", request.get("type"))) {
			JSONObject section = m_school.find("sections", "SectionId", mark.optString("SectionId"));
			rows.put(Answer.row("ClassId", mark.optString("ClassId"), "SectionId", mark.optString("SectionId"),
					"ClassName", m_school.find("classes", "ClassId", mark.optString("ClassId")).optString("ClassName"),
					"SectionName", section.optString("SectionName")));
		}
		return Answer.tables("Table", rows);
	}

	/** AddBookMark/?ClassId=&SectionId=&UserId=&PartnerID=&type= */
	public String AddBookMark(Request request) {
		if (bookmark(request) >= 0) {
			return Answer.status("Table1", "Book Mark Already Exists.");
		}
		m_bookmarks.put(Answer.row("UserId", request.get("UserId"), "ClassId", request.get("ClassId"),
				"SectionId", request.get("SectionId"), "type", request.get("type")));
		return Answer.status("Table1", "Book Mark Added Successfully.");
	}

	/** DeleteBookMark/?ClassId=&SectionId=&UserId=&PartnerID=&type= */
	public String DeleteBookMark(Request request) {
		int n = bookmark(request);
		if (n < 0) {
			return Answer.status("Table1", "Book Mark Not Found.");
		}
		m_bookmarks.remove(n);
		return Answer.status("Table1", "Book Mark Deleted Successfully.");
	}

	int bookmark(Request request) {
		for (int i = 0; i < m_bookmarks.length(); i++) {
			JSONObject mark = m_bookmarks.optJSONObject(i);
			if (mark.optString("UserId").equals(request.get("UserId")) && mark.optString("ClassId").equals(request.get("ClassId"))
					&& mark.optString("SectionId").equals(request.get("SectionId")) && mark.optString("type").equals(request.get("type"))) {
				return i;
			}
		}
		return -1;
	}

	/** The section's students, none for another school or year. */
	List<JSONObject> students(Request request, String strClassId, String strSectionId) {
		boolean bOurs = request.get("PartnerID").equals(m_school.get("PartnerID"))
				&& request.get("AcademicYearID").equals(m_school.get("AcademicYearID"));
		return School.where(bOurs ? m_school.list("students") : new JSONArray(), "ClassId", strClassId, "SectionId", strSectionId);
	}

	boolean isAbsent(String strUserId, Request request) {
		return !School.where(m_absentees, "UserID", strUserId, "Day", String.valueOf(day(request))).isEmpty();
	}

	/** The Date parameter as a day offset from today. */
	int day(Request request) {
		LocalDate date = LocalDate.parse(request.get("Date"), DateTimeFormatter.ofPattern("d/M/yyyy"));
		return (int) ChronoUnit.DAYS.between(m_school.today, date);
	}
}
