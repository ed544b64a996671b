/*
 * Drives search two ways from the main screen: the suggestion popup of the search box, and the
 * separate search screen opened from the box's button or from the keyboard's search action.
 * openBox and type wrap the waits for the box to appear and for its filtering. A pick on the
 * search screen finishes it with a result, which the tests hand back to the main activity through
 * Robolectric before checking what plays.
 */
package com.valvotec.psimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import com.valvotec.psimobile.Activity.MainActivity;
import com.valvotec.psimobile.Activity.SearchActivity;
import com.valvotec.psimobile.Models.Channel;

import java.util.Calendar;

import org.junit.Test;

import stubs.Phone;

/** Search: suggestions in the box and the search screen. */
public class SearchTest extends SignedIn {

    private static AutoCompleteTextView openBox(MainActivity main) {
        main.findViewById(R.id.btn_search).performClick();
        // The box is looked up again on each poll because it can be absent until the button's
        // click has been handled.
        Phone.idleUntil(() -> main.findViewById(R.id.edt_search) != null && main.findViewById(R.id.edt_search).isShown(), 1000);
        return main.findViewById(R.id.edt_search);
    }

    private static void type(AutoCompleteTextView box, String text) {
        box.setText(text);
        // Lets 300 ms pass so the popup can filter on the typed text.
        Phone.idleUntil(() -> false, 300);
    }

    @Test
    public void suggestionAndSearchScreenPlayTheChosenChannel() throws Exception {
        MainActivity main = startMain();
        // Bitrate 1 is chosen so a statistics record can be checked for bitrates_id "1" below.
        main.setBitrate(1);
        AutoCompleteTextView box = openBox(main);
        // Lower-case "arena" still suggests Sport Arena, so the matching ignores case.
        type(box, "arena");
        assertTrue(box.isPopupShowing());
        box.setListSelection(0);
        box.performCompletion();
        assertTrue(Phone.idleUntil(() -> main.findViewById(R.id.view_progress).getVisibility() == View.GONE
                && text(main, R.id.tv_title).equals("Channel: Sport Arena"), 5000));
        assertPlaying(main, "http://127.0.0.1:1935/live/sportarena_300/playlist.m3u8");
        String[] sport = {"Highlights", "Replay", "Sport Morning", "Tennis", "Basketball", "Athletics", "Boxing", "Sport Tonight"};
        // Indexed by the three-hour block of the current hour: at 22:00, 22 / 3 = 7 picks "Sport
        // Tonight".
        String show = sport[Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 3];
        assertTrue(Phone.idleUntil(() -> text(main, R.id.tv_nowshow).startsWith(show), 5000));
        assertTrue(api.stats.values().stream().anyMatch(stat -> "4".equals(stat.get("channel_id")) && "1".equals(stat.get("bitrates_id"))));

        type(openBox(main), "Fun");
        main.getSupportFragmentManager().findFragmentById(R.id.search_fragment).getView().findViewById(R.id.btn_search).performClick();
        Activity search = Phone.next(main, 1000);
        assertTrue(search instanceof SearchActivity);
        GridView grid = search.findViewById(R.id.gv_channel);
        // "Fun" matches two entries, and the second is Fun TV's copy numbered 102.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(102, ((Channel) grid.getAdapter().getItem(1)).getChannelNumber());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(search.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the search
        // screen's result code and intent are delivered to main here.
        shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(Phone.idleUntil(() -> text(main, R.id.tv_title).equals("Channel: Fun TV")
                && main.findViewById(R.id.view_progress).getVisibility() == View.GONE, 5000));
        assertPlaying(main, "http://127.0.0.1:1935/live/funtv_300/playlist.m3u8");
    }

    @Test
    public void searchWithNoMatchListsNothingAndBackKeepsTheChannel() throws Exception {
        MainActivity main = startMain();
        AutoCompleteTextView box = openBox(main);
        type(box, "weather");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity search = Phone.next(main, 1000);
        // A text that matches no channel leaves the result grid empty.
        assertEquals(0, ((GridView) search.findViewById(R.id.gv_channel)).getAdapter().getCount());
        search.onBackPressed();
        shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Phone.idleUntil(() -> false, 500);
        // Backing out of the search screen leaves the first channel's title and stream in place.
        assertEquals("Channel: PSI News", text(main, R.id.tv_title));
        assertPlaying(main, WatchTest.STREAM);
    }
}
