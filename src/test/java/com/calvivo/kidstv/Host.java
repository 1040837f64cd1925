package com.calvivo.kidstv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import example.channels.FeedServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does for the tests and the start runner what Android does for the app under Robolectric: starts
 * the launcher activity, then each activity that the app asks for, and runs the main looper.
 */
final class Host {
    /**
     * All tests share this one server; feed() starts and stops it around each test.
     */
    static final FeedServer FEED = new FeedServer(new File("stubs/feed/data"));

    private Host() {
    }

    /**
     * Runs the feed stand-in for the length of each test. At its end the app's Picasso ends too, as
     * it does with the app's process, so that no later test gets its unfinished loads.
     */
    static TestRule feed() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                FEED.start();
            }

            @Override
            protected void after() {
                FEED.stop();
                try {
                    // Picasso keeps its instance in a private static field. It is cleared before
                    // shutdown so the next use builds a new instance instead of getting one that
                    // is already shut down.
                    Field singleton = Picasso.class.getDeclaredField("singleton");
                    singleton.setAccessible(true);
                    Picasso picasso = (Picasso) singleton.get(null);
                    singleton.set(null, null);
                    if (picasso != null) {
                        picasso.shutdown();
                    }
                } catch (ReflectiveOperationException e) {
                    // If Picasso renames the field, the rule fails outright instead of carrying
                    // loads over into the next test.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** Starts the app as the launcher does; Picasso's manifest provider is created first. */
    static ActivityController<? extends Activity> launch() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    static ActivityController<? extends Activity> start(Intent intent) {
        try {
            // The intent must name a component; an implicit intent has none and fails here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, as a launch would.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent of the last activity that the app asked for, or null. */
    static Intent nextIntent() {
        // Robolectric removes the intent from its queue, so a second call returns the next one or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next() {
        return (ActivityController<T>) start(nextIntent());
    }

    /** Launches the app and returns its main screen, which the splash opens when its ad fails. */
    static MainActivity mainScreen() {
        launch();
        // Runs the splash's due work (its failed ad) so that it asks for the main screen before
        // next() reads that request.
        idle(0);
        return Host.<MainActivity>next().get();
    }

    /** Launches the app and waits until the first two tabs list their feeds. */
    static MainActivity loadedMainScreen() {
        MainActivity main = mainScreen();
        idleUntil(() -> shown(main, 0) && shown(main, 1));
        return main;
    }

    /** Runs the main looper, letting the feed and image threads deliver, until done or 10 s. */
    static boolean idleUntil(BooleanSupplier done) {
        // Up to 200 rounds of 50 ms looper time, which is 10 s on the looper clock. The real 20 ms
        // sleep in each round lets the feed and image threads post their results.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Returns the final state rather than throwing, so each caller asserts or ignores it.
        return done.getAsBoolean();
    }

    /** Runs what is due on the main looper after the clock moves on by millis. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * BACK, as the system hands it to the activity once released. (Sent as key events to a window
     * that is not in touch mode, the first one would go to the focused TabLayout instead.)
     */
    static void pressBack(Activity activity) {
        activity.onBackPressed();
    }

    static Fragment tab(MainActivity main, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The result
        // is null until the pager has created that page.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    static <T extends View> T view(MainActivity main, int position, int id) {
        Fragment fragment = tab(main, position);
        // Null while the page or its view does not exist, so callers can poll without crashing.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
    }

    static RecyclerView list(MainActivity main, int position) {
        return view(main, position, R.id.recycler_view);
    }

    /** True once the tab's list shows rows. */
    static boolean shown(MainActivity main, int position) {
        RecyclerView list = list(main, position);
        return list != null && list.getChildCount() > 0;
    }

    /** The titles of all rows of the list, each bound by its adapter as it would be shown. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int row = 0; adapter != null && row < adapter.getItemCount(); row++) {
            // Each row is bound into a new holder instead of being read from the children, so rows
            // off screen are counted too. View type 0 is assumed for every row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, row);
            titles.add(((TextView) holder.itemView.findViewById(R.id.video_title)).getText().toString());
        }
        return titles;
    }

    /** True once each shown row's image_thumb holds its downloaded thumbnail. */
    static boolean thumbnailsShown(RecyclerView list) {
        for (int row = 0; row < list.getChildCount(); row++) {
            if (((ImageView) list.getChildAt(row).findViewById(R.id.image_thumb)).getDrawable() == null) {
                return false;
            }
        }
        // An empty list counts as not shown, so idleUntil keeps waiting until rows appear.
        return list.getChildCount() > 0;
    }
}
