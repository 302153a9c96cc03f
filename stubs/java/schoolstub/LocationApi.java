package schoolstub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Endpoints: SendNotificationByLocation. */
public class LocationApi {

	final School m_school;
	final List<JSONObject> m_sent = new ArrayList<JSONObject>();

	public LocationApi(School school) {
		m_school = school;
	}

	/** SendNotificationByLocation/?RouteId=..&LocationId=..&PartnerID=..&AcademicYearID=.. : records it. */
	public String SendNotificationByLocation(Request request) {
		m_sent.add(Answer.row("RouteId", request.get("RouteId"), "LocationId", request.get("LocationId"),
				"PartnerID", request.get("PartnerID"), "AcademicYearID", request.get("AcademicYearID")));
		return Answer.status("Table", "Notification Sent");
	}

	/** The notifications the server has recorded so far, oldest first. */
	public static List<JSONObject> sent(SchoolServer server) {
		for (Object api : server.m_apis) {
			if (api instanceof LocationApi) {
				synchronized (server.m_school) {
					return new ArrayList<JSONObject>(((LocationApi) api).m_sent);
				}
			}
		}
		return null;
	}
}
