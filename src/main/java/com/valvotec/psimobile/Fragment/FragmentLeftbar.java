/*
 * Hosts the channel ViewPager, whose PagerAdapter takes its tab titles from the categories of the
 * last CatChannel received. The fragment is on the EventBus only between onResume and onPause. A
 * CatChannel posted in that time replaces the category list, refreshes the titles and passes the
 * event's channels to the Latest and Favourite tab fragments. An event posted while the fragment
 * is paused never arrives, and everything stays as it was last received.
 */
package com.valvotec.psimobile.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvotec.psimobile.Adapter.PagerAdapter;
import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarFavorite;
import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarLatest;
import com.valvotec.psimobile.Handler.EventBus;
import com.valvotec.psimobile.Models.Cat;
import com.valvotec.psimobile.Models.CatChannel;
import com.valvotec.psimobile.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The channel drawer: a tab for each category, named after the CatChannel posted when the drawer
 * opens, each with its grid of channels.
 */
public class FragmentLeftbar extends Fragment {
    /**
     * Empty until the first event, so every tab has a null title until then.
     */
    private ArrayList<Cat> cats = new ArrayList<>();
    private PagerAdapter adapter;

    public interface LeftbarListener {
        void selectChannel(int channelNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leftbar, container, false);
        adapter = new PagerAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Positions past the categories received get a null title instead of an
                // IndexOutOfBoundsException, so the pager may have more tabs than categories.
                return position < cats.size() ? cats.get(position).getName() : null;
            }
        };
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.vp_channel);
        pager.setAdapter(adapter);
        // Every tab stays attached, so each opening of the drawer refills Latest and Favourite.
        pager.setOffscreenPageLimit(adapter.getCount() - 1);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keep the pair balanced; otto throws when
        // an object that is not registered is unregistered.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void setCatChannel(CatChannel catChannel) {
        cats = catChannel.getCats();
        // notifyDataSetChanged makes the tab strip ask getPageTitle again for the new names.
        adapter.notifyDataSetChanged();
        // Latest and Favourite show what changed since the drawer last opened.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            // Only these two tabs are refilled, and category tabs keep the list they took when
            // their view was made; instanceof is false for a null entry, so such entries are
            // passed over.
            if (fragment instanceof FragmentLeftbarLatest || fragment instanceof FragmentLeftbarFavorite) {
                ((FragmentCat) fragment).setChannelUpdate(catChannel.getChannels());
            }
        }
    }
}
