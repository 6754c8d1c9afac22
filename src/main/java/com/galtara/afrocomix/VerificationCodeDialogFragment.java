package com.galtara.afrocomix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class VerificationCodeDialogFragment extends DialogFragment {

    VerificationCodeDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the VerificationCodeDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the VerificationCodeDialogListener so we can send events to the host
            mListener = (VerificationCodeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement VerificationCodeDialogFragment.VerificationCodeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.verification_code_dialog, null);

        final EditText et = (EditText) view.findViewById(R.id.verificationCodeET);

        // OK button
        Button okBt = (Button) view.findViewById(R.id.okBt);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The code is trimmed, and empty input reaches the listener as "". No length or
                // format check is made here.
                String code = et.getText().toString().trim();
                mListener.onVerificationPositiveButtonClick(code);
            }
        });
        // Cancel button
        Button cancelBt = (Button) view.findViewById(R.id.cancelBt);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener, so the host gets no
                // event.
                dismiss();
            }
        });

        // Use the custom layout
        builder.setView(view);

        return builder.create();
    }

    public interface VerificationCodeDialogListener {
        void onVerificationPositiveButtonClick(String verificationCode);
    }
}
