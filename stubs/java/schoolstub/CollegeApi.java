package schoolstub;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Endpoints: the batch and college attendance endpoints, from stubs/data/college.json.
 * College classes are school.json's classes, grouped in departments; a class's "years" are its
 * sections and its students theirs. Dates come and go as M/d/yyyy, as the screens build them.
 */
public class CollegeApi {

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("M/d/yyyy");

	final School m_school;
	final JSONObject m_data;
	/** Saved absences: UserID, PeriodsID, SemesterID, AttDate, and BatchID or ClassID, YearID, SubjectID. */
	final List<JSONObject> m_absentees = new ArrayList<JSONObject>();

	public CollegeApi(School school) throws IOException {
		m_school = school;
		m_data = school.load("college.json");
		JSONArray saved = m_data.optJSONArray("absentees");
		for (int i = 0; i < saved.length(); i++) {
			JSONObject row = saved.optJSONObject(i);
			put(row, "AttDate", school.day(row.optInt("Day")).format(DATE));
			m_absentees.add(row);
		}
	}

	/** GetDepartments/?PartnerID=&AcademicYearId= : Table of DeptID, DeptName. */
	public String GetDepartments(Request request) {
		return table(request, School.where(m_data.optJSONArray("departments")));
	}

	/** GetCollegeClasses/?PartnerID=&DepartmentID= : Table of the department's ClassID, ClassName. */
	public String GetCollegeClasses(Request request) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject cls : School.where(m_data.optJSONArray("classes"), "DeptID", request.get("DepartmentID"))) {
			String strId = cls.optString("ClassID");
			rows.add(Answer.row("ClassID", strId, "ClassName", m_school.find("classes", "ClassId", strId).optString("ClassName")));
		}
		return table(request, rows);
	}

	/** GetSemesters/?PartnerID= : Table of SemisterId, SemisterName. */
	public String GetSemesters(Request request) {
		return table(request, School.where(m_data.optJSONArray("semesters")));
	}

	/** GetCollegeYears/?ClassID=&PartnerID=&SemesterID= : Table of the class's years (its sections), SectionID, SectionName. */
	public String GetCollegeYears(Request request) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject section : School.where(m_school.list("sections"), "ClassId", request.get("ClassID"))) {
			rows.add(Answer.row("SectionID", section.optString("SectionId"), "SectionName", section.optString("SectionName")));
		}
		return table(request, rows);
	}

	/** GetCollegeSubjects/?PartnerID=&YearID= : Table of the year's SubjectId, SubjectName. */
	public String GetCollegeSubjects(Request request) {
		return table(request, School.where(m_data.optJSONArray("subjects"), "YearID", request.get("YearID")));
	}

	/** GetPeriods/?ClassID=&YearID=&PartnerID=&AcademicYearId=&SemesterID=&AttDate= : Table of the day's PeriodId, periodName. */
	public String GetPeriods(Request request) {
		return table(request, School.where(m_data.optJSONArray("periods")));
	}

	/** GetBatches/?PartnerID=&SemesterID= : Table of the semester's BatchID, BatchName, SubjectID, SubjectName. */
	public String GetBatches(Request request) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject batch : School.where(m_data.optJSONArray("batches"), "SemesterID", request.get("SemesterID"))) {
			String strSubject = batch.optString("SubjectID");
			rows.add(Answer.row("BatchID", batch.optString("BatchID"), "BatchName", batch.optString("BatchName"),
					"SubjectID", strSubject, "SubjectName", subject(strSubject).optString("SubjectName")));
		}
		return table(request, rows);
	}

	/** GetBatchStudentsData/?BatchID=&PeriodsID=&AttDate=&SemesterID=... : Table of the batch's students. */
	public String GetBatchStudentsData(Request request) {
		return table(request, students(request));
	}

	/** GetClgStudentsData/?ClassID=&YearID=&PeriodsID=&AttDate=&SubjectID=... : Table of the class year's students. */
	public String GetClgStudentsData(Request request) {
		return table(request, students(request));
	}

	/** GetBatchAbsentees/?AttDate=&PeriodsID=&SemesterID=&PartnerID=&AcademicYearID= : Table of UserID. */
	public String GetBatchAbsentees(Request request) {
		return table(request, ids(absentees(request, "AttDate", "PeriodsID", "SemesterID")));
	}

	/** GetCollegeAbsentees/?AttDate=&PeriodsID=&ClassID=&YearID=&SemesterID=... : Table of UserID. */
	public String GetCollegeAbsentees(Request request) {
		return table(request, ids(absentees(request, "AttDate", "PeriodsID", "ClassID", "YearID", "SemesterID")));
	}

	/** MarkBatchAttendance/?BatchID=&selectedUserIDs=a,b&PeriodsID=&AttDate=&SemesterID=... : none picked marks all. */
	public String MarkBatchAttendance(Request request) {
		return mark(request, "BatchID", "PeriodsID", "AttDate", "SemesterID");
	}

	/** MarkClgAttendance/?ClassID=&YearID=&SubjectID=&selectedUserIDs=&PeriodsID=&AttDate=&SemesterID=... */
	public String MarkClgAttendance(Request request) {
		return mark(request, "ClassID", "YearID", "SubjectID", "PeriodsID", "AttDate", "SemesterID");
	}

	/** ResetBatchAttendance/?BatchID=&PeriodsID=&AttDate=&SemesterID=... : clears the period's absences. */
	public String ResetBatchAttendance(Request request) {
		m_absentees.removeAll(absentees(request, "BatchID", "PeriodsID", "AttDate", "SemesterID"));
		return Answer.message("Attendance is successfully reverted.");
	}

	/** ResetClgAttendance/?ClassID=&YearID=&SubjectID=&PeriodsID=&AttDate=... : clears the period's absences. */
	public String ResetClgAttendance(Request request) {
		m_absentees.removeAll(absentees(request, "ClassID", "YearID", "SubjectID", "PeriodsID", "AttDate"));
		return Answer.message("Attendance is successfully reverted.");
	}

	/**
	 * GetSubjectWiseAbsenteesforReport/?StartDt=&EndDt=&ClassId=&SectionID=&SemesterID=... : Table, one row a
	 * subject with absences in the class year between the dates: ClassName, SectionName, ClassId, SubjectName,
	 * TotalPeriods (the absences), SectionId, subjectID.
	 */
	public String GetSubjectWiseAbsenteesforReport(Request request) {
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (JSONObject absence : between(request, "ClassId", "SectionID", "")) {
			counts.merge(absence.optString("SubjectID"), 1, Integer::sum);
		}
		String strClassId = request.get("ClassId"), strSectionId = request.get("SectionID");
		JSONObject cls = m_school.find("classes", "ClassId", strClassId);
		JSONObject section = m_school.find("sections", "SectionId", strSectionId);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, Integer> count : counts.entrySet()) {
			rows.add(Answer.row("ClassName", cls.optString("ClassName"), "SectionName", section.optString("SectionName"),
					"ClassId", strClassId, "SubjectName", subject(count.getKey()).optString("SubjectName"),
					"TotalPeriods", String.valueOf(count.getValue()), "SectionId", strSectionId, "subjectID", count.getKey()));
		}
		return table(request, rows);
	}

	/**
	 * GetSubjectAbsentees/?StartDt=&EndDt=&ClassID=&SectionId=&SubjectsId=&SemesterID=... : Table of the subject's
	 * absences in the class year between the dates: StudentName, RollNo, AdmissionNo, AttDate.
	 */
	public String GetSubjectAbsentees(Request request) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject absence : between(request, "ClassID", "SectionId", request.get("SubjectsId"))) {
			JSONObject student = m_school.find("students", "UserID", absence.optString("UserID"));
			rows.add(Answer.row("StudentName", student.optString("StudentName"), "RollNo", student.optString("RollNo"),
					"AdmissionNo", student.optString("AdmissionNo"), "AttDate", absence.optString("AttDate")));
		}
		return table(request, rows);
	}

	/** The batch's students (BatchID), or else the class year's (ClassID, YearID): UserID, StudentName, RollNo, AdmissionNo. */
	List<JSONObject> students(Request request) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = m_school.list("students");
		if (!request.get("BatchID").isEmpty()) {
			JSONObject batch = first(School.where(m_data.optJSONArray("batches"), "BatchID", request.get("BatchID")));
			JSONArray ids = batch == null ? new JSONArray() : batch.optJSONArray("Students");
			for (int i = 0; i < ids.length(); i++) {
				rows.addAll(School.where(all, "UserID", ids.optString(i)));
			}
		} else {
			rows = School.where(all, "ClassId", request.get("ClassID"), "SectionId", request.get("YearID"));
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject student : rows) {
			found.add(Answer.row("UserID", student.optString("UserID"), "StudentName", student.optString("StudentName"),
					"RollNo", student.optString("RollNo"), "AdmissionNo", student.optString("AdmissionNo")));
		}
		return found;
	}

	/** Saves the picked students (selectedUserIDs, or all when none) absent for the period the fields name; a plain message answers, as for MarkAbsentAttendance. */
	String mark(Request request, String... fields) {
		List<String> ids = new ArrayList<String>(Arrays.asList(request.get("selectedUserIDs").split("[,~]")));
		ids.remove("");
		if (ids.isEmpty()) {
			for (JSONObject student : students(request)) {
				ids.add(student.optString("UserID"));
			}
		}
		List<JSONObject> saved = absentees(request, fields);
		for (String strId : ids) {
			if (School.where(new JSONArray(saved), "UserID", strId).isEmpty()) {
				JSONObject absence = Answer.row("UserID", strId);
				for (String strField : fields) {
					put(absence, strField, request.get(strField));
				}
				m_absentees.add(absence);
			}
		}
		return Answer.message("Absent Attendance details Added Successfully.");
	}

	/** The saved absences whose fields equal the request's (an AttDate compared as a day). */
	List<JSONObject> absentees(Request request, String... fields) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject absence : m_absentees) {
			boolean bMatch = true;
			for (String strField : fields) {
				bMatch &= strField.equals("AttDate") ? Objects.equals(day(absence.optString(strField)), day(request.get(strField)))
						: absence.optString(strField).equals(request.get(strField));
			}
			if (bMatch) {
				found.add(absence);
			}
		}
		return found;
	}

	/** The class year's college absences of the semester from StartDt to EndDt, of one subject unless it is "". */
	List<JSONObject> between(Request request, String strClassParam, String strYearParam, String strSubject) {
		LocalDate from = day(request.get("StartDt")), to = day(request.get("EndDt"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject absence : m_absentees) {
			LocalDate date = day(absence.optString("AttDate"));
			if (absence.optString("ClassID").equals(request.get(strClassParam)) && absence.optString("YearID").equals(request.get(strYearParam))
					&& absence.optString("SemesterID").equals(request.get("SemesterID")) && date != null && from != null && to != null
					&& !date.isBefore(from) && !date.isAfter(to) && (strSubject.isEmpty() || absence.optString("SubjectID").equals(strSubject))) {
				found.add(absence);
			}
		}
		found.sort((a, b) -> day(a.optString("AttDate")).compareTo(day(b.optString("AttDate"))));
		return found;
	}

	/** Rows as the Table the screens read; none for another school. */
	String table(Request request, List<JSONObject> rows) {
		boolean bOurs = request.get("PartnerID").equals(m_school.get("PartnerID"));
		return Answer.tables("Table", bOurs ? new JSONArray(rows) : new JSONArray());
	}

	/** Absences as the screens read them: rows of UserID. */
	static List<JSONObject> ids(List<JSONObject> absences) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject absence : absences) {
			rows.add(Answer.row("UserID", absence.optString("UserID")));
		}
		return rows;
	}

	JSONObject subject(String strSubjectId) {
		JSONObject subject = first(School.where(m_data.optJSONArray("subjects"), "SubjectId", strSubjectId));
		return subject == null ? new JSONObject() : subject;
	}

	static JSONObject first(List<JSONObject> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** An M/d/yyyy date, or null. */
	static LocalDate day(String strDate) {
		try {
			return LocalDate.parse(strDate, DATE);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static void put(JSONObject row, String strField, Object value) {
		try {
			row.put(strField, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
