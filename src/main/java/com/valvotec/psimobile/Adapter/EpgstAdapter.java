/*
 * Binds each Epgs to an item_epgs row: the start time goes into tv_time and the name into tv_name.
 * isNowShow chooses the now_show or text colour for both views, and a bold or normal typeface for
 * the name.
 */
package com.valvotec.psimobile.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvotec.psimobile.Models.Epgs;
import com.valvotec.psimobile.R;

import java.util.ArrayList;

/**
 * Programme guide rows: start time and name. The programme flagged now showing is bold and red.
 */
public class EpgstAdapter extends ArrayAdapter<Epgs> {

    public EpgstAdapter(Context context, ArrayList<Epgs> epgs) {
        super(context, R.layout.item_epgs, epgs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and inflation happens only when none is given.
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_epgs, parent, false);
        }
        Epgs epgs = getItem(position);
        TextView tvTime = (TextView) v.findViewById(R.id.tv_time);
        TextView tvName = (TextView) v.findViewById(R.id.tv_name);
        tvTime.setText(epgs.getTimeStart());
        tvName.setText(epgs.getName());
        // Colour and typeface are set in both cases; a recycled row that last showed the current
        // programme would otherwise stay red and bold.
        int color = getContext().getResources().getColor(epgs.isNowShow() ? R.color.now_show : R.color.text);
        tvTime.setTextColor(color);
        tvName.setTextColor(color);
        tvName.setTypeface(null, epgs.isNowShow() ? Typeface.BOLD : Typeface.NORMAL);
        return v;
    }
}
