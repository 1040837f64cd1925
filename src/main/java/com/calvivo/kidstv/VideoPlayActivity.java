/*
 * Plays a video from a URL in a VideoView with a custom controller overlay, and shows the other
 * videos passed in the intent as a shuffled two-column grid; tapping one plays its URL in the same
 * player. startPlayback checks the network and starts loading. Once the player is prepared,
 * setupProgressTracking shows the total time and then moves the seek bar and clock once a second
 * through progressHandler. hideHandler hides the controller 4 s after play resumes, and each play,
 * pause, tap or seek cancels or reschedules that hide. The full-screen button, back key and
 * rotation all switch full screen, sharing fullScreen and videoLayoutParams.
 */
package com.calvivo.kidstv;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoPlayActivity extends AppCompatActivity {

    // player
    double currentPosition, duration;
    private Integer seekProgress;
    /**
     * Drives the once-a-second progress loop; progressRunnable is created in setupProgressTracking
     * and removed in onDestroy.
     */
    private Handler progressHandler;
    private Runnable progressRunnable;
    /**
     * Posts hideRunnable to hide the controller. It is created in initHandlers, which onCreate
     * calls last.
     */
    private Handler hideHandler;
    private Runnable hideRunnable;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * True while the video fills the screen; back and the full-screen button read it to decide
     * which way to switch.
     */
    private boolean fullScreen;
    /**
     * Shared by entering and leaving full screen: rules added on entry are removed on exit, and
     * the banner listener may replace it with the view's current params.
     */
    RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    public String videoLink;
    VideoView videoView;
    private MediaController mediaController;
    RecyclerView recyclerView;
    RecommendAdapter recommendAdapter;
    public ArrayList<VideoItem> videoList = new ArrayList<>();
    private RelativeLayout controllerView;
    private ImageView playPauseView;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    /**
     * Playback position in milliseconds, saved in onSaveInstanceState; if it is above 0, onResume
     * seeks there and waits paused.
     */
    int savedPosition;

    /**
     * Switches to another video in place. The view is hidden first, and startPlayback shows it
     * again only if the network is available.
     */
    private void playVideo(String url) {
        videoLink = url;
        videoView.setVisibility(View.INVISIBLE);
        startPlayback();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void enterFullScreen(boolean rotateRequest) {

        recyclerView.setVisibility(View.INVISIBLE);
        LinearLayout view_navigation = findViewById(R.id.navigation_view);
        view_navigation.setVisibility(View.GONE);

        // The video height is the shorter screen side minus the banner height, which keeps the
        // banner visible. Example: a 2340×1080 display with a 168 px banner gives 1080 − 168 = 912
        // px.
        int height = getSmallerScreenDimension();
        height -= adView.getHeight();

        if (rotateRequest)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullScreen = true;

        // Immersive sticky mode hides the status and navigation bars; a swipe brings them back
        // briefly before they hide again.
        videoView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        videoLayoutParams.addRule(RelativeLayout.BELOW);
        videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoLayoutParams.height = height;
        videoView.setLayoutParams(videoLayoutParams);
    }

    /**
     * Shows a cancelable dialog whose only button just dismisses it.
     */
    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayActivity.this);
        builder.setTitle("Something wrong");
        builder.setMessage(errorMessage);
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", (dialog, i) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void exitFullScreen(boolean rotateRequest) {

        recyclerView.setVisibility(View.VISIBLE);
        LinearLayout view_navigation = findViewById(R.id.navigation_view);
        view_navigation.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        if (rotateRequest)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        fullScreen = false;
        // Clears every rule enterFullScreen may add, so the normal layout places the video again,
        // then restores the fixed height from video_height.
        videoLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoLayoutParams.removeRule(RelativeLayout.BELOW);
        videoLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.video_height);
        videoView.setLayoutParams(videoLayoutParams);
    }

    /**
     * Posts one hide 4000 ms ahead; callers that may already have one pending go through
     * resetHideTimer instead.
     */
    private void scheduleHide() {
        hideHandler.postDelayed(hideRunnable, 4000);
    }

    /**
     * Returns min(width, height) in pixels, which is the landscape height whatever the current
     * orientation; a 1080×2340 display gives 1080.
     */
    private int getSmallerScreenDimension() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
    }

    private void initHandlers() {

        progressHandler = new Handler();

        hideRunnable = () -> controllerView.setVisibility(View.GONE);
        hideHandler = new Handler();
    }

    /**
     * Applies the same app-wide request rules as the other screens (child-directed treatment, G
     * rating, the listed test device IDs) and then loads a banner and an interstitial. It must run
     * before any full-screen switch, because enterFullScreen reads adView.
     */
    private void initAds() {

        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("91CDBB326ED8CE8A46079D29BEB600BF");
        testDeviceIds.add("61E1E255C7244CD16F7651AD834A1879");
        testDeviceIds.add("E3FD701BB2EDF9DC5DB8214641490001");
        testDeviceIds.add("2C2CD58578BF4ACBF3C63D91C37BE117");
        testDeviceIds.add("E5BD62787954820641866A48A7DC0139");
        testDeviceIds.add("5046077C33884D61EAEFB7EC269F9D45");

        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        builder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        builder.setMaxAdContentRating("G");
        builder.setTestDeviceIds(testDeviceIds);
        MobileAds.setRequestConfiguration(builder.build());

        MobileAds.initialize(VideoPlayActivity.this, initializationStatus -> {

        });

        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Computed once from the smart-banner size on this device; used when the banner loads
        // while the video is already full screen.
        final int adMargin = AdSize.SMART_BANNER.getHeightInPixels(VideoPlayActivity.this);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                // Repeats enterFullScreen's sizing but subtracts adMargin instead of
                // adView.getHeight(), so the video shrinks to leave room for a banner that arrives
                // during full screen.
                if (fullScreen)
                {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int screenHeight = displayMetrics.heightPixels;
                    int screenWidth = displayMetrics.widthPixels;

                    int height;
                    if (screenHeight <= screenWidth) {
                        height = screenHeight;
                    } else
                        height = screenWidth;
                    height -= adMargin;

                    videoLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    videoLayoutParams.height = height;
                    videoView.setLayoutParams(videoLayoutParams);
                }
            }
        });

        interstitialAd = new InterstitialAd(VideoPlayActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    private void startPlayback() {

        // Without a network only the error dialog appears; nothing is loaded and the view keeps
        // its current visibility.
        if (!Utils.NetworkUtils.isNetworkAvailable(this))
        {
            showErrorDialog("Connection not available. Please try again.");
            return;
        }

        videoView.setVisibility(View.VISIBLE);
        Uri video = Uri.parse(videoLink);

        // The spinner and the stock MediaController cover the preparing phase; VideoView carries
        // out the early start() once the player is ready.
        progressBar.setVisibility(View.VISIBLE);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);
        videoView.requestFocus();
        videoView.start();
        playPauseView.setImageResource(R.drawable.pause);
        videoView.setOnPreparedListener(mediaPlayer -> {
            progressBar.setVisibility(View.GONE);
            controllerView.setVisibility(View.VISIBLE);
            // After preparation the stock controller is detached and the custom controllerView
            // takes over. Progress tracking starts here because the duration is now known.
            videoView.setMediaController(null);
            setupProgressTracking();
        });

        // Shows the spinner while the player buffers and hides it when buffering ends. Returning
        // true marks those two events as handled; any other event returns false.
        MediaPlayer.OnInfoListener onInfoToPlayStateListener = (mp, what, extra) -> {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    progressBar.setVisibility(View.VISIBLE);
                    return true;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    progressBar.setVisibility(View.GONE);
                    return true;
            }
            return false;
        };

        // At the end the hide timer is cancelled, so the controller stays visible with a play
        // icon.
        MediaPlayer.OnCompletionListener completionListener = mp -> {
            cancelHide();
            playPauseView.setImageResource(R.drawable.play);
            controllerView.setVisibility(View.VISIBLE);
        };

        videoView.setOnCompletionListener(completionListener);
        videoView.setOnInfoListener(onInfoToPlayStateListener);
    }

    private void cancelHide() {
        hideHandler.removeCallbacks(hideRunnable);
    }

    /**
     * Cancelling first leaves at most one hide pending from this path, so the 4 s count restarts
     * from now.
     */
    private void resetHideTimer() {
        cancelHide();
        scheduleHide();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and leaves out the hours field when it
     * is zero. Example: 3,725,000 ms gives 3725 s, 62 min and 1 h, then 62 % 60 = 2 and 3725 % 60
     * = 5, so the result is 01:02:05. 125,000 ms gives 02:05. Hours are not wrapped, so 25 h shows
     * as 25.
     */
    public String formatTime(long millis) {
        int seconds = (int) millis / 1000;
        int minutes = seconds / 60;
        int hours = seconds / 3600;
        seconds = seconds % 60;
        minutes = minutes % 60;

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }


    public void back_button_click(View view) {
        onBackPressed();
    }

    public void full_screen_button_clicked(View view) {

        if (!fullScreen)
        {
            enterFullScreen(true);

        } else
        {
            exitFullScreen(true);
        }

        // Only a playing video gets the auto-hide; while paused the controller stays on screen.
        if (videoView.isPlaying())
            resetHideTimer();
    }

    /**
     * Makes the status bar opaque and paints it colorStatusBar; the API-level checks keep older
     * releases from calling methods they lack.
     */
    public void applyStatusBarStyle()
    {
        final int backgroundColor = R.color.colorStatusBar;
        Window w = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            w.setStatusBarColor(ContextCompat.getColor(this, backgroundColor));
    }

    public void setupRecommendList() {

        // Shuffles in place, so videoList itself and the grid order change every time this runs.
        Collections.shuffle(videoList);

        recommendAdapter = new RecommendAdapter(videoList);

        // Two-column grid, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(recommendAdapter);
        // A tapped item's URL plays in this activity; the list itself is not rebuilt.
        recommendAdapter.setOnItemClickListener(url -> playVideo(url));
    }

    @Override
    public void onBackPressed() {

        // In full screen, back leaves full screen and turns the screen to portrait instead of
        // closing the activity.
        if (fullScreen)
            exitFullScreen(true);
        else
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs when the activity handles orientation changes itself. Since the rotation has
        // already happened, false prevents a second orientation request. Other orientation values
        // change nothing.
        switch (newConfig.orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                exitFullScreen(false);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                enterFullScreen(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag and status-bar styling are set before setContentView inflates the
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyStatusBarStyle();
        setContentView(R.layout.activity_video_play);

        // The intent must carry videoLink and a videoList of parcelable VideoItem entries, and
        // getExtras() must not be null.
        videoLink = getIntent().getStringExtra("videoLink");
        final int videoIndex = getIntent().getIntExtra("channelIndex", 1);

        // Shuffle the list
        Bundle extras = getIntent().getExtras();
        videoList = extras.getParcelableArrayList("videoList");
        Collections.shuffle(videoList);

        progressBar = findViewById(R.id.progress_bar);
        videoView = findViewById(R.id.video_view);
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        recyclerView = findViewById(R.id.recycler_view_recommend_video);
        controllerView = findViewById(R.id.controller_view);
        playPauseView = findViewById(R.id.play_pause_view);
        totalTimeView = findViewById(R.id.total_time);
        currentTimeView = findViewById(R.id.current_time);
        seekBar = findViewById(R.id.player_seekbar);

        controllerView.setVisibility(View.GONE);

        // After the activity is recreated, the saved position is read here and applied in
        // onResume.
        if (savedInstanceState != null)
            savedPosition = savedInstanceState.getInt("position");

        // Playback starts before initHandlers. This works because the prepared callback that first
        // uses hideHandler arrives later on the main thread, after onCreate returns.
        startPlayback();
        setupRecommendList();

        initAds();

        initHandlers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a saved position, the video is left paused at that point with the play icon
        // showing, so the user resumes it by hand.
        if (savedPosition > 0)
        {
            videoView.seekTo(savedPosition);
            videoView.pause();
            controllerView.setVisibility(View.VISIBLE);
            playPauseView.setImageResource(R.drawable.play);
        }

        // Re-applies the immersive flags when returning in full screen, matching enterFullScreen.
        if (fullScreen)
            videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Records the position before pausing, so onResume can restore it even when the activity
        // is not recreated.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        outState.putInt("position", savedPosition);
        cancelHide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting progress loop so it stops updating views after the activity is
        // destroyed.
        progressHandler.removeCallbacks(progressRunnable);
    }

    /**
     * A tap on the video toggles the controller; auto-hide is armed only while the video is
     * playing.
     */
    public void onclick_Player_view(View view) {


        if (controllerView.getVisibility() == View.VISIBLE)
        {
            controllerView.setVisibility(View.GONE);
            cancelHide();
        } else
        {
            controllerView.setVisibility(View.VISIBLE);
            if (videoView.isPlaying())
                scheduleHide();
        }


    }

    /**
     * Toggles playback and the icon: pausing keeps the controller on screen, and playing restarts
     * the 4 s hide.
     */
    public void play_pause_button_click(View view) {
        if (videoView.isPlaying())
        {
            videoView.pause();
            playPauseView.setImageResource(R.drawable.play);
            cancelHide();
        } else
        {
            videoView.start();
            playPauseView.setImageResource(R.drawable.pause);
            resetHideTimer();
        }
    }

    /**
     * Called from onPrepared, again each time another video is chosen. Removing the old runnable
     * before replacing it keeps one update loop. The seek bar range is the duration in
     * milliseconds, so progress and player positions use the same unit.
     */
    public void setupProgressTracking()
    {
        resetHideTimer();

        currentPosition = videoView.getCurrentPosition();
        duration = videoView.getDuration();
        totalTimeView.setText(formatTime((long) duration));
        currentTimeView.setText(formatTime((long) currentPosition));

        seekBar.setMax((int) duration);

        progressHandler.removeCallbacks(progressRunnable);

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try
                {
                    currentPosition = videoView.getCurrentPosition();
                    currentTimeView.setText(formatTime((long) currentPosition));
                    seekBar.setProgress((int) currentPosition);
                    // Reposts itself every 1000 ms; if the player throws IllegalStateException the
                    // repost is skipped and the loop stops.
                    progressHandler.postDelayed(this, 1000);
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        };

        progressHandler.postDelayed(progressRunnable, 1000);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for both user drags and the once-a-second updates, so the clock always
                // matches the thumb position.
                currentTimeView.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, playback, the update loop and the hide timer all stop, so the
                // loop doesn't pull the thumb back.
                videoView.pause();
                progressHandler.removeCallbacks(progressRunnable);
                cancelHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the video jumps to the thumb's millisecond value and resumes, with
                // the loop and hide timer started again.
                currentPosition = seekBar.getProgress();
                videoView.seekTo((int) currentPosition);
                videoView.start();
                playPauseView.setImageResource(R.drawable.pause);
                progressHandler.postDelayed(progressRunnable, 1000);
                scheduleHide();
                seekProgress = seekBar.getProgress();
            }
        });
    }
}
