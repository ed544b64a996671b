/*
 * Drives the main screen's left drawer and checks what each category tab lists and what a pick
 * does. The helpers find things step by step: open clicks the toolbar button, leftbar returns a
 * fragment whose view is a ViewPager, grid finds a tab's channel grid among that fragment's child
 * fragments, and names flattens a grid into one string. Checks on statistics read api.stats by
 * index, so each test notes the size before the action that appends a record.
 */
package com.valvotec.psimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;

import com.valvotec.psimobile.Activity.MainActivity;
import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarAll;
import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarEntertainment;
import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarFavorite;
import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarLatest;
import com.valvotec.psimobile.Fragment.Leftbar.FragmentLeftbarSport;
import com.valvotec.psimobile.Models.Channel;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import stubs.Phone;

/**
 * The channel drawer, its tabs by category and the refresh of Latest and Favourite; the drawer
 * after the screen is rebuilt.
 */
public class DrawerTest extends SignedIn {

    /**
     * Clicks the drawer button and fails the test unless the drawer reports itself open at the
     * start edge within 2000 ms.
     */
    private static DrawerLayout open(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.layout_drawer);
        main.findViewById(R.id.btn_drawer).performClick();
        assertTrue(Phone.idleUntil(() -> drawer.isDrawerOpen(Gravity.START), 2000));
        return drawer;
    }

    private static Fragment leftbar(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_leftbar);
    }

    private static GridView grid(MainActivity main, Class<? extends Fragment> tab) {
        // Only child fragments already attached are searched, so the tests move the pager to a
        // tab, or next to it, and let time pass before asking for its grid.
        for (Fragment fragment : leftbar(main).getChildFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.gv_channel);
            }
        }
        // Fails with the tab's class name instead of returning null, so a tab that is not attached
        // shows up as a plain assertion.
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    /**
     * Each item becomes its name, a space and its number, joined by a comma and space: two
     * channels read "Fun TV 2, Movie Max 3", and an empty grid gives an empty string.
     */
    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Channel channel = (Channel) grid.getAdapter().getItem(i);
            names.append(names.length() > 0 ? ", " : "").append(channel.getName()).append(" ").append(channel.getChannelNumber());
        }
        return names.toString();
    }

    @Test
    public void pickedChannelPlaysWithTitleAndGuideAndTheDrawerCloses() throws Exception {
        MainActivity main = startMain();
        // The next statistics record will land at this index, which lets the test find both the
        // record the pick closes and the one it opens.
        int record = api.stats.size();
        DrawerLayout drawer = open(main);
        ViewPager pager = (ViewPager) leftbar(main).getView();
        String[] titles = {"Latest", "Favourite", "All", "Entertainment", "Sport"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        // Page 3 is Entertainment by the title order checked above, and the Sport grid is read
        // beside it after the same wait.
        pager.setCurrentItem(3);
        // The condition never holds, so this only lets 500 ms of main-looper time pass while the
        // page change settles.
        Phone.idleUntil(() -> false, 500);
        GridView entertainment = grid(main, FragmentLeftbarEntertainment.class);
        assertEquals("Fun TV 2, Movie Max 3, Fun TV 102", names(entertainment));
        assertEquals("Sport Arena 4, Football Live 5", names(grid(main, FragmentLeftbarSport.class)));

        // Position 1 is the second entry of the listing above, Movie Max with number 3.
        entertainment.performItemClick(entertainment.getChildAt(1), 1, 1);
        assertTrue(Phone.idleUntil(() -> !drawer.isDrawerOpen(Gravity.START), 2000));
        assertEquals("Channel: Movie Max", text(main, R.id.tv_title));
        String[] films = {"Midnight Movie", "Classic Film", "Kids Film", "Morning Matinee", "Action Hour", "Drama", "Blockbuster", "Late Thriller"};
        // The expected show depends on the hour in blocks of three: at 14:00, 14 / 3 = 4 picks
        // "Action Hour".
        String film = films[Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 3];
        assertTrue(Phone.idleUntil(() -> text(main, R.id.tv_nowshow).startsWith(film)
                && main.findViewById(R.id.view_progress).getVisibility() == View.GONE, 5000));
        assertPlaying(main, "http://127.0.0.1:1935/live/moviemax_300/playlist.m3u8");
        // Waits for the earlier record to be marked closed and for a new one to be appended after
        // it, which carries the picked channel.
        Phone.idleUntil(() -> api.stats.get(record).containsKey("closed") && api.stats.size() > record, 5000);
        assertEquals("3", api.stats.get(record + 1).get("channel_id"));

        // Opened and closed with no pick, the drawer leaves the stream playing on.
        Phone.idleUntil(() -> false, 2000);
        open(main);
        drawer.closeDrawers();
        assertTrue(Phone.idleUntil(() -> !drawer.isDrawerOpen(Gravity.START), 2000));
        Phone.idleUntil(() -> false, 500);
        // A position past 2000 ms after the waits above shows playback ran on through the drawer's
        // opening and closing instead of starting over.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(main, "player")).getCurrentPosition() > 2000);
    }

    @Test
    public void latestAndFavouriteShowWhatChangedSinceTheLastOpening() throws Exception {
        MainActivity main = startMain();
        DrawerLayout drawer = open(main);
        assertEquals("PSI News 1", names(grid(main, FragmentLeftbarLatest.class)));
        assertEquals("", names(grid(main, FragmentLeftbarFavorite.class)));
        drawer.closeDrawers();
        Phone.idleUntil(() -> !drawer.isDrawerOpen(Gravity.START), 2000);

        // Plays the channel numbered 102, then waits until the stored Latest list puts it before
        // channel 1.
        main.onItemSearchClick(102);
        Phone.idleUntil(() -> main.getSharedPreferences("PSI_LATEST", 0).getString("Latest", "").equals("[102,1]"), 5000);
        // The star marks the channel now playing, number 102, as a favourite, so both tabs have
        // changed when the drawer opens again.
        main.findViewById(R.id.btn_star).performClick();
        open(main);
        assertEquals("Fun TV 102, PSI News 1", names(grid(main, FragmentLeftbarLatest.class)));
        assertEquals("Fun TV 102", names(grid(main, FragmentLeftbarFavorite.class)));
        ((ViewPager) leftbar(main).getView()).setCurrentItem(2);
        Phone.idleUntil(() -> false, 500);
        // All counts six entries because a channel with two numbers, such as Fun TV at 2 and 102,
        // appears once per number.
        assertEquals(6, grid(main, FragmentLeftbarAll.class).getAdapter().getCount());
    }

    @Test
    public void rebuiltScreenPlaysTheSameChannelAndItsTabsListTheirChannels() throws Exception {
        MainActivity main = startMain();
        DrawerLayout drawer = open(main);
        ((ViewPager) leftbar(main).getView()).setCurrentItem(4);
        Phone.idleUntil(() -> false, 500);
        GridView sport = grid(main, FragmentLeftbarSport.class);
        sport.performItemClick(sport.getChildAt(1), 1, 1);
        assertTrue(Phone.idleUntil(() -> !drawer.isDrawerOpen(Gravity.START), 2000));

        // Rebuilt as after the system ended the app in the background. recreate() needs the new
        // window attached within its own idle, so frames are not delayed meanwhile.
        ShadowChoreographer.setPostFrameCallbackDelay(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        MainActivity rebuilt = (MainActivity) Phone.controller(main).recreate().get();
        // Puts the frame delay back to 16 ms once the rebuilt activity is attached.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        assertTrue(Phone.idleUntil(() -> text(rebuilt, R.id.tv_title).equals("Channel: Football Live"), 5000));
        assertPlaying(rebuilt, "http://127.0.0.1:1935/live/footballlive_300/playlist.m3u8");
        open(rebuilt);
        // The rebuilt leftbar has new tab fragments, and its Sport grid must list the same two
        // channels as before.
        assertEquals("Sport Arena 4, Football Live 5", names(grid(rebuilt, FragmentLeftbarSport.class)));
    }

    @Test
    public void latestListsAPickFromAnotherTabFirst() throws Exception {
        MainActivity main = startMain();
        DrawerLayout drawer = open(main);
        ViewPager pager = (ViewPager) leftbar(main).getView();
        pager.setCurrentItem(4);
        Phone.idleUntil(() -> false, 500);
        GridView sport = grid(main, FragmentLeftbarSport.class);
        sport.performItemClick(sport.getChildAt(0), 0, 0);
        assertTrue(Phone.idleUntil(() -> !drawer.isDrawerOpen(Gravity.START), 2000));
        assertPlaying(main, "http://127.0.0.1:1935/live/sportarena_300/playlist.m3u8");

        open(main);
        // Back on page 0, the Latest tab must list the pick from Sport, Sport Arena 4, ahead of
        // the channel played at start.
        pager.setCurrentItem(0);
        Phone.idleUntil(() -> false, 500);
        assertEquals("Sport Arena 4, PSI News 1", names(grid(main, FragmentLeftbarLatest.class)));
    }
}
