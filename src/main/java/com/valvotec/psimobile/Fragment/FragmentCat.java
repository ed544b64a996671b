/*
 * Builds the channel list a grid shows by filtering a full channel list on the cat code, and tells
 * the host which channel was tapped. The constructor stores the full list and the code.
 * onCreateView fills the filtered list once, and onViewCreated binds it to a CatAdapter.
 * setChannelUpdate later replaces the full list, refilters in place and refreshes the adapter. Cat
 * -2 picks channels by numbers saved as JSON in shared preferences, -1 picks favorites, 0 takes
 * all, and any other value is matched against each channel's category strings.
 */
package com.valvotec.psimobile.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvotec.psimobile.Adapter.CatAdapter;
import com.valvotec.psimobile.Models.Channel;
import com.valvotec.psimobile.R;

import java.util.ArrayList;

/**
 * Grid of channels for one category. allChannels holds the full list, and channels holds the
 * filtered subset the adapter displays.
 */
public class FragmentCat extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Name of the preferences file, and the key under which a JSON array of channel numbers is
     * read for cat -2.
     */
    private static String PREF_LATEST_NAME = "PSI_LATEST";
    private static String LATEST = "Latest";

    private GridView gridView;
    private CatAdapter adapter;
    /**
     * This list object is handed to the adapter in onViewCreated, so later changes mutate it in
     * place and then call update.
     */
    private ArrayList<Channel> channels = new ArrayList<>();
    private ArrayList<Channel> allChannels = new ArrayList<>();
    private FragmentLeftbar.LeftbarListener leftbarListener;
    private int cat;
    private SharedPreferences sharedPreferencesLatest;

    /**
     * Used when the framework recreates the fragment. allChannels is then empty and cat is 0, so
     * the grid starts empty.
     */
    public FragmentCat(){}

    @SuppressLint("ValidFragment")
    public FragmentCat(ArrayList<Channel> channels, int cat) {
        // Copies the elements, so later changes to the caller's list do not alter allChannels; the
        // Channel objects themselves are shared.
        this.allChannels.addAll(channels);
        this.cat = cat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gv_channel);

        Log.i("cat_num", "create: "+cat);


        // Skips filtering when channels already has entries, for example when the view is
        // recreated for the same instance or setChannels supplied a list. That same list then goes
        // to the new adapter.
        if(channels.size()==0) {
            if (cat == -2) {
                sharedPreferencesLatest = getActivity().getSharedPreferences(PREF_LATEST_NAME, Context.MODE_PRIVATE);
                // The "[]" default means a missing key yields an empty list and an empty grid.
                String strJson = sharedPreferencesLatest.getString(LATEST, "[]");

                ArrayList<Integer> latests = new Gson().fromJson(strJson, new TypeToken<ArrayList<Integer>>() {}.getType());

                // Order follows the saved numbers, not allChannels. For saved [5, 3] the grid
                // shows channel 5 and then channel 3. A number with no match adds nothing, and a
                // number saved twice adds its channel twice.
                for (int channelNum : latests) {
                    for (int i = 0; i < allChannels.size(); i++) {
                        if (allChannels.get(i).getChannelNumber() == channelNum)
                            channels.add(allChannels.get(i));
                    }
                }
            } else if (cat == -1) {
                for (int i = 0; i < allChannels.size(); i++) {
                    if (allChannels.get(i).isFavorite()) {
                        channels.add(allChannels.get(i));
                        Log.i("fav", "cat:" + allChannels.get(i).getName());
                    }

                }
            } else if (cat == 0) {
                channels.addAll(allChannels);
            } else {
                for (int i = 0; i < allChannels.size(); i++) {
                    ArrayList<String> cats = allChannels.get(i).getCat();
                    for (int j = 0; j < cats.size(); j++) {
                        // Category entries are strings, so cat 12 matches only "12". The break
                        // keeps a channel from being added twice when it lists the same category
                        // more than once.
                        if (cats.get(j).equals(String.valueOf(cat))) {
                            channels.add(allChannels.get(i));
                            break;
                        }
                    }
                }
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new CatAdapter(getActivity(), channels);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Replaces the list reference. The adapter is built from whatever list this field holds when
     * onViewCreated runs, so a call after that does not reach that adapter.
     */
    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    public void setChannelUpdate(ArrayList<Channel> channelUpdate) {
        // Clearing in place keeps the list object handed to the adapter unchanged, so update can
        // show the new contents.
        allChannels.clear();
        channels.clear();
        allChannels.addAll(channelUpdate);

        Log.i("cat_num", "update");
        Log.i("cat_num", ""+cat);

        if(cat==-2) {
            // Needs getActivity to be non-null, so this method must only be called while the
            // fragment is attached.
            sharedPreferencesLatest = getActivity().getSharedPreferences(PREF_LATEST_NAME, Context.MODE_PRIVATE);
            String strJson = sharedPreferencesLatest.getString(LATEST, "[]");
            Log.i("cat_num", ""+strJson);

            ArrayList<Integer> latests = new Gson().fromJson(strJson, new TypeToken<ArrayList<Integer>>() {}.getType());

            for (int channelNum : latests) {
                for (int i = 0; i < allChannels.size(); i++) {
                    if (allChannels.get(i).getChannelNumber() == channelNum)
                        this.channels.add(allChannels.get(i));
                }
            }
        } else if(cat==-1) {
            for (int i = 0; i < allChannels.size(); i++) {
                if (allChannels.get(i).isFavorite()) {
                    channels.add(allChannels.get(i));
                    Log.i("fav", "cat:" + allChannels.get(i).getName());
                }
            }
        } else if (cat == 0) {
            channels.addAll(allChannels);
        } else {
            for (int i = 0; i < allChannels.size(); i++) {
                // contains uses equals and so matches the same way as the loop in onCreateView. A
                // duplicate category entry still adds the channel only once.
                if (allChannels.get(i).getCat().contains(String.valueOf(cat))) channels.add(allChannels.get(i));
            }
        }
        update();
        Log.i("fav", "set: work");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes channels, the filtered list the adapter was built from.
        leftbarListener.selectChannel(channels.get(position).getChannelNumber());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        leftbarListener = (FragmentLeftbar.LeftbarListener) context;
    }

    /**
     * The adapter is created in onViewCreated, so calling this earlier throws
     * NullPointerException.
     */
    public void update(){
        adapter.notifyDataSetChanged();
    }

}
