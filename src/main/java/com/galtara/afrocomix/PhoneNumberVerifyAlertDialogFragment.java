package com.galtara.afrocomix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

/**
 * A yes/no prompt. OK closes the dialog and notifies the host through AlertDialogListener; Cancel
 * only closes it.
 */
public class PhoneNumberVerifyAlertDialogFragment extends DialogFragment {

    /*
    * The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks.
    * */
    public interface AlertDialogListener {
        public void onPhoneNoVerifyAlertDialogPositiveClick();
    }

    // Use this instance of the interface to deliver action events
    AlertDialogListener mListener;


    // Override the Fragment.onAttach() method to instantiate the
    // AlertDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement AlertDialogListener, otherwise attaching throws.
            mListener = (AlertDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    "PhoneNumberVerifyAlertDialogFragment");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.phone_no_verify_alert_dialog, null);
        // These buttons come from the inflated layout, so they never dismiss on their own and each
        // handler calls dismiss().
        Button okBt = (Button) v.findViewById(R.id.okBt);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mListener.onPhoneNoVerifyAlertDialogPositiveClick();
            }
        });

        Button cancelBt = (Button) v.findViewById(R.id.cancelBt);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        builder.setView(v);
        return builder.create();
    }

}
