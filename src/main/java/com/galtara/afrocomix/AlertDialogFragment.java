/*
 * Displays a generic alert with a title, a message and one OK button that closes it. newInstance
 * stores both strings in the fragment arguments, onCreate reads them back into fields, and
 * onCreateDialog writes them into the layout. Because the text lives in the arguments, the
 * framework can rebuild the fragment with the same text after recreation.
 */
package com.galtara.afrocomix;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AlertDialogFragment extends DialogFragment {


    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    public static final String ALERT_TITLE = "ALERT_TITLE";
    public static final String ALERT_MESSAGE = "ALERT_MESSAGE";

    private String mAlertTitle;
    private String mAlertMessage;



    /**
     * Create instances through this factory. onCreate calls getArguments() and would throw on a
     * fragment built with the bare constructor, since no arguments are set.
     */
    public static AlertDialogFragment newInstance(String title, String message) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString(ALERT_TITLE, title);
        args.putString(ALERT_MESSAGE, message);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateDialog, so both fields are filled by the time the view is
        // populated.
        mAlertTitle = getArguments().getString(ALERT_TITLE);
        mAlertMessage = getArguments().getString(ALERT_MESSAGE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.fragment_alert_dialog, null);

        ((TextView) view.findViewById(R.id.titleTV)).setText(mAlertTitle);
        ((TextView) view.findViewById(R.id.messageTV)).setText(mAlertMessage);
        ((Button) view.findViewById(R.id.okBt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogFragment.this.dismiss();
            }
        });

        // The custom view supplies the title, message and button, so the builder sets nothing
        // else.
        builder.setView(view);

        return builder.create();
    }
}
