/*
 * Checks what a cold launch does: Host.launch starts the splash as the launcher would, a looper
 * turn delivers its failed interstitial, and Host.next starts the activity the splash asked for,
 * whose tabs are then inspected.
 */
package com.calvivo.kidstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public final TestRule feed = Host.feed();

    /** Jobs 1 and 2: the splash's failed interstitial opens the main screen with its three tabs. */
    @Test
    public void launchOpensTheMainScreenWithThreeTabs() {
        Activity splash = Host.launch().get();
        // Lets the queued ad failure run, which makes the splash ask for the main screen and
        // finish.
        Host.idle(0);
        assertTrue(splash.isFinishing());
        MainActivity main = Host.<MainActivity>next().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("NEW", tabs.getTabAt(0).getText());
        assertEquals("Öykü", tabs.getTabAt(1).getText());
        assertEquals("Masal", tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        // The selected tab's view is shown only after the pager handles the selection on a looper
        // turn.
        Host.idle(0);
        assertTrue(Host.tab(main, 2).getView().isShown());
    }

    /** The splash empties the cache folder, nested folders and all. */
    @Test
    public void launchClearsTheCache() throws Exception {
        // Two folder levels holding a file, so the splash must clear folders recursively for the
        // images folder to go.
        File nested = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/2026");
        assertTrue(nested.mkdirs());
        assertTrue(new File(nested, "thumb.png").createNewFile());
        // No looper turn follows, so the clearing happens while the splash is set up.
        Host.launch();
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images").exists());
    }
}
