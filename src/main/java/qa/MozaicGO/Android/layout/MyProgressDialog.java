/*
 * Shows a title-less, non-cancelable dialog that holds only a spinning ProgressBar. It appears as
 * soon as it is constructed, and any exception during setup is printed and swallowed. Callers hide
 * it with dismiss(), which does nothing if the dialog is not showing.
 */
package qa.MozaicGO.Android.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.utils.Log;

public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {

        super(context, R.style.Theme_CustomDialog);// this refers the style of
        // the dialog
        init();

    }

    private void init() {

        try {
            Log.e("Progress", "Show Called");
            if (super.isShowing())
                super.dismiss();
            // The window feature has to be requested before content is added; the framework throws
            // if it is requested afterwards.
            super.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.addContentView(new ProgressBar(getContext()),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // Not cancelable, so the back key does not close it and only dismiss() does.
            super.setCancelable(false);
            super.show();
            // this line will show the progress dialog
        } catch (Exception e) {
            e.printStackTrace();// prints the stack trace
        }

    }

    @Override
    public void dismiss() {
        if (this != null && isShowing()) {
            super.dismiss();
        }
    }
}
