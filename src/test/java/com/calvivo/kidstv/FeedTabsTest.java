/*
 * Drives the main screen's three feed tabs under Robolectric through Host, which launches the app,
 * finds each tab fragment by its pager tag and turns the main looper until a condition holds. The
 * rule serves Host.FEED for each test, and tests that stop it to force a failed download start it
 * again before they end. loadedMainScreen waits only for tabs 0 and 1, so tests that look at tab 2
 * first select it with withMasal. Lists are read with Host.titles, which binds every adapter row,
 * including rows that are off screen.
 */
package com.calvivo.kidstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import example.channels.FeedServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Main-thread work queued by the app is turned here by Host.idle and Host.idleUntil, so each check
 * that follows an asynchronous load first waits through them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTabsTest {
    /**
     * Starts Host.FEED before each test and stops it after, also shutting down Picasso's singleton
     * so that no image load from one test reaches the next.
     */
    @Rule
    public final TestRule feed = Host.feed();

    /**
     * The boolean from idleUntil is ignored here, so a Masal tab that never loads fails later at
     * the calling test's own asserts.
     */
    private static MainActivity withMasal(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        Host.idleUntil(() -> Host.shown(main, 2));
        return main;
    }

    /**
     * Sorts a copy so the caller's list keeps its order; comparing two sorted copies checks that
     * the lists hold the same titles in any order.
     */
    private static List<String> sorted(List<String> titles) {
        List<String> copy = new ArrayList<>(titles);
        Collections.sort(copy);
        return copy;
    }

    /**
     * Sets the spinner first, as a pull would, so the tests can check that onRefresh turns it off;
     * the cast needs the tab fragment itself to be the OnRefreshListener.
     */
    private static void refresh(MainActivity main, int tab) {
        Host.<SwipeRefreshLayout>view(main, tab, R.id.swipe_layout).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) Host.tab(main, tab)).onRefresh();
    }

    /** Job 3: each tab lists its feed, titles repaired, thumbnails loaded; NEW in one column. */
    @Test
    public void eachTabListsItsOwnFeed() {
        MainActivity main = withMasal(Host.loadedMainScreen());
        // Column counts per tab: tab 0 lists one item per row, tabs 1 and 2 two.
        int[] spans = {1, 2, 2};
        String[] firsts = {"Özge Teyze ile Sarkilar", "Özge ve Kayip Kedi", "Kirmizi Baslikli Kiz"};
        for (int tab = 0; tab < 3; tab++) {
            RecyclerView list = Host.list(main, tab);
            assertEquals(spans[tab], ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
            List<String> titles = Host.titles(list);
            // Each of the three feeds served by Host.FEED holds eight entries.
            assertEquals(8, titles.size());
            assertTrue(titles.contains(firsts[tab]));
            // A final copy of tab for the lambda, since the loop variable changes on each pass.
            int index = tab;
            assertTrue(Host.idleUntil(() -> Host.thumbnailsShown(Host.list(main, index))));
        }
    }

    /** Job 4: a failed download shows the text and retry button; retry loads and hides them. */
    @Test
    public void retryAfterAFailedDownloadLoadsTheList() throws Exception {
        // Stopped before the screen opens, so tab 1's first download fails.
        Host.FEED.stop();
        MainActivity main = Host.mainScreen();
        View retry = Host.view(main, 1, R.id.no_video_button_1);
        View text = Host.view(main, 1, R.id.no_videos_text_1);
        // The failure reaches the views on a later looper turn, so the test waits for the button
        // instead of checking at once.
        assertTrue(Host.idleUntil(() -> retry.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, text.getVisibility());

        // Restarted before the click, so the request made by the retry succeeds.
        Host.FEED.start();
        retry.performClick();
        assertTrue(Host.idleUntil(() -> Host.shown(main, 1)));
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.GONE, text.getVisibility());
    }

    /** Job 5: refresh reshuffles the downloaded feed with no request and stops the spinner. */
    @Test
    public void refreshReshufflesWithoutANewRequest() throws Exception {
        MainActivity main = Host.loadedMainScreen();
        // With the server down, any new request would fail, so a reshuffled list shows that the
        // tab reused the items it had already downloaded.
        Host.FEED.stop();
        // Only tabs 0 and 1, the two that loadedMainScreen waited for.
        for (int tab = 0; tab < 2; tab++) {
            List<String> before = Host.titles(Host.list(main, tab));
            refresh(main, tab);
            List<String> after = Host.titles(Host.list(main, tab));
            // Same titles as before; the next assert demands that their order has changed.
            assertEquals(sorted(before), sorted(after));
            assertNotEquals(before, after);
            assertFalse(Host.<SwipeRefreshLayout>view(main, tab, R.id.swipe_layout).isRefreshing());
        }
        // Back up so the test ends with Host.FEED running, as every other test leaves it.
        Host.FEED.start();
    }

    /** Job 6: scrolling to the last row of Öykü or Masal appends a copy of the feed; NEW stays. */
    @Test
    public void scrollingToTheEndAppendsTheFeedAgain() {
        MainActivity main = withMasal(Host.loadedMainScreen());
        // NEW keeps its eight rows; Öykü and Masal grow from 8 to 16.
        int[] sizes = {8, 16, 16};
        for (int tab = 0; tab < 3; tab++) {
            RecyclerView list = Host.list(main, tab);
            List<String> first = Host.titles(list);
            // A scroll far larger than the list, so the last row comes into view.
            list.scrollBy(0, 100000);
            // Gives the tab a looper turn to append the copy before the titles are read.
            Host.idle(100);
            List<String> titles = Host.titles(list);
            assertEquals(sizes[tab], titles.size());
            // The first eight rows are unchanged; the append only adds rows after them.
            assertEquals(first, titles.subList(0, 8));
            // Rows 8 to 15 hold the same titles as rows 0 to 7, in any order; for NEW, with eight
            // rows, the window is the whole list.
            assertEquals(sorted(first), sorted(titles.subList(titles.size() - 8, titles.size())));
        }
    }

    /** Job 7: a tap on a row opens the player with that row's link, channel index and list. */
    @Test
    public void tappingARowOpensThePlayerWithItsLink() {
        MainActivity main = withMasal(Host.loadedMainScreen());
        // The first row laid out, read by its title text, since the feed order on screen is not
        // fixed.
        View row = Host.list(main, 2).getChildAt(0);
        String title = ((TextView) row.findViewById(R.id.video_title)).getText().toString();
        row.performClick();

        // The start request is only recorded, so the player is not created here.
        Intent intent = Host.nextIntent();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // A default of 0 so that a missing extra cannot pass as 2.
        assertEquals(2, intent.getIntExtra("channelIndex", 0));
        ArrayList<VideoItem> list = intent.getParcelableArrayListExtra("videoList");
        assertEquals(8, list.size());
        // Finds the tapped item in the passed list by title; get() throws when no item matches.
        VideoItem tapped = list.stream().filter(item -> item.title.equals(title)).findFirst().get();
        assertEquals(tapped.link, intent.getStringExtra("videoLink"));
        assertTrue(tapped.link.startsWith("https://channels.example/videos/"));
    }

    /**
     * The tabs' error paths: a refresh before any download only stops the spinner; a feed with one
     * entry missing a key drops the whole batch and stops the spinner.
     */
    @Test
    public void unusableFeedsLeaveTheListEmptyAndStopTheSpinner() throws Exception {
        // An empty folder, so the second server has no feed file to serve at first and tab 1's
        // download fails.
        File folder = Files.createTempDirectory("feed").toFile();
        FeedServer feed = new FeedServer(folder);
        // Host.FEED is stopped before feed starts, so the app's requests reach feed's folder.
        Host.FEED.stop();
        feed.start();
        try {
            MainActivity main = Host.mainScreen();
            View retry = Host.view(main, 1, R.id.no_video_button_1);
            assertTrue(Host.idleUntil(() -> retry.getVisibility() == View.VISIBLE));
            SwipeRefreshLayout swipe = Host.view(main, 1, R.id.swipe_layout);
            // A refresh before any download has succeeded: the spinner must stop, and the list
            // still has no adapter.
            refresh(main, 1);
            assertFalse(swipe.isRefreshing());
            assertNull(Host.list(main, 1).getAdapter());

            // The second entry has no img key; the tab drops both entries, not only the broken
            // one.
            Files.write(new File(folder, "json_channel_1.json").toPath(), ("{\"channels\": ["
                    + "{\"id\": \"1\", \"name\": \"One\", \"img\": \"https://channels.example/thumbs/1.png\", \"link\": \"https://channels.example/videos/1.mp4\"},"
                    + "{\"id\": \"2\", \"name\": \"Two\", \"link\": \"https://channels.example/videos/2.mp4\"}]}").getBytes("UTF-8"));
            // Set by hand so the next asserts show that the failed parse also stops the spinner.
            swipe.setRefreshing(true);
            retry.performClick();
            assertTrue(Host.idleUntil(() -> retry.getVisibility() == View.GONE));
            assertFalse(swipe.isRefreshing());
            // Host.titles also returns an empty list when there is no adapter, so this passes with
            // an empty adapter or none.
            assertEquals(Collections.emptyList(), Host.titles(Host.list(main, 1)));
        } finally {
            // In finally so that even after a failed assert the temporary server stops and
            // Host.FEED serves the next test.
            feed.stop();
            Host.FEED.start();
        }
    }
}
