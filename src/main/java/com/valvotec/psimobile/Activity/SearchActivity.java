/*
 * Parses the CHANNELS extra with JsonConvert.jsonChannels and keeps each channel whose lower-cased
 * name contains the lower-cased KEYWORD, so KEYWORD "news" keeps a channel named "PSI News". The
 * matches are shown in a CatAdapter grid. A tap ends the screen with RESULT_OK and the tapped
 * channel's number, for the screen that started it for a result.
 */
package com.valvotec.psimobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valvotec.psimobile.Adapter.CatAdapter;
import com.valvotec.psimobile.Handler.JsonConvert;
import com.valvotec.psimobile.Models.Channel;
import com.valvotec.psimobile.R;

import java.util.ArrayList;

/**
 * Lists the channels whose name holds KEYWORD, case aside, from the CHANNELS JSON. A tap returns
 * the channel's number as CHANNEL_ID.
 */
public class SearchActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Matches in grid order; onItemClick indexes this list by grid position, so the adapter must
     * be given this same list.
     */
    private ArrayList<Channel> channels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_channel);
        // A missing KEYWORD extra makes toLowerCase throw, and the screen fails to open.
        String keyword = getIntent().getStringExtra("KEYWORD").toLowerCase();
        for (Channel channel : JsonConvert.jsonChannels(getIntent().getStringExtra("CHANNELS"))) {
            if (channel.getName().toLowerCase().contains(keyword)) {
                channels.add(channel);
            }
        }
        GridView gridView = (GridView) findViewById(R.id.gv_channel);
        gridView.setAdapter(new CatAdapter(this, channels));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The channel number, not the id, is what goes back as CHANNEL_ID.
        setResult(RESULT_OK, new Intent().putExtra("CHANNEL_ID", channels.get(position).getChannelNumber()));
        finish();
    }
}
