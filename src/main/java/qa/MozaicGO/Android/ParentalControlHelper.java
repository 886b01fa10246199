/*
 * Decides whether a content rating needs the parental PIN and reports the outcome to a
 * CompletionBlock. checkWithRating compares the rating with the level saved by
 * ParantalControlActivity. Below that level the block gets null at once; otherwise a PIN dialog
 * opens. A non-empty PIN goes to verifyParentalAccess, which POSTs it through NetworManager and
 * maps the parsed reply to null for success or to a NetworManager.Error. Cancelling the dialog or
 * entering a blank PIN never calls the block.
 */
package qa.MozaicGO.Android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.StringReader;

import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.CheckPasswordHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.utils.CompletionBlock;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.KeyboardUtils;

/**
 * Helper class to manage parent control
 * 
 */
public class ParentalControlHelper {

	Context mContext;
	CompletionBlock mCompletionBlock;

	/**
	 * completionBlock may be null; every call site checks it before invoking it.
	 */
	public ParentalControlHelper(Context context, CompletionBlock completionBlock) {

		mContext = context;
		mCompletionBlock = completionBlock;
	}

	public void checkWithRating(int rating) {
		CryptoManager prefsManager = CryptoManager.getInstance(mContext);
		int currentAccess = prefsManager.getPrefs().getInt(ParantalControlActivity.PARENTAL_ACCESS,
				ParantalControlActivity.ParentalControl.NR.ordinal());

		// Ratings at or above the stored level need the PIN. With PG13 (3) stored, rating R (5)
		// prompts while rating PG (2) passes straight through. With the NR default (6), only NR
		// prompts.
		if (rating >= currentAccess) {
			showGetParentialAccessPinDialog();
		} else {
			if (mCompletionBlock != null)
				mCompletionBlock.onComplete(null);
		}
	}

	private void showGetParentialAccessPinDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View inflatedView = inflater.inflate(R.layout.get_parential_pin_popup, null);
		final EditText mEditText = (EditText) inflatedView.findViewById(R.id.pincodeText);
		// Focus, together with the ALWAYS_VISIBLE soft input mode set before show, brings the
		// keyboard up on the PIN field.
		mEditText.requestFocus();

		// Set the layout for the dialog
		builder.setView(inflatedView)
		// Add action buttons
				.setTitle(R.string.enter_pin_title)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EditText text = (EditText) inflatedView.findViewById(R.id.pincodeText);
						// The keyboard was forced visible, so it is hidden before the dialog goes
						// away.
						KeyboardUtils.hideKeyboard(text);

						dialog.dismiss();

						// A blank or whitespace-only PIN shows a toast and stops here, so the
						// completion block gets no call.
						if (text.getText().toString().trim().length() == 0) {
							Toast.makeText(mContext, R.string.invalid_pin, Toast.LENGTH_SHORT).show();
							return;
						}
						verifyParentalAccess(text.getText().toString().trim());

					}

				}).setNegativeButton(android.R.string.cancel, null);

		AlertDialog mDialog = builder.create();
		// show keyboard as soon as dialog is open
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mDialog.show();
	}

	private void verifyParentalAccess(String code) {
		Requestlistener mListener = new Requestlistener() {

			@Override
			public void onSuccess(int id, String response) {
				CheckPasswordHandler mPasswordHandler = new CheckPasswordHandler();
				mPasswordHandler.parse(new StringReader(response));
				// Return code 0 means the PIN matched and 1 means a wrong PIN. Any other code
				// becomes an unknown-error Error with code 0.
				if (mPasswordHandler.getRetCode() == 0) {
					if (mCompletionBlock != null)
						mCompletionBlock.onComplete(null);

				} else if (mPasswordHandler.getRetCode() == 1) {
					if (mCompletionBlock != null)
						mCompletionBlock.onComplete(new NetworManager.Error(mContext.getString(R.string.invalid_pin), 0));
				} else {
					if (mCompletionBlock != null)
						mCompletionBlock.onComplete(new NetworManager.Error(mContext.getString(R.string.unknown_error), 0));
				}
			}

			@Override
			public void onError(int statusCode, String description) {
				// Transport failures pass the status code and description through unchanged.
				if (mCompletionBlock != null)
					mCompletionBlock.onComplete(new NetworManager.Error(description, statusCode));
			}
		};

		// A new manager is created for each check and carries only this check's listener.
		NetworManager mNetworManager = new NetworManager();
		// 2 selects the parental password check
		mNetworManager.addListener(mListener).addRequest(
				MozaicRequestBuilder.checkPassword(code, 2),
				RequestMethod.POST, mContext, "CheckPassword");
	}

}
