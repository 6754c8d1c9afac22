package com.galtara.afrocomix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {
    // Unique tag for the intent reply
    private static final int RESULT_PICK_CONTACT = 100;
    public static final String ITEM_NAME = "ITEM_NAME";

    // The item the sms/fb share is meant to get
    private String mItemName;

    private LinearLayout mContactItemList;

    // Reference to the contact list
    private List<String> mContactsAdded = new ArrayList<>();

    public interface ShareDialogListener {
        void onFbShare();
        void onSMSShare(List<String> contactItems);
    }

    // Use this instance of the interface to deliver action events
    ShareDialogListener mListener;

    public static ShareDialogFragment newInstance(String itemName) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putString(ITEM_NAME, itemName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemName = getArguments().getString(ITEM_NAME);
    }

    // Override the Fragment.onAttach() and instantiate the ShareDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (ShareDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ShareDialogListener");
        }
    }

    // Build the Dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the layout for the dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View theView = inflater.inflate(R.layout.dialog_share, null);

        // Set the Title of the dialog
        TextView titleTV = (TextView) theView.findViewById(R.id.titleTV);
        titleTV.setText("Share to get " + mItemName);

        // Share on Facebook touch listeners
        ImageView fbShare = (ImageView) theView.findViewById(R.id.fbShare);
        fbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Invoke the fb sharing in the listener
                mListener.onFbShare();
            }
        });

        final ImageView smsShareView = (ImageView) theView.findViewById(R.id.smsShare);
        final View addContactView = theView.findViewById(R.id.addContactBt);

        final View shareView = theView.findViewById(R.id.shareView);
        final View contactsView = theView.findViewById(R.id.contactsView);

        // The progress bar shown while sending sms to the added contacts
        final ProgressBar pb = (ProgressBar) theView.findViewById(R.id.pb);
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        final Button sendSMSBt = (Button) theView.findViewById(R.id.sendSMSBt);
        sendSMSBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContactsAdded.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.select_contact), Toast.LENGTH_SHORT).show();
                } else {
                    pb.setVisibility(View.VISIBLE);
                    sendSMSBt.setEnabled(false);
                    mListener.onSMSShare(mContactsAdded);
                }
            }
        });

        // The view group that contains the contact for a given item
        mContactItemList =  (LinearLayout) theView.findViewById(R.id.contactItemList);

        // Display the views to add contact view
        smsShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareView.setVisibility(View.GONE);
                contactsView.setVisibility(View.VISIBLE);
            }
        });

        addContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                contactPickerIntent.setType("vnd.android.cursor.dir/phone_v2");
                startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
            }
        });

        builder.setView(theView);
        return builder.create();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Is the activity result valid
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case RESULT_PICK_CONTACT:
                    try {
                        // Fetch contact data
                        Uri contactUri = data.getData();
                        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                        Cursor cursor = getContext().getContentResolver().query(contactUri,
                                null,
                                null,
                                null,
                                null);

                        // Extract data from the returned uri
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                int contactIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                                // Get the contact information and add it to the dialog list
                                addContact(cursor.getString(phoneIndex), cursor.getString(contactIndex));
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            Toast.makeText(getContext(), "Not able to pick contact", Toast.LENGTH_SHORT).show();
        }
    }

    // Add the contact to the share fragment
    private void addContact(String contactNumber, String contactName) {
        // Don't add the contact if it is already added
        if (mContactsAdded.contains(contactNumber)) {
            Toast.makeText(getContext(), getString(R.string.contact_already_added), Toast.LENGTH_SHORT).show();
        } else {
            // Create the contact view by inflating the contact_view_item layout
            final View contactView = getActivity().getLayoutInflater().inflate(R.layout.contact_view_item, null);

            // Add the name and number of the contact
            TextView contactNameTV = (TextView) contactView.findViewById(R.id.contactNameTV);
            TextView contactNoTV = (TextView) contactView.findViewById(R.id.contactNoTV);
            ImageButton removeBt = (ImageButton) contactView.findViewById(R.id.removeBt);
            contactNameTV.setText(contactName);
            contactNoTV.setText(contactNumber);

            mContactItemList.addView(contactView, mContactItemList.getChildCount() - 1);

            // Add the contact number to the list of added contacts
            mContactsAdded.add(contactNumber);

            // Remove the contact from the contact list
            removeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContactsAdded.remove(mContactItemList.indexOfChild(contactView));
                    mContactItemList.removeView(contactView);
                }
            });
        }
    }
}
