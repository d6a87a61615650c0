/*
 * Broadcast receiver that reads the TrustKit pinning failure report stored under the "Report"
 * extra and writes its text form to the app log.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.datatheorem.android.trustkit.reporting.PinningFailureReport;

import java.io.Serializable;

import app.logging.LogManager;

public class ReportReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Serializable reportSerializable;
		// From Android 13 (TIRAMISU) the typed overload is used, since the untyped
		// getSerializableExtra is deprecated there; both return the same stored object.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			reportSerializable = intent.getSerializableExtra("Report", PinningFailureReport.class);
		} else {
			reportSerializable = intent.getSerializableExtra("Report");
		}
		final PinningFailureReport report = (PinningFailureReport) reportSerializable;
		LogManager.writeLog(report.toString());
	}

}
