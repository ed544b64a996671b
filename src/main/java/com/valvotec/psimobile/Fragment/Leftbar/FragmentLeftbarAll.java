package com.valvotec.psimobile.Fragment.Leftbar;

import android.content.Context;

import com.valvotec.psimobile.Activity.MainActivity;
import com.valvotec.psimobile.Fragment.FragmentCat;

/**
 * Drawer tab of all channels.
 */
public class FragmentLeftbarAll extends FragmentCat {
    private static int CATEGORY = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setChannels(((MainActivity) context).getChannelWithCategoty(CATEGORY));
    }
}
