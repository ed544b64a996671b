/*
 * Before FragmentCat builds the view, this tab takes from MainActivity the channels of category 0
 * and hands them to setChannels. The cast means the tab works only inside MainActivity; any other
 * host throws ClassCastException.
 */
package com.valvotec.psimobile.Fragment.Leftbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvotec.psimobile.Activity.MainActivity;
import com.valvotec.psimobile.Fragment.FragmentCat;

/**
 * Drawer tab of all channels.
 */
public class FragmentLeftbarAll extends FragmentCat {
    /**
     * Handed to MainActivity.getChannelWithCategoty; the Entertainment and Sport tabs differ from
     * this one only in this value.
     */
    private static int CATEGORY = 0;

    // Taken when the view is made: a tab restored with the screen attaches before the screen has
    // read its channels.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is set before the inherited view is built, on every view creation.
        setChannels(((MainActivity) getActivity()).getChannelWithCategoty(CATEGORY));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
