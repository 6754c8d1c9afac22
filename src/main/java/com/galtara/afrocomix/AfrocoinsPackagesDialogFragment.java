/*
 * Shows a dialog offering coin packages, with one button for each of 7, 35 and 70 coins. Each
 * button closes the dialog and then calls the matching purchase method on the host activity.
 * onAttach captures that activity as the listener, so the host must implement the listener
 * interface before any button can be pressed.
 */
package com.galtara.afrocomix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

public class AfrocoinsPackagesDialogFragment extends DialogFragment {

    /**
     * Host activity cast to the callback interface in onAttach. The click handlers call straight
     * into it.
     */
    AfrocoinsPackagesDialogListener mListener;

    public AfrocoinsPackagesDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the AlertDialog takes the view through setView and
        // there is no container to attach it to yet.
        View view = inflater.inflate(R.layout.fragment_afrocoins_packages, null);

        view.findViewById(R.id.af7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the host can open its next
                // screen or dialog while this one is already going away.
                AfrocoinsPackagesDialogFragment.this.dismiss();
                mListener.onBuy7Afrocoins();
            }
        });

        view.findViewById(R.id.af35).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AfrocoinsPackagesDialogFragment.this.dismiss();
                mListener.onBuy35Afrocoins();
            }
        });

        view.findViewById(R.id.af70).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AfrocoinsPackagesDialogFragment.this.dismiss();
                mListener.onBuy70Afrocoins();
            }
        });

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast below throws ClassCastException when the host lacks the interface. It is
        // rethrown with a message that names the activity, so the failure shows up at attach time
        // rather than on the first click.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            mListener = (AfrocoinsPackagesDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement AfrocoinsPackagesDialogListener");
        }
    }

    /**
     * Purchase callbacks the host activity implements, one per coin package.
     */
    public interface AfrocoinsPackagesDialogListener {
        void onBuy7Afrocoins();
        void onBuy35Afrocoins();
        void onBuy70Afrocoins();
        void onBuy100Afrocoins();
    }
}
