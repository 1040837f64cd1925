/*
 * Covers the main screen's menu, its double-BACK exit, its ad setup and its push setup, each
 * reached through Host and checked through Robolectric shadows rather than real input. Menu items
 * are chosen by calling the popup's listener directly, the tab's private interstitial is read by
 * reflection, and the push service is found by querying the manifest for the extender action. Each
 * test starts the app anew, and the rule serves Host.FEED and shuts down Picasso around it.
 */
package com.calvivo.kidstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final TestRule feed = Host.feed();

    /**
     * Calls the click listener of the last popup shown with one of its items, as a tap on that
     * item would.
     */
    private static void choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Job 14: the more button's menu shows About and Report from the top, and opens the policy. */
    @Test
    public void menuShowsTextsAndOpensThePolicy() {
        MainActivity main = Host.loadedMainScreen();
        main.findViewById(R.id.more_button).performClick();
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
        View termView = main.findViewById(R.id.term_view);
        TextView content = main.findViewById(R.id.term_content);
        assertEquals(View.GONE, termView.getVisibility());

        choose(R.id.about_item);
        assertEquals(View.VISIBLE, termView.getVisibility());
        assertEquals(main.getString(R.string.about_content), content.getText().toString());
        // Scrolled first, so the next check shows that choosing Report resets the text to the top.
        content.scrollTo(0, 40);
        choose(R.id.report_item);
        assertEquals(main.getString(R.string.report_content), content.getText().toString());
        assertEquals(0, content.getScrollY());
        main.findViewById(R.id.close_term_button).performClick();
        assertEquals(View.GONE, termView.getVisibility());

        choose(R.id.privacy_policy_item);
        // The browser request is only recorded; its action and data are compared with the policy
        // link string.
        Intent view = Host.nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(main.getString(R.string.policy_link)), view.getData());
    }

    /** Job 15: BACK twice within two seconds leaves; a first press is forgotten after two. */
    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = Host.loadedMainScreen();
        // First press at t = 0 shows the toast and only arms the exit.
        Host.pressBack(main);
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // At t = 2000 ms the first press is two seconds old, so the next press counts as a new
        // first press.
        Host.idle(2000);
        Host.pressBack(main);
        assertFalse(main.isFinishing());
        // The press at t = 3900 ms is 1900 ms after the one at 2000, within two seconds, so the
        // screen finishes.
        Host.idle(1900);
        Host.pressBack(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Reads the fragment's private interstitialAd field; throws NoSuchFieldException when the tab
     * class declares no such field.
     */
    private static Object interstitialOf(Fragment tab) throws Exception {
        Field field = tab.getClass().getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return field.get(tab);
    }

    /** Job 16: no ad fills, so the banners stay hidden; tabs rebuild their interstitial; settings. */
    @Test
    public void adsFollowTheAppsSettings() throws Exception {
        Host.launch();
        Host.idle(0);
        // Keeps the controller, unlike Host.mainScreen, so the test can drive pause and resume.
        ActivityController<MainActivity> controller = Host.next();
        MainActivity main = controller.get();
        Host.idleUntil(() -> Host.shown(main, 1));
        // No ad fills here, so the banner stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        Object before = interstitialOf(Host.tab(main, 1));
        assertTrue(before instanceof InterstitialAd);
        // A pause and resume must leave the tab holding a new interstitial object.
        controller.pause().resume();
        assertNotSame(before, interstitialOf(Host.tab(main, 1)));

        RequestConfiguration settings = MobileAds.getRequestConfiguration();
        // 1 is the child-directed tag's true value, and G the lowest content rating.
        assertEquals(1, settings.getTagForChildDirectedTreatment());
        assertEquals("G", settings.getMaxAdContentRating());

        // Opens the player from tab 1's first row to check that its banner also stays hidden.
        Host.list(main, 1).getChildAt(0).performClick();
        VideoPlayActivity player = Host.<VideoPlayActivity>next().get();
        Host.idle(100);
        assertEquals(View.GONE, player.findViewById(R.id.adView).getVisibility());
    }

    /** Job 17: the main screen starts push; a push goes through NotificationExtender to the display. */
    @Test
    public void pushIsSetUpAndShown() throws Exception {
        // Cleared so the asserts can only see the setup made by this main screen.
        OneSignal.initialized = null;
        MainActivity main = Host.mainScreen();
        assertSame(main, OneSignal.initialized.context);
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, OneSignal.initialized.inFocusDisplayOption);
        assertTrue(OneSignal.initialized.unsubscribeWhenNotificationsAreDisabled);

        Context context = RuntimeEnvironment.getApplication();
        // Limited to this app's package, so the query returns only services the app's manifest
        // declares for the extender action.
        Intent push = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName())
                .putExtra("title", "New video").putExtra("body", "Özge has a new song");
        // Takes the first matching service; get(0) throws when the manifest declares none.
        String service = context.getPackageManager().queryIntentServices(push, 0).get(0).serviceInfo.name;
        // Creates the service and delivers the push with flags 0 and start id 1, as the system
        // would.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification, carrying the title and body taken from the push's extras.
        assertEquals(1, shown.size());
        assertEquals("New video", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Özge has a new song", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
