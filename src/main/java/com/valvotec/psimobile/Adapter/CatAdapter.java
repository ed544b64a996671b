/*
 * Binds each Channel of the list passed to the constructor to an item_channel cell: the name goes
 * into tv_name, and Picasso loads the logo URL into iv_logo. ArrayAdapter keeps the caller's list
 * rather than a copy.
 */
package com.valvotec.psimobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvotec.psimobile.Models.Channel;
import com.valvotec.psimobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid cells of channels: logo and name.
 */
public class CatAdapter extends ArrayAdapter<Channel> {

    public CatAdapter(Context context, ArrayList<Channel> channels) {
        super(context, R.layout.item_channel, channels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and inflation happens only when none is given; name and logo
        // are set on every call, so a reused cell never keeps the last channel's content.
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_channel, parent, false);
        }
        Channel channel = getItem(position);
        ((TextView) v.findViewById(R.id.tv_name)).setText(channel.getName());
        // Picasso loads in the background, and a new request for the same ImageView replaces the
        // earlier one, so a quickly recycled cell does not show an old logo.
        Picasso.with(getContext()).load(channel.getLogo()).into((ImageView) v.findViewById(R.id.iv_logo));
        return v;
    }
}
