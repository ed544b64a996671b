/*
 * Plays a live stream for one channel picked from a channel list passed in by intent, and shows
 * that channel's programme guide, banners and scrolling ticker. It also reports watch statistics
 * and banner events to a server. initActivity parses the channel and category JSON, picks the
 * saved or first channel, sets the default bitrate and builds the views, the player, the drawer
 * and the search box, in an order later steps rely on. setChannelPlay asks each node host of the
 * channel for a redirect, and the first reply builds url_domain, which getURL joins with the
 * current bitrate. Channel changes from the drawer, from search and from the bitrate dialog all
 * update the shared channel, bitrate and bitrateID fields and then close the previous watch record
 * with stopStat before opening a new one with addStat. onPause releases the player and sets
 * isPaused, and only then does onResume build a new player and reload the stream.
 */
package com.valvotec.psimobile.Activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valvotec.psimobile.Adapter.EpgstAdapter;
import com.valvotec.psimobile.Fragment.FragmentBitrateDialog;
import com.valvotec.psimobile.Fragment.FragmentLeftbar;
import com.valvotec.psimobile.Fragment.FragmentMediaController;
import com.valvotec.psimobile.Fragment.FragmentSearchbox;
import com.valvotec.psimobile.Handler.EventBus;
import com.valvotec.psimobile.Handler.FullscreenListener;
import com.valvotec.psimobile.Handler.JsonConvert;
import com.valvotec.psimobile.Handler.Log;
import com.valvotec.psimobile.Handler.RestClient;
import com.valvotec.psimobile.Handler.ScrollTextView;
import com.valvotec.psimobile.Handler.SocialShared;
import com.valvotec.psimobile.Models.Banner;
import com.valvotec.psimobile.Models.BitRate;
import com.valvotec.psimobile.Models.Cat;
import com.valvotec.psimobile.Models.CatChannel;
import com.valvotec.psimobile.Models.Channel;
import com.valvotec.psimobile.Models.Epgs;
import com.valvotec.psimobile.Models.Node;
import com.valvotec.psimobile.Models.SearchChannel;
import com.valvotec.psimobile.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * The activity registers itself as the listener for the left bar, the media controller buttons,
 * the video surface, player preparation, the search box and network location updates, so every one
 * of these callbacks runs on this single instance and shares its fields.
 */
