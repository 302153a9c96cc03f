/*
 * Keeps homework tasks in m_tasks, seeded from homework.json through save(), which adds class,
 * section and subject names and lifts m_nLastId to the highest id saved. InsertORUpdateTask gives
 * a task id of "0" or "" the number m_nLastId + 1; for any other id, a task that has it is removed
 * and the task is saved anew, so it moves to the end of m_tasks. UploadAttachment finds the task
 * by the text before the first underscore of the file name, keeps the bytes in m_files under the
 * whole name and points AttachmentPath at Attachment/ plus that name, which Attachment serves
 * back.
 */
package schoolstub;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Endpoints: GetFacultySubjects, GetClassSections, InsertORUpdateTask, UploadAttachment, GetHomeWorkDetails, DeleteHomework; Attachment/<name> serves an upload back. */
public class HomeworkApi {

	final School m_school;
	final JSONArray m_subjects;
	/** Homework tasks as GetHomeWorkDetails answers them (plus CreatedBy). */
	final JSONArray m_tasks = new JSONArray();
	/** Uploaded attachments by name. */
	final Map<String, byte[]> m_files = new HashMap<String, byte[]>();
	int m_nLastId = 0;

	public HomeworkApi(School school) throws IOException {
		m_school = school;
		JSONObject data = school.load("homework.json");
		m_subjects = data.optJSONArray("subjects");
		JSONArray tasks = data.optJSONArray("tasks");
		try {
			for (int i = 0; i < tasks.length(); i++) {
				JSONObject task = tasks.getJSONObject(i);
				save(task.getString("HomeworkTaskID"), task.getString("CreatedBy"), task.getString("ClassID"),
						task.getString("SectionID"), task.getString("SubjectsID"), task.getString("Title"),
						task.getString("Details"), School.format(school.day(task.getInt("DueDay")), "d MMM yyyy"), "False");
			}
		} catch (JSONException e) {
			throw new IOException("homework.json: " + e.getMessage());
		}
	}

	/** GetFacultySubjects/?UserId=..: the teacher's subjects (SubjectID, SubjectName), each once. */
	public String GetFacultySubjects(Request request) throws JSONException {
		JSONArray rows = new JSONArray();
		Map<String, Boolean> seen = new HashMap<String, Boolean>();
		for (JSONObject subject : School.where(m_subjects, "UserId", request.get("UserId"))) {
			if (seen.put(subject.getString("SubjectID"), true) == null) {
				rows.put(Answer.row("SubjectID", subject.getString("SubjectID"), "SubjectName", subject.getString("SubjectName")));
			}
		}
		return Answer.tables("Table", rows);
	}

	/** GetClassSections/?classId=..: the class's sections, in a table named "". */
	public String GetClassSections(Request request) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject section : School.where(m_school.list("sections"), "ClassId", request.get("classId"))) {
			rows.put(Answer.row("SectionId", section.getString("SectionId"), "SectionName", section.getString("SectionName")));
		}
		return Answer.tables("", rows);
	}

	/** InsertORUpdateTask: saves the task (HomeWorkTaskID 0: a new one); Table1 Status "Success-<task id>". */
	public String InsertORUpdateTask(Request request) throws JSONException {
		String strId = request.get("HomeWorkTaskID");
		if (strId.isEmpty() || strId.equals("0")) {
			strId = String.valueOf(m_nLastId + 1);
		} else {
			remove(strId);
		}
		save(strId, request.get("CreatedBy"), request.get("ClassID"), request.get("SectionID"), request.get("SubjectsID"),
				request.get("Title"), request.get("Details"), request.get("DueDate"), request.get("SMSRequired"));
		return Answer.status("Table1", "Success-" + strId);
	}

	/** UploadAttachment/<taskid>_<name>_<partner>_<year>.<ext>/<shortname>/PI, the file's bytes as the body. */
	public String UploadAttachment(Request request) throws JSONException {
		String strName = request.segments.get(0);
		List<JSONObject> found = School.where(m_tasks, "HomeworkTaskID", strName.split("_")[0]);
		if (found.isEmpty() || request.body.length == 0) {
			return Answer.message("Attachment upload failed");
		}
		m_files.put(strName, request.body);
		found.get(0).put("AttachmentID", strName).put("AttachmentPath", m_school.url + "Attachment/" + strName);
		return Answer.message("Attachment uploaded successfully");
	}

	/** Attachment/<name>: an uploaded file's content. */
	public Object Attachment(Request request) {
		byte[] file = m_files.get(request.segments.get(0));
		return file == null ? Answer.message("File not found") : file;
	}

	/** GetHomeWorkDetails/?UserId=..&ClassId=..&SectionId=..&TaskId=.. (0: any): the teacher's tasks, oldest first. */
	public String GetHomeWorkDetails(Request request) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject task : School.where(m_tasks, "CreatedBy", request.get("UserId"))) {
			if (matches(task, "ClassID", request.get("ClassId")) && matches(task, "SectionID", request.get("SectionId"))
					&& matches(task, "HomeworkTaskID", request.get("TaskId"))) {
				rows.put(task);
			}
		}
		return Answer.tables("Table", rows);
	}

	/** DeleteHomework/?TaskID=.. */
	public String DeleteHomework(Request request) throws JSONException {
		return Answer.status("Table", remove(request.get("TaskID")) ? "Deleted" : "Not Found");
	}

	static boolean matches(JSONObject task, String strField, String strValue) {
		return strValue.isEmpty() || strValue.equals("0") || task.optString(strField).equals(strValue);
	}

	void save(String strId, String strUser, String strClassId, String strSectionId, String strSubjectId, String strTitle,
			String strDetails, String strDueDate, String strSms) throws JSONException {
		JSONObject cls = m_school.find("classes", "ClassId", strClassId);
		JSONObject section = m_school.find("sections", "SectionId", strSectionId);
		List<JSONObject> subjects = School.where(m_subjects, "SubjectID", strSubjectId);
		m_tasks.put(Answer.row("HomeworkTaskID", strId, "CreatedBy", strUser, "ClassID", strClassId,
				"ClassName", cls == null ? "" : cls.getString("ClassName"), "SectionID", strSectionId,
				"SectionName", section == null ? "" : section.getString("SectionName"),
				"SubjectName", subjects.isEmpty() ? "" : subjects.get(0).getString("SubjectName"), "Type", "H",
				"Title", strTitle, "Details", strDetails, "DueDate", strDueDate, "Status", "1", "SMSRequired", strSms,
				"EmailRequired", "False", "PartnerID", m_school.get("PartnerID"),
				"AcademicYearID", m_school.get("AcademicYearID"), "AttachmentID", "", "AttachmentPath", ""));
		m_nLastId = Math.max(m_nLastId, Integer.parseInt(strId));
	}

	boolean remove(String strId) {
		for (int i = 0; i < m_tasks.length(); i++) {
			if (m_tasks.optJSONObject(i).optString("HomeworkTaskID").equals(strId)) {
				m_tasks.remove(i);
				return true;
			}
		}
		return false;
	}
}
