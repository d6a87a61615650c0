/*
 * Opens the create-audit fragment's date picker when a date-type custom field is tapped. The
 * picked date is formatted once and written both to the custom field and to the label beside it.
 * The fragment is then flagged as having a changed date.
 */
package app.audit.ui;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belmenix.audit.models.remote.RemoteAuditCompanyCustomField;

import app.util.DateUtils;

import java.util.Calendar;

public class DatePickerClickListener implements View.OnClickListener {
	
	public final CreateAuditFragment createAuditFragment;
	public final RemoteAuditCompanyCustomField customField;
	public final TextView inputDateTextView;
	
	public DatePickerClickListener(
			final CreateAuditFragment createAuditFragment,
			final RemoteAuditCompanyCustomField customField, final TextView inputDateTextView
	) {
		this.createAuditFragment = createAuditFragment;
		this.customField = customField;
		this.inputDateTextView = inputDateTextView;
	}
	
	@Override public void onClick(View v) {
		CreateAuditFragment.showDatePickerDialogForListener(createAuditFragment, new DateSetListener(this));
	}
	
	/**
	 * Keeps an explicit reference to the click listener so that it can reach the field, the label
	 * and the fragment after the dialog returns.
	 */
	public class DateSetListener implements DatePickerDialog.OnDateSetListener {
		
		public final DatePickerClickListener datePickerClickListener;
		
		public DateSetListener(DatePickerClickListener datePickerClickListener) {
			this.datePickerClickListener = datePickerClickListener;
		}
		
		@Override public void onDateSet(DatePicker datePicker, int year, int month, int day) {
			Calendar selectedCal = Calendar.getInstance();
			// The picker's month is zero-based, as Calendar.set expects, so 2024, 0, 15 means 15
			// January; the time of day stays at the current time.
			selectedCal.set(year, month, day);
			// A single string feeds both the field and the label, so the stored value and the
			// shown value always match.
			String calDate = DateUtils.formatDate(selectedCal);
			DatePickerClickListener t = datePickerClickListener;
			t.customField.setDate(calDate);
			t.inputDateTextView.setText(calDate);
			CreateAuditFragment.setDateHasChanged(t.createAuditFragment, true);
		}
	}
}
