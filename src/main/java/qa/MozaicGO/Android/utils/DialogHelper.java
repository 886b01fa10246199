package qa.MozaicGO.Android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	/**
	 * Shows a two-button message dialog. Each listener gets the click of its button; the dialog
	 * is dismissed after either.
	 */
	public static void popupMessage(Context context, String title, String message,
			String positiveText, String negativeText,
			DialogInterface.OnClickListener onPositive,
			DialogInterface.OnClickListener onNegative, boolean cancelable) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveText, onPositive)
				.setNegativeButton(negativeText, onNegative)
				.setCancelable(cancelable)
				.show();
	}
}
