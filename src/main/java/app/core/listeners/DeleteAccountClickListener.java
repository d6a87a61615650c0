/*
 * Click handler for the delete-account button that compares the code typed into the verification
 * field with the expected code held in a shared reference. On a match, and with a connection
 * reported by NetworkUtil, it logs the action and starts a DeleteAccountTask for the current
 * user's id; otherwise it shows a long toast saying either that there is no connection or that the
 * code is wrong.
 */
package app.core.listeners;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.DeleteUserAccountActivity;

import app.core.ViewIds;
import app.logging.LogManager;
import app.session.UserSession;
import app.audit.tasks.DeleteAccountTask;
import app.audit.tasks.OfflineSyncKt;
import com.belmenix.audit.utils.NetworkUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DeleteAccountClickListener implements View.OnClickListener {
	public final DeleteUserAccountActivity activity;
	/**
	 * Kotlin reference box shared with the creator, so the expected code is read from element at
	 * click time rather than fixed when the listener is built.
	 */
	public final Ref.ObjectRef verificationCode;

	public DeleteAccountClickListener(final DeleteUserAccountActivity activity, final Ref.ObjectRef verificationCode) {
		this.activity = activity;
		this.verificationCode = verificationCode;
	}

	@Override
	public void onClick(final View view) {
		DeleteUserAccountActivity that = this.activity;
		Ref.ObjectRef codeHolder = this.verificationCode;
		
		final TextInputEditText view2 = (TextInputEditText) that.findCachedView(ViewIds.verification_code_field);
		final Editable text = view2.getText();
		// String.valueOf turns a null Editable into the text "null".
		final String enteredCode = String.valueOf(text);
		final Object expectedCode = codeHolder.element;
		// Null-safe equality: a null expected code never matches, since the entered text is never
		// null.
		if (Intrinsics.areEqual(enteredCode, expectedCode)) {
			final DeleteAccountCallback callback = new DeleteAccountCallback(that);
			if (NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(that)) {
				final String methodName = "DeleteUser";
				final String className = OfflineSyncKt.class.getCanonicalName();
				LogManager.logAction(methodName, methodName, className);
				final UserSession session = UserSession.INSTANCE;
				final String userId = session.getUser().getUserId().toString();
				final DeleteAccountTask task = new DeleteAccountTask(that, callback);
				// The user id is the task's only argument.
				String[] array = {userId};
				task.execute(array);
			} else {
				final Context context = that;
				final String text2 = that.getString(R.string.error_no_internet_connection);
				final Toast toast = Toast.makeText(context, text2, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			final Context context3 = that;
			final String text3 = that.getString(R.string.verification_code_incorrect);
			final Toast toast2 = Toast.makeText(context3, text3, Toast.LENGTH_LONG);
			toast2.show();
		}
	}
}
