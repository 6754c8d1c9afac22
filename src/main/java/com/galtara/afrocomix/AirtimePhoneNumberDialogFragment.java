/*
 * Asks the user for a phone number, prefilled from the stored app user record with id 1. On OK the
 * input is checked, converted by ConversionUtils, prefixed with "+", saved back on that user and
 * passed to the host activity. Invalid input gets a toast instead, and nothing is saved or
 * reported. The host listener is held between onAttach and onDetach.
 */
package com.galtara.afrocomix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.util.ConversionUtils;

public class AirtimePhoneNumberDialogFragment extends DialogFragment {

    private OnPhoneNumberDialogFragmentInteractionListener mListener;

    public AirtimePhoneNumberDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.fragment_airtime_phone_number_dialog, null);

        // The stored user must exist with a non-null phone number, since isEmpty is called on it.
        // The "confirm" text is shown only when a number is already stored.
        final AppUser appUser = PersistManager.read(1, AppUser.class);

        ((TextView) view.findViewById(R.id.confirmTV))
                .setVisibility(appUser.getPhoneNumber().isEmpty() ? View.GONE : View.VISIBLE);

        final EditText phoneEt = (EditText) view.findViewById(R.id.phoneNoET);
        phoneEt.setText(appUser.getPhoneNumber());

        view.findViewById(R.id.cancelBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirtimePhoneNumberDialogFragment.this.dismiss();
            }
        });
        view.findViewById(R.id.okBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so after an invalid entry the user sees
                // only the toast and must open the dialog again.
                AirtimePhoneNumberDialogFragment.this.dismiss();
                String phone = phoneEt.getText().toString();
                // Accepts an optional leading "+" followed by digits only, with at least 9
                // characters counting the plus. "0712345678" passes, "12345678" fails on length,
                // and "+0712-345" fails the pattern.
                if (phone.length() < 9 || !phone.matches("\\+?\\d+")) {
                    Toast.makeText(getActivity(), "Invalid Phone Number", Toast.LENGTH_SHORT).show();
                } else {
                    // The "+" is added after the conversion, so both the saved number and the
                    // number sent to the host carry it.
                    phone = "+" + ConversionUtils.makeKenyanMSISDNFormat(phone);
                    appUser.setPhoneNumber(phone);
                    // The number is persisted before the host is notified, so a host that rereads
                    // the user record sees the new number.
                    PersistManager.update(appUser);
                    mListener.onPhoneNumberDialogFragmentInteraction(phone);
                }
            }
        });

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time with a
        // RuntimeException.
        if (context instanceof OnPhoneNumberDialogFragmentInteractionListener) {
            mListener = (OnPhoneNumberDialogFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the detached activity.
        mListener = null;
    }

    public interface OnPhoneNumberDialogFragmentInteractionListener {
        void onPhoneNumberDialogFragmentInteraction(String phoneNumber);
    }
}
