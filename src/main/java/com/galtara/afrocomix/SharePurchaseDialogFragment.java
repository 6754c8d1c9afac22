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
import android.widget.ImageButton;

import com.galtara.afrocomix.models.MediaItem;

import java.text.DecimalFormat;

public class SharePurchaseDialogFragment extends DialogFragment {
    MediaItem mMediaItem;

    // Key for the bundle during class instance
    static final public String MEDIA_ITEM = "MEDIA_ITEM";

    /* The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks. */
    public interface SharePurchaseDialogListener {
        void onPurchaseItem();
        void onShareToPurchaseItem();
        void onRedeemPoints();
    }

    // Use this instance of the interface to deliver action events
    SharePurchaseDialogListener mListener;

    // Creates an instance of the SharePurchaseDialogFragment
    public static SharePurchaseDialogFragment newInstance(MediaItem mediaItem) {
        SharePurchaseDialogFragment sharePurchaseDialogFragment = new SharePurchaseDialogFragment();

        // Add the media item as a bundle to the fragment
        Bundle args = new Bundle();
        args.putParcelable(MEDIA_ITEM, mediaItem);
        sharePurchaseDialogFragment.setArguments(args);

        return sharePurchaseDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMediaItem = getArguments().getParcelable(MEDIA_ITEM);
    }

    // Override the Fragment.onAttach() and instantiate the SharePurchaseDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (SharePurchaseDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SharePurchaseDialogListener");
        }
    }

    // Build the hybrid Dialog fragment to handle purchase sharing
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the layout for the dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View theView = inflater.inflate(R.layout.share_purchase_dialog, null);

        // The purchase with points and redeem button interaction with the user
        SpannableString purchaseDrawable = new SpannableString("BUY NOW (  " + new DecimalFormat("0.00").format(mMediaItem.getAfrocoins()) +")");
        purchaseDrawable.setSpan(new ImageSpan(getActivity(), R.drawable.ic_afrocoin_24dp), 9, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Button purchaseBt = (Button) theView.findViewById(R.id.buyBt);
        purchaseBt.setText(purchaseDrawable);
        purchaseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Handle the purchase in the listener
                mListener.onPurchaseItem();
            }
        });

        SpannableString redeemDrawable = new SpannableString("REDEEM (  " + mMediaItem.getUnlockPoints() +")");
        redeemDrawable.setSpan(new ImageSpan(getActivity(), R.drawable.ic_afropoints_24dp), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Button redeemBt = (Button) theView.findViewById(R.id.redeemBt);
        redeemBt.setText(redeemDrawable);
        redeemBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Handle points deduction in the listener
                mListener.onRedeemPoints();
            }
        });

        Button shareBt = (Button) theView.findViewById(R.id.shareBt);

        // Only show the share purchase option for media type 3
        if (mMediaItem.getMediaType() == MediaItem.MEDIA_TYPE_BOOK) {
            shareBt.setText("Share (Unlock " + mMediaItem.getSharePageUnlockCount() + " pages for Free)");
            shareBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Handle share to purchase in the listener
                    mListener.onShareToPurchaseItem();
                }
            });
        } else {
            shareBt.setVisibility(View.GONE);
        }

        // The information button about afro points
        ImageButton infoBt = (ImageButton) theView.findViewById(R.id.infoBt);
        infoBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the information for what afropoints are all about,
                AlertDialogFragment.newInstance(getString(R.string.afropoints), getString(R.string.afropoints_help))
                        .show(getActivity().getSupportFragmentManager(), "AlertDialogFragment");
            }
        });

        builder.setView(theView);
        return builder.create();
    }
}
