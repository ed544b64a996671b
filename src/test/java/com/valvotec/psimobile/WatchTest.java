/*
 * Checks what the main screen does while a channel plays, each test from startMain: stream and
 * title, the guide list, rotating banners and their logs, favourites and the Latest list in shared
 * preferences, and the statistics records in api.stats. Private fields such as player, watchID and
 * strLatlng are read by reflection. Robolectric shadows supply the device id and location and
 * report which resource a drawable came from.
 */
package com.valvotec.psimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvotec.psimobile.Activity.MainActivity;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.Phone;

/** Watching a channel: stream, guide, banners, favourites, pause and resume, statistics. */
public class WatchTest extends SignedIn {
    /**
     * Channel 1's stream, also expected after backing out of the search screen in SearchTest.
     */
    static final String STREAM = "http://127.0.0.1:1935/live1/psinews_300/playlist.m3u8";

    static int image(View button) {
        // Returns the resource id the button's drawable was created from, which tells ic_fav from
        // ic_fav_ac.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstChannelPlaysFromTheNodeThatAnswers() throws Exception {
        MainActivity main = startMain();
        assertPlaying(main, STREAM);
        assertEquals("Channel: PSI News", text(main, R.id.tv_title));
        assertEquals(R.drawable.ic_fav, image(main.findViewById(R.id.btn_star)));
        assertEquals("[1]", main.getSharedPreferences("PSI_LATEST", 0).getString("Latest", ""));
    }

    @Test
    public void latestPutsTheChannelFirstOnce() throws Exception {
        MainActivity main = startMain();
        main.addLatest(4);
        main.addLatest(1);
        // Start leaves "[1]"; adding 4 gives [4,1], and adding 1 moves it to the front without a
        // second copy, giving [1,4].
        assertEquals("[1,4]", main.getSharedPreferences("PSI_LATEST", 0).getString("Latest", ""));
    }

