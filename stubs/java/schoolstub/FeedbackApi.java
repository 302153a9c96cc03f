/*
 * Keeps feedback.json's feedbacks in one array that SaveFeedBack appends to, numbering each new Id
 * as the array's length plus one, and that LoadFeedBacks filters by user.
 */
package schoolstub;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Endpoints: LoadFeedBacks and SaveFeedBack. */
public class FeedbackApi {

	final School m_school;
	final JSONArray m_feedbacks;

	public FeedbackApi(School school) throws IOException {
		m_school = school;
		m_feedbacks = school.load("feedback.json").optJSONArray("feedbacks");
	}

	boolean ours(Request request) {
		return m_school.get("PartnerID").equals(request.get("partnerid"))
				&& m_school.get("AcademicYearID").equals(request.get("acyrid"));
	}

	/** LoadFeedBacks/?userid&partnerid&acyrid : Table, the user's feedbacks. */
	public String LoadFeedBacks(Request request) throws JSONException {
		JSONArray rows = new JSONArray();
		if (ours(request)) {
			for (JSONObject feedback : School.where(m_feedbacks, "UserId", request.get("userid"))) {
				rows.put(Answer.row("Id", feedback.getInt("Id"), "ComplaintDescription", feedback.getString("ComplaintDescription"),
						"CreatedDate", School.format(m_school.day(feedback.getInt("CreatedDate")), "dd MMM yyyy"),
						"Status", feedback.getString("Status"), "Remarks", feedback.getString("Remarks")));
			}
		}
		return Answer.tables("Table", rows);
	}

	/** SaveFeedBack/?userid&partnerid&acyrid&description : Table Status Success, or Failed. */
	public String SaveFeedBack(Request request) throws JSONException {
		if (!ours(request) || request.get("userid").isEmpty() || request.get("description").trim().isEmpty()) {
			return Answer.status("Table", "Failed");
		}
		m_feedbacks.put(Answer.row("Id", m_feedbacks.length() + 1, "UserId", request.get("userid"),
				"ComplaintDescription", request.get("description"), "CreatedDate", 0, "Status", "Open", "Remarks", ""));
		return Answer.status("Table", "Success");
	}
}
