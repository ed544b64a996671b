/*
 * Shows a single-choice dialog that lists bit rate names and reports the picked row index to the
 * host activity. The host must call setBitRates before the dialog is shown, because onCreateDialog
 * builds its rows from that list. The host must also implement
 * FragmentMediaController.MediaControllerHandler, since onAttach casts the activity to it.
 */
package com.valvotec.psimobile.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.valvotec.psimobile.Models.BitRate;
import com.valvotec.psimobile.R;

import java.util.ArrayList;

public class FragmentBitrateDialog extends DialogFragment {
    private ArrayList<BitRate> bitRates = new ArrayList<>();
    /**
     * Index of the row checked when the dialog opens. The builder uses it as given, so -1 leaves
     * no row checked.
     */
    private int bitRateSelected;
    private FragmentMediaController.MediaControllerHandler mediaControllerHandler;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] arrayBitrate = getArrayBitrate();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.quality))
                .setSingleChoiceItems(arrayBitrate, bitRateSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index equals the position in bitRates, because getArrayBitrate
                        // keeps list order.
                        mediaControllerHandler.setBitrate(which);
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Turns each BitRate into its display name in list order. An empty list yields an empty array,
     * and the dialog then has no rows.
     */
    private String[] getArrayBitrate() {
        String[] array = new String[bitRates.size()];
        for(int i=0;i<bitRates.size();i++) {
            array[i] = bitRates.get(i).getName();
        }
        return array;
    }

    public void setBitRates(ArrayList<BitRate> bitRates, int bitRateSelected) {
        this.bitRates = bitRates;
        this.bitRateSelected = bitRateSelected;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement the handler interface.
        mediaControllerHandler = (FragmentMediaController.MediaControllerHandler) activity;
    }
}
