/*
 * Wraps a Context to show long toasts and a custom dialog with a message and an OK button that
 * dismisses it. showAlert keeps the latest dialog in m_dialog, which getAlertShowing checks.
 */
package com.zenvotec.unicampus.shared;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.unicampus.regency.R;

/** Toasts and the app's one-button alert dialog (layout custom_alert). */
public class AlertClass {

	Context m_context;
	Dialog m_dialog;

	public AlertClass(Context context) {
		m_context = context;
	}

	public void ShowToast(String strMsg) {
		Toast.makeText(m_context, strMsg, Toast.LENGTH_LONG).show();
	}

	public boolean getAlertShowing() {
		// Only the most recent dialog is tracked; once a newer call replaces m_dialog, an earlier
		// dialog still on screen is not seen here.
		return m_dialog != null && m_dialog.isShowing();
	}

	public void showAlert(String strTitle, String strMsg) {
		Typeface typeFace = Typeface.createFromAsset(m_context.getAssets(), "fonts/Roboto-Light_1.ttf");
		m_dialog = new Dialog(m_context, R.style.LightThemeSelector);
		// Neither Back nor a touch outside closes the dialog, so OK is the only way out.
		m_dialog.setCancelable(false);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = LayoutInflater.from(m_context).inflate(R.layout.custom_alert, null, false);
		m_dialog.setCanceledOnTouchOutside(false);
		m_dialog.setContentView(layout);
		m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		TextView tv_Title = (TextView) m_dialog.findViewById(R.id.textView3);
		tv_Title.setText(strTitle);
		tv_Title.setTypeface(typeFace);
		// The title is set but then hidden, so only the message is visible and strTitle does not
		// show.
		tv_Title.setVisibility(View.GONE);

		TextView tv_Msg = (TextView) m_dialog.findViewById(R.id.textView1);
		tv_Msg.setText(strMsg);
		tv_Msg.setTypeface(typeFace);

		TextView tv_Ok = (TextView) m_dialog.findViewById(R.id.textView2);
		tv_Ok.setText(m_context.getString(R.string.common_ok).toUpperCase());
		tv_Ok.setTypeface(typeFace);
		tv_Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialog.dismiss();
			}
		});
		m_dialog.show();
	}
}
