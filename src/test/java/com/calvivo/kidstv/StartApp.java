/*
 * Loads the app's main screen under Robolectric with native graphics and waits for the first tab's
 * list to pass Host.thumbnailsShown. It then prints each tab's title with the titles in its list,
 * and saves the drawn window as a PNG.
 */
package com.calvivo.kidstv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README.md): runs the app under Robolectric, its host here, with the feed
 * stand-in, prints what the main screen shows and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public final TestRule feed = Host.feed();

    @Test
    public void start() throws Exception {
        MainActivity main = Host.loadedMainScreen();
        // Only tab 0's list is waited on; the other tabs are read as they stand when the loop
        // reaches them.
        Host.idleUntil(() -> Host.thumbnailsShown(Host.list(main, 0)));
        Host.idle(300);
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int position = 0; position < tabs.getTabCount(); position++) {
            System.out.println("Tab " + tabs.getTabAt(position).getText());
            RecyclerView list = Host.list(main, position);
            // A tab with no list prints just its heading, the same output as an empty list.
            for (String title : list == null ? new ArrayList<String>() : Host.titles(list)) {
                System.out.println("  " + title);
            }
        }
        View screen = main.getWindow().getDecorView();
        // Sized to the decor view as laid out; a width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or opening the stream fails.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
