/*
 * Shows a dialog that collects a phone number and, for users whose stored country is Ghana, a
 * Slydepay pay option. The dialog's fields are filled in from the persisted AppUser. Pressing OK
 * checks the input, dismisses the dialog and passes the number and option to the host activity
 * through PhoneNumberDialogListener. The host activity is captured in onAttach, so it must
 * implement that interface before onCreateDialog's buttons can be used.
 */
package com.galtara.afrocomix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.persist.PersistManager;
import com.galtara.afrocomix.util.SlydepayUtils;

public class PhoneNumberDialogFragment extends DialogFragment {

    /*
    * The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks.
    * */
    public interface PhoneNumberDialogListener {
        public void onPhoneNumberPositiveButtonClick(String phoneNumber, String payOption);
    }

    // Use this instance of the interface to deliver action events
    PhoneNumberDialogListener mListener;


    // Override the Fragment.onAttach() method to instantiate the
    // PhoneNumberDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host activity that does not implement the listener fails here, with a message
            // naming the activity, as soon as the fragment attaches rather than at the first OK
            // click.
            mListener = (PhoneNumberDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PhoneNumberDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The inflated layout holds the phone field, the confirm text, the pay-option spinner and
        // the two buttons; no parent is passed because the AlertDialog becomes its container
        // through setView below.
        View phoneNumberDialogView =  getActivity().getLayoutInflater().inflate(R.layout.phone_number_dialog, null);

        final EditText et = (EditText) phoneNumberDialogView.findViewById(R.id.phoneNoET);
        final TextView confirmTextView = (TextView) phoneNumberDialogView.findViewById(R.id.confirmTV);
        final Spinner slydePayOptionSpinner = (Spinner)
                phoneNumberDialogView.findViewById(R.id.slydePayOptionsSpinner);

        // get user country
        final String userCountry = getActivity().getSharedPreferences(
                getString(R.string.user_country), Context.MODE_PRIVATE)
                .getString(getString(R.string.user_country), "");
        // The country is read from a private preferences file whose name and key are both the
        // user_country string; a missing entry yields "", which leaves the spinner in its layout
        // default state and skips pay-option checks on OK.
        if (userCountry.equalsIgnoreCase("ghana")) {
            // show the slyde pay options spinner
            slydePayOptionSpinner.setVisibility(View.VISIBLE);
            // setup the spinner adapter
            ArrayAdapter<String> slydePayOptionsAdapter = new ArrayAdapter<String>(
                    getContext(),
                    android.R.layout.simple_spinner_dropdown_item,
                    SlydepayUtils.getPayOptions() ) {

                // Only the collapsed spinner view is recoloured white; the dropdown rows come from
                // getDropDownView, which is not overridden, so they keep the layout's own colours.
                @NonNull
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Cast the spinner collapsed item (non-popup item) as a text view
                    TextView tv = (TextView) super.getView(position, convertView, parent);

                    // Set the text color of spinner item
                    tv.setTextColor(Color.WHITE);

                    // Return the modified view
                    return tv;
                }
            };
            slydePayOptionSpinner.setAdapter(slydePayOptionsAdapter);

            // select the option selected by user last time
            AppUser user = PersistManager.read(1, AppUser.class);
            // The saved pay option of persisted user 1 is mapped back to its list index so the
            // spinner reopens on the last choice.
            slydePayOptionSpinner.setSelection(
                    SlydepayUtils.getPayOptionIndex(user.getPayOption()));
        }

        Button okBt = (Button) phoneNumberDialogView.findViewById(R.id.okBt);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = et.getText().toString().trim();
                // Trimming removes only outer spaces, so inner spaces count; "02412345" (8
                // characters) is rejected, while "024123456" (9) passes.
                if (phoneNumber.length() < 9) {
                    Toast.makeText(getActivity(), "Please enter a valid phone number",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stays empty for users outside Ghana, so the listener then receives "" as the pay
                // option.
                String payOption = "";
                // The same country test as above keeps this check in step with the spinner's
                // visibility; position 0 is treated as no choice and blocks the OK action.
                if (userCountry.equalsIgnoreCase("ghana")) {
                    // check spinner position
                    if (slydePayOptionSpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(getActivity(),
                                "Please select a pay option to proceed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    payOption = slydePayOptionSpinner.getSelectedItem().toString();
                }
                // The dialog is dismissed before the callback, so anything the listener opens is
                // not stacked under this dialog.
                dismiss();
                mListener.onPhoneNumberPositiveButtonClick(phoneNumber, payOption);
            }
        });

        Button cancelBt = (Button) phoneNumberDialogView.findViewById(R.id.cancelBt);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneNumberDialogFragment.this.dismiss();
            }
        });

        // The stored phone number pre-fills the field, and a non-empty number also shows the
        // confirm text, telling the user that an existing number can be changed.
        AppUser user = PersistManager.read(1, AppUser.class);
        et.setText(user.getPhoneNumber());
        if (!user.getPhoneNumber().isEmpty()) {
            // show change phone number msg
            confirmTextView.setVisibility(View.VISIBLE);
        }
        builder.setView(phoneNumberDialogView);
        return builder.create();
    }

}
