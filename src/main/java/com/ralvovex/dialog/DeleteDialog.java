/*
 * Asks to confirm deleting one file, showing the file name above a summary string and attaching OK
 * and cancel listeners to its buttons. setFileName can be called before or after onCreate: the
 * text view is filled only once it exists. DeleteOkListener reads m_strFileName and m_handler
 * directly, so both are package-visible.
 */
package com.ralvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import com.ralvovex.videocamillusionpro.R;

public final class DeleteDialog extends Dialog {
	String m_strFileName;
	Handler m_handler;
	private Activity m_activity;
	private TextView summaryView;

	public DeleteDialog(Activity activity, Handler handler) {
		super(activity, R.style.FullHeightDialog);
		this.m_handler = handler;
		this.m_activity = activity;
	}

	public final void setFileName(String fileName) {
		this.m_strFileName = fileName;
		if (this.summaryView != null)
			this.summaryView
					.setText(this.m_strFileName
							+ "\n"
							+ this.m_activity.getString(R.string.selector_delete_summary));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A touch outside the dialog cancels it, the same as the cancel button.
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.selector_delete);
		this.summaryView = ((TextView) findViewById(R.id.delete_summary));
		// Applies a name stored before onCreate, when summaryView was still null.
		setFileName(this.m_strFileName);
		Button okButton = (Button) findViewById(R.id.delete_ok);
		Button cancelButton = (Button) findViewById(R.id.delete_cancel);
		okButton.setOnClickListener(new DeleteOkListener(this));
		cancelButton.setOnClickListener(new DeleteCancelListener(this));
	}
}
