package com.calvivo.kidstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void startFeed() throws Exception {
        Host.FEED.start();
    }

    @After
    public void stopFeed() {
        Host.FEED.stop();
    }

    /** Jobs 1 and 2: the splash's failed interstitial opens the main screen with its three tabs. */
    @Test
    public void launchOpensTheMainScreenWithThreeTabs() {
        Activity splash = Host.launch().get();
        Host.idle(0);
        assertTrue(splash.isFinishing());
        MainActivity main = Host.<MainActivity>next().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("NEW", tabs.getTabAt(0).getText());
        assertEquals("Öykü", tabs.getTabAt(1).getText());
        assertEquals("Masal", tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        Host.idle(0);
        assertTrue(Host.tab(main, 2).getView().isShown());
    }
}
