package com.galtara.afrocomix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

/**
 * Offers trailer, stream and download choices. Each button dismisses the dialog before reporting
 * the choice to the host activity.
 */
public class DownloadVideoDialogFragment extends DialogFragment {


    private boolean mHasTrailer;
    DownloadVideoDialogListener mListener;

    /**
     * The flag is passed in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment. onCreate reads it back.
     */
    public static DownloadVideoDialogFragment newInstance(boolean hasTrailer) {
        DownloadVideoDialogFragment frag = new DownloadVideoDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("has_trailer", hasTrailer);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance. A fragment built any other way has null
        // arguments here.
        mHasTrailer = getArguments().getBoolean("has_trailer");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DownloadVideoDialogListener so we can send events to the host
            mListener = (DownloadVideoDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement DownloadVideoDialogListener");
        }
    }

    /**
     * The host activity must implement this interface. onAttach throws ClassCastException
     * otherwise.
     */
    public interface DownloadVideoDialogListener {
        public void onWatchTrailerClick();
        public void onStreamVideoClick();
        public void onDownloadVideoClick();
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.download_video_dialog, null);

        Button watchTrailerBt = (Button)v.findViewById(R.id.watchTrailer);
        if(mHasTrailer) {
            watchTrailerBt.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    dismiss();
                    mListener.onWatchTrailerClick();
                }
            });
        } else {
            // With no trailer the button is removed from the layout rather than left without a
            // listener, so it never shows up as a dead button.
            watchTrailerBt.setVisibility(View.GONE);
        }

        Button streamBt = (Button)v.findViewById(R.id.streamBt);
        streamBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mListener.onStreamVideoClick();
            }
        });

        Button downloadBt = (Button)v.findViewById(R.id.downloadBt);
        downloadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mListener.onDownloadVideoClick();
            }
        });




        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v);
        // Create the AlertDialog object and return it
        return builder.create();
    }


}