    @Test
    public void guideDropsProgrammesStartedByThisHour() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Moves the default zone so that the local hour is 12: at 03 UTC the offset is 9, giving
        // GMT+9; at 00 UTC it is 12, which is over 11 and becomes -12.
        int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 11 ? offset - 24 : offset)));
        try {
            MainActivity main = startMain();
            ListView epgs = main.findViewById(R.id.lv_epgs);
            Phone.idleUntil(() -> epgs.getCount() == 3, 5000);
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so one is subtracted to index the day
            // names.
            String day = main.getResources().getStringArray(R.array.date_of_week)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
            assertEquals(3, epgs.getCount());
            assertEquals("Midday News (" + day + ")", text(main, R.id.tv_nowshow));
            View row = epgs.getAdapter().getView(0, null, epgs);
            // With the local hour at 12, the first row left in the list starts at 15:00.
            assertEquals("15:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        } finally {
            // Restored in finally so later tests see the real zone even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bannersFollowTheScrollingTextAndOpenTheirLink() throws Exception {
        MainActivity main = startMain();
        View banner = main.findViewById(R.id.ly_banner);
        ImageButton image = main.findViewById(R.id.img_banner);
        Phone.idleUntil(() -> image.getDrawable() != null, 5000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Breaking news every hour on PSI News", text(main, R.id.scrolltext));

        // Logs sent before this point are skipped; each wait below watches for one more log to
        // arrive with the next rotation, up to 12000 ms.
        int logs = api.bannerLogs.size();
        Phone.idleUntil(() -> api.bannerLogs.size() > logs, 12000);
        // At this rotation the banner area is hidden while the text moves to the next message, and
        // banner 12 is logged as viewed.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("Download the PSI app for your tablet", text(main, R.id.scrolltext));
        assertLog(logs, "12", "view");
        Phone.idleUntil(() -> api.bannerLogs.size() > logs + 1, 12000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertLog(logs + 1, "11", "view");

        image.performClick();
        // Robolectric records the started activity instead of opening it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.example.com/news", open.getDataString());
        Phone.idleUntil(() -> api.bannerLogs.size() > logs + 2, 5000);
        assertLog(logs + 2, "11", "click");

        main.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.scrolltext).getVisibility());
    }

    private void assertLog(int index, String bannerId, String type) {
        Map<String, String> log = api.bannerLogs.get(index);
        assertEquals(bannerId, log.get("banner_id"));
        assertEquals(type, log.get("log_type"));
    }

    @Test
    public void bannerLinksWithSchemeAndChannelsWithoutBanners() throws Exception {
        MainActivity main = startMain();
        main.onItemSearchClick(2);
        ImageButton image = main.findViewById(R.id.img_banner);
        assertTrue(Phone.idleUntil(() -> text(main, R.id.scrolltext).startsWith("Comedy"), 5000));
        int logs = api.bannerLogs.size();
        image.performClick();
        // This banner's link already carries its scheme and is opened as given.
        assertEquals("http://example.com/comedy", shadowOf(main).getNextStartedActivity().getDataString());
        Phone.idleUntil(() -> api.bannerLogs.size() > logs, 5000);

        main.onItemSearchClick(3);
        // Channel 3 has no banners, so the scrolling text empties.
        Phone.idleUntil(() -> text(main, R.id.scrolltext).isEmpty(), 5000);
        // 12000 ms with no new log show that rotation stays stopped; the one extra log is the
        // click above.
        Phone.idleUntil(() -> false, 12000);
        assertEquals("", text(main, R.id.scrolltext));
        assertEquals(View.GONE, main.findViewById(R.id.ly_banner).getVisibility());
        assertEquals(logs + 1, api.bannerLogs.size());
        // Pausing and resuming must not bring the banner back.
        Phone.controller(main).pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.ly_banner).getVisibility());
    }

    @Test
    public void starTogglesFavouriteKeptForNextStart() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_star).performClick();
        assertEquals(R.drawable.ic_fav_ac, image(main.findViewById(R.id.btn_star)));
        assertEquals("[1]", main.getSharedPreferences("PSI_FAVORITE", 0).getString("Favorite", ""));

        // Closing the app and starting again checks that the favourite was kept in preferences.
        Phone.close();
        main = startMain();
        assertEquals(R.drawable.ic_fav_ac, image(main.findViewById(R.id.btn_star)));
        // btn_favorite also toggles the playing channel, and the stored list becomes empty.
        main.findViewById(R.id.btn_favorite).performClick();
        assertEquals(R.drawable.ic_fav, image(main.findViewById(R.id.btn_star)));
        assertEquals("[]", main.getSharedPreferences("PSI_FAVORITE", 0).getString("Favorite", ""));
    }

    @Test
    public void pauseReleasesAndClosesTheRecordResumePlaysAgain() throws Exception {
        MainActivity main = startMain();
        int record = api.stats.size();
        // The wait ends once the activity's watchID equals the index of its record in api.stats.
        Phone.idleUntil(() -> ReflectionHelpers.getField(main, "watchID").equals(record), 5000);
        Phone.controller(main).pause();
        assertNull(ReflectionHelpers.getField(main, "player"));
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Pausing also removes every location listener, and resuming registers exactly one again.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        Phone.idleUntil(() -> api.stats.get(record).containsKey("closed"), 5000);
        assertEquals("1", api.stats.get(record).get("closed"));

        Phone.controller(main).resume();
        Phone.idleUntil(() -> main.findViewById(R.id.view_progress).getVisibility() == View.GONE, 5000);
        assertPlaying(main, STREAM);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void statsCarryDeviceChannelBitRateAndLocation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device id is set before start so that even the first record carries it.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        MainActivity main = startMain();
        int first = api.stats.size();
        Phone.idleUntil(() -> ReflectionHelpers.getField(main, "watchID").equals(first), 5000);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(13.75);
        location.setLongitude(100.5);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Waits for the simulated fix to reach strLatlng so that the next record includes it.
        Phone.idleUntil(() -> ReflectionHelpers.getField(main, "strLatlng") != null, 1000);

        main.selectChannel(4);
        // Switching channel closes the first record and appends a new one after it.
        Phone.idleUntil(() -> api.stats.size() > first && api.stats.get(first).containsKey("closed"), 5000);
        Map<String, String> stat = api.stats.get(first + 1);
        assertEquals("356938035643809", stat.get("uuid"));
        assertEquals("4", stat.get("channel_id"));
        assertEquals("1", stat.get("bitrates_id"));
        assertEquals("Android", stat.get("device"));
        // Latitude and longitude are joined by a comma as given.
        assertEquals("13.75,100.5", stat.get("latlng"));
        assertEquals("356938035643809", api.stats.get(first).get("uuid"));
    }
}
