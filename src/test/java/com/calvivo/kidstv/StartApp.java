package com.calvivo.kidstv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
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
    @Test
    public void start() throws Exception {
        Host.FEED.start();
        try {
            MainActivity main = Host.mainScreen();
            Host.idleUntil(() -> Host.thumbnailsShown(Host.list(main, 0)));
            Host.idle(300);
            TabLayout tabs = main.findViewById(R.id.tabs);
            for (int position = 0; position < tabs.getTabCount(); position++) {
                System.out.println("Tab " + tabs.getTabAt(position).getText());
                RecyclerView list = Host.list(main, position);
                for (int row = 0; list != null && row < list.getChildCount(); row++) {
                    TextView title = list.getChildAt(row).findViewById(R.id.video_title);
                    System.out.println("  " + title.getText());
                }
            }
            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
        } finally {
            Host.FEED.stop();
        }
    }
}
