/*
 * Full-screen live TV player that streams HLS channels through ExoPlayer and drives channel
 * switching from a D-pad remote, touch, and two overlay grids. The intent extras pick the starting
 * channel, and the category and channel lists come from SplashActivity. Picking a channel runs
 * playVideo, which tears down the current player, sends a "close" request, moves the channel to
 * the front of the shared recent list, and calls initializePlayer to build a new player and load
 * the EPG. The player state listener posts the reload Runnable rn to retry idle streams. PopupMenu
 * and LoadingIcon detach and reattach their views to show and hide them.
 */
package com.elrefen.roshan.roshanlivetv;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrefen.roshan.roshanlivetv.Adapter.CategoryAdapter;
import com.elrefen.roshan.roshanlivetv.Adapter.EpgAdapter;
import com.elrefen.roshan.roshanlivetv.Adapter.LiveChannelAdapter;
import com.elrefen.roshan.roshanlivetv.Parsers.EPGParser;
import com.elrefen.roshan.roshanlivetv.Utils.Categories;
import com.elrefen.roshan.roshanlivetv.Utils.CustomGridLayoutManager;
import com.elrefen.roshan.roshanlivetv.Utils.CustomLinearLayoutManager;
import com.elrefen.roshan.roshanlivetv.Utils.EPG;
import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;
import com.elrefen.roshan.roshanlivetv.interfaces.NetworkListener;
import com.elrefen.roshan.roshanlivetv.models.Parameter;
import com.elrefen.roshan.roshanlivetv.networks.NetworkTask;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one SimpleExoPlayer at a time in exoplayer. The indices live_pos, catPOS and recentpos
 * choose what playVideo plays next, so they must be set before it is called.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * Channel stream id put into the stream URL. The intent's "id" extra overwrites this initial
     * value whenever extras are present.
     */
    String Channel_ID = "3097";
    String User_ID, Type, EpgId, Code;
    TextView name;

    RecyclerView epg_list;


    //--------------------------
    PlayerView player;
    PlayerControlView playerControl;
    /**
     * playerpopup holds the category and channel grids; recentpopup holds the recent-channels grid
     * opened with the TV contents menu key.
     */
    View recentpopup, playerpopup;
    HlsMediaSource videoSource;
    Uri videoURI;
    DataSource.Factory dataSourceFactory;
    ImaAdsLoader imaAdsLoader;
    SimpleExoPlayer exoplayer;
    /**
     * Written in onStop from the player's content position; no shown code reads it back.
     */
    long contentPosition;
    private String FullURL;
    //----------------------


    //--------------------
    RecyclerView cat_menu, live_tv, recent_channels;
    CategoryAdapter cadapter;
    LiveChannelAdapter adapter;
    /**
     * catPOS is the category whose channels are playing, and live_pos is the channel's index
     * inside liveChannels; playVideo reads live_pos directly.
     */
    int catPOS, live_pos;
    /**
     * Index into recentchannels of the tile clicked in the recent popup; playVideo reads it only
     * while recent is true.
     */
    int recentpos;
    /**
     * Remote and keyboard key codes compared against in the key handlers. KEY_DOWN and KEY_UP also
     * double as load codes passed to getChannels.
     */
    final int KEY_UP = KeyEvent.KEYCODE_DPAD_UP, KEY_DOWN = KeyEvent.KEYCODE_DPAD_DOWN, KEY_LEFT = KeyEvent.KEYCODE_DPAD_LEFT, KEY_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            KEY_ENTER = KeyEvent.KEYCODE_ENTER, KEY_SPACE = KeyEvent.KEYCODE_SPACE, KEY_BACK = KeyEvent.KEYCODE_BACK, KEY_OK = KeyEvent.KEYCODE_DPAD_CENTER,
            KEY_MENU = KeyEvent.KEYCODE_MENU, KEY_LIST = KeyEvent.KEYCODE_TV_CONTENTS_MENU, KEY_INFO = KeyEvent.KEYCODE_INFO,
            KEY_PLAY = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KEY_STOP = KeyEvent.KEYCODE_MEDIA_STOP, KEY_NEXT = KeyEvent.KEYCODE_MEDIA_NEXT,
            KEY_PREV = KeyEvent.KEYCODE_MEDIA_PREVIOUS, KEY_REWIND = KeyEvent.KEYCODE_MEDIA_REWIND, KEY_FORWARD = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
    /**
     * Static, so the recent list outlives this activity instance and is shared by every
     * PlayerActivity in the process. prepareRecentList caps it at 15 entries.
     */
    static ArrayList<LiveChannels> recentchannels = new ArrayList<>();
    /**
     * catPOS1 stays -1 until a category is clicked in the popup and then holds that category. ccat
     * is the category row re-selected when focus moves left out of the channel grid.
     */
    int catPOS1 = -1, ccat = 0;
    /**
     * recent makes playVideo take its channel from the recent list. firstruncheck limits the
     * first-load setup in afterLoadingStuff to one run. ppopupcheck stays true until the popup is
     * first shown, and it changes how PopupMenu hides it.
     */
    boolean recent = false, firstruncheck = true, ppopupcheck = true;
    ArrayList<Categories> categories;
    ArrayList<LiveChannels> liveChannels, liverunning, allChannels;
    /**
     * Remembered parents of the loading wheel and the popup, recorded when each view is detached
     * so that showing it again can re-add it to the same container.
     */
    ViewGroup parentView = null, dparentView = null;
    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;

    //Buffere icon
    ProgressBar dialog;
    //--------------------


    //Reloader
    Handler hn = new Handler();
    /**
     * Retry step posted on hn after the player goes idle. It shows the spinner and controls,
     * re-prepares the existing source if the player and source still exist, and otherwise rebuilds
     * everything through playVideo.
     */
    Runnable rn = new Runnable() {
        @Override
        public void run() {
            LoadingIcon(true);
            playerControl.show();
            if (exoplayer != null && videoSource != null) {
                exoplayer.prepare(videoSource);
            } else
                playVideo();
        }
    };

    //Live list grid view
    int numberOfColumns = 8;
    /**
     * Process-wide cookie store that accepts cookies only from the server that set them. HTTP
     * requests made through java.net connections then send back the cookies the stream server set.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    /**
     * Counts consecutive idle states of the player. Reaching STATE_READY resets it to 0, and a
     * retry is posted only while it stays below 5, so at most four delayed retries run in a row.
     */
    int retry_count=0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView further down, or Android
        // throws when it is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // Hardware volume keys then adjust the music stream, the same stream the volume seek bar
        // changes.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_player);


        // Installs the shared cookie manager only if another handler is the default, so repeated
        // onCreate calls do not replace it.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        //-------------------------------

        player = findViewById(R.id.video);
        playerControl = findViewById(R.id.videocontrol);
        playerpopup = findViewById(R.id.playerpopup);
        recentpopup = findViewById(R.id.recentpopup);
        name = playerControl.findViewById(R.id.live_name);
        dialog = findViewById(R.id.progress_wheel_small);

        // IMA ads loader built for the fixed tag URL from getAdTagUri. It is released in
        // onDestroy.
        imaAdsLoader = new ImaAdsLoader(this, getAdTagUri());

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //Categories
        cat_menu = findViewById(R.id.live_cat);
        // Categories stack vertically in one column, while the live channel grid below uses
        // numberOfColumns (8) columns and the recent grid uses 4.
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        cat_menu.setLayoutManager(layoutManager);
        live_tv = findViewById(R.id.live_tv);

        epg_list = playerControl.findViewById(R.id.epg_list);
        LinearLayoutManager epg_layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        epg_list.setLayoutManager(epg_layoutManager);

        live_tv.setLayoutManager(new CustomGridLayoutManager(this, numberOfColumns));

        recent_channels = findViewById(R.id.recent_channels);
        recent_channels.setLayoutManager(new CustomGridLayoutManager(this, 4));
        player.setFocusable(true);


        //Get Live TV ID
        Bundle extra = getIntent().getExtras();
        // Without extras, the initial Channel_ID is kept, while the code, user and EPG ids stay
        // null until set elsewhere.
        if (extra != null) {
            Channel_ID = extra.getString("id");
            User_ID = extra.getString("user_id");
            Type = extra.getString("type");
            name.setText(extra.getString("name"));
            catPOS = extra.getInt("catpos");
            live_pos = extra.getInt("livepos");
            EpgId = extra.getString("epgid");
            Code = extra.getString("code");

        }

        // The volume seek bar must exist before keyEvents can handle the left and right keys.
        initControls();

        // getChannelsCat filters allChannels, so allChannels must be loaded first. The same
        // getChannelsCat call starts the first category load, which fills the recent list.
        allChannels = SplashActivity.getallChannels();
        getChannelsCat();
        PopupMenu(false);

    }


    @Override
    protected void onStop() {
        // The player is released on stop. Clearing videoSource makes onResume build a new player
        // instead of resuming the released one.
        contentPosition = exoplayer.getContentPosition();
        exoplayer.release();
        videoSource = null;
        // Removes any pending retry so that rn does not prepare a source after the player is gone.
        hn.removeCallbacks(rn);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        imaAdsLoader.release();
        exoplayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Sends the "close" request for the user's Code before leaving. The listener only handles
        // the result, so the release and finish below do not wait for it.
        ArrayList<Parameter> parameter = new ArrayList<>();
        parameter.add(new Parameter("code", Code));
        NetworkTask task = new NetworkTask(PlayerActivity.this, "POST", "close", parameter);
        task.setShowProgress(false);
        task.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(String error) {
                exoplayer.setPlayWhenReady(true);
            }

            @Override
            public void onCancel() {
            }
        });

        task.execute();
        exoplayer.release();
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Pauses playback while the activity is paused. onResume starts it again if the player and
        // source survived.
        exoplayer.setPlayWhenReady(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are non-null after only a pause. After onStop cleared videoSource, or on first
        // start, initializePlayer builds a fresh player and source.
        if (exoplayer != null && videoSource != null)
            exoplayer.setPlayWhenReady(true);
        else
            initializePlayer();

    }


    /**
     * Switches to the channel chosen by the recent flag and the index fields. It tears down the
     * old player, notifies the server with "close", reorders the recent list, rebuilds the recent
     * grid, and starts a new player.
     */
    public void playVideo() {
        try {
            // The pending retry is removed first, so a retry cannot fire against the player that
            // is about to be released.
            hn.removeCallbacks(rn);
            exoplayer.setPlayWhenReady(false);
            if (videoSource != null) {
                videoSource.releaseSource(null);
            }
            exoplayer.release();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when the release throws, so the player and source are always nulled before
            // initializePlayer replaces them.
            videoSource = null;
            exoplayer = null;
            System.gc();
        }

        try {
            LoadingIcon(true);
            // "close" is sent for the current Code on every switch. Success and error are only
            // logged and do not block the new stream.
            ArrayList<Parameter> parameter = new ArrayList<>();
            parameter.add(new Parameter("code", Code));
            NetworkTask task = new NetworkTask(PlayerActivity.this, "POST", "close", parameter);
            task.setShowProgress(false);
            task.setListener(new NetworkListener() {
                @Override
                public void onSuccess(String result) {
                    Log.w("Close", "Success");
                }

                @Override
                public void onError(String errortext) {
                    Log.w("Close", "Error");
                }

                @Override
                public void onCancel() {
                }
            });
            task.execute();

            // Recent path: the clicked recent entry moves to index 0 and is played from there. For
            // example, clicking recentpos 3 in [A,B,C,D] gives [D,A,B,C] and plays D.
            if (recent) {
                LiveChannels dup_live_channels = recentchannels.get(recentpos);
                // The entry was just read from the same list, so the index check passes. Removing
                // it and re-adding it at 0 keeps it in the list exactly once.
                if (recentchannels.indexOf(dup_live_channels) != -1) {
                    recentchannels.remove(dup_live_channels);
                    recentchannels.add(0, dup_live_channels);
                }
                Channel_ID = recentchannels.get(0).getStream_id();
                EpgId = recentchannels.get(0).getEpgId();
                name.setText(recentchannels.get(0).getName());
                recent = false;
            } else {
                // Normal path: the channel at live_pos in the current category is played. remove()
                // first drops it from the recent list if present (by equals), so it appears only
                // once, at the front.
                LiveChannels dup_live_channels = liveChannels.get(live_pos);
                recentchannels.remove(dup_live_channels);
                recentchannels.add(0, dup_live_channels);
                Channel_ID = liveChannels.get(live_pos).getStream_id();
                EpgId = liveChannels.get(live_pos).getEpgId();
                name.setText(liveChannels.get(live_pos).getName());
            }
            // The recent grid is rebuilt after every switch, so its adapter always reflects the
            // reordered list.
            prepareRecentList();
            initializePlayer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new SimpleExoPlayer for the current Code and Channel_ID and binds it to the view
     * and the separate control view. It loads the EPG and wires the key, touch and state
     * listeners. playVideo and onResume call it.
     */
    public void initializePlayer() {
        LoadingIcon(true);

        //Exo Player
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
        // The HTTP source sends the "RoshanTV_V1" user agent with default connect and read
        // timeouts. The final true allows redirects that switch between http and https.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory("RoshanTV_V1", null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        // Every stream request asks the server to close the connection after the response.
        httpDataSourceFactory.getDefaultRequestProperties().set("Connection", "close");

        dataSourceFactory = new DefaultDataSourceFactory(this, null, httpDataSourceFactory);

        // Tracks are chosen by the adaptive selector built above, so HLS variants can change with
        // measured bandwidth.
        exoplayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        player.setPlayer(exoplayer);
        // The built-in controller is off. The separate playerControl view is bound to the same
        // player and shown explicitly by the key, touch and EPG handlers.
        player.setUseController(false);
        playerControl.setPlayer(player.getPlayer());


        try {
            // The stream URL is built from the user's Code, a "Pass"-prefixed copy of it, and the
            // channel id.
            FullURL = "http://live-tv.example/live/" + Code + "/Pass" + Code + "/" + Channel_ID + ".m3u8";
            videoURI = Uri.parse(FullURL);
            videoSource =
                    new HlsMediaSource.Factory(
                            new DefaultHlsDataSourceFactory(dataSourceFactory))
                            .createMediaSource(videoURI);

            exoplayer.prepare(videoSource);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // EPG loading starts asynchronously for the current EpgId. Its result replaces the adapter
        // of the EPG strip.
        getEpgs();

        exoplayer.setPlayWhenReady(true);
        player.requestFocus();


        // Acts on key release only. Each release shows the controls and goes through keyEvents.
        // Returning false lets the view still handle the key itself.
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, final int keyCode, final KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    playerControl.show();
                    keyEvents(keyCode);
                }
                return false;
            }
        };
        player.setOnKeyListener(onKeyListener);

        // Lifting a finger anywhere on the video opens the channel popup on the playing channel
        // and takes focus off the player so that the grids receive keys.
        player.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    PopupMenu(true);
                    player.setFocusable(false);
                    ccat = catPOS;
                    try {
                        live_tv.smoothScrollToPosition(live_pos);
                        adapter.setItemSelection(live_pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true consumes every touch event, so the player view does not handle
                // touches itself.
                return true;
            }
        });

        exoplayer.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            // READY hides the spinner and resets the retry counter, and BUFFERING shows the
            // spinner. Each IDLE schedules rn after 2000 ms while fewer than 5 consecutive idles
            // have occurred; a fifth idle without a READY in between schedules nothing.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                if (playbackState == ExoPlayer.STATE_READY) {
                    LoadingIcon(false);
                    retry_count=0;
                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    LoadingIcon(true);
                } else if (playbackState == ExoPlayer.STATE_IDLE) {
                    retry_count++;
                    if (retry_count<5) {
                        hn.postDelayed(rn, 2000);
                    }
                }
                Log.e("State", "Player state changed to " + playbackState + "!");
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // The spinner is hidden on any error. A source error whose message contains
            // "offline.mp4" also shows an offline toast; the message is logged whether or not it
            // matches.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                LoadingIcon(false);
                if (error.getSourceException() != null) {
                    if (error.getSourceException().getMessage() != null) {
                        if (error.getSourceException().getMessage().contains("offline.mp4")) {
                            Toast.makeText(PlayerActivity.this, "Sorry! This Stream is offline", Toast.LENGTH_LONG).show();
                        }
                        Log.e("Exception", error.getSourceException().getMessage());
                    }
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.w("PositionDiscontinuity:", reason+"");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }


        });
    }

    /**
     * Returns a fixed ad tag URL, parsed into a Uri for the IMA loader built in onCreate.
     */
    private Uri getAdTagUri() {
        String tagUrl = "https://pubads.g.doubleclick.net/gampad/ads?" +
                "sz=640x480&iu=/124319096/external/single_ad_samples&ciu_szs=300x250&impl=s&" +
                "gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&" +
                "cust_params=deployment%3Ddevsite%26sample_ct%3Dlinear&correlator=";
        return Uri.parse(tagUrl);
    }

    //Categories Loading
    public void getChannelsCat() {
        // Builds the category list from SplashActivity's data and then loads the category at
        // catPOS from the intent with load code 0. That code makes afterLoadingStuff give focus to
        // the player.
        categories = SplashActivity.getCategories();
        cadapter = new CategoryAdapter(this, categories, R.layout.listitem_cat);
        cadapter.setItemClickListener(new CategoryAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos) {
                // A clicked category loads with code 2438. afterLoadingStuff then replaces the
                // grid items, passing true to setItems, and scrolls to the top.
                String cat_id = categories.get(pos).getCategory_id();
                catPOS1 = pos;
                ccat = catPOS1;
                getChannels(cat_id, 2438);
            }
        });
        cadapter.setItemKeyListener(new CategoryAdapter.OnItemKeyListener() {

            @Override
            public boolean onItemKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // MENU or BACK released on a category closes the open popup and returns focus
                    // and controls to the player. Otherwise the key is not consumed.
                    if (keyCode == KEY_MENU || keyCode == KEY_BACK) {
                        if (playerpopup.getVisibility() == View.VISIBLE) {
                            PopupMenu(false);
                            player.setFocusable(true);
                            player.requestFocus();
                            playerControl.show();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        cat_menu.setAdapter(cadapter);
        getChannels(categories.get(catPOS).getCategory_id(), 0);
    }


    //Live Channel Loading
    public LiveChannelAdapter getAdapter() {
        // Builds the channel grid adapter over the current liveChannels with numberOfColumns
        // columns, wiring click-to-play, long-press favourite toggling and remote-key handling.
        LiveChannelAdapter adapter = new LiveChannelAdapter(this, liveChannels, R.layout.listitem_main, numberOfColumns, false);
        adapter.setItemClickListener(new LiveChannelAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos) {
                live_pos = pos;
                recent = false;
                // A category picked in the popup becomes the playing category only once one of its
                // channels is clicked, so just browsing categories leaves catPOS unchanged.
                if (catPOS1 != -1)
                    catPOS = catPOS1;
                PopupMenu(false);
                player.setFocusable(true);
                playVideo();
            }
        });
        adapter.setItemLongClickListener(new LiveChannelAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position, LiveChannelAdapter.ViewHolder holder) {
                // Long press toggles the favourite flag: a liked value of 1 sends delete_like, and
                // any other value sends add_like.
                LiveChannels dup_live_channels = liveChannels.get(position);
                if (dup_live_channels.getLiked() == 1)
                    SetUnFav(dup_live_channels.getStream_id(), dup_live_channels, holder);
                else
                    SetFav(dup_live_channels.getStream_id(), dup_live_channels, holder);
                return true;

            }
        });
        adapter.setItemKeyListener(new LiveChannelAdapter.OnItemKeyListener() {

            @Override
            public boolean onItemKey(View view, int keycode, KeyEvent event, int pos) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // MENU or BACK closes the popup and gives focus back to the player. RIGHT
                    // scrolls the category list to the playing category.
                    if (keycode == KEY_MENU || keycode == KEY_BACK) {
                        if (playerpopup.getVisibility() == View.VISIBLE) {
                            PopupMenu(false);
                            player.setFocusable(true);
                            player.requestFocus();
                            playerControl.show();
                            return true;
                        }
                    } else if (keycode == KEY_RIGHT) {

                        cat_menu.smoothScrollToPosition(catPOS);
                    }
                }


                // Position 0, 8, 16 and so on are in the first of the 8 columns. For example, pos
                // 16 gives 16 % 8 == 0, so LEFT there re-selects category ccat instead of moving
                // inside the grid.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Left on the first column moves focus back to the category list
                    if (keycode == KEY_LEFT && (pos % numberOfColumns == 0)) {
                        cadapter.setItemSelection(ccat);
                        return true;
                    }
                }


                return false;
            }
        });
        return adapter;
    }

    public void getChannels(String Category_id, int keycode) {
        // Rebuilds liveChannels with only the channels whose category id equals Category_id, then
        // passes the load code on to afterLoadingStuff.
        liveChannels = new ArrayList<>();
        if (allChannels.size() > 0) {
            for (int i = 0; i < allChannels.size(); i++) {
                if (allChannels.get(i).getCategory_id().equals(Category_id))
                    liveChannels.add(allChannels.get(i));
            }
            afterLoadingStuff(Category_id, keycode);

        } else
            allChannels = SplashActivity.getallChannels();

    }

    /**
     * pos is the load code from getChannels: 0 for the first load, 2438 for a category click, and
     * -1, -2, KEY_DOWN or KEY_UP for channel stepping in keyEvents2.
     */
    private void afterLoadingStuff(String Category_id, int pos) {
        if (adapter == null) {
            adapter = getAdapter();
            live_tv.setAdapter(adapter);
        } else {
            // The first load creates the adapter. Later loads reuse it with the new list, and true
            // is passed only for a category click.
            adapter.setItems(liveChannels, pos == 2438);
            adapter.notifyDataSetChanged();
        }

        // Any load with a non-zero code also makes this list the one channel stepping works on,
        // and codes -1, -2, KEY_DOWN and KEY_UP start playback from here.
        keyEvents2(Category_id, pos);

        //On screen Grid loading on first time
        if (firstruncheck) {
            live_tv.smoothScrollToPosition(live_pos);
            LiveChannels dup_live_channels = liveChannels.get(live_pos);
            recentchannels.remove(dup_live_channels);
            recentchannels.add(0, dup_live_channels);
            prepareRecentList();
            firstruncheck = false;
        }
        if (pos == 2438)
            live_tv.scrollToPosition(0);
        // Code 0 is the initial load from getChannelsCat. Focus goes to the player so the remote
        // controls playback at once.
        if (pos == 0)
            player.requestFocus();
    }


    /**
     * Creates the volume seek bar with the music stream's maximum and current level. Moving it
     * sets that stream's volume and shows the system volume UI; keyEvents moves it with LEFT and
     * RIGHT.
     */
    private void initControls() {
        try {
            volumeSeekbar = new SeekBar(this);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress keeps the seek bar's value between 0 and max, so stepping past
                    // either end changes nothing further.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            progress, AudioManager.FLAG_SHOW_UI);

                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Handles a released remote key while the player has focus. OK, ENTER, SPACE and MENU open the
     * channel popup. The contents-menu key opens the recent grid. UP and DOWN and NEXT and PREV
     * step channels with wrap-around. RIGHT and LEFT change the volume by one.
     */
    public void keyEvents(int keyCode) {
        if (keyCode == KEY_ENTER || keyCode == KEY_OK || keyCode == KEY_SPACE || keyCode == KEY_MENU) {
            PopupMenu(true);
            player.setFocusable(false);
            ccat = catPOS;
        } else if (keyCode == KEY_LIST) {
            recentpopup.setVisibility(View.VISIBLE);
            recent_channels.requestFocus();
        } else {

            playerControl.show();
            recent = false;
            // DOWN and PREV go to the previous channel. Once liverunning has been set, live_pos
            // steps back and wraps to the last index; for example, at 0 with 12 channels it plays
            // index 11.
            if (keyCode == KEY_DOWN || keyCode == KEY_PREV) {
                if (categories != null && categories.size() > 0) {

                    if (liverunning != null && liverunning.size() > 0) {
                        int currentPos = --live_pos;
                        if (currentPos >= 0)
                            playVideo();
                        else {
                            live_pos = (liverunning.size() - 1);
                            playVideo();
                        }
                    } else {
                        // Before any stepping list exists, the playing category is reloaded with
                        // code -1, and keyEvents2 then does the same step.
                        getChannels(categories.get(catPOS).getCategory_id(), -1);
                    }

                }
            } else if (keyCode == KEY_UP || keyCode == KEY_NEXT) {
                if (categories != null && categories.size() > 0) {
                    if (liverunning != null && liverunning.size() > 0) {
                        // UP and NEXT go to the next channel. For example, with 12 channels, index
                        // 11 wraps to 0.
                        int nextPos = ++live_pos;
                        if (nextPos < liverunning.size())
                            playVideo();
                        else {
                            live_pos = 0;
                            playVideo();
                        }
                    } else {
                        getChannels(categories.get(catPOS).getCategory_id(), -2);
                    }
                }
            } else if (keyCode == KEY_RIGHT) {
                // RIGHT and LEFT step the seek bar by one; its change listener then applies the
                // new volume to the music stream.
                int curVolume = volumeSeekbar.getProgress();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    volumeSeekbar.setProgress(curVolume + 1, true);
                } else {
                    volumeSeekbar.setProgress(curVolume + 1);
                }
            } else if (keyCode == KEY_LEFT) {
                int curVolume = volumeSeekbar.getProgress();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    volumeSeekbar.setProgress(curVolume - 1, true);
                } else {
                    volumeSeekbar.setProgress(curVolume - 1);
                }
            }
        }
    }

    /**
     * Runs after every category load. For the stepping codes it picks and plays a channel from the
     * just-loaded list, and for other codes it only updates liverunning.
     */
    public void keyEvents2(String category, int pos) {
        // liverunning is the same list object as liveChannels, not a copy, so both indices point
        // to the same channels.
        if (pos != 0)
            liverunning = liveChannels;

        // For KEY_DOWN, a non-empty category plays its last channel. An empty one moves catPOS
        // back one, wrapping to the last category, and loads that category with the same code.
        if (pos == KEY_DOWN) {
            if (liverunning.size() > 0) {
                live_pos = liverunning.size() - 1;
                playVideo();
            } else {
                catPOS -= 1;
                if (catPOS < 0) {
                    catPOS = categories.size() - 1;
                }
                getChannels(categories.get(catPOS).getCategory_id(), KEY_DOWN);
            }
        } else if (pos == KEY_UP) {
            if (liverunning.size() > 0) {
                live_pos = 0;
                playVideo();
            } else {
                catPOS += 1;
                if (catPOS > categories.size()) {
                    catPOS = 0;
                }
                getChannels(categories.get(catPOS).getCategory_id(), KEY_UP);
            }
        } else if (pos == -1) {
            int currentPos = --live_pos;
            if (currentPos >= 0)
                playVideo();
            else {
                live_pos = (liverunning.size() - 1);
                playVideo();
            }
        } else if (pos == -2) {
            int nextPos = ++live_pos;
            if (nextPos < liverunning.size())
                playVideo();
            else {
                live_pos = 0;
                playVideo();
            }
        }

    }


    //EPG Loading
    public void getEpgs() {
        // Fetches the programme guide for EpgId with a GET and fills the horizontal EPG strip
        // inside the control view.
        ArrayList<Parameter> parameter = new ArrayList<>();
        parameter.add(new Parameter("epg_channel_id", EpgId));
        NetworkTask task = new NetworkTask(PlayerActivity.this, "GET", "get_epgs_channel", parameter);
        task.setShowProgress(false);
        task.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Expects a JSON object with a "data" array. A response without it throws
                    // JSONException and is handled below.
                    JSONArray epg_array = obj.getJSONArray("data");
                    ArrayList<EPG> epgs = new EPGParser().parse(epg_array);

                    EpgAdapter adapter = new EpgAdapter(PlayerActivity.this, epgs);
                    adapter.setFocusChangeListener(new EpgAdapter.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean focused) {
                            if (focused) {
                                view.setBackgroundResource(R.drawable.epg_style_selected);
                                // A focused programme gets the selected background and keeps the
                                // controls up with a 5000 ms timeout while the user browses the
                                // guide.
                                playerControl.setShowTimeoutMs(5000);
                                playerControl.show();
                            } else {
                                view.setBackgroundResource(R.drawable.epg_style);
                            }
                        }
                    });
                    epg_list.setAdapter(adapter);
                    playerControl.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On malformed JSON, the strip gets an empty adapter, so the previous
                    // channel's guide is not left showing.
                    EpgAdapter adapter = new EpgAdapter(PlayerActivity.this, new ArrayList<EPG>());
                    epg_list.setAdapter(adapter);
                }
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onCancel() {
            }
        });
        task.execute();
    }

    /**
     * Trims the shared recent list to its first 15 entries and rebuilds the 4-column recent grid
     * with click, long-press and key handlers.
     */
    public void prepareRecentList() {
        // Removes index 15 while more than 15 remain. For example, 17 entries lose two and keep
        // indices 0 through 14, the most recently moved-to-front.
        while (true) {
            if (recentchannels.size() > 15) {
                recentchannels.remove(15);
            } else {
                break;
            }
        }

        // A new adapter is made on every call because playVideo and the first load reorder the
        // list before calling this.
        LiveChannelAdapter adapter = new LiveChannelAdapter(PlayerActivity.this, recentchannels, R.layout.listitem_main, 4, false);
        adapter.setItemClickListener(new LiveChannelAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos) {
                // A click sets the recent flag and index and then calls playVideo, which moves
                // that entry to the front and clears the flag again.
                recent = true;
                recentpos = pos;
                recentpopup.setVisibility(View.INVISIBLE);
                player.setFocusable(true);
                playVideo();
            }
        });
        adapter.setItemLongClickListener(new LiveChannelAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position, LiveChannelAdapter.ViewHolder holder) {
                LiveChannels dup_live_channels = recentchannels.get(position);
                if (dup_live_channels.getLiked() == 1)
                    SetUnFav(dup_live_channels.getStream_id(), dup_live_channels, holder);
                else
                    SetFav(dup_live_channels.getStream_id(), dup_live_channels, holder);
                return true;
            }
        });
        adapter.setItemKeyListener(new LiveChannelAdapter.OnItemKeyListener() {

            @Override
            public boolean onItemKey(View view, int keycode, KeyEvent event, int pos) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // MENU or BACK hides the recent popup, returns focus to the player and clears
                    // the recent flag.
                    if (keycode == KEY_MENU || keycode == KEY_BACK) {
                        if (recentpopup.getVisibility() == View.VISIBLE) {
                            recentpopup.setVisibility(View.INVISIBLE);
                            player.setFocusable(true);
                            player.requestFocus();
                            playerControl.show();
                            recent = false;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        recent_channels.setAdapter(adapter);
    }

    /**
     * Shows (true) or hides (false) the channel popup. Until it is first shown it is only toggled
     * invisible. After that, hiding detaches it from its parent and showing re-attaches it to the
     * remembered parent, then scrolls to and selects the playing channel.
     */
    public void PopupMenu(boolean status) {
        try {
            if (playerpopup != null) {
                if (status) {
                    // The popup is first shown in place. ppopupcheck is cleared here, so later
                    // hides detach the view.
                    if (ppopupcheck) {
                        playerpopup.setVisibility(View.VISIBLE);
                        ppopupcheck = false;

                        try {
                            live_tv.scrollToPosition(live_pos);
                            adapter.setItemSelection(live_pos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Re-attaching needs the parent recorded by an earlier hide, and the
                        // visibility check keeps the view from being added twice.
                        if (dparentView != null && playerpopup.getVisibility() != View.VISIBLE) {
                            dparentView.addView(playerpopup);
                            playerpopup.setVisibility(View.VISIBLE);

                            try {
                                live_tv.scrollToPosition(live_pos);
                                adapter.setItemSelection(live_pos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // onCreate's hide happens while ppopupcheck is still true, so the popup is
                    // left attached and only made invisible.
                    if (ppopupcheck) {
                        playerpopup.setVisibility(View.INVISIBLE);
                    } else {
                        // The parent is recorded before removal so that the next show can add the
                        // view back to it.
                        if (playerpopup.getVisibility() == View.VISIBLE) {
                            playerpopup.setVisibility(View.GONE);
                            dparentView = (ViewGroup) playerpopup.getParent();
                            dparentView.removeView(playerpopup);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows (true) or hides (false) the buffering wheel by detaching and re-attaching it like
     * PopupMenu. Showing re-adds the wheel only after a hide has recorded its parent, so before
     * the first hide a show changes nothing.
     */
    public void LoadingIcon(boolean status) {

        try {
            if (dialog != null) {
                if (status) {
                    // The visibility check keeps the wheel from being added to the same parent
                    // twice.
                    if (parentView != null && dialog.getVisibility() != View.VISIBLE) {
                        parentView.addView(dialog);
                        dialog.setVisibility(View.VISIBLE);

                    }
                } else {

                    // Hiding does nothing unless the wheel is visible. This keeps the parent from
                    // being overwritten by a null parent of an already detached view.
                    if (dialog.getVisibility() == View.VISIBLE) {
                        dialog.setVisibility(View.GONE);
                        parentView = (ViewGroup) dialog.getParent();
                        parentView.removeView(dialog);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends add_like for the channel with the user id and type "live". On success it marks the
     * model liked and updates the favourite view of the tile that was long-pressed.
     */
    public void SetFav(String Video_id, final LiveChannels dup_live_channels, final LiveChannelAdapter.ViewHolder holder) {
        ArrayList<Parameter> parameter = new ArrayList<>();
        parameter.add(new Parameter("user_id", User_ID));
        parameter.add(new Parameter("video_id", Video_id));
        parameter.add(new Parameter("type", "live"));
        NetworkTask task = new NetworkTask(PlayerActivity.this, "POST", "add_like", parameter);
        task.setShowProgress(false);
        task.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The response is parsed only to check that it is a JSON object. Invalid JSON
                    // shows an error toast and leaves the liked flag unchanged.
                    JSONObject obj = new JSONObject(result);

                    dup_live_channels.setLiked(1);
                    holder.getFavorite().setFavorite(true, true);

                } catch (JSONException e) {
                    Toast.makeText(PlayerActivity.this, "Internett-problem, vennligst prøv igjen", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(PlayerActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            }
        });
        task.execute();
    }

    /**
     * Reverse of SetFav: sends delete_like, and on a JSON response clears the liked flag and
     * updates the tile's favourite view. Network errors show the error text in a toast.
     */
    public void SetUnFav(String Video_id, final LiveChannels dup_live_channels, final LiveChannelAdapter.ViewHolder holder) {
        ArrayList<Parameter> parameter = new ArrayList<>();
        parameter.add(new Parameter("user_id", User_ID));
        parameter.add(new Parameter("video_id", Video_id));
        parameter.add(new Parameter("type", "live"));
        NetworkTask task = new NetworkTask(PlayerActivity.this, "POST", "delete_like", parameter);
        task.setShowProgress(false);
        task.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);

                    dup_live_channels.setLiked(0);
                    holder.getFavorite().setFavorite(false, true);

                } catch (JSONException e) {
                    Toast.makeText(PlayerActivity.this, "Internett-problem, vennligst prøv igjen", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(PlayerActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            }
        });
        task.execute();
    }


}
