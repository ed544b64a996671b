/*
 * Starts with an empty list under category -1, the Favourite id that Cat gives, so it shows
 * channels only after FragmentLeftbar calls setChannelUpdate.
 */
package com.valvotec.psimobile.Fragment.Leftbar;

import com.valvotec.psimobile.Fragment.FragmentCat;

import java.util.ArrayList;

/**
 * Drawer tab of the favourite channels; FragmentLeftbar refills it each time the drawer opens.
 */
public class FragmentLeftbarFavorite extends FragmentCat {
    public FragmentLeftbarFavorite() {
        super(new ArrayList<>(), -1);
    }
}
