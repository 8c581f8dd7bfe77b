/*
 * Plays one fixed HLS live stream full screen with ExoPlayer, showing a loading spinner while
 * buffering and retrying when the player goes idle. onCreate calls playVideo, which tears down any
 * existing player and source and then calls initializePlayer to build a new player, source and
 * state listener. The listener drives LoadingIcon and the retry counter, and the shared Handler
 * runs the retry Runnable, which re-prepares the existing source or rebuilds everything through
 * playVideo. Lifecycle methods pause, resume or release the shared exoplayer; onResume rebuilds it
 * when onStop has cleared the source.
 */
package com.elrefen.roshan.roshanlivetv;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrefen.roshan.roshanlivetv.Adapter.CategoryAdapter;
import com.elrefen.roshan.roshanlivetv.Adapter.LiveChannelAdapter;
import com.elrefen.roshan.roshanlivetv.Utils.Categories;
import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;
import com.google.android.exoplayer2.ExoPlaybackException;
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
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.ArrayList;

public class TestPlayerActivity extends AppCompatActivity {

    String Channel_ID="3097", User_ID, Type, Code, EpgId;

    DataSource.Factory dataSourceFactory;


    ArrayList<Categories> categories;
    ArrayList<LiveChannels> allChannels;
    ArrayList<LiveChannels> liveChannels;
    ArrayList<LiveChannels> liverunning;
    static ArrayList<LiveChannels> recentchannels= new ArrayList<>();

    HlsMediaSource videoSource;

    private String FullURL;
    Uri videoURI;

    LiveChannelAdapter adapter;
    CategoryAdapter cadapter;

    SimpleExoPlayer exoplayer;
    ImaAdsLoader imaAdsLoader;
    PlayerView player;
    PlayerControlView playerControl;
    RecyclerView live_tv, recent_channels;
    RecyclerView cat_menu;
    RecyclerView epg_list;

    View playerpopup, recentpopup;

    /**
     * retry_count counts consecutive idle states since the last READY and limits automatic
     * retries.
     */
    int numberOfColumns =8, retry_count, live_pos, catPOS, recentpos;
    long contentPosition;
    TextView name;

    final int
            KEY_UP = KeyEvent.KEYCODE_DPAD_UP,
            KEY_DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
            KEY_LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
            KEY_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            KEY_ENTER = KeyEvent.KEYCODE_ENTER,
            KEY_SPACE = KeyEvent.KEYCODE_SPACE,

            KEY_BACK = KeyEvent.KEYCODE_BACK,
            KEY_OK = KeyEvent.KEYCODE_DPAD_CENTER,
            KEY_MENU = KeyEvent.KEYCODE_MENU,
            KEY_LIST = KeyEvent.KEYCODE_TV_CONTENTS_MENU,
            KEY_INFO = KeyEvent.KEYCODE_INFO,

            KEY_PLAY = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KEY_STOP = KeyEvent.KEYCODE_MEDIA_STOP,
            KEY_NEXT = KeyEvent.KEYCODE_MEDIA_NEXT,
            KEY_PREV = KeyEvent.KEYCODE_MEDIA_PREVIOUS,
            KEY_REWIND = KeyEvent.KEYCODE_MEDIA_REWIND,
            KEY_FORWARD = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;

    int catPOS1=-1, ccat=0;
    boolean recent=false;

    /**
     * Spinner shown while loading; LoadingIcon detaches it from and reattaches it to its parent
     * rather than only toggling visibility.
     */
    ProgressBar dialog;
    boolean firstruncheck=true, ppopupcheck=true;
    /**
     * Parent of the spinner, null until LoadingIcon first hides it and records where to add it
     * back.
     */
    ViewGroup parentView=null, dparentView=null;

