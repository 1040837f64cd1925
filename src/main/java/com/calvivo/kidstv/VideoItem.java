package com.calvivo.kidstv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel of a feed: the tabs fill it from the JSON, the adapters show its title and
 * thumbnail and hand on its link, and the player gets lists of it through a Bundle.
 */
public class VideoItem implements Parcelable {
    String videoId;
    String title;
    String thumbnail;
    String link;

    public VideoItem() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them: videoId, title, thumbnail,
     * link. Adding or reordering a field means changing both methods, or every later field lands
     * in the wrong member.
     */
    protected VideoItem(Parcel in) {
        videoId = in.readString();
        title = in.readString();
        thumbnail = in.readString();
        link = in.readString();
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    public void setId(String videoId) {
        this.videoId = videoId;
    }

    public void setName(String title) {
        this.title = title;
    }

    public void setImg(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(link);
    }
}
