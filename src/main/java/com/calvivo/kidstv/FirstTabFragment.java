/*
 * Shows a two-column grid of channels downloaded as JSON, with pull-to-refresh and an endless
 * scroll that appends the same channel set again, reshuffled. onCreateView wires the views and
 * starts fetchChannels. A successful response is cached in channelJson and handed to loadChannels,
 * which parses every entry into newChannels and then either rebuilds the adapter (fresh load) or
 * appends to videoList (scroll). A tap records selectedLink and shows the interstitial if it has
 * loaded, or else opens VideoPlayActivity at once. Closing the ad plays selectedLink, and the ad
 * is rebuilt in onResume, which the fragment lifecycle runs after onCreateView.
 */
package com.calvivo.kidstv;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstTabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private TextView emptyText;
    private Button retryButton;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Last successfully parsed response. It stays null until the first download succeeds, which
     * turns refresh and scroll-append into calls that only stop the spinner.
     */
    private JSONObject channelJson;
    private InterstitialAd interstitialAd;
    /**
     * Link of the most recent tap, read later by the ad's close callback.
     */
    private String selectedLink;
    /**
     * Backing list held by reference by the adapter and sent whole with the launch intent; appends
     * to it reach the grid without a new adapter.
     */
    private ArrayList<VideoItem> videoList = new ArrayList<>();
    /**
     * Scratch batch rebuilt from the full JSON on every loadChannels call, then merged into
     * videoList by setupRecyclerView or appendChannels.
     */
    private ArrayList<VideoItem> newChannels = new ArrayList<>();

    /**
     * With loadMore false the list is replaced and the adapter rebuilt; with true the existing
     * items stay and one full copy of the channels is added, so with 20 channels each append grows
     * the list by 20.
     */
    private void loadChannels(Boolean loadMore) {
        // Nothing has been downloaded yet
        if (channelJson == null) {
            // Clears the spinner a pull-to-refresh started, since there is nothing to reload.
            swipeLayout.setRefreshing(false);
            return;
        }
        if (!loadMore) {
            videoList.clear();
        }
        newChannels.clear();
        try {
            // A missing key or a wrong type throws JSONException and jumps to the catch, so
            // neither setupRecyclerView nor appendChannels runs for this call.
            JSONArray channels = channelJson.getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                String id = channel.getString("id");
                String name = channel.getString("name");
                String img = channel.getString("img");
                String link = channel.getString("link");
                // Repair a name that arrives mis-decoded
                String fixText = name.replace("\u00c3\u0096zge", "\u00d6zge");
                VideoItem videoItem = new VideoItem();
                videoItem.setId(id);
                videoItem.setName(fixText);
                videoItem.setImg(img);
                videoItem.setLink(link);
                newChannels.add(videoItem);
            }
            if (!loadMore) {
                setupRecyclerView();
                // Only the fresh-load path stops the spinner; a scroll-append never started one.
                swipeLayout.setRefreshing(false);
            } else {
                appendChannels();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            swipeLayout.setRefreshing(false);
        }
    }

    private void playVideo(String videoLink) {
        Intent videoIntent = new Intent(getActivity(), VideoPlayActivity.class);
        videoIntent.putExtra("videoLink", videoLink);
        // This tab sends channelIndex 1, as NewTabFragment does; SecondTabFragment sends 2.
        videoIntent.putExtra("channelIndex", 1);
        Bundle b = new Bundle();
        // The whole current list, including appended copies, travels with the intent;
        // putParcelableArrayList requires VideoItem to be Parcelable.
        b.putParcelableArrayList("videoList", videoList);
        videoIntent.putExtras(b);
        startActivity(videoIntent);
    }

    /**
     * Clears the translucent status flag and lets the window paint the status bar in
     * colorStatusBar.
     */
    private void setupStatusBar() {
        Window window = Objects.requireNonNull(getActivity()).getWindow();
        // Both the KITKAT check and the LOLLIPOP checks repeat the caller's own one, so on the only
        // path that reaches here all three branches run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatusBar));
        }
    }

    /**
     * Success stores the parsed JSON so a later
     * pull-to-refresh can re-parse it without another download; a body that is not valid JSON
     * leaves channelJson and the empty/retry views as they were.
     */
    private void fetchChannels() {
        // A new request queue is built on every call, including each retry tap. Volley delivers
        // both callbacks on the main thread, so they can touch views directly.
        Volley.newRequestQueue(Objects.requireNonNull(getContext()))
                .add(new StringRequest(Request.Method.GET, "https://channels.example/json_channel_1.json", response -> {
                    try {
                        channelJson = new JSONObject(response);
                        loadChannels(false);
                        // The error views are hidden only after a parse succeeds, so a successful
                        // retry clears the earlier failure state.
                        emptyText.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // A network or HTTP failure shows the empty text and retry button, and the
                    // grid keeps whatever it already showed.
                    emptyText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                }));
    }

    private void hideActionBar() {
        // Throws NullPointerException if the fragment is detached or the host has no support
        // action bar; the cast needs an AppCompatActivity host.
        Objects.requireNonNull(Objects.requireNonNull((AppCompatActivity) getActivity()).getSupportActionBar()).hide();
    }

    /**
     * Rebuilt on every resume, so each return to this tab requests a fresh ad. When the ad closes,
     * the last tapped link is played.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(Objects.requireNonNull(getActivity()));
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener is attached after loadAd starts. A tap before loading finishes skips the ad
        // and plays directly.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                playVideo(selectedLink);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Re-parses the cached JSON instead of downloading, so a refresh reshuffles the same
        // channels.
        loadChannels(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the previous ad instance and its listener each time the tab resumes.
        loadInterstitialAd();
    }

    private void setupRecyclerView() {
        // loadChannels(false) has just cleared videoList, so afterwards it holds exactly one
        // shuffled copy of the batch.
        videoList.addAll(newChannels);
        Collections.shuffle(videoList);
        // A new adapter on each fresh load; it holds videoList itself, which appendChannels later
        // grows in place.
        adapter = new VideoAdapter(videoList);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(videoLink -> {
            selectedLink = videoLink;
            // If an ad is ready, playback waits for onAdClosed, which reads selectedLink;
            // otherwise the video opens at once.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                playVideo(videoLink);
            }
        });
    }

    private void appendChannels() {
        // Example: with 20 items shown and 20 channels parsed, oldCount is 20 and the list ends
        // with 40 items.
        int oldCount = videoList.size();
        // Only the new batch is shuffled, so items already on screen keep their order.
        Collections.shuffle(newChannels);
        videoList.addAll(newChannels);
        adapter.notifyItemInserted(oldCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first_tab, container, false);
        emptyText = rootView.findViewById(R.id.no_videos_text_1);
        retryButton = rootView.findViewById(R.id.no_video_button_1);
        swipeLayout = rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupStatusBar();
        }
        hideActionBar();
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Append another shuffled batch once the last item is reached
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The last visible position is read here; with 20 items the trigger is
                // position 19. Every scroll event while it stays 19 appends again until the list
                // grows.
                if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == videoList.size() - 1) {
                    // Passing true keeps current items and appends without touching the spinner.
                    loadChannels(true);
                }
            }
        });
        // The download runs on every view creation, so a recreated view fetches the feed again.
        fetchChannels();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reissues the same request; success hides the retry views again.
                fetchChannels();
            }
        });
        return rootView;
    }
}
