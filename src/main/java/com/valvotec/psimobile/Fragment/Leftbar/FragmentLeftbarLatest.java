/*
 * Starts with an empty list under category -2, the Latest id that Cat gives, so it shows channels
 * only after FragmentLeftbar calls setChannelUpdate.
 */
package com.valvotec.psimobile.Fragment.Leftbar;

import com.valvotec.psimobile.Fragment.FragmentCat;

import java.util.ArrayList;

/**
 * Drawer tab of the channels watched last, newest first; FragmentLeftbar refills it each time the
 * drawer opens.
 */
public class FragmentLeftbarLatest extends FragmentCat {
    public FragmentLeftbarLatest() {
        super(new ArrayList<>(), -2);
    }
}
