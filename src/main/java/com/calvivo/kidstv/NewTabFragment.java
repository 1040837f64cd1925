/*
 * Shows the channels of a separate JSON feed as a single-column list, with pull-to-refresh but no
 * endless scroll. fetchChannels caches the response in channelJson and passes it to loadChannels,
 * which rebuilds videoList from scratch and recreates the adapter every time; a refresh re-parses
 * the cache. A tap records selectedLink and shows the interstitial if it has loaded, or else
 * starts VideoPlayActivity at once. Closing the ad plays selectedLink, and the ad is rebuilt on
 * every onResume.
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

public class NewTabFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private NewVideoAdapter adapter;
    private TextView emptyText;
    private Button retryButton;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Last parsed response, null until a download succeeds; onRefresh hands it to loadChannels.
     */
    private JSONObject channelJson;
    private InterstitialAd interstitialAd;
    private String selectedLink;
    /**
     * Backing list held by reference by the adapter and sent whole to the player.
     */
    private ArrayList<VideoItem> videoList = new ArrayList<>();

    /**
     * Reads the JSON from its argument rather than the field. A null argument, from a refresh
     * before any download, only stops the spinner.
     */
    private void loadChannels(JSONObject channelData) {
        // Nothing has been downloaded yet
        if (channelData == null) {
            swipeLayout.setRefreshing(false);
            return;
        }
        // Rebuilt from scratch on every call; this tab has no append path.
        videoList.clear();
        try {
            // A missing key or a wrong type throws and skips both setupRecyclerView and the
            // success path below.
            JSONArray channels = channelData.getJSONArray("channels");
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
                // Items go straight into videoList, which setupRecyclerView then shuffles in
                // place.
                videoList.add(videoItem);
            }
            setupRecyclerView();
            swipeLayout.setRefreshing(false);
        } catch (JSONException e) {
            e.printStackTrace();
            swipeLayout.setRefreshing(false);
        }
    }

    private void playVideo(String videoLink) {
        Intent videoIntent = new Intent(getActivity(), VideoPlayActivity.class);
        videoIntent.putExtra("videoLink", videoLink);
        // Sends channelIndex 1, the same value FirstTabFragment sends.
        videoIntent.putExtra("channelIndex", 1);
        Bundle b = new Bundle();
        // The full list goes to the player; VideoItem must be Parcelable for this call.
        b.putParcelableArrayList("videoList", videoList);
        videoIntent.putExtras(b);
        startActivity(videoIntent);
    }

    /**
     * Only reached from the LOLLIPOP-and-up branch, so every check inside passes.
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
     * The parsed JSON is cached so a refresh can reuse it; invalid JSON
     * leaves the views unchanged.
     */
    private void fetchChannels() {
        // A fresh queue per call, retries included; Volley runs both callbacks on the main thread.
        Volley.newRequestQueue(Objects.requireNonNull(getContext()))
                .add(new StringRequest(Request.Method.GET, "https://channels.example/json_channel_new.json", response -> {
                    try {
                        channelJson = new JSONObject(response);
                        loadChannels(channelJson);
                        // Hidden only after a successful parse, so a good retry clears an earlier
                        // error.
                        emptyText.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // A failed request reveals the retry path and leaves any list already shown
                    // untouched.
                    emptyText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                }));
    }

    private void hideActionBar() {
        // Throws NullPointerException when detached or when the host lacks a support action bar.
        Objects.requireNonNull(Objects.requireNonNull((AppCompatActivity) getActivity()).getSupportActionBar()).hide();
    }

    /**
     * Builds a new ad on every resume and starts loading it; when it closes, the last tapped link
     * plays.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(Objects.requireNonNull(getActivity()));
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                playVideo(selectedLink);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Re-parses the cached JSON, so a pull shows the same channels in a new random order
        // without a download.
        loadChannels(channelJson);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this tab replaces the previous ad and its listener.
        loadInterstitialAd();
    }

    private void setupRecyclerView() {
        // Shuffled before the adapter is built, so each load or refresh shows a new order.
        Collections.shuffle(videoList);
        adapter = new NewVideoAdapter(videoList);
        // A span count of 1 makes the grid a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(videoLink -> {
            selectedLink = videoLink;
            // Playback waits for onAdClosed when an ad is ready; otherwise it starts now.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                playVideo(videoLink);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_tab, container, false);
        emptyText = rootView.findViewById(R.id.no_videos_text_new);
        retryButton = rootView.findViewById(R.id.no_video_button_new);
        swipeLayout = rootView.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupStatusBar();
        }
        hideActionBar();
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The first download starts as soon as the view is built.
        fetchChannels();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchChannels();
            }
        });
        return rootView;
    }
}
