/*
 * Asks the user to confirm spending points on an item. newInstance stores the cost in the fragment
 * arguments, onCreate copies it into mPoints, and onCreateDialog builds a message that compares
 * the cost with the balance left afterwards. Confirming dismisses the dialog and then calls the
 * host activity, which onAttach requires to implement RedeemPointsConfirmDialogListener.
 */
package com.galtara.afrocomix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.persist.PersistManager;

public class RedeemPointsConfirmDialogFragment extends DialogFragment {
    public static final String POINTS = "POINTS";


    /*
    * The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks.
    * */
    public interface RedeemPointsConfirmDialogListener {
        public void onConfirmRedeemPoints();
    }

    // Use this instance of the interface to deliver action events
    RedeemPointsConfirmDialogListener mListener;


    // Override the Fragment.onAttach() method to instantiate the
    // RedeemPointsConfirmDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails on attach with a message naming
            // the activity.
            mListener = (RedeemPointsConfirmDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    "RedeemPointsConfirmDialogListener");
        }
    }

    /**
     * The cost in points, read from the arguments in onCreate so it is also present when the
     * fragment is recreated.
     */
    private int mPoints;

    /**
     * The cost is kept in the arguments bundle rather than a constructor, so the framework can
     * rebuild the fragment with its cost.
     */
    public static RedeemPointsConfirmDialogFragment newInstance(int points) {
        RedeemPointsConfirmDialogFragment dialogFragment = new RedeemPointsConfirmDialogFragment();
        // store passed in arg to be used in the dialog created by onCreateDialog
        Bundle bundle = new Bundle();
        bundle.putInt(POINTS, points);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPoints = getArguments().getInt(POINTS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_redeem_points_confirm_dialog, null);
        // The balance comes from persisted user 1. For example, a balance of 500 and a cost of 150
        // gives 350 remaining; nothing here stops the result going below zero.
        int points = PersistManager.read(1, AppUser.class).getPoints();
        int finalPoints = points - mPoints;
        String msg = "You are about to redeem # " + mPoints + " for this item and you will be left" +
                " with # " + finalPoints;
        // get the position of the # in string
        int idx1 = msg.indexOf("#");
        int idx2 = msg.lastIndexOf('#');
        SpannableString spannableString = new SpannableString(msg);
        ImageSpan imageSpan = new ImageSpan(
                getActivity(),
                R.drawable.ic_afropoints_24dp);
        // Each span covers exactly one character, so the points icon replaces the '#' placeholder;
        // separate ImageSpan instances are used for the two positions.
        spannableString.setSpan(imageSpan, idx1, idx1+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ImageSpan(getActivity(), R.drawable.ic_afropoints_24dp),
                idx2, idx2+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tv = (TextView) v.findViewById(R.id.messageTV);
        tv.setText(spannableString);

        Button okBt = (Button) v.findViewById(R.id.okBt);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener is notified.
                dismiss();
                mListener.onConfirmRedeemPoints();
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
