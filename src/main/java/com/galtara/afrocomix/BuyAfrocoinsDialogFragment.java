/*
 * Tells the user the coin price of an item and their current coin balance, then offers to buy more
 * coins. The price arrives through newInstance as an argument. The balance is read from the stored
 * user record with id 1 when the dialog is built, and both values are formatted to two decimals.
 * Each '#' marker in the message is replaced on screen by a coin icon. OK closes the dialog and
 * asks the host to start buying coins, Cancel only closes it, and the host listener is captured in
 * onAttach.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtara.afrocomix.models.AppUser;
import com.galtara.afrocomix.persist.PersistManager;

import java.text.DecimalFormat;

public class BuyAfrocoinsDialogFragment extends DialogFragment {

    /**
     * Argument key for the required coin amount.
     */
    public static final String COINS = "COINS";
    BuyAfrocoinsDialogListener mListener;
    /**
     * Coin amount the item costs, read from the arguments in onCreate.
     */
    private double mCoins;

    public static BuyAfrocoinsDialogFragment newInstance(double coins) {
        BuyAfrocoinsDialogFragment fragment = new BuyAfrocoinsDialogFragment();

        Bundle args = new Bundle();
        args.putDouble(COINS, coins);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCoins = getArguments().getDouble(COINS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.fragment_buy_afrocoins_dialog, null);

        // The balance is read when the dialog is built, not passed in, so it reflects whatever is
        // stored at that moment.
        double coins = PersistManager.read(1, AppUser.class)
                .getAfrocoins();
        // The "0.00" pattern gives at least one integer digit and exactly two decimals: 7 becomes
        // "7.00", 0.5 becomes "0.50" and 3.456 becomes "3.46".
        DecimalFormat format = new DecimalFormat("0.00");
        String needed = format.format(mCoins);
        String left = format.format(coins);

        // The message holds exactly three '#' markers, and the formatted numbers cannot contain
        // '#'. So the three searches below find the markers in order.
        String message = "You need # " + needed + " to buy this item. You are left with # " +
                left + ". Buy more #?";
        // The first marker is found from the start, the second by searching just past the first,
        // and the third as the last one. With needed "7.00", the first '#' sits at index 9 of "You
        // need # 7.00 ...".
        int indexAfrocoin1 = message.indexOf("#");
        int indexAfrocoin2 = message.indexOf("#", indexAfrocoin1 + 1);
        int indexAfrocoin3 = message.lastIndexOf('#');
        SpannableString msg = new SpannableString(message);

        // Each ImageSpan covers exactly one character, the marker, which is drawn as the coin icon
        // instead of the '#'.
        msg.setSpan(new ImageSpan(getActivity(), R.drawable.ic_afrocoin_24dp), indexAfrocoin1,
                indexAfrocoin1 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        msg.setSpan(new ImageSpan(getActivity(), R.drawable.ic_afrocoin_24dp), indexAfrocoin2,
                indexAfrocoin2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        msg.setSpan(new ImageSpan(getActivity(), R.drawable.ic_afrocoin_24dp), indexAfrocoin3,
                indexAfrocoin3 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) view.findViewById(R.id.messageTV))
                .setText(msg);

        ((Button) view.findViewById(R.id.okBt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyAfrocoinsDialogFragment.this.dismiss();
                // Dismiss first, then let the host start the coin purchase flow.
                mListener.onConfirmBuyAfrocoins();
            }
        });
        ((Button) view.findViewById(R.id.cancelBt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyAfrocoinsDialogFragment.this.dismiss();
            }
        });

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement the listener interface, or attaching fails with a
        // ClassCastException.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so we can send events to it
            mListener = (BuyAfrocoinsDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement RedeemPointsConfirmDialogListener");
        }
    }

    /**
     * Callback the host implements to react when the user agrees to buy more coins.
     */
    public interface BuyAfrocoinsDialogListener {
        void onConfirmBuyAfrocoins();
    }
}