public class MainActivity extends AppCompatActivity implements
        FragmentLeftbar.LeftbarListener,
        FragmentMediaController.MediaControllerHandler,
        SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        FragmentSearchbox.OnSearchListener,
        LocationListener {
    /**
     * Device id read in onCreate and sent as the uuid parameter with each addStat and stopStat
     * request.
     */
    private String uuid;

    // Preferecnce name & key
    private static String PREF_FAV_NAME = "PSI_FAVORITE";
    private static String PREF_LATEST_NAME = "PSI_LATEST";
    private static String FAVORITE = "Favorite";
    private static String LATEST = "Latest";
    /**
     * Used both as a preference file name and as a key inside that file. ORIENTATION is a key in
     * both the saved-state bundle and that preference file.
     */
    private static String IS_FULLSCREEN_CLICK = "IS_FULLSCREEN_CLICK";
    private static String ORIENTATION = "ORIENTATION";
    // Request Code
    private static int REQUEST_CODE_SEARCH = 1;
    // Intent Name & Key
    private static String INTENT_KEYWORD = "KEYWORD";
    private static String INTENT_CHANNELS = "CHANNELS";
    /**
     * The key under which SearchActivity's result carries a channel number, not a channel id;
     * onActivityResult passes it to onItemSearchClick.
     */
    private static String INTENT_CHANNEL_ID = "CHANNEL_ID";
    // String Constant
    private final String STRING_RESPONSE = "RESPONSE";
    private final String STRING_CAT = "CAT";
    /**
     * Bundle key for the current channel number, read back in initActivity when the activity is
     * recreated.
     */
    private final String CHANNEL_NO = "CHANNEL_NO";
    // Share Link
    private static String SHARE_LINK = "https://play.google.com/store/apps/details?id=com.example.mobile&hl=th";
    // Data
    private String nowEpgsShow;
    /**
     * The same list instance is handed to EpgstAdapter, so every add, remove or clear here must be
     * followed by notifyDataSetChanged for the list view to match.
     */
    private ArrayList<Epgs> epgs                        = new ArrayList<>();
    private ArrayList<Cat> cats;
    private ArrayList<Channel> channels;
    /**
     * Banners of the current channel in server order. The ticker's scroll index picks an entry
     * from this list.
     */
    private ArrayList<Banner> banners                   = new ArrayList<>();
    /**
     * The channel now playing, always an element of channels and reached through channelNo.
     */
    private Channel channel;
    private Banner banner;
    /**
     * A channel number as shown to users, not a list index; getIndexWithChannelNo turns it into an
     * index.
     */
    private int channelNo;
    /**
     * Holds "latitude,longitude" from the last location update and stays null until the first
     * update arrives; it is sent with stats and banner logs.
     */
    private String strLatlng;
    /**
     * Stream prefix ending in the streamer name and an underscore. Only setChannelPlay's first
     * successful node reply sets it, and getURL appends the bitrate to it.
     */
    private String url_domain;
    /**
     * Bitrate value placed in the stream path. It falls back to DEFAULT_BITRATE when the channel
     * lists no bitrates.
     */
    private String bitrate;
    /**
     * Server id of the chosen bitrate, sent as bitrates_id, or 0 when the channel lists no
     * bitrates.
     */
    private int bitrateID;
    private static String DEFAULT_BITRATE      = "300";
    private static int    DEFAULT_BITRATE_SELECT      = 0;
    /**
     * Id of the open watch record returned by add_stat.php. A value of 0 means none has been
     * received, and the channel switch paths skip stopStat in that case.
     */
    private int watchID;
    /**
     * Set in onPause and cleared in onPrepared. onResume rebuilds and reloads the player only
     * while it is true.
     */
    private boolean isPaused;
    int nowEpgs = 0;
    private static int RE_TIME = 5000;
    /**
     * GPS_TIME is the minimum interval in milliseconds and GPS_DESTANCE the minimum move in metres
     * between location updates, so updates come at most every 100 s and only after a 1000 m move.
     */
    private static int GPS_TIME = 100000;
    private static int GPS_DESTANCE = 1000;
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    // Layout
    private SurfaceView vSurface;
    /**
     * lyLeft, lyDetail and lyTimes are hidden in landscape by setLayoutVisible. lyLeft's width
     * also marks the drawer edge in dispatchTouchEvent.
     */
    private LinearLayout lyLeft, lyDetail, lyTimes, layoutScreen;
    /**
     * viewProgress is the loading overlay, shown while a stream prepares and hidden in onPrepared.
     */
    private RelativeLayout viewProgress, lyBanner;
    private ScrollTextView scrolltext;
    private ImageView imgChannel;
    private ImageButton btnClose, imgBanner, btnStar, btnSearch;
    private Toolbar actionBar;
    private TextView tvTitle, tvNowshow;
    private ListView lvEpgs;
    private DrawerLayout drawer;
    // Video
    private MediaPlayer player;
    private SurfaceHolder vHolder;
    /**
     * Opens the stream URL on its own, used only to grab a frame for screenshots.
     */
    private FFmpegMediaMetadataRetriever mediaMetadataRetriever;
    // Fragment
    private FragmentManager fragmentManager;
    private FragmentLeftbar fragmentLeftbar;
    private FragmentMediaController fragmentMediaController;
    private FragmentSearchbox fragmentSearchbox;
    // Fullscreen
    private SensorManager mSensorManager;
    private FullscreenListener fullscreenListener;
    // Adapter
    private EpgstAdapter epgstAdapter;
    // Sharedpreference
    private SharedPreferences.Editor editorFav, editorLatest;
    private SharedPreferences sharedPreferencesFav, sharedPreferencesLatest;
    // Event
    private boolean isSelect;
    private boolean isCreate;
    // GPS
    private LocationManager mLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device id becomes uuid, which identifies this device in the watch statistics.
        final TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        uuid = tManager.getDeviceId();
        isSelect = false;

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Updates come from the network provider to onLocationChanged on this activity. They are
        // removed in onPause and requested again in onResume.
        mLocationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, GPS_TIME, GPS_DESTANCE, this);

        Picasso.Builder builder = new Picasso.Builder(this);
        // Picasso gets an OkHttp downloader whose disk cache limit is Integer.MAX_VALUE bytes, so
        // prefetched channel logos stay available for offline loads.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso built = builder.build();
        // Picasso allows the singleton to be set only once per process, so a recreated activity
        // gets IllegalStateException, and the catch keeps the first instance.
        try {
            Picasso.setSingletonInstance(built);
        } catch (IllegalStateException ignored) {
        }

        isPaused = false;
        // isPaused is false here, so the onResume that follows creation leaves the player built by
        // initActivity alone.
        initActivity(savedInstanceState);
        isCreate = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The area shows again only with a banner of this channel to open.
        lyBanner.setVisibility(banner != null ? View.VISIBLE : View.GONE);
        scrolltext.setVisibility(View.VISIBLE);

        // The player was released in onPause, so a new one is built and the stream is reloaded
        // with the url_domain and bitrate from before the pause. addStat then opens a new watch
        // record because onPause closed the old one.
        if (isPaused) {
            viewProgress.setVisibility(View.VISIBLE);
            initVideo();
            try {
                player.reset();
                player.setDataSource(this, Uri.parse(getURL()));
                player.prepareAsync();
                addStat();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Location updates and the accelerometer listener were removed in onPause and come
            // back here. The accelerometer stays off while the drawer is open, to match
            // onDrawerOpened.
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, GPS_TIME, GPS_DESTANCE, this);
            if (!drawer.isDrawerOpen(Gravity.START)) {
                mSensorManager.registerListener(
                        fullscreenListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released and set to null, so a node reply arriving in setChannelPlay while
        // paused finds null and does not touch it.
        player.pause();
        player.release();
        player = null;
        // The listener is registered again in onResume, unless the drawer is open, and in
        // onDrawerClosed.
        mSensorManager.unregisterListener(fullscreenListener);
        mLocationManager.removeUpdates(this);
        isPaused = true;
        // Closes the current watch record on the server, and onResume opens a new one.
        stopStat();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values go into the bundle, but initActivity reads back only CHANNEL_NO.
        outState.putInt(ORIENTATION, getResources().getConfiguration().orientation);
        outState.putInt(CHANNEL_NO, channelNo);
    }

    // Initial The Activity.
    private void initActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        actionBar = (Toolbar) findViewById(R.id.action_bar);
        lyDetail = (LinearLayout) findViewById(R.id.ly_detail);
        lyTimes = (LinearLayout) findViewById(R.id.ly_times);
        lvEpgs = (ListView) findViewById(R.id.lv_epgs);
        // The adapter shares the epgs list, which is why the guide code mutates epgs in place
        // rather than replacing it.
        epgstAdapter = new EpgstAdapter(this, epgs);
        lvEpgs.setAdapter(epgstAdapter);
        imgBanner = (ImageButton) findViewById(R.id.img_banner);

        lyBanner = (RelativeLayout) findViewById(R.id.ly_banner);
        btnClose = (ImageButton) findViewById(R.id.btn_close);
        scrolltext = (ScrollTextView) findViewById(R.id.scrolltext);
        // Hides the banner and ticker until the next onResume shows them again.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lyBanner.setVisibility(View.GONE);
                scrolltext.setVisibility(View.GONE);
            }
        });

        // Logs a click for the banner being shown, then opens its link in whatever app handles
        // ACTION_VIEW.
        imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logBanner("click");
                String url = banner.getUrl();

                if (!(url.startsWith("https://") || url.startsWith("http://"))) {
                    url = "http://" + url;
                }

                Intent lIntent	= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(lIntent);
            }
        });

        fragmentMediaController = (FragmentMediaController) fragmentManager.findFragmentById(R.id.fragment_media_controller);
        // Sharedpreference
        sharedPreferencesFav = getSharedPreferences(PREF_FAV_NAME, MODE_PRIVATE);
        editorFav = sharedPreferencesFav.edit();

        sharedPreferencesLatest = getSharedPreferences(PREF_LATEST_NAME, MODE_PRIVATE);
        editorLatest = sharedPreferencesLatest.edit();

        // Channels come from the RESPONSE extra. The stored favourite numbers (default "[]") are
        // passed along so JsonConvert can build each channel with its favourite state.
        channels = JsonConvert.jsonChannels(getIntent().getStringExtra(STRING_RESPONSE), sharedPreferencesFav.getString(FAVORITE, "[]"));
        cats = JsonConvert.jsonCats(getIntent().getStringExtra(STRING_CAT), this);

        // Preload image Channel Logo
        for (Channel item:channels) {
            Picasso.with(this).load(item.getLogo()).fetch();
        }

        // After recreation, the saved channel number is used; otherwise the first channel's
        // number. Both branches need channels to hold at least one entry.
        channelNo = savedInstanceState != null ? savedInstanceState.getInt(CHANNEL_NO, channels.get(0).getChannelNumber()) : channels.get(0).getChannelNumber();

        // getIndexWithChannelNo returns 0 when no channel matches, so an unknown saved number
        // falls back to the first channel.
        channel = channels.get(getIndexWithChannelNo(channels, channelNo));

        // The first bitrate entry becomes the default. For entries (value "500", id 7) first,
        // bitrate becomes "500" and bitrateID 7; an empty list gives "300" and 0.
        bitrateSelect = DEFAULT_BITRATE_SELECT;
        bitrate =  channel.getBitRates().size() == 0 ? DEFAULT_BITRATE : channel.getBitRates().get(bitrateSelect).getValue();
        bitrateID = channel.getBitRates().size() == 0 ? 0 : channel.getBitRates().get(bitrateSelect).getId();

        Log.i("addStat", "bitrateSelect: " + bitrateSelect + ", bitrate: " + bitrate +", id: " + bitrateID );


        // addStat calls epgstAdapter.notifyDataSetChanged, so the adapter must already exist,
        // which it does from the earlier setup above.
        addStat();

        // Fullscreen
        initFullscreen();
        // Video
        initVideo();
        setChannelPlay(channel);
        // Title
        initTitle();
        // Search Box
        initSearchbox();
        setChannelTitle(channel);
        // Left fragment & DrawerNavigation
        initFragmentNavDrawer();
        getEpgs();

    }

    // Orientation Change Listener
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The search box is hidden on every orientation change, and the layout is then switched to
        // match the new orientation.
        super.onConfigurationChanged(newConfig);
        if (fragmentSearchbox != null && fragmentSearchbox.isAdded()) {
            fragmentManager.beginTransaction().hide(fragmentSearchbox).commit();
        }
        setLayoutVisible(newConfig.orientation);
    }

    // Set layout visible
    private void setLayoutVisible(int orientation) {
        // Landscape hides the side panel, toolbar, details and times and sets the window
        // fullscreen, so the video fills the screen. Any other orientation shows them and clears
        // the flag.
        int status = orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE;
        if (status == View.GONE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        lyLeft.setVisibility(status);
        actionBar.setVisibility(status);
        lyDetail.setVisibility(status);
        lyTimes.setVisibility(status);
        // The guide is fetched again on each orientation change, which also clears the current
        // list first.
        getEpgs();
    }

    // Initail the Title Layout, Star, Title, ChannelNowShow
    private void initTitle() {
        imgChannel = (ImageView) findViewById(R.id.iv_timeline);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvNowshow = (TextView) findViewById(R.id.tv_nowshow);
        btnStar = (ImageButton) findViewById(R.id.btn_star);

        // The star toggles the current channel's favourite state, saves it and updates its own
        // icon.
        btnStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFavorite();
            }
        });
    }

    // Initial video, Surface, Holder, MediaMetadataRetriever, MediaPlayer
    private void initVideo() {

        // Each call makes a new frame retriever and, through initMedia, a new player. onResume
        // relies on this after onPause has released the old player.
        mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
        vSurface = (SurfaceView) findViewById(R.id.video_view);
        vHolder = vSurface.getHolder();
        viewProgress = (RelativeLayout) findViewById(R.id.view_progress);
        vHolder.addCallback(this);
        initMedia();

    }

    // Initial media player
    private void initMedia() {
        player = new MediaPlayer();
        // Volume keys then control the music stream, which is also the stream the player uses.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);


        // After an error, the player is reset and the current URL is prepared again, so playback
        // retries the same stream and bitrate. Returning false lets MediaPlayer go on to any
        // completion listener, and none is set here.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // The MediaPlayer has moved to the Error state, must be reset!
                try {
                    player.reset();
                    player.setDataSource(MainActivity.this, Uri.parse(getURL()));
                    player.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.i("error", "prepare");
                return false;
            }
        });

    }

    // Initial fullscreen listener
    private void initFullscreen() {
        // FullscreenListener gets accelerometer readings at UI rate and is given this activity.
        // onPause, onResume and the drawer callbacks unregister and register it again.
        fullscreenListener = new FullscreenListener(this);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(
                fullscreenListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    // Initial left drawer navigation.
    private void initFragmentNavDrawer() {
        // lyLeft's width is the boundary for taps that close the drawer in dispatchTouchEvent.
        lyLeft = (LinearLayout) findViewById(R.id.ly_left);
        fragmentLeftbar = (FragmentLeftbar) getSupportFragmentManager().findFragmentById(R.id.fragment_leftbar);
        final LinearLayout linearScreen = (LinearLayout) findViewById(R.id.linear_screen);
        drawer = (DrawerLayout) findViewById(R.id.layout_drawer);
        ImageButton btn = (ImageButton) findViewById(R.id.btn_drawer);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });
        // Starts unlocked so the drawer can be swiped open. It is locked open while shown and
        // unlocked again on close.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The main screen slides right with the drawer, by the left bar's width times the
                // slide offset; a width of 300 px at offset 0.5 moves it 150 px.
                linearScreen.setX(findViewById(R.id.fragment_leftbar).getWidth() * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Log.i("drawer_status", "open");
                // While open, the drawer is locked so swipes cannot close it and the orientation
                // is frozen. The full category and channel lists go to subscribers through the
                // event bus, and the accelerometer listener stops so FullscreenListener cannot
                // rotate the screen underneath.
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                EventBus.getInstance().post(new CatChannel(cats, channels));
                mSensorManager.unregisterListener(fullscreenListener);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Log.i("drawer_status", "close");
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // Closing the drawer gives orientation back to the sensor and turns the
                // accelerometer listener on again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                mSensorManager.registerListener(
                        fullscreenListener,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
                // Only a close after a selection from the drawer loads the chosen channel.
                if (isSelect) {
                    isSelect = false;
                    setChannelTitle(channel);
                    setChannelPlay(channel);
                    getEpgs();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When a finger lifts to the right of the left panel while the drawer is open, the drawer
        // closes. The event is still passed on as usual, because the method returns super's
        // result.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.i("event_click", event.getX() + ", " + lyLeft.getWidth());
            if (drawer.isDrawerOpen(Gravity.START) && event.getX() > lyLeft.getWidth()) {
                Log.i("event_click", "open");
                drawer.closeDrawers();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void initSearchbox() {
        // The search box is added hidden once. The button shows it and posts the current channel
        // list through the event bus for it to search.
        fragmentSearchbox = new FragmentSearchbox();
        fragmentManager.beginTransaction().add(R.id.search_fragment, fragmentSearchbox).hide(fragmentSearchbox).commit();
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentManager.beginTransaction().show(fragmentSearchbox).commit();
                EventBus.getInstance().post(new SearchChannel(channels));
            }
        });

        layoutScreen = (LinearLayout) findViewById(R.id.layout_screen);
        // Any touch on the main screen hides the search box and the keyboard. Returning false lets
        // the touch reach its normal handling.
        layoutScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                fragmentManager.beginTransaction().hide(fragmentSearchbox).commit();
                hideKeyboard();
                return false;
            }
        });
    }

    /**
     * Returns the index of the first channel with this id. With no match it returns 0, the same as
     * a match at the first position.
     */
    private int getIndexWithID(ArrayList<Channel> channels, int id) {
        int index = 0;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same linear search as getIndexWithID, matching channel numbers instead. It also returns 0
     * when nothing matches, so callers get the first channel for an unknown number.
     */
    private int getIndexWithChannelNo(ArrayList<Channel> channels, int channelNumber) {
        int index = 0;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getChannelNumber() == channelNumber) {
                index = i;
                break;
            }
        }
        return index;
    }

    // Select channel from left drawer channel list.
    @Override
    public void selectChannel(int channelNumber) {
        // Only the channel, bitrate and watch record change here. Playback, the title and the
        // guide follow in onDrawerClosed once the drawer has closed, through isSelect.
        channelNo = channelNumber;
        channel = channels.get(getIndexWithChannelNo(channels, channelNo));

        bitrateSelect = DEFAULT_BITRATE_SELECT;

        bitrate =  channel.getBitRates().size() == 0 ? DEFAULT_BITRATE : channel.getBitRates().get(bitrateSelect).getValue();
        bitrateID = channel.getBitRates().size() == 0 ? 0 : channel.getBitRates().get(bitrateSelect).getId();


        // A watch record is closed only once add_stat.php has returned an id.
        if (watchID != 0) {
            stopStat();
        }

        addStat();

        drawer.closeDrawer(Gravity.START);

        isSelect = true;
    }

    // Set channel title & channel timeline now show
    private void setChannelTitle(Channel channel) {
        // The logo is loaded only from Picasso's cache, filled by the prefetch in initActivity,
        // and a failure is just logged.
        Picasso.with(this).load(channel.getLogo()).fit().networkPolicy(NetworkPolicy.OFFLINE).into(imgChannel, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                Log.v("Picasso","Could not fetch image");
            }
        });
        tvTitle.setText(getString(R.string.channel_title) + " " + channel.getName());
        // tvNowshow first gets the channel description; the guide handler later replaces it with
        // the programme now playing.
        tvNowshow.setText(getString(R.string.channel_nowshow) + " " + channel.getDescription());
        btnStar.setImageResource(channel.isFavorite() ? R.drawable.ic_fav_ac : R.drawable.ic_fav);
    }



    // Initial player with url.
    private void setChannelPlay(Channel channel) {
        viewProgress.setVisibility(View.VISIBLE);
        // A one-element final array lets the anonymous handlers share a flag they can write, so
        // that among several node replies only the first successful one switches the stream.
        final boolean[] status = {false};
        for (final Node node : channel.getNodes()) {
            // Each node host is asked in parallel. Failures are ignored, so any node that replies
            // can supply the stream.
            RestClient.getWithURL("http://" + node.getHost(), null, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    if (!status[0]) {
                        status[0] = true;
                        url_domain = "http://" +  responseString.replace("redirect=", "") + ":1935/" + node.getFolder() + "/" + channel.getStreamer() + "_";
                        Log.i("video_url", getURL());
                        try {
                            // player is null between onPause and onResume, and the reply is then
                            // dropped; onResume reloads with the url_domain set just above.
                            if (player != null) {
                                player.reset();
                                player.setDataSource(MainActivity.this, Uri.parse(getURL()));
                                player.prepareAsync();
                                // A successful switch also moves the channel to the front of the
                                // recently watched list and loads its banners.
                                addLatest(channel.getChannelNumber());
                                getBanner();
                                Log.i("channel_number", channelNo + "");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    // Get channel with category: those whose category list holds the id, or all channels for 0.
    public ArrayList<Channel> getChannelWithCategoty(int categotyID) {

        ArrayList<Channel> items = new ArrayList<>();

        for (Channel c:channels) {
            if (categotyID == 0 || c.getCat().contains(String.valueOf(categotyID))) items.add(c);
        }

        return items;
    }

    // Get channel with favorite category.
    public ArrayList<Channel> getChannelWithFavorite() {
        // Collects channels whose favourite flag is set, in list order.
        ArrayList<Channel> items = new ArrayList<>();

        for (Channel c:channels) {
            if (c.isFavorite()) {
                items.add(c);
            }
        }

        return items;
    }

    @Override
    public void onBitrateClick() {
        // The dialog gets the current channel's bitrate list and the index now in use.
        FragmentBitrateDialog fragmentBitrateDialog = new FragmentBitrateDialog();
        fragmentBitrateDialog.setBitRates(channel.getBitRates(), bitrateSelect);
        fragmentBitrateDialog.show(fragmentManager.beginTransaction(), "dialog");
    }

    /**
     * Index into the current channel's bitrate list. Every channel change resets it to 0.
     */
    private int bitrateSelect;

    @Override
    public void setBitrate(int index) {
        // The stream prefix stays the same, and only the bitrate part of getURL changes.
        bitrateSelect = index;
        // index must be within the channel's bitrate list. The new stat records its ID.
        bitrate = channel.getBitRates().get(bitrateSelect).getValue();
        bitrateID = channel.getBitRates().get(bitrateSelect).getId();
        // The player is reset and the URL is prepared again with the new bitrate. The watch record
        // is then swapped, so the server gets a new record carrying the new bitrates_id.
        try {
            player.reset();
            player.setDataSource(getApplicationContext(), Uri.parse(getURL()));
            player.prepareAsync();
            if (watchID != 0) {
                stopStat();
            }
            addStat();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // Take the screenshot & save to File. Allow the user view your screenshot and save
    @Override
    public void screenshot() {
        // Frames come from the network stream, so nothing is attempted offline and a toast
        // explains why.
        if (RestClient.isOnline(this)) {

            // getVideoFrame opens the stream URL, so it runs on the AsyncTask worker thread. The
            // result is shown and saved back on the main thread.
            new AsyncTask<Void, Integer, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    return getVideoFrame();
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    AlertDialog.Builder screenshotDialog = new AlertDialog.Builder(MainActivity.this);
                    ImageView img = new ImageView(MainActivity.this);
                    img.setImageBitmap(bitmap);
                    // The preview image is sized to the video surface, and the picture is scaled
                    // to fit inside it.
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(vSurface.getWidth(), vSurface.getHeight());
                    img.setLayoutParams(layoutParams);
                    img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    screenshotDialog.setView(img);
                    AlertDialog alert = screenshotDialog.create();
                    alert.show();
                    saveToFile(bitmap);
                }
            }.execute();
        } else {
            Toast.makeText(this, getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
        }

    }

    // Set requested orientation when user click fullscreen button on media controller.
    @Override
    public void fullscreen() {
        // A click in portrait asks for sensor landscape, and any other orientation asks for sensor
        // portrait, so the button toggles between the two.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // FullscreenListener keeps this choice until the device is turned that way too.
        getSharedPreferences(IS_FULLSCREEN_CLICK, MODE_PRIVATE).edit().putBoolean(IS_FULLSCREEN_CLICK, true)
                .putInt(ORIENTATION, getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT).commit();
    }

    // Open share dialog.
    @Override
    public void socialShared() {
        SocialShared.sharedURL(this, SHARE_LINK);
    }

    // Add channel to Favorite.
    @Override
    public void addFavorite() {
        // Toggles the favourite flag of the current channel, found by number, then sets the star
        // icon from the new state.
        channels.get(getIndexWithChannelNo(channels, channelNo)).setIsFavorite(!channels.get(getIndexWithChannelNo(channels, channelNo)).isFavorite());
        btnStar.setImageResource(channels.get(getIndexWithChannelNo(channels, channelNo)).isFavorite() ? R.drawable.ic_fav_ac : R.drawable.ic_fav);
        // Save Favorite to sharedpreference
        ArrayList<Integer> favorites = new ArrayList<>();
        for (Channel c:channels) {
            if (c.isFavorite()) favorites.add(c.getChannelNumber());
        }
        Gson gson = new Gson();
        editorFav.putString(FAVORITE, gson.toJson(favorites));
        editorFav.commit();
    }

    // Add channel to latest watch channel.
    public void addLatest(int channelNo) {
        // Keeps recently watched channel numbers newest first, stored as a JSON array under
        // LATEST.
        ArrayList<Integer> latests = new ArrayList<>();
        String strJson = sharedPreferencesLatest.getString(LATEST, "[]");
        Log.i("channel_latest",strJson);

        Gson gson = new Gson();
        latests = gson.fromJson(strJson, new TypeToken<ArrayList<Integer>>() {}.getType());

        Log.i("channel_latest", "size: " + latests.size());

        if (latests.size() > 0) {
            // Boxing to Integer makes remove() drop the value, not a position. With [5,2,9] and
            // channel 2, the list becomes [5,9] and then [2,5,9]; remove(2) with an int would have
            // dropped 9 instead.
            Integer channel = channelNo;
            latests.remove(channel);
        }
        latests.add(0, channelNo);

        Log.i("channel_latest", new Gson().toJson(latests));

        editorLatest.putString(LATEST, new Gson().toJson(latests));
        editorLatest.commit();
    }

    private String getURL() {
        // Joins the stream prefix, the bitrate and the playlist name into an HLS playlist URL.
        return url_domain + bitrate + "/playlist.m3u8";
    }

    // Get video frame to snapshot
    public Bitmap getVideoFrame() {
        // The retriever opens the current stream URL itself and returns a frame from it. The call
        // goes over the network, so screenshot runs it off the main thread.
        mediaMetadataRetriever.setDataSource(getURL());
        return mediaMetadataRetriever.getFrameAtTime();
    }


    // Save Bitmap Image to file.
    private void saveToFile(Bitmap bitmap) {
        // The millisecond timestamp gives each screenshot its own file name.
        String screenshotName = "PSI_SCREENSHOT_" + System.currentTimeMillis();
        // mkdir creates only the last folder level. The MediaStore insert below runs only once the
        // file is written.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PSIScreenshot");
        File mFilePath = new File(dir, screenshotName + ".jpg");
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        // The stream is closed by try-with-resources as well. Any failure is logged, and the
        // method returns before the media database entry is added.
        try (FileOutputStream stream = new FileOutputStream(mFilePath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            Log.e("File", e.toString());
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, screenshotName);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // The bucket id is the hash of the lower-cased file path, and the bucket name is the
        // lower-cased file name.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, mFilePath.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, mFilePath.getName().toLowerCase(Locale.US));
        // The "_data" column holds the file path, which ties this media database row to the JPEG
        // just written.
        values.put("_data", mFilePath.getAbsolutePath());
        ContentResolver cr = getContentResolver();
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // player is null between onPause and onResume, when the surface can still be created.
        if (player != null) {
            player.setDisplay(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The display is attached again before starting, in case the surface came up before the
        // player existed. Clearing isPaused keeps a later onResume without a pause from reloading
        // the stream.
        mp.setDisplay(vHolder);
        mp.start();
        viewProgress.setVisibility(View.GONE);
        isPaused = false;
    }

    @Override
    public void onBtnSearchClick(String keyword) {
        // The search box closes, and the full channel list goes to SearchActivity as JSON. The
        // chosen channel comes back in onActivityResult.
        fragmentManager.beginTransaction().hide(fragmentSearchbox).commit();
        Gson gson = new Gson();

        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(INTENT_KEYWORD, keyword);
        intent.putExtra(INTENT_CHANNELS, gson.toJson(channels));
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
    }

    @Override
    public void onItemSearchClick(int channelNumber) {
        // Unlike selectChannel, no drawer is involved, so playback, title and guide switch right
        // away.
        channelNo = channelNumber;
        channel = channels.get(getIndexWithChannelNo(channels, channelNo));
        // As in selectChannel: the first bitrate, a new watch record and this channel's guide.
        bitrateSelect = DEFAULT_BITRATE_SELECT;
        bitrate =  channel.getBitRates().size() == 0 ? DEFAULT_BITRATE : channel.getBitRates().get(bitrateSelect).getValue();
        bitrateID = channel.getBitRates().size() == 0 ? 0 : channel.getBitRates().get(bitrateSelect).getId();
        if (watchID != 0) {
            stopStat();
        }
        addStat();
        setChannelPlay(channel);
        setChannelTitle(channel);
        getEpgs();
        fragmentManager.beginTransaction().hide(fragmentSearchbox).commit();
        hideKeyboard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, the returned channel number is loaded, defaulting to channel number 1.
        // The search box is hidden for any result code.
        if (requestCode == REQUEST_CODE_SEARCH) {
            if (resultCode == RESULT_OK) {
                onItemSearchClick(data.getIntExtra(INTENT_CHANNEL_ID, 1));
            }
            if (fragmentSearchbox != null) {
                fragmentManager.beginTransaction().hide(fragmentSearchbox).commit();
            }

        }
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when some view has focus, since its window token is needed.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // Drops programmes whose start time has come; the last one dropped is shown as now playing.
    private final Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            if  (msg.what == 0) {
                Calendar calendar = Calendar.getInstance();
                for (int i = 0; i < epgs.size(); i++) {
                    // Every nowShow flag is cleared first, and removed programmes leave the list
                    // entirely.
                    epgs.get(i).setNowShow(false);
                }
                int size = epgs.size();
                nowEpgsShow = "";
                for (int i = 0; i < size; i++) {
                    String startTime = epgs.get(i).getTimeStart();

                    // Start times are split on ":", so each must have at least an hour and a
                    // minute part.
                    String [] startTimes = startTime.split(":");

                    // Minutes since midnight; 14:10 gives 14 * 60 + 10 = 850.
                    int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

                    // Hours and minutes are compared. With the list in start-time order, a clock at
                    // 14:10 and starts 06:00, 12:00 and 14:30 drop the first two, show the 12:00
                    // programme's name and leave the 14:30 one. The i-- and size-- keep the loop
                    // in step after each removal.
                    if (minuteOfDay >= Integer.parseInt(startTimes[0]) * 60 + Integer.parseInt(startTimes[1])) {
                        nowEpgsShow = epgs.get(i).getName();
                        epgs.remove(i);
                        i--;
                        size--;
                    }


                }
                epgstAdapter.notifyDataSetChanged();
                // Shows the last started programme, or an empty string when none has started. This
                // overwrites the channel description set by setChannelTitle.
                tvNowshow.setText(nowEpgsShow);
            }
        }
    };

    public void getEpgs() {
        // The old channel's guide disappears at once, before the new request completes.
        epgs.clear();
        epgstAdapter.notifyDataSetChanged();
        Calendar c = Calendar.getInstance();

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the 7-entry date_of_week
        // array. Channel 12 on a Monday requests "epg/12-" plus entry 1 plus ".json".
        Log.i("chartShow", "start, channelID:" + channel.getId() + ", day:" + getResources().getStringArray(R.array.date_of_week)[c.get(Calendar.DAY_OF_WEEK) - 1]);
        Log.i("chartShow", "http://api.example/api/epg/"+channel.getId()+"-"+getResources().getStringArray(R.array.date_of_week)[c.get(Calendar.DAY_OF_WEEK) - 1]+".json");
        RestClient.get("epg/"+channel.getId()+"-"+getResources().getStringArray(R.array.date_of_week)[c.get(Calendar.DAY_OF_WEEK) - 1]+".json", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("chartShow", response.toString());
                // The parsed programmes are appended to the shared list, which the clear above
                // emptied.
                epgs.addAll(JsonConvert.getEpgs(response.toString()));

                epgstAdapter.notifyDataSetChanged();

                // Working Thread
                nowEpgs = 0;
                // The thread only sends message 0, so the filtering runs on the main thread in
                // handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // On failure the guide stays empty.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void getBanner() {
        // The old channel's banners are cleared and the banner area hidden before the request, so
        // no stale banner shows or is clicked while it loads.
        banners.clear();
        banner = null;
        lyBanner.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.add("channel_id",String.valueOf(channel.getId()));
        params.add("device_type","App");
        Log.i("banner", "channel_id: " + String.valueOf(channel.getId()));
        RestClient.post("get_banner.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("get_banner", response.toString());
                // When banners exist, the first is shown right away, or the area stays hidden when
                // its image is empty, and it becomes the banner that clicks refer to.
                if (JsonConvert.getBanner(response.toString()).size() > 0) {
                    banners.addAll(JsonConvert.getBanner(response.toString()));
                    lyBanner.setVisibility(View.VISIBLE);

                    Log.i("banner_image", banners.get(0).getImage());
                    if (!banners.get(0).getImage().equals("")) {
                        Picasso.with(MainActivity.this).load(banners.get(0).getImage()).into(imgBanner);
                    } else {
                        lyBanner.setVisibility(View.GONE);
                    }
                    banner = banners.get(0);

                }
                Log.i("get_banner", "size: "+banners.size());


                // The ticker gets one text per banner, and an empty array when the channel has
                // none.
                String[] texts = new String[banners.size()];
                for (int i = 0; i< banners.size();i++) {
                    texts[i] = banners.get(i).getText();
                }
                scrolltext.setTexts(texts);

                scrolltext.startScroll();


                scrolltext.setOnScrollTextViewListerner(new ScrollTextView.OnScrollTextViewListerner() {
                    @Override
                    public void onChange(int scrollNumber) {
                        // scrollNumber indexes banners, so the ticker position picks the banner
                        // shown and logged as viewed. A banner without an image hides the area but
                        // is still the current banner.
                        if (banners.size() > 0 ) {
                            if (!banners.get(scrollNumber).getImage().equals("")) {
                                lyBanner.setVisibility(View.VISIBLE);
                                Picasso.with(MainActivity.this).load(banners.get(scrollNumber).getImage()).into(imgBanner);
                            } else {
                                lyBanner.setVisibility(View.GONE);
                            }
                            banner = banners.get(scrollNumber);
                            logBanner("view");
                        }

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("get_banner", "fail");
            }

            @Override
            public void onCancel() {
                super.onCancel();
                Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the current banner's id, the event type and the last known location. banner must be
     * set when this is called.
     */
    public void logBanner(String type) {
        RequestParams params = new RequestParams();
        params.add("banner_id", String.valueOf(banner.getId()));
        params.add("device_type","Android");
        params.add("log_type", type);  // view, click
        params.add("latlng", strLatlng);
        RestClient.post("log_banner.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("log_banner", response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Opens a watch record for the current channel and bitrate. The id in the reply's result
     * object becomes watchID, which stopStat sends later.
     */
    public void addStat() {
        RequestParams params = new RequestParams();
        params.add("uuid", uuid);
        params.add("channel_id", String.valueOf(channel.getId()));
        params.add("bitrates_id", String.valueOf(bitrateID));
        params.add("device","Android");
        params.add("latlng", strLatlng);
        Log.i("addStat", "bitrates_id: " + String.valueOf(bitrateID));
        RestClient.post("add_stat.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("log_banner_start", response.toString());
                try {
                    // A reply without result.id leaves watchID at its previous value.
                    JSONObject result = response.getJSONObject("result");
                    Log.i("log_banner_start", result.getString("id"));
                    watchID = result.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

        epgstAdapter.notifyDataSetChanged();
    }

    /**
     * Posts to the same add_stat.php endpoint, but with the watch id instead of the channel,
     * bitrate and location.
     */
    public void stopStat() {
        RequestParams params = new RequestParams();
        params.add("uuid", uuid);
        params.add("id", String.valueOf(watchID));
        RestClient.post("add_stat.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("log_banner_end", response.toString());

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix at latitude 1.5, longitude 2.25 stores "1.5,2.25".
        strLatlng = location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * These LocationListener callbacks need no action here.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
