package schoolstub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Endpoints: LoadFeeDueDetailsByAdmNo, GetFeePayments and the payment gateway's stand-in PayFeeOnline. */
public class FeesApi {

	final School m_school;
	final JSONObject m_fees;

	public FeesApi(School school) throws IOException {
		m_school = school;
		m_fees = school.load("fees.json");
	}

	/** The student's dues in due-date order; none for another school or year. */
	List<JSONObject> dues(String strAdmissionNo, String strPartnerID, String strYearID) throws JSONException {
		if (!m_school.get("PartnerID").equals(strPartnerID) || !m_school.get("AcademicYearID").equals(strYearID)) {
			return new ArrayList<JSONObject>();
		}
		List<JSONObject> dues = School.where(m_fees.getJSONArray("dues"), "AdmissionNo", strAdmissionNo);
		dues.sort(Comparator.comparingInt(due -> due.optInt("Duedate")));
		return dues;
	}

	/** What has been paid towards a due, fines included. */
	double paid(JSONObject due) throws JSONException {
		double dPaid = 0;
		for (JSONObject payment : School.where(m_fees.getJSONArray("payments"), "FeeDueID", due.getString("FeeDueID"))) {
			dPaid += payment.getDouble("PaidAmount");
		}
		return dPaid;
	}

	/**
	 * LoadFeeDueDetailsByAdmNo/?AdminNo&PartnerID&AcademicYearID : Table1, the dues not yet paid in full
	 * (FineAmount left out where the due has none).
	 */
	public String LoadFeeDueDetailsByAdmNo(Request request) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject due : dues(request.get("AdminNo"), request.get("PartnerID"), request.get("AcademicYearID"))) {
			double dPaid = paid(due);
			if (dPaid < due.getDouble("HeadAmount")) {
				rows.put(Answer.row("FeeDueID", due.getString("FeeDueID"), "HeadID", due.getString("HeadID"),
						"HeadName", due.getString("HeadName"), "HeadAmount", due.getDouble("HeadAmount"), "AmountPaid", dPaid,
						"Duedate", School.format(m_school.day(due.getInt("Duedate")), "MMM dd yyyy"),
						"FineAmount", due.opt("FineAmount")));
			}
		}
		return Answer.tables("Table1", rows);
	}

	/** GetFeePayments/?UserId&partnerId&acdemicId : Table1, the student's payments. */
	public String GetFeePayments(Request request) throws JSONException {
		JSONObject student = m_school.find("students", "UserID", request.get("UserId"));
		JSONArray rows = new JSONArray();
		if (student != null) {
			for (JSONObject due : dues(student.getString("AdmissionNo"), request.get("partnerId"), request.get("acdemicId"))) {
				for (JSONObject payment : School.where(m_fees.getJSONArray("payments"), "FeeDueID", due.getString("FeeDueID"))) {
					rows.put(Answer.row("FeeHeadName", due.getString("HeadName"), "PaidAmount", payment.getDouble("PaidAmount"),
							"LastPaidDate", School.format(m_school.day(payment.getInt("PaidDate")), "MMM dd yyyy")));
				}
			}
		}
		return Answer.tables("Table1", rows);
	}

	/**
	 * The payment gateway's stand-in, PayFeeOnline/?AdminNo&PartnerID&AcademicYearID&Amount&Feeheadidueidpayingamount
	 * (records "HeadID-FeeDueID-amount-mapping-fine-fine" joined by '#'): Table Status UNPAID, unless a test
	 * approved payments; then PAID and each record's amount is booked against its due.
	 */
	public String PayFeeOnline(Request request) throws JSONException {
		if (!m_school.paymentsApproved) {
			return Answer.status("Table", "UNPAID");
		}
		List<JSONObject> dues = dues(request.get("AdminNo"), request.get("PartnerID"), request.get("AcademicYearID"));
		for (String strRecord : request.get("Feeheadidueidpayingamount").split("#")) {
			String[] fields = strRecord.split("-");
			if (fields.length > 2 && dues.stream().anyMatch(due -> due.optString("FeeDueID").equals(fields[1]))) {
				m_fees.getJSONArray("payments").put(Answer.row("FeeDueID", fields[1],
						"PaidAmount", Double.parseDouble(fields[2]), "PaidDate", 0));
			}
		}
		return Answer.status("Table", "PAID");
	}
}
