/*
 * Wraps an AlertDialog.Builder behind AlertDialog-style setters. Each title, message, cancelable
 * and button call is forwarded to the builder, and show() builds a new dialog from it and displays
 * that one rather than this instance. Setters therefore only matter if they are called before
 * show(). The context must be an Activity, because it is cast to one. That activity is used to
 * skip showing while it is finishing and is finished by the default positive button.
 */
package qa.MozaicGO.Android.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConnectAlertDialog extends AlertDialog {
    /**
     * Collects every setting made through this class; each show() call creates a fresh dialog from
     * it.
     */
    protected Builder builder;
    protected Context context;
    protected Activity activity;

    public ConnectAlertDialog(Context context) {
        super(context);

        this.context = context;
        activity = (Activity) context;
        setBuilder();
    }

    public ConnectAlertDialog(Context context, int theme) {
        super(context);

        this.context = context;
        activity = (Activity) context;
        setBuilder(theme);
    }

    protected void setBuilder() {
        builder = new Builder(context);
    }

    /**
     * Presets an empty title and message and a positive button with an empty label and the default
     * listener, so the dialog has a confirm button even when the caller sets only text.
     */
    protected void setBuilder(int theme) {
        builder = new Builder(context);
        setTitle("");
        setMessage("");
        setPositiveButton("");
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    @Override
    public void setTitle(int titleResId) {
        builder.setTitle(titleResId);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setMessage(int messageResId) {
        builder.setMessage(messageResId);
    }

    @Override
    public void setCancelable(boolean flag) {
        builder.setCancelable(flag);
    }

    /**
     * Buttons given without a listener get the defaults declared below: positive finishes the host
     * activity, negative only cancels.
     */
    public void setPositiveButton(String positiveButton) {
        setPositiveButton(positiveButton, new PositiveButtonClickListener());
    }

    public void setPositiveButton(int positiveButtonResId) {
        setPositiveButton(positiveButtonResId, new PositiveButtonClickListener());
    }

    public void setPositiveButton(String positiveButton, DialogInterface.OnClickListener l) {
        builder.setPositiveButton(positiveButton, l);
    }

    public void setPositiveButton(int positiveButtonResId, DialogInterface.OnClickListener l) {
        builder.setPositiveButton(positiveButtonResId, l);
    }

    public void setNegativeButton(String negativeButton) {
        builder.setNegativeButton(negativeButton, new NegativeButtonClickListener());
    }

    public void setNegativeButton(int negativeButtonResId) {
        builder.setNegativeButton(negativeButtonResId, new NegativeButtonClickListener());
    }

    public void setNegativeButton(String negativeButton, DialogInterface.OnClickListener l) {
        builder.setNegativeButton(negativeButton, l);
    }

    public void setNegativeButton(int negativeButtonResId, DialogInterface.OnClickListener l) {
        builder.setNegativeButton(negativeButtonResId, l);
    }

    @Override
    public void show() {
        // Skipping a finishing activity avoids attaching a dialog window to an activity that is
        // going away.
        if (builder != null && !activity.isFinishing()) {
            builder.create().show();
        }
    }

    protected class PositiveButtonClickListener implements
            OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog first and then ends the host activity, so confirming also leaves
            // the screen behind the dialog.
            dialog.cancel();
            dialog.dismiss();
            activity.finish();
        }
    }

    protected class NegativeButtonClickListener implements
            OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
}
