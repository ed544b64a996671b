/*
 * Checks the static JsonConvert parsers on hand-built JSON, with no activity involved.
 * jsonChannels takes the channel reply and a stored favourites list, and jsonCats takes the
 * category list and a Context for the two fixed entries it puts first.
 */
package com.valvotec.psimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvotec.psimobile.Handler.JsonConvert;
import com.valvotec.psimobile.Models.Cat;
import com.valvotec.psimobile.Models.Channel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that turn the API's channels and categories into the app's lists. */
@RunWith(RobolectricTestRunner.class)
public class JsonConvertTest {

    /**
     * Builds one channel entry with the given id and numbers, name "C" plus the id, category "2"
     * held as a JSON array inside a string, null nodes and a single bitrate of 300.
     */
    private static String channel(int id, String numbers) {
        return "{\"id\":" + id + ",\"name\":\"C" + id + "\",\"description\":\"\",\"channel_number\":[" + numbers
                + "],\"streamer\":\"s\",\"status\":1,\"cat\":\"[\\\"2\\\"]\",\"logo\":\"\",\"nodes\":null,"
                + "\"bitrates\":[{\"id\":1,\"name\":\"Low\",\"value\":\"300\"}]}";
    }

    @Test
    public void channelsAreCopiedPerNumberSortedAndMatchedToFavouritesByNumber() {
        String response = "{\"result\":{\"channels\":[" + channel(7, "9") + "," + channel(5, "5,105") + "]}}";
        // Channel 5 carries numbers 5 and 105, so three entries result; sorted by number they are
        // 5, 9 and 105 with ids 5, 7 and 5, and only the copy numbered 105 matches the favourites
        // list "[105]".
        ArrayList<Channel> channels = JsonConvert.jsonChannels(response, "[105]");
        assertEquals(3, channels.size());
        int[] numbers = {5, 9, 105};
        int[] ids = {5, 7, 5};
        for (int i = 0; i < 3; i++) {
            assertEquals(numbers[i], channels.get(i).getChannelNumber());
            assertEquals(ids[i], channels.get(i).getId());
            assertEquals(numbers[i] == 105, channels.get(i).isFavorite());
        }
        assertEquals("2", channels.get(0).getCat().get(0));
        assertTrue(channels.get(0).getNodes().isEmpty());
        assertEquals("300", channels.get(0).getBitRates().get(0).getValue());
    }

    @Test
    public void badEntryKeepsTheChannelsBeforeIt() {
        // The middle entry has only an id, so parsing stops there: channel 3 before it is kept and
        // channel 1 after it is lost.
        String response = "{\"result\":{\"channels\":[" + channel(3, "3") + ",{\"id\":4}," + channel(1, "1") + "]}}";
        // A favourites string that is not JSON leaves every channel unmarked instead of failing
        // the parse.
        ArrayList<Channel> channels = JsonConvert.jsonChannels(response, "not json");
        assertEquals(1, channels.size());
        assertEquals(3, channels.get(0).getId());
        assertFalse(channels.get(0).isFavorite());
        assertTrue(JsonConvert.jsonChannels("", "[]").isEmpty());
    }

    @Test
    public void categoriesStartWithLatestAndFavourite() {
        ArrayList<Cat> cats = JsonConvert.jsonCats("[{\"id\":3,\"status\":1,\"description\":\"\",\"name\":\"Sport\"}]",
                RuntimeEnvironment.getApplication());
        assertEquals(3, cats.size());
        assertEquals(-2, cats.get(0).getId());
        assertEquals("Latest", cats.get(0).getName());
        assertEquals(-1, cats.get(1).getId());
        assertEquals("Sport", cats.get(2).getName());
        // A null category list yields just the two fixed entries.
        assertEquals(2, JsonConvert.jsonCats(null, RuntimeEnvironment.getApplication()).size());
    }
}
