package com.galtara.afrocomix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

/**
 * Asks how to pay for an item: mobile money or Visa. Each choice closes the dialog and tells the
 * host through PaymentModeDialogListener; Cancel only closes it.
 */
public class PaymentModeDialogFragment extends DialogFragment {

    /*
    * The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks.
    * */
    public interface PaymentModeDialogListener {
        public void onMobileMoneyClick();

        public void onVisaPaymentClick();
    }

    // Use this instance of the interface to deliver action events
    PaymentModeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (PaymentModeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    "PaymentModeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.payment_mode_dialog, null);

        Button mobileMoneyBt = (Button) v.findViewById(R.id.mobileMoneyBt);
        mobileMoneyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mListener.onMobileMoneyClick();
            }
        });

        Button visaBt = (Button) v.findViewById(R.id.visaBt);
        visaBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mListener.onVisaPaymentClick();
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
