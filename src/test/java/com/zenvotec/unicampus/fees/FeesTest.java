/*
 * Tests FeeDetails as S1001: due rows with checkboxes, the pay button that opens PaymentOptions,
 * and the payments tab. setUp opens m_fees afresh before each test. The helpers read the due
 * LinearLayout's children by index, so indexes follow the order in which the screen lays rows out.
 * pay runs one payment from start to end and returns the code PaymentOptions finished with;
 * TestApp.server's approval switch decides whether that is paid.
 */
package com.zenvotec.unicampus.fees;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.unicampus.TestApp;
import com.zenvotec.unicampus.regency.FeeDetails;
import com.zenvotec.unicampus.regency.PaymentOptions;
import com.zenvotec.unicampus.regency.R;
import com.zenvotec.unicampus.shared.AppSettings;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/** Fee details from the home as S1001: dues, paying through the gateway's stand-in, payments. */
public class FeesTest extends TestApp {

	FeeDetails m_fees;

	@Before
	public void setUp() throws Exception {
		m_fees = (FeeDetails) TestApp.open(TestApp.signIn("S1001", "pass1"), R.string.txt_dash_fd);
	}

	LinearLayout dues() {
		return (LinearLayout) m_fees.findViewById(R.id.due_listView);
	}

	CheckBox box(int nRow) {
		return (CheckBox) dues().getChildAt(nRow).findViewById(R.id.ckbox);
	}

	void tick(int nRow) {
		box(nRow).performClick();
		TestApp.idle();
	}

	String amount(int nRow) {
		// The amount view of row n is the one tagged with the Integer n.
		return ((TextView) dues().getChildAt(nRow).findViewWithTag(nRow)).getText().toString();
	}

	String text(Activity activity, int nId) {
		return ((TextView) activity.findViewById(nId)).getText().toString();
	}

	/** Opens PaymentOptions for what is ticked, pays, and hands its result back; returns the result code. */
	int pay(String strHeads, String strAmount, String strFine) {
		m_fees.findViewById(R.id.payonline).performClick();
		PaymentOptions payment = (PaymentOptions) TestApp.next(m_fees);
		assertEquals(strHeads, text(payment, R.id.tv_feeheads));
		assertEquals(strAmount, text(payment, R.id.tv_amount));
		assertEquals(strFine, text(payment, R.id.tv_fine));
		payment.findViewById(R.id.btn_pay).performClick();
		TestApp.idle();
		assertTrue(payment.isFinishing());
		// Hands PaymentOptions' code back to FeeDetails, which refreshes the dues before the
		// caller checks them.
		shadowOf(m_fees).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(), null);
		TestApp.idle();
		return shadowOf(payment).getResultCode();
	}

	@Test
	public void duesArePaidOnlyWhenTheGatewaySaysPaid() {
		assertEquals(5, dues().getChildCount());
		assertEquals("7000.0", text(m_fees, R.id.text_totalvalue));
		m_fees.findViewById(R.id.payonline).performClick();
		// With nothing ticked, the pay button shows a toast and starts no screen.
		assertEquals("Enter amount for payments", TestApp.lastToast());
		assertNull(TestApp.next(m_fees));

		tick(0);
		// Tuition 2000 is 40 days late: 40 / 7 gives 5 whole periods, and 5 × 50 = 250 fine, so
		// 2250.
		assertEquals("Pay online 2250.0", text(m_fees, R.id.payonline));
		// An unapproved payment finishes cancelled; the dues stay and the tick is cleared.
		assertEquals(Activity.RESULT_CANCELED, pay("Tuition Fee", "2250.0", "250.0"));
		assertEquals("Payment status: UNPAID", TestApp.lastToast());
		assertEquals(5, dues().getChildCount());
		assertFalse(box(0).isChecked());
		assertEquals("7000.0", text(m_fees, R.id.text_totalvalue));

		TestApp.server.setPaymentsApproved(true);
		tick(0);
		tick(1);
		// The exam fee of 500 has no fine, so 2250 + 500 = 2750, and the fine stays 250.
		assertEquals(Activity.RESULT_OK, pay("Tuition Fee-Exam Fee", "2750.0", "250.0"));
		assertEquals("Payment status: PAID", TestApp.lastToast());
		// Both paid rows are removed, and the total drops by their base amounts: 7000 − 2000 − 500
		// = 4500.
		assertEquals(3, dues().getChildCount());
		assertEquals("4500.0", text(m_fees, R.id.text_totalvalue));

		m_fees.findViewById(R.id.ll_payment).performClick();
		TestApp.idle();
		LinearLayout payments = (LinearLayout) m_fees.findViewById(R.id.pay_listView);
		// The payments tab lists four rows, including the new 2250 payment.
		assertEquals(4, payments.getChildCount());
		assertEquals("2250", ((TextView) payments.getChildAt(2).findViewById(R.id.text_amount)).getText());
		assertEquals("8750.0", text(m_fees, R.id.text_paytotalvalue));
	}

	@Test
	public void duesAreTickedInDueDateOrder() {
		tick(2);
		// A later due cannot be ticked before the earlier ones; the tick is refused.
		assertEquals("Please check Previous Dues", TestApp.lastToast());
		assertFalse(box(2).isChecked());
		tick(0);
		tick(1);
		tick(2);
		// Bus and library fee share a due date.
		assertTrue(box(3).isChecked());
		assertEquals("1200", amount(2));
		assertEquals("300", amount(3));
		// 2250 + 500 + 1200 + 300 = 4250.
		assertEquals("Pay online 4250.0", text(m_fees, R.id.payonline));
		tick(0);
		// Unticking the first due while later ones are ticked brings the toast and clears every
		// tick, as the loop checks.
		assertEquals("Please check Previous Dues", TestApp.lastToast());
		for (int i = 0; i < 4; i++) {
			assertFalse(box(i).isChecked());
		}
	}

	@Test
	public void lateDuesAddTheFineForEachWholeFineDaysPeriod() {
		// Tuition is 40 days late, the exam fee 5: with FineDays 7, 5 periods of 50 and none,
		// whatever the device's language.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		// The ticks run under a French default locale, restored in finally so a failure cannot
		// leak it.
		try {
			tick(0);
			tick(1);
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("2250", amount(0));
		// The exam fee is 5 days late, less than one 7-day period, so its fine is 0.
		assertEquals("500", amount(1));
		// ADM1003's exam fee of 950.5 is 15 days late (2 periods of 50), its bus fee 8 days late
		// with no fine amount.
		new AppSettings(m_fees).setAppSetting("AdmissionNo", "ADM1003");
		// Tapping the due tab reloads the dues for the new admission number.
		m_fees.findViewById(R.id.ll_due).performClick();
		TestApp.idle();
		tick(0);
		tick(1);
		// 15 / 7 gives 2 periods, so 950.5 + 100 = 1050.5; the bus fee adds 1200, making 2250.5.
		assertEquals("1050.5", amount(0));
		assertEquals("1200", amount(1));
		assertEquals("Pay online 2250.5", text(m_fees, R.id.payonline));
		new AppSettings(m_fees).setAppSetting("Fine_Process", "false");
		// Row 1 is unticked, then row 0 is unticked and ticked again, so its amount is worked out
		// anew without the fine.
		tick(1);
		tick(0);
		tick(0);
		assertEquals("950.5", amount(0));
	}
}
