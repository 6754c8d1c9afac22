/*
 * Shows a confirmation dialog for spending a coin amount. newInstance stores the amount in the
 * fragment arguments, onCreate reads it back, and onCreateDialog builds a custom view whose
 * message shows the amount and the balance left, computed from the stored user record with id 1.
 * The host activity must implement the listener interface, which onAttach checks by casting. OK
 * dismisses and then notifies the host, while Cancel only dismisses.
 */
package com.galtara.afrocomix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.persist.PersistManager;

import java.text.DecimalFormat;

public class UseAfrocoinsConfirmDialogFragment extends DialogFragment {

    /**
     * Argument key shared by newInstance and onCreate.
     */
    public static final String COINS = "COINS";
    UseAfrocoinsConfirmDialogListener mListener;
    private double mCoins;

    // Override the Fragment.onAttach() method to instantiate the UseAfrocoinsConfirmDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the UseAfrocoinsConfirmDialogListener so we can send events to the host
            mListener = (UseAfrocoinsConfirmDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement UseAfrocoinsConfirmDialogListener");
        }
    }

    /**
     * The amount goes through arguments rather than a field so it is restored when the framework
     * recreates the fragment.
     */
    public static UseAfrocoinsConfirmDialogFragment newInstance(double coins) {
        UseAfrocoinsConfirmDialogFragment fragment = new UseAfrocoinsConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putDouble(COINS, coins);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs creation through newInstance; otherwise there are no arguments to read.
        mCoins = getArguments().getDouble(COINS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_use_afrocoins_confirm_dialog, null);

        AppUser user = PersistManager.read(1, AppUser.class);
        // Example: a balance of 10 and mCoins of 2.5 give leftCoins 7.5.
        double leftCoins = user.getAfrocoins() - mCoins;
        // "0.00" always prints two decimals, so 7.5 shows as "7.50" and 3 as "3.00".
        String message = "You are about to use # " + new DecimalFormat("0.00").format(mCoins)+" for this item and you will be left with # " + new DecimalFormat("0.00").format(leftCoins);
        // The formatted numbers never contain '#', so the first and last '#' are exactly the two
        // placeholders.
        int firstPos = message.indexOf("#");
        int lastPos = message.lastIndexOf('#');

        // replace both '#' placeholders with the afrocoin icon
        SpannableString ss = new SpannableString(message);
        // Each span covers the single '#' character and draws the coin icon in its place.
        ss.setSpan(new ImageSpan(getActivity(), R.drawable.ic_afrocoin_24dp),
                firstPos, firstPos + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ImageSpan(getActivity(), R.drawable.ic_afrocoin_24dp),
                lastPos, lastPos + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView messageTV = (TextView) view.findViewById(R.id.messageTV);
        messageTV.setText(ss);

        // OK button
        Button okBt = (Button) view.findViewById(R.id.okBt);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the host is told, so the host's handling runs with
                // the dialog already dismissed.
                dismiss();
                mListener.onConfirmUseAfrocoins();
            }
        });
        // Cancel button
        Button cancelBt = (Button) view.findViewById(R.id.cancelBt);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Use the custom layout
        builder.setView(view);

        return builder.create();
    }

    public interface UseAfrocoinsConfirmDialogListener {
        void onConfirmUseAfrocoins();
    }
}
