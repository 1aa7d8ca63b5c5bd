package cf.android.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * One-button alerts and toasts.
 */
public class AlertManager {

	/**
	 * Title of the alerts' OK button; the app sets it at start.
	 */
	public static String buttonTitle;

	public static void showAlert(int message, Context context) {
		showAlert(message, context, null);
	}

	/**
	 * Shows the message with one button, which dismisses the alert and then calls the listener
	 * (may be null). With a listener the alert can only be closed by that button, so the caller
	 * always hears back. Returns the shown dialog.
	 */
	public static AlertDialog showAlert(int message, Context context, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(buttonTitle, listener);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		if (listener != null) {
			dialog.setCancelable(false);
		}
		dialog.show();
		return dialog;
	}

	public static void showToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