    private SeekBar volumeSeekbar=null;
    private AudioManager audioManager=null;
    Handler hn = new Handler();
    /**
     * Retry step posted through hn by the state listener: it shows the spinner and the control
     * bar, then prepares the current source again, or rebuilds the player and source through
     * playVideo when either is gone.
     */
    Runnable rn = new Runnable() {
        @Override
        public void run() {

            LoadingIcon(true);
            playerControl.show();

            if (exoplayer!=null && videoSource!=null){
                exoplayer.prepare(videoSource);
            }

            else {
                playVideo();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_testplayer);

        player = findViewById(R.id.video);
        playerControl = findViewById(R.id.videocontrol);

        name = playerControl.findViewById(R.id.live_name);
        dialog = findViewById(R.id.progress_wheel_small);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        player.setFocusable(true);
        // Builds and starts the player; the onResume that follows finds both exoplayer and
        // videoSource set and only resumes playback.
        playVideo();
    }

    @Override
    protected void onStop() {
        // Read before release, while the player still holds the playback position.
        contentPosition = exoplayer.getContentPosition();
        exoplayer.release();
        // Cleared so that onResume builds a new player, and no queued retry runs while stopped.
        videoSource = null;
        hn.removeCallbacks(rn);
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        if (imaAdsLoader != null)
            imaAdsLoader.release();
        exoplayer.release();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        exoplayer.release();
        super.onBackPressed();
    }

    @Override
    public void onPause() {

        // Pausing keeps the player and source, so onResume can continue with setPlayWhenReady
        // alone.
        exoplayer.setPlayWhenReady(false);
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        // After onStop videoSource is null, so this branch builds a fresh player; after a plain
        // pause it just resumes.
        if(exoplayer!=null && videoSource!=null){
            exoplayer.setPlayWhenReady(true);
        }
        else{
            initializePlayer();
        }

    }

    /* ......................................video player methods....................................*/
    public void playVideo(){
        try{
            // Drops any pending retry first so a queued Runnable cannot prepare the player being
            // torn down.
            hn.removeCallbacks(rn);
            // On the first call exoplayer is still null, so this throws; the catch absorbs it and
            // finally still clears both fields before a new player is built.
            exoplayer.setPlayWhenReady(false);
            if(videoSource!=null)
                videoSource.releaseSource(null);
            exoplayer.release();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so initializePlayer always starts from no player and no source,
            // even when release throws.
            videoSource=null;
            exoplayer = null;
        }
        try{
            initializePlayer();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void initializePlayer(){
        LoadingIcon(true);
        /* initializing video player*/

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // Uses user agent "RoshanTV_V1", the default 8000 ms connect and read timeouts, and allows
        // redirects between http and https.
        DefaultHttpDataSourceFactory dataSourceFactoryHttp = new DefaultHttpDataSourceFactory("RoshanTV_V1", null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        // Each HTTP request asks the server to close the connection after the response instead of
        // keeping it open.
        dataSourceFactoryHttp.getDefaultRequestProperties().set("Connection", "close");
        // Wraps the HTTP factory so http and https URIs go through it while other URI schemes,
        // such as files or assets, use the default sources.
        dataSourceFactory = new DefaultDataSourceFactory(this, null, dataSourceFactoryHttp);

        exoplayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        player.setPlayer(exoplayer);
        // The built-in controller is off; the separate playerControl view is shown by the retry
        // Runnable instead.
        player.setUseController(false);

        try{

            // The same stream address is used on every build, so rebuilding the player always
            // reloads this stream.
            FullURL = "http://iptv.example/live/USERNAME/PASSWORD/52063.m3u8";
            videoURI = Uri.parse(FullURL);

            videoSource =new HlsMediaSource.Factory(new DefaultHlsDataSourceFactory(dataSourceFactory)).createMediaSource(videoURI);
            exoplayer.prepare(videoSource);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Set even if building the source failed, so playback starts whenever the player is later
        // prepared.
        exoplayer.setPlayWhenReady(true);
        player.requestFocus();


        exoplayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { }
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }
            @Override
            public void onLoadingChanged(boolean isLoading){
            }
            @Override
            public void onPlayerStateChanged(boolean playWhenReady,int playbackState){

                // STATE_ENDED is only logged.
                if(playbackState==Player.STATE_READY ){  //video started
                    // READY hides the spinner and resets the counter, so a stream that recovers
                    // gets a full set of retries the next time it stalls.
                    LoadingIcon(false);
                    retry_count=0;
                }

                else if(playbackState==Player.STATE_BUFFERING ){
                    LoadingIcon(true);
                }
                else if(playbackState==Player.STATE_IDLE ){
                    // Each consecutive IDLE adds one; at counts 1 to 4 a retry is posted 2000 ms
                    // later, and at the fifth IDLE without a READY in between, retrying stops.
                    retry_count++;
                    if (retry_count<5){
                        hn.postDelayed(rn, 2000);
                    }
                }
                Log.e("State", "Player state changed to "+playbackState+"!");
            }
            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }
            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Hides the spinner on any error; only a source error whose message contains
                // offline.mp4 produces a toast, while any source error message is logged.
                LoadingIcon(false);
                if(error.getSourceException()!=null&& error.getSourceException().getMessage()!=null){
                    if(error.getSourceException().getMessage().contains("offline.mp4")){
                        Toast.makeText(TestPlayerActivity.this, "Sorry! This Stream is offline", Toast.LENGTH_LONG).show();
                    }

                    Log.e("Exception", error.getSourceException().getMessage());
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.w("PositionDiscontinuity:", reason+"");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }
            @Override
            public void onSeekProcessed() { }
        });
    }


    /**
     * Builds a volume slider tied to the music stream: its range runs from 0 to that stream's
     * maximum volume and it starts at the current volume.
     */
    private void initControls() {
        try {
            volumeSeekbar = new SeekBar(this);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                            // Each slider change sets the music volume directly and, through
                            // FLAG_SHOW_UI, shows the system volume panel.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC,
                                    progress,
                                    AudioManager.FLAG_SHOW_UI);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /*---------------------------------------Player popups methods---------------------------------*/
    public void LoadingIcon(boolean on){
        // Showing needs parentView, which is only set once a hide has detached the spinner; a show
        // before any hide is skipped, and showing an already visible spinner does nothing.
        try{

            if(dialog!=null){
                if(on){   //loading icon to be displayed

                    // Adding is skipped while visible so the spinner is never added to a parent
                    // twice.
                    if((parentView!=null)&& (dialog.getVisibility()!=View.VISIBLE)){
                        // addView places the spinner as the parent's last child, so it is drawn
                        // above the parent's other children.
                        parentView.addView(dialog);
                        dialog.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    if(dialog.getVisibility() == View.VISIBLE){
                        dialog.setVisibility(View.GONE);
                        // The parent is recorded before removal so the next show can add the
                        // spinner back to the same parent.
                        parentView = (ViewGroup)dialog.getParent();
                        parentView.removeView(dialog);
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
