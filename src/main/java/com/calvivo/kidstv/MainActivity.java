/*
 * Runs the app's main screen: a toolbar, three tabbed fragment pages, a banner ad, a hidden
 * overlay for about or report text, and an overflow popup menu. onCreate finds the views and
 * starts OneSignal push setup. onStart then requests a banner until one has loaded, because only
 * the ad listener sets adLoaded. Popup choices come back through onMenuItemClick, which either
 * fills and shows the overlay or opens the privacy policy in another app. Leaving with back takes
 * two presses within two seconds.
 */
package com.calvivo.kidstv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.tabs.TabLayout;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    private Toolbar toolbar;
    private TabLayout tabs;
    private ViewPager viewPager;
    RelativeLayout termView;
    /**
     * True for two seconds after the first back press; a second press while it is set lets the
     * activity close.
     */
    boolean exitPressed = false;
    TextView termContent;
    ImageView moreButton;
    private AdView adView;
    /**
     * Set only when a banner has loaded and cleared again when a load fails, so onStart keeps
     * retrying until an ad shows.
     */
    private boolean adLoaded = false;

    /**
     * Tab order follows the addFragment calls: position 0 is NEW and positions 1 and 2 are the two
     * story tabs. TabLayout reads its titles from this adapter.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new NewTabFragment(), "NEW");
        adapter.addFragment(new FirstTabFragment(), "Öykü");
        adapter.addFragment(new SecondTabFragment(), "Masal");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps pages and titles in two parallel lists; addFragment appends to both, so position i in
     * one list matches position i in the other.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Sets app-wide request rules before asking for the banner: child-directed treatment, content
     * rated at most G, and the listed IDs registered as test devices. adView must already have
     * been found, so this can only run after onCreate.
     */
    private void loadAds() {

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

        // Nothing is done on completion; the banner request below is issued straight away.
        MobileAds.initialize(this, initializationStatus -> {

        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                // Shows the banner only once an ad has actually arrived.
                adView.setVisibility(View.VISIBLE);
                adLoaded = true;
            }
        });
    }

    /**
     * Hides the about/report overlay; its text stays until the next menu choice replaces it.
     */
    public void close_term_button_click(View view) {
        termView.setVisibility(View.GONE);
    }

    /**
     * Builds a new popup anchored to the tapped view on every tap, inflates menu_option into it
     * and sends choices to onMenuItemClick.
     */
    public void more_button_click(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        menu.setOnMenuItemClickListener(this);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.menu_option, menu.getMenu());
        menu.show();
    }

    @Override
    public void onBackPressed() {
        if (exitPressed) {
            super.onBackPressed();
        } else {
            exitPressed = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms, so presses more than two seconds apart each show the
            // toast again.
            new Handler().postDelayed(() -> exitPressed = false, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_tab);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Throws NullPointerException if there is no action bar, so setSupportActionBar has to
        // come first.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        moreButton = findViewById(R.id.more_button);

        termView = findViewById(R.id.term_view);
        // The overlay starts hidden and is shown only from the popup menu.
        termView.setVisibility(View.GONE);
        termContent = findViewById(R.id.term_content);
        // Lets long about or report text scroll inside the TextView.
        termContent.setMovementMethod(new ScrollingMovementMethod());

        adView = findViewById(R.id.adView);

        // Pushes that arrive while the app is open are shown as normal notifications, and the
        // device is unsubscribed when the user turns notifications off.
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about_item:
                termView.setVisibility(View.VISIBLE);
                termContent.setText(R.string.about_content);
                // Resets the scroll so the new text starts at its top, not where the previous text
                // was left.
                termContent.scrollTo(0, 0);
                return true;

            case R.id.report_item:
                termView.setVisibility(View.VISIBLE);
                termContent.setText(R.string.report_content);
                termContent.scrollTo(0, 0);
                return true;

            case R.id.privacy_policy_item:

                // Opens the policy URL stored in resources in whichever app handles ACTION_VIEW
                // for it.
                String url = getResources().getString(R.string.policy_link);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(viewIntent);

                return true;

            default:
                // Items not listed above are not consumed.
                return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the activity, so the flag stops a new request once a
        // banner is already showing.
        if (!adLoaded) {
            loadAds();
        }
    }
}
