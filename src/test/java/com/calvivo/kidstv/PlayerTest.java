/*
 * Exercises the video player activity. The @Before only records the player's start request;
 * player() starts that activity on first use and keeps its controller, so a test such as the
 * no-network one can change the device before the player exists. Playback goes through
 * Robolectric's ShadowVideoView: tests set its duration and call its prepared listener by hand,
 * and read its state and URI to see what the activity asked of it. Timed behaviour, such as the
 * position ticker and the hiding of the overlay, moves only as far as Host.idle moves the clock.
 */
package com.calvivo.kidstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The player, opened by a tap on the first row of the Öykü tab; the shadow VideoView is the device. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Null until player() first runs; tests that call controller directly (configurationChange,
     * recreate, pause) rely on an earlier view, prepared or player call having set it.
     */
    private ActivityController<VideoPlayActivity> controller;

    @Rule
    public final TestRule feed = Host.feed();

    /**
     * Runs inside the rule, so Host.FEED is already serving when the main screen loads.
     */
    @Before
    public void openPlayer() {
        MainActivity main = Host.loadedMainScreen();
        Host.list(main, 1).getChildAt(0).performClick();
    }

    /**
     * The 100 ms idle after setup lets the player's posted startup work run before any check.
     */
    private VideoPlayActivity player() {
        if (controller == null) {
            controller = Host.next();
            Host.idle(100);
        }
        return controller.get();
    }

    private VideoView videoView() {
        return player().findViewById(R.id.video_view);
    }

    private ShadowVideoView video() {
        return shadowOf(videoView());
    }

    private <T extends View> T view(int id) {
        return player().findViewById(id);
    }

    /**
     * The resource the play/pause image's drawable was built from, compared with R.drawable.play
     * and R.drawable.pause.
     */
    private int icon() {
        return shadowOf(((ImageView) view(R.id.play_pause_view)).getDrawable()).getCreatedFromResId();
    }

    /** The device has the video ready: 1:02:05 long. */
    private void prepared() {
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s.
        video().setDuration(3725000);
        // Passes null for the MediaPlayer, so the activity's prepared listener must not use its
        // argument.
        video().getOnPreparedListener().onPrepared(null);
    }

    /** Job 8: plays the link with a spinner until prepared; then the overlay, times and ticker. */
    @Test
    public void playsTheTappedLink() {
        assertEquals(player().getIntent().getStringExtra("videoLink"), video().getVideoURIString());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(View.VISIBLE, view(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, view(R.id.controller_view).getVisibility());

        prepared();
        assertEquals(View.GONE, view(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.controller_view).getVisibility());
        assertEquals("01:02:05", ((TextView) view(R.id.total_time)).getText().toString());
        // Right after prepare the position is 0, shown without an hour part because it has none.
        assertEquals("00:00", ((TextView) view(R.id.current_time)).getText().toString());
        assertEquals(3725000, ((SeekBar) view(R.id.player_seekbar)).getMax());

        // Seeks to 5 s; the next 1000 ms of clock lets the ticker copy the position to the text
        // and the seek bar.
        videoView().seekTo(5000);
        Host.idle(1000);
        assertEquals("00:05", ((TextView) view(R.id.current_time)).getText().toString());
        assertEquals(5000, ((SeekBar) view(R.id.player_seekbar)).getProgress());
        // Four seconds after prepare in all, the overlay hides on its own.
        Host.idle(3000);
        assertEquals(View.GONE, view(R.id.controller_view).getVisibility());

        // Taps go to the video's parent, not the video view itself.
        View tapArea = (View) view(R.id.video_view).getParent();
        tapArea.performClick();
        assertEquals(View.VISIBLE, view(R.id.controller_view).getVisibility());
        Host.idle(4000);
        assertEquals(View.GONE, view(R.id.controller_view).getVisibility());
        // Two taps in a row show and then hide the overlay again.
        tapArea.performClick();
        tapArea.performClick();
        assertEquals(View.GONE, view(R.id.controller_view).getVisibility());
    }

    /** Job 9: play/pause toggles playing and its icon; a drag pauses, its release seeks and plays. */
    @Test
    public void playPauseAndSeek() {
        prepared();
        // Playing after prepare, so the first click pauses and shows the play icon.
        view(R.id.play_pause_view).performClick();
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        assertEquals(R.drawable.play, icon());
        view(R.id.play_pause_view).performClick();
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(R.drawable.pause, icon());

        SeekBar seekBar = view(R.id.player_seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Starting a drag pauses playback.
        listener.onStartTrackingTouch(seekBar);
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
        // A progress of 60000 ms; releasing the drag seeks there, resumes and restores the pause
        // icon.
        seekBar.setProgress(60000);
        listener.onStopTrackingTouch(seekBar);
        assertEquals(60000, videoView().getCurrentPosition());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        assertEquals(R.drawable.pause, icon());
    }

    /** Job 10: four recommendations in two columns; a tap plays that one's link. */
    @Test
    public void tappingARecommendationPlaysIt() {
        RecyclerView list = view(R.id.recycler_view_recommend_video);
        // The player shows four recommendations, laid out two per row.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Reads the fourth row's title, then finds its link in the list the player was started
        // with.
        String title = Host.titles(list).get(3);
        list.getChildAt(3).performClick();
        ArrayList<VideoItem> items = player().getIntent().getParcelableArrayListExtra("videoList");
        VideoItem tapped = items.stream().filter(item -> item.title.equals(title)).findFirst().get();
        // The tap switches the video to the chosen link and starts it.
        assertEquals(tapped.link, video().getVideoURIString());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
    }

    private void assertFullScreen(boolean fullScreen) {
        // Full screen makes the recommendations INVISIBLE, keeping their space, and removes the
        // navigation bar with GONE.
        assertEquals(fullScreen ? View.INVISIBLE : View.VISIBLE, view(R.id.recycler_view_recommend_video).getVisibility());
        assertEquals(fullScreen ? View.GONE : View.VISIBLE, view(R.id.navigation_view).getVisibility());
    }

    /** Job 11: full screen by button or landscape, left by the button, portrait or BACK. */
    @Test
    public void fullScreenComesAndGoes() {
        // The button both enters full screen and requests landscape.
        view(R.id.full_screen_button).performClick();
        assertFullScreen(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player().getRequestedOrientation());
        DisplayMetrics metrics = player().getResources().getDisplayMetrics();
        // The video's height is the shorter screen side minus the banner's height; on a 320 x 470
        // px display with a 50 px banner that is 270 px.
        assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels) - view(R.id.adView).getHeight(),
                view(R.id.video_view).getLayoutParams().height);
        view(R.id.full_screen_button).performClick();
        assertFullScreen(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player().getRequestedOrientation());
        // Leaving full screen restores the portrait height from the video_height dimension, and
        // getRule returning 0 means the BELOW rule is gone.
        RelativeLayout.LayoutParams portrait = (RelativeLayout.LayoutParams) view(R.id.video_view).getLayoutParams();
        assertEquals(player().getResources().getDimensionPixelSize(R.dimen.video_height), portrait.height);
        assertEquals(0, portrait.getRule(RelativeLayout.BELOW));

        // A landscape configuration enters full screen without the button; going back to portrait
        // leaves it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertFullScreen(true);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertFullScreen(false);

        // In full screen the first BACK only leaves full screen; the second finishes the player.
        view(R.id.full_screen_button).performClick();
        Host.pressBack(player());
        assertFullScreen(false);
        assertFalse(player().isFinishing());
        Host.pressBack(player());
        assertTrue(player().isFinishing());
    }

    /** Job 11: the back button closes the player as BACK does; the ticker ends with it. */
    @Test
    public void backButtonClosesThePlayer() {
        prepared();
        // The back button finishes the player like BACK does.
        view(R.id.back_button).performClick();
        assertTrue(player().isFinishing());
        // After destroy, a seek and a second of clock leave the time at 00:00, so the ticker no
        // longer runs.
        controller.pause().stop().destroy();
        videoView().seekTo(5000);
        Host.idle(1000);
        assertEquals("00:00", ((TextView) view(R.id.current_time)).getText().toString());
    }

    /** Job 12: with no network the player says so and starts nothing. */
    @Test
    public void noNetworkShowsTheErrorDialog() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Utils.NetworkUtils.isNetworkAvailable returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
        // The player is created only now, after the network was removed.
        player();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Connection not available. Please try again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No URI was set, so the video was never started.
        assertNull(video().getVideoURIString());
    }

    /** Job 13: a recreated player seeks to the saved position and shows the play icon. */
    @Test
    public void recreatedPlayerKeepsItsPosition() {
        prepared();
        // Seeks to 42 s before recreate, so the new activity must restore that position from its
        // saved state.
        videoView().seekTo(42000);
        controller.recreate();
        assertEquals(42000, videoView().getCurrentPosition());
        assertEquals(View.VISIBLE, view(R.id.controller_view).getVisibility());
        // The play icon shows that the recreated player does not resume playing on its own.
        assertEquals(R.drawable.play, icon());
    }

    @Test
    public void formatTimeShowsHoursOnlyWhenThereAreAny() {
        // 65000 ms is 1 min 5 s with no hours, so only minutes and seconds appear; formatTime runs
        // on an activity that was never created, so it must not need any lifecycle state.
        assertEquals("01:05", new VideoPlayActivity().formatTime(65000));
        assertEquals("01:02:05", new VideoPlayActivity().formatTime(3725000));
    }
}
