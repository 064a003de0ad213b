package ba.aquarius.kvizolog.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import ba.aquarius.kvizolog.R;

/**
 * The answer dialog of the associations round. OK hands the typed text to mListener.
 */
public class NoticeDialogFragment extends DialogFragment {
    /**
     * Must be assigned before the OK button is pressed, or the click throws.
     */
    public onSubmitListener mListener;

    public interface onSubmitListener {
        void setOnSubmitListener(String arg);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.notice_dialog);

        final EditText odgovor = (EditText) dialog.findViewById(R.id.odgovor);
        Button mButton = (Button) dialog.findViewById(R.id.dialogOk);
        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.setOnSubmitListener(odgovor.getText().toString());
                dismiss();
            }
        });

        return dialog;
    }
}
