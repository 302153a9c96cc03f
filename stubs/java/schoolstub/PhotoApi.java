package schoolstub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Endpoints: LoadClasses, LoadSections, GetStudentByClass, GetUserProfile, UploadImage, Photos. */
public class PhotoApi {

	static final String NO_DATA = "Oops! No data found!";

	final School m_school;
	/** Uploaded photos by file name, served back by Photos/<file>. */
	final Map<String, byte[]> m_photos = new HashMap<String, byte[]>();

	public PhotoApi(School school) {
		m_school = school;
	}

	/** LoadClasses/?PartnerID= : Table1 of ClassId, ClassName. */
	public String LoadClasses(Request request) {
		return rows(request, School.where(m_school.list("classes")));
	}

	/** LoadSections/?ClassId=&PartnerID= : Table1 of the class's SectionId, ClassId, SectionName. */
	public String LoadSections(Request request) {
		return rows(request, School.where(m_school.list("sections"), "ClassId", request.get("ClassId")));
	}

	/** GetStudentByClass/?ClassId=&SectionId=&PartnerID=&AcademicYearID= : Table1 of the section's students. */
	public String GetStudentByClass(Request request) {
		if (!request.get("AcademicYearID").equals(m_school.get("AcademicYearID"))) {
			return Answer.message(NO_DATA);
		}
		return rows(request, School.where(m_school.list("students"), "ClassId", request.get("ClassId"),
				"SectionId", request.get("SectionId")));
	}

	/** GetUserProfile/?UserId=&partnerId=&acdemicId= : Table1 of one row, the student's profile. */
	public String GetUserProfile(Request request) throws JSONException {
		JSONObject student = m_school.find("students", "UserID", request.get("UserId"));
		if (student == null || !request.get("partnerId").equals(m_school.get("PartnerID"))
				|| !request.get("acdemicId").equals(m_school.get("AcademicYearID"))) {
			return Answer.message(NO_DATA);
		}
		JSONObject section = m_school.find("sections", "SectionId", student.getString("SectionId"));
		JSONObject profile = Answer.row("Name", student.getString("StudentName"), "EnrollNo", student.getString("AdmissionNo"),
				"ClassName", m_school.find("classes", "ClassId", student.getString("ClassId")).getString("ClassName"),
				"SectionName", section.getString("SectionName"), "SchoolName", m_school.get("Institution"),
				"SchoolAdress", m_school.get("CITY"),
				"AcademicYear", m_school.fromDate.getYear() + "-" + m_school.toDate.getYear(),
				"PhotoPath", student.getString("PhotoPath"));
		return Answer.tables("Table1", new JSONArray().put(profile));
	}

	/** POST UploadImage/<UserID>.jpg/<shortname>/PI with the picture's bytes: kept as the student's photo. */
	public String UploadImage(Request request) throws JSONException {
		String strFile = request.segments.isEmpty() ? "" : request.segments.get(0);
		JSONObject student = m_school.find("students", "UserID", strFile.replaceAll("\\.jpg$", ""));
		if (student == null || request.segments.size() < 3 || !request.segments.get(1).equals(m_school.get("shortname"))
				|| request.body.length == 0) {
			return Answer.message("Upload failed");
		}
		m_photos.put(strFile, request.body);
		student.put("PhotoPath", m_school.url + "Photos/" + strFile);
		return Answer.message("Uploaded successfully");
	}

	/** Photos/<file>: the uploaded picture's bytes. */
	public Object Photos(Request request) {
		return request.segments.isEmpty() ? null : m_photos.get(request.segments.get(0));
	}

	String rows(Request request, List<JSONObject> found) {
		if (!request.get("PartnerID").equals(m_school.get("PartnerID")) || found.isEmpty()) {
			return Answer.message(NO_DATA);
		}
		return Answer.tables("Table1", new JSONArray(found));
	}
}
