/*
 * A DialogFragment that shows one message and a single confirm button; pressing the button
 * dismisses the dialog and then calls the optional SimpleClickListener. The message is copied into
 * the view only in onCreateDialog, so setMessage must be called before the dialog is shown, and
 * later calls do not change a visible dialog.
 */
package qa.MozaicGO.Android.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import qa.MozaicGO.Android.R;

public class SimpleOkDialog extends DialogFragment implements View.OnClickListener {
    TextView messageTV;
    Button enterButton;
    SimpleClickListener clickListener;
    String message = "";

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSimpleClickListener(SimpleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because AlertDialog.Builder hosts the view through setView.
        View dialogView = inflater.inflate(R.layout.dialog_simple_ok, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        messageTV = dialogView.findViewById(R.id.dialog_record_title);

        messageTV.setText(message);
        enterButton = dialogView.findViewById(R.id.dialog_record_enter);
        enterButton.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the listener runs with the dialog already closing; with no listener
        // set the button simply closes it.
        dismiss();
        if (clickListener != null) {
            clickListener.onClickOk();
        }
    }

    public interface SimpleClickListener {
        void onClickOk();
    }
}
