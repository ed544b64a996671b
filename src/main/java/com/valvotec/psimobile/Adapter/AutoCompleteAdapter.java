/*
 * Feeds an autocomplete field with channels, and each row shows a name and a logo. The adapter's
 * list is the one passed in, while every query searches a copy taken at construction. Publishing a
 * match set clears and refills the adapter's list, so channels changes as the user types.
 */
package com.valvotec.psimobile.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvotec.psimobile.Models.Channel;
import com.valvotec.psimobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AutoCompleteAdapter extends ArrayAdapter<Channel>{
    private ArrayList<Channel> channels;
    private ArrayList<Channel> allChannels;
    private ArrayList<Channel> suggestions;
    private int resource;
    private Context context;

    public AutoCompleteAdapter(Context context, int resource, ArrayList<Channel> objects) {
        super(context, resource, objects);
        this.channels = objects;
        // Snapshot of the full set, so a query still searches every channel after earlier queries
        // have shrunk the shown list.
        this.allChannels = new ArrayList<>(channels);
        this.suggestions = new ArrayList<>();
        this.resource = resource;
        this.context = context;
    }


    /**
     * Reads the list the superclass holds, which clear and add in publishResults modify in place.
     */
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {

            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout's root parameters are not applied.
            v = vi.inflate(resource, null);

        }

        Channel obj = channels.get(position);
        if (obj != null) {

            TextView tv = (TextView) v.findViewById(R.id.txt_auto);
            ImageView imgLogo=(ImageView) v.findViewById(R.id.logo);

            if (tv != null) {
                tv.setText(obj.getName());
            }

            // Picasso loads the channel's logo into the row image and handles the download and
            // caching.
            Picasso.with(context).load(channels.get(position).getLogo()).into(imgLogo);
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {

        @Override
        public String convertResultToString(Object resultValue) {
            // A chosen suggestion fills the text box with the channel name rather than the
            // object's toString.
            String str = ((Channel)(resultValue)).getName();
            Log.i("filter", str);
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            // A null query yields empty results with count 0, which publishResults ignores.
            if(constraint != null) {
                // Each query fills a new list, so the one being published is never changed.
                suggestions = new ArrayList<>();

                for (Channel obj : allChannels) {
                    // Case-insensitive substring match: the query "spo" matches a channel named
                    // "Sport TV".
                    if(obj.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(obj);
                    }
                }

                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }else{
                filterResults = new FilterResults();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Channel> filteredList = (ArrayList<Channel>) results.values;
            // Zero matches leave the previously shown suggestions in place rather than emptying
            // the list.
            if(results != null && results.count > 0) {
                clear();
                for (Channel obj : filteredList) {
                    add(obj);
                }

                notifyDataSetChanged();
            }
        }
    };
}
