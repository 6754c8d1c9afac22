/*
 * Shows the sign-in layout as an ordinary Fragment view, holding no state and declaring no
 * callbacks or dialog behaviour of its own.
 */
package com.galtara.afrocomix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SignInDialogFragment extends Fragment {
    /**
     * Passing false to inflate lets the fragment manager attach the view; the container only
     * supplies layout parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_in_dialog, container, false);
    }
}
