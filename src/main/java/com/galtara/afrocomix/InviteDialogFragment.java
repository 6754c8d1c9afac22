/*
 * Dialog that lets the user pick a contact's phone number and hands it, with the contact's name,
 * to the host activity. Tapping the phone field or the contact button opens the system contact
 * picker for phone entries. onActivityResult reads the number and display name, formats the number
 * and shows both in the field. OK dismisses the dialog and calls
 * InviteDialogListener.onInviteFriend only once a number has been picked, and Cancel just
 * dismisses.
 */
package com.galtara.afrocomix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galtara.afrocomix.util.ConversionUtils;

public class InviteDialogFragment extends DialogFragment {
    /**
     * mName and mPhone stay null until a contact is picked; a null mPhone is what makes OK skip
     * the callback.
     */
    private String mName;
    private String mPhone;
    private TextView mPhoneEt;

    InviteDialogListener mListener;
    /**
     * Request code that onActivityResult checks to recognise the contact picker's result.
     */
    public static final int SELECT_PHONE_NUMBER = 100;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the InviteDialogListener so we can send events to the host
            mListener = (InviteDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement InviteDialogListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_invite_dialog, null);


        SharedPreferences preferences = getContext().getSharedPreferences(getString(R.string.user_country), Context.MODE_PRIVATE);
        String country = preferences.getString(getString(R.string.user_country), "");

        View inviteRewardTV =  v.findViewById(R.id.inviteRewardTV);
        // The reward text is shown only when the saved country equals "kenya", ignoring case; an
        // empty or missing country hides it.
        inviteRewardTV.setVisibility(country.equalsIgnoreCase("kenya")?View.VISIBLE:View.GONE);

        mPhoneEt = (TextView)v.findViewById(R.id.phoneNoET);

        mPhoneEt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // The fragment's own startActivityForResult is used, so the picked contact comes
                // back to this fragment's onActivityResult.
                startActivityForResult(i, SELECT_PHONE_NUMBER);
            }
        });

        // Opens the same picker as tapping the phone field.
        v.findViewById(R.id.contactBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(i, SELECT_PHONE_NUMBER);
            }
        });

        v.findViewById(R.id.cancelBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        v.findViewById(R.id.okBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes even when no number has been picked.
                dismiss();
                if(mPhone != null) {
                    mListener.onInviteFriend(mPhone, mName);
                }
            }
        });

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the current phone and name unchanged.
        if (requestCode == SELECT_PHONE_NUMBER && resultCode == Activity.RESULT_OK) {
            // Get the URI and query the content provider for the phone number
            Uri contactUri = data.getData();
            // Only the number and display name columns are requested.
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
            };
            Cursor cursor = getContext().getContentResolver().query(contactUri,
                    projection, null, null, null);

            // If the cursor returned is valid, get the phone number
            if (cursor != null && cursor.moveToFirst()) {
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                mPhone = cursor.getString(numberIndex);
                // The raw number is reformatted by ConversionUtils and then prefixed with "+".
                mPhone = "+"+ ConversionUtils.makeKenyanMSISDNFormat(mPhone);
                mName = cursor.getString(nameIndex);

                // Shown in the field as the name followed by the number in parentheses.
                mPhoneEt.setText(mName + " (" + mPhone +")");
            }
            // The cursor is closed whether or not a row was read.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Implemented by the host activity; it receives the formatted number and the contact name.
     */
    public interface InviteDialogListener {
        public void onInviteFriend(String phone, String name);
    }

}
