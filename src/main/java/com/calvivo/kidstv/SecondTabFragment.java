/*
 * Shows a two-column grid of channels from its own JSON feed, with pull-to-refresh and an endless
 * scroll that appends the same channels again, reshuffled. onCreateView wires the views and starts
 * fetchChannels. A successful response is cached in channelJson and parsed by loadChannels into
 * newChannels, which then either rebuilds the adapter (fresh load) or is appended to videoList
 * (scroll). A tap records selectedLink and shows the interstitial if it has loaded, or else opens
 * VideoPlayActivity with channelIndex 2. Closing the ad plays selectedLink, and the ad is rebuilt
 * on every onResume.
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

public class SecondTabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private TextView emptyText;
    private Button retryButton;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Stays null until a download succeeds, which turns refresh and scroll-append into calls that
     * only stop the spinner.
     */
    private JSONObject channelJson;
    private InterstitialAd interstitialAd;
    /**
     * Most recently tapped link, read by the ad's close callback.
     */
    private String selectedLink;
    /**
     * Backing list held by reference by the adapter; appends show in the grid without a new
     * adapter.
     */
    private ArrayList<VideoItem> videoList = new ArrayList<>();
    /**
     * Scratch batch rebuilt from the full JSON on every loadChannels call.
     */
    private ArrayList<VideoItem> newChannels = new ArrayList<>();

    /**
     * With false the list is replaced and the adapter rebuilt; with true a full copy of every
     * channel is added, so 15 channels turn a list of 15 into 30.
     */
    private void loadChannels(Boolean loadMore) {
        // Nothing has been downloaded yet
        if (channelJson == null) {
            swipeLayout.setRefreshing(false);
            return;
        }
        if (!loadMore) {
            videoList.clear();
        }
        newChannels.clear();
        try {
            // A missing key or wrong type throws and jumps to the catch, so neither
            // setupRecyclerView nor appendChannels runs.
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
                // Only a fresh load clears the spinner; an append never started one.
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
        // This tab sends channelIndex 2, while the other two tabs send 1.
        videoIntent.putExtra("channelIndex", 2);
        Bundle b = new Bundle();
        // The whole list, appended copies included, goes to the player; VideoItem must be
        // Parcelable.
        b.putParcelableArrayList("videoList", videoList);
        videoIntent.putExtras(b);
        startActivity(videoIntent);
    }

    /**
     * Only reached on LOLLIPOP and up, so all three branches run; together they clear translucency
     * and paint the bar in colorStatusBar.
     */
    private void setupStatusBar() {
        Window window = Objects.requireNonNull(getActivity()).getWindow();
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
     * Success caches the JSON for refresh; invalid JSON changes nothing
     * visible.
     */
    private void fetchChannels() {
        // A new request queue is built on every call, retries included; Volley runs both callbacks
        // on the main thread.
        Volley.newRequestQueue(Objects.requireNonNull(getContext()))
                .add(new StringRequest(Request.Method.GET, "https://channels.example/json_channel_2.json", response -> {
                    try {
                        channelJson = new JSONObject(response);
                        loadChannels(false);
                        // The error views are hidden only after a successful parse, so a good
                        // retry clears an earlier failure.
                        emptyText.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // A failure shows the retry path and leaves any grid already on screen
                    // unchanged.
                    emptyText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                }));
    }

    private void hideActionBar() {
        // Throws NullPointerException when detached or when the host lacks a support action bar.
        Objects.requireNonNull(Objects.requireNonNull((AppCompatActivity) getActivity()).getSupportActionBar()).hide();
    }

    /**
     * Rebuilt on every resume; when the ad closes, the last tapped link is played.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(Objects.requireNonNull(getActivity()));
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener is set after loadAd; a tap before loading finishes skips the ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                playVideo(selectedLink);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Re-parses the cached JSON, giving the same channels in a new random order.
        loadChannels(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadInterstitialAd();
    }

    private void setupRecyclerView() {
        // videoList was just cleared, so it ends holding one shuffled copy of the batch.
        videoList.addAll(newChannels);
        Collections.shuffle(videoList);
        // A new adapter on each fresh load, holding videoList itself for later in-place appends.
        adapter = new VideoAdapter(videoList);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(videoLink -> {
            selectedLink = videoLink;
            // With an ad ready, playback waits for onAdClosed; otherwise it starts immediately.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                playVideo(videoLink);
            }
        });
    }

    private void appendChannels() {
        // Example: 15 items shown plus 15 parsed gives oldCount 15 and a list of 30.
        int oldCount = videoList.size();
        // Only the new batch is shuffled, so rows already shown keep their order.
        Collections.shuffle(newChannels);
        videoList.addAll(newChannels);
        adapter.notifyItemInserted(oldCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_second_tab, container, false);
        emptyText = rootView.findViewById(R.id.no_videos_text_2);
        retryButton = rootView.findViewById(R.id.no_video_button_2);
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
                // With 30 items the trigger is position 29; each scroll event while it stays there
                // appends another batch.
                if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == videoList.size() - 1) {
                    loadChannels(true);
                }
            }
        });
        // The feed is fetched on every view creation.
        fetchChannels();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry sends the same request again; success hides these views.
                fetchChannels();
            }
        });
        return rootView;
    }
}
