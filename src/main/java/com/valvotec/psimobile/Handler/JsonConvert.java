/*
 * Static helpers that turn JSON text from the server into model objects and lists. Each parser
 * catches its own JSONException, prints the stack trace and returns what it built so far: an empty
 * or partial list, or null from jsonChannel. Both channel parsers build each Channel from the same
 * flat fields, then attach nodes and bitrates through the private setNode and setBitRate helpers,
 * and finally sort by channel number with ChannelNumberComparator. The two-argument jsonChannels
 * also marks favourites by checking every channel number against a JSON array of numbers through
 * isFavorite.
 */
package com.valvotec.psimobile.Handler;

import android.content.Context;
import android.util.Log;

import com.valvotec.psimobile.Models.Banner;
import com.valvotec.psimobile.Models.BitRate;
import com.valvotec.psimobile.Models.Cat;
import com.valvotec.psimobile.Models.Channel;
import com.valvotec.psimobile.Models.Epgs;
import com.valvotec.psimobile.Models.Node;
import com.valvotec.psimobile.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConvert {

    /**
     * Expects a top-level JSON array of channel objects, each holding one int channelNumber. A
     * missing or non-numeric field on any element stops the loop, so only the channels before it
     * are returned, still sorted.
     */
    public static ArrayList<Channel> jsonChannels(String stringResponse){
        JSONArray jsonArray;
        ArrayList<Channel> channels = new ArrayList<>();
        try {
            jsonArray = new JSONArray(stringResponse);
            JSONObject obj;
            Channel channel;
            for(int i = 0 ; i < jsonArray.length();i++) {
                obj = jsonArray.getJSONObject(i);
                // The cat value is read as text and then parsed again as a JSON array of strings
                // by getStringArray.
                channel = new Channel(obj.getInt("id")
                        ,obj.getString("name")
                        ,obj.getString("description")
                        ,obj.getInt("channelNumber")
                        ,obj.getString("streamer")
                        ,obj.getInt("status")
                        , getStringArray(obj.getString("cat"))
                        , obj.getString("logo"));
                channel.setNodes(setNode(obj));
                channel.setBitRates(setBitRate(obj));

                channels.add(channel);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sorting runs after the try block, so a partial list from a parse failure is still
        // returned in ascending channel-number order.
        Collections.sort(channels, new ChannelNumberComparator());
        return channels;
    }

    /**
     * Expects an object whose result.channels array has entries with a channel_number array. One
     * Channel is made per number, so an entry with channel_number [5, 12] yields two Channels with
     * the same id, numbers 5 and 12, which the final sort places apart.
     */
    public static ArrayList<Channel> jsonChannels(String stringResponse,String stringFavorite){
        JSONArray jsonArray,jsonArrayChNum;
        ArrayList<Channel> channels = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(stringResponse);
            JSONObject jsonObject = response.getJSONObject("result");
            jsonArray = jsonObject.getJSONArray("channels");
            JSONObject obj;
            Channel channel;
            for(int i = 0 ; i < jsonArray.length();i++) {
                obj = jsonArray.getJSONObject(i);
                jsonArrayChNum = obj.getJSONArray("channel_number");
                // An empty channel_number array produces no Channel at all for that entry.
                for (int j = 0; j < jsonArrayChNum.length(); j++){
                    channel = new Channel(obj.getInt("id")
                            ,obj.getString("name")
                            ,obj.getString("description")
                            ,jsonArrayChNum.getInt(j)
                            ,obj.getString("streamer")
                            ,obj.getInt("status")
                            , getStringArray(obj.getString("cat"))
                            , obj.getString("logo"));
                    channel.setNodes(setNode(obj));
                    channel.setBitRates(setBitRate(obj));
                    // stringFavorite is parsed again for every Channel created, so its cost grows
                    // with channels times favourites.
                    channel.setIsFavorite(isFavorite(stringFavorite,channel.getChannelNumber()));

                    channels.add(channel);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.sort(channels, new ChannelNumberComparator());
        return channels;
    }

    /**
     * The returned list always begins with two fixed entries, ids -2 and -1, labelled from the
     * string resources cat_latest and cat_fav, followed by the server categories in response
     * order. A null or empty response gives just those two.
     */
    public static ArrayList<Cat> jsonCats(String stringResponse, Context context){
        JSONArray jsonArray;
        ArrayList<Cat> cats = new ArrayList<>();
        cats.add(new Cat(-2,1,"",context.getResources().getString(R.string.cat_latest)));
        cats.add(new Cat(-1,1,"",context.getResources().getString(R.string.cat_fav)));
        if (stringResponse != null && !stringResponse.equals(""))
            try {
                jsonArray = new JSONArray(stringResponse);
                JSONObject obj;
                for(int i = 0 ; i < jsonArray.length();i++) {
                    obj = jsonArray.getJSONObject(i);
                    cats.add(new Cat(obj.getInt("id"),
                            obj.getInt("status"),
                            obj.getString("description"),
                            obj.getString("name")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return cats;
    }

    /**
     * Returns an empty list when str is not a JSON array and a partial list if an element fails.
     * Because it catches Exception, it never throws to the channel parsers.
     */
    private static ArrayList<String> getStringArray(String str) {
        ArrayList<String> lists = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(str);
            for(int i = 0 ; i < jsonArray.length();i++) {
                lists.add(jsonArray.getString(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  lists;
    }

    /**
     * Unlike the list parsers, this attaches nodes but not bitrates, and returns null when
     * stringChannel cannot be parsed or lacks a required field.
     */
    public static Channel jsonChannel(String stringChannel) {
        Channel channel = null;
        JSONObject obj = null;
        try {
            obj = new JSONObject(stringChannel);
            channel = new Channel(obj.getInt("id")
                    , obj.getString("name")
                    , obj.getString("description")
                    , obj.getInt("channelNumber")
                    , obj.getString("streamer")
                    , obj.getInt("status")
                    , getStringArray(obj.getString("cat"))
                    , obj.getString("logo"));
            channel.setNodes(setNode(obj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * A missing or JSON-null nodes key gives an empty list. A bad node element ends the loop,
     * keeping the nodes already added.
     */
    private static ArrayList<Node> setNode(JSONObject obj) {
        ArrayList<Node> nodes = new ArrayList<>();
        try {
            if (!obj.isNull("nodes")) {
                JSONArray jsonArray = obj.getJSONArray("nodes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Node nd = new Node(jsonObject.getInt("id")
                            , jsonObject.getString("name")
                            , jsonObject.getString("host")
                            , jsonObject.getString("folder")
                            , jsonObject.getInt("status"));
                    nodes.add(nd);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return nodes;
    }

    /**
     * Follows the same rules as setNode: a missing or null bitrates key gives an empty list, and a
     * bad element keeps only the earlier entries.
     */
    private static ArrayList<BitRate> setBitRate(JSONObject obj) {
        ArrayList<BitRate> bitrates = new ArrayList<>();
        try {
            if (!obj.isNull("bitrates")) {
                JSONArray jsonArray = obj.getJSONArray("bitrates");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BitRate brt = new BitRate(jsonObject.getInt("id")
                            , jsonObject.getString("name")
                            , jsonObject.getString("value"));
                    bitrates.add(brt);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitrates;
    }

    /**
     * Returns true as soon as any element of the JSON array equals channelNumber. An unparsable
     * string or a non-integer element before a match yields false.
     */
    public static boolean isFavorite(String stringFavorite,int channelNumber){
        Log.i("isFavLog",stringFavorite);
        JSONArray json;
        try {
            json = new JSONArray(stringFavorite);
            for (int i = 0; i < json.length(); i++) {
                if(json.getInt(i) == channelNumber) {
                    return true;
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads result.epgs. A null or absent time_start or time_end is replaced with "0:00" so each
     * Epgs always gets a time string, while a missing id, tn_app or name ends parsing at that
     * entry.
     */
    public static ArrayList<Epgs> getEpgs(String stringResponse){
        ArrayList<Epgs> epgsLists = new ArrayList<>();
        JSONArray jsonArray;
        JSONObject jsonObject;
        JSONObject result;

        try{
            jsonObject = new JSONObject(stringResponse);
            result = jsonObject.getJSONObject("result");
            jsonArray = result.getJSONArray("epgs");

            for(int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                epgsLists.add(new Epgs(
                    jsonObject.getInt("id"),
                    jsonObject.getString("tn_app"),
                    jsonObject.isNull("time_start")?"0:00":jsonObject.getString("time_start"),
                    jsonObject.isNull("time_end")?"0:00":jsonObject.getString("time_end"),
                    jsonObject.getString("name")
                        )
                );

            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return epgsLists;
    }

    /**
     * Reads result.get_banner. Every banner needs all four fields, and the first entry lacking one
     * stops the loop, keeping the banners before it.
     */
    public static ArrayList<Banner> getBanner(String stringResponse){
        ArrayList<Banner> banners = new ArrayList<>();
        JSONArray jsonArray;
        JSONObject jsonObject;
        JSONObject result;

        try{
            jsonObject = new JSONObject(stringResponse);
            result = jsonObject.getJSONObject("result");
            jsonArray = result.getJSONArray("get_banner");

            for(int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);

                banners.add(new Banner(
                        jsonObject.getInt("id"),
                        jsonObject.getString("bn_image_app"),
                        jsonObject.getString("scroll_text"),
                        jsonObject.getString("url")
                            )
                );

            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return banners;
    }
}
