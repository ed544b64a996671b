/*
 * Supplies a pager with five pages, each a new fragment of a fixed type chosen by position, from
 * latest at 0 to sport at 4.
 */
package com.valvotec.psimobile.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarAll;
import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarEntertainment;
import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarFavorite;
import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarLatest;
import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarSport;

public class PagerAdapter extends FragmentPagerAdapter {
    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position outside 0 to 4; the pager asks only for positions below
        // getCount.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new FragmentLeftbarLatest();
                break;
            case 1:
                fragment = new FragmentLeftbarFavorite();
                break;
            case 2:
                fragment = new FragmentLeftbarAll();
                break;
            case 3:
                fragment = new FragmentLeftbarEntertainment();
                break;
            case 4:
                fragment = new FragmentLeftbarSport();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases above, or the pager would request a position that returns
        // null.
        return 5;
    }
}
